/*
 * Stand-in for Google Play services' Status: a status code, 0 or below meaning success. With no
 * Play services under Robolectric the stand-ins hand out failed ones, unless the device
 * stand-ins are switched on (devicestandins.Devices).
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean isSuccess() {
		return mStatusCode <= 0;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
