/*
 * Stand-in for the support library's media router (mediarouter-v7 is not served): the route
 * list of a device with no cast receiver nearby. getInstance gives one router per process whose
 * route list holds only the device's own default route; callbacks are kept and removed, but no
 * route is ever added, removed or selected, so none of them is ever called.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static MediaRouter sInstance;

	private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
	private final List<Callback> mCallbacks = new ArrayList<Callback>();

	private MediaRouter() {
		mRoutes.add(new RouteInfo("Phone", 15, 15));
	}

	public static synchronized MediaRouter getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		if (sInstance == null) {
			sInstance = new MediaRouter();
		}
		return sInstance;
	}

	/** The known routes; here only the default route of the device itself. */
	public List<RouteInfo> getRoutes() {
		return Collections.unmodifiableList(mRoutes);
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
	}

	public void removeCallback(Callback callback) {
		if (callback == null) {
			throw new IllegalArgumentException("callback must not be null");
		}
		synchronized (mCallbacks) {
			mCallbacks.remove(callback);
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

	/** One place media can be played. Its extras are null: no cast device stands behind it. */
	public static final class RouteInfo {
		private final String mName;
		private final int mVolume;
		private final int mVolumeMax;

		RouteInfo(String name, int volume, int volumeMax) {
			mName = name;
			mVolume = volume;
			mVolumeMax = volumeMax;
		}

		public String getName() {
			return mName;
		}

		public Bundle getExtras() {
			return null;
		}

		public int getVolume() {
			return mVolume;
		}

		public int getVolumeMax() {
			return mVolumeMax;
		}
	}
}
