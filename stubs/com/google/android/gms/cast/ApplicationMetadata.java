/*
 * Stand-in for Google Play services' ApplicationMetadata (Cast): the description of a receiver
 * application, handed out when the stand-in Chromecast launches one (see Cast).
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {
	private final String mName;

	ApplicationMetadata(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
