/*
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7 is not served): a plain
 * View that can sit in layouts and keeps the selector and dialog factory it is given. With no
 * cast receiver nearby there is nothing to choose, so a click opens no chooser.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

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
}
