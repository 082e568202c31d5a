/*
 * Stand-in for Google Play services' CastDevice: there is no Chromecast, so no route carries one
 * and getFromBundle always gives null.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {
	private CastDevice() {
	}

	public static CastDevice getFromBundle(Bundle extras) {
		return null;
	}
}
