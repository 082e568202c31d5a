/*
 * Stand-in for Google Play services' Api: names an API (Cast, Wearable) that a GoogleApiClient
 * is built for; O is the type of the options it takes.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
	private final String mName;

	/** Stand-in only: the Cast and Wearable stand-ins make their API keys with it. */
	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
