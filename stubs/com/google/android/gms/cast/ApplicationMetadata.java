/*
 * Stand-in for Google Play services' ApplicationMetadata (Cast): the description of a receiver
 * application. No receiver is ever launched here, so none is handed out.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {
	private final String mName;

	private ApplicationMetadata(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
