/*
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7 is not served): a plain
 * View that can sit in layouts and keeps the selector and dialog factory it is given. A click
 * opens what the real button opens: while the device's own route is selected, a chooser of the
 * other routes (with no cast receiver nearby there are none, and nothing opens); while a cast
 * route is selected, a dialog to stop casting, which selects the device's route again.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteButton extends View {
	private MediaRouteSelector mSelector;
	private MediaRouteDialogFactory mDialogFactory = new MediaRouteDialogFactory();

	public MediaRouteButton(Context context) {
		super(context);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		if (selector == null) {
			throw new IllegalArgumentException("selector must not be null");
		}
		mSelector = selector;
	}

	public void setDialogFactory(MediaRouteDialogFactory factory) {
		if (factory == null) {
			throw new IllegalArgumentException("factory must not be null");
		}
		mDialogFactory = factory;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mSelector == null) {
			return handled;
		}
		final MediaRouter router = MediaRouter.getInstance(getContext());
		if (!router.getSelectedRoute().isDefault()) {
			new AlertDialog.Builder(getContext())
					.setTitle(router.getSelectedRoute().getName())
					.setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							router.getDefaultRoute().select();
						}
					})
					.show();
			return true;
		}
		final List<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
		for (MediaRouter.RouteInfo route : router.getRoutes()) {
			if (!route.isDefault()) {
				routes.add(route);
			}
		}
		if (routes.isEmpty()) {
			return handled;
		}
		String[] names = new String[routes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = routes.get(i).getName();
		}
		new AlertDialog.Builder(getContext())
				.setTitle("Cast to")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						routes.get(which).select();
					}
				})
				.show();
		return true;
	}
}
