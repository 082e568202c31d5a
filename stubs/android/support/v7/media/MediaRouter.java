/*
 * Stand-in for the support library's media router (mediarouter-v7 is not served): the route
 * list of the device. getInstance gives one router per process (per Application object, as
 * Robolectric starts each test as a new process) whose route list holds the device's own default
 * route, which is selected. With no cast receiver nearby (the default)
 * nothing else is ever found, so no callback is called.
 *
 * With the device stand-ins switched on (devicestandins.Devices) one Chromecast is on the
 * network: the first active scan (a callback added with CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) finds
 * its route, "Living Room TV", and tells every callback onRouteAdded, later on the main thread.
 * Its extras carry the CastDevice. Selecting a route (selectRoute, RouteInfo.select, or the
 * MediaRouteButton's chooser) tells the callbacks onRouteUnselected for the route it replaces
 * and onRouteSelected for it.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	/** Stand-in only: the name of the stand-in Chromecast's route. */
	public static final String STANDIN_CAST_ROUTE_NAME = "Living Room TV";

	private static MediaRouter sInstance;
	private static Context sApplication;

	private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
	private final List<Callback> mCallbacks = new ArrayList<Callback>();
	private final RouteInfo mDefaultRoute;
	private RouteInfo mSelectedRoute;
	private boolean mScanned = false;

	private MediaRouter() {
		mDefaultRoute = new RouteInfo(this, "Phone", 15, 15, null);
		mRoutes.add(mDefaultRoute);
		mSelectedRoute = mDefaultRoute;
	}

	public static synchronized MediaRouter getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		if (sInstance == null || sApplication != context.getApplicationContext()) {
			sInstance = new MediaRouter();
			sApplication = context.getApplicationContext();
		}
		return sInstance;
	}

	/** The known routes: the device's own, and the Chromecast's once a scan has found it. */
	public List<RouteInfo> getRoutes() {
		return Collections.unmodifiableList(new ArrayList<RouteInfo>(mRoutes));
	}

	public RouteInfo getDefaultRoute() {
		return mDefaultRoute;
	}

	public RouteInfo getSelectedRoute() {
		return mSelectedRoute;
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		if (selector == null || callback == null) {
			throw new IllegalArgumentException("selector and callback must not be null");
		}
		synchronized (mCallbacks) {
			if (!mCallbacks.contains(callback)) {
				mCallbacks.add(callback);
			}
		}
		if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0 && !mScanned && devicestandins.Devices.present()) {
			mScanned = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Bundle extras = new Bundle();
					extras.putString(com.google.android.gms.cast.CastDevice.EXTRA_CAST_DEVICE_NAME, STANDIN_CAST_ROUTE_NAME);
					RouteInfo cast = new RouteInfo(MediaRouter.this, STANDIN_CAST_ROUTE_NAME, 20, 20, extras);
					mRoutes.add(cast);
					for (Callback c : callbacks()) {
						c.onRouteAdded(MediaRouter.this, cast);
					}
				}
			});
		}
	}

	public void removeCallback(Callback callback) {
		if (callback == null) {
			throw new IllegalArgumentException("callback must not be null");
		}
		synchronized (mCallbacks) {
			mCallbacks.remove(callback);
		}
	}

	public void selectRoute(RouteInfo route) {
		if (route == null) {
			throw new IllegalArgumentException("route must not be null");
		}
		if (route == mSelectedRoute) {
			return;
		}
		RouteInfo old = mSelectedRoute;
		mSelectedRoute = route;
		for (Callback c : callbacks()) {
			c.onRouteUnselected(this, old);
		}
		for (Callback c : callbacks()) {
			c.onRouteSelected(this, route);
		}
	}

	private List<Callback> callbacks() {
		synchronized (mCallbacks) {
			return new ArrayList<Callback>(mCallbacks);
		}
	}

	/** Route events; every method does nothing unless overridden. */
	public static abstract class Callback {
		public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
		}

		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
		}
	}

	/** A route provider; none exists here beyond the system's own. */
	public static final class ProviderInfo {
		private final String mPackageName;

		ProviderInfo(String packageName) {
			mPackageName = packageName;
		}

		public String getPackageName() {
			return mPackageName;
		}
	}

	/** One place media can be played; the extras of a cast route carry its CastDevice. */
	public static final class RouteInfo {
		private final MediaRouter mRouter;
		private final String mName;
		private final int mVolume;
		private final int mVolumeMax;
		private final Bundle mExtras;

		RouteInfo(MediaRouter router, String name, int volume, int volumeMax, Bundle extras) {
			mRouter = router;
			mName = name;
			mVolume = volume;
			mVolumeMax = volumeMax;
			mExtras = extras;
		}

		public String getName() {
			return mName;
		}

		public Bundle getExtras() {
			return mExtras;
		}

		public int getVolume() {
			return mVolume;
		}

		public int getVolumeMax() {
			return mVolumeMax;
		}

		public boolean isDefault() {
			return this == mRouter.mDefaultRoute;
		}

		public boolean isSelected() {
			return this == mRouter.mSelectedRoute;
		}

		public void select() {
			mRouter.selectRoute(this);
		}
	}
}
