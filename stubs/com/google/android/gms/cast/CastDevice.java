/*
 * Stand-in for Google Play services' CastDevice: a Chromecast on the network. With no Chromecast
 * (the default) no route carries one and getFromBundle gives null; with the device stand-ins
 * switched on (devicestandins.Devices) the media router's cast route carries the stand-in
 * Chromecast, whose receiver plays on this machine (see RemoteMediaPlayer).
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {
	/** Stand-in only: the route extra naming the device (the real one holds the device itself). */
	public static final String EXTRA_CAST_DEVICE_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

	private final String mFriendlyName;

	private CastDevice(String friendlyName) {
		mFriendlyName = friendlyName;
	}

	public static CastDevice getFromBundle(Bundle extras) {
		if (extras == null || extras.getString(EXTRA_CAST_DEVICE_NAME) == null) {
			return null;
		}
		return new CastDevice(extras.getString(EXTRA_CAST_DEVICE_NAME));
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}
}
