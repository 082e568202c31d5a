/*
 * Stand-in for Google Play services' PendingResult: the stand-ins know a call's result at once
 * (a failure while there is no Play services); a callback set on it gets that result later on the
 * main thread, as Play services would deliver it.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
	private final R mResult;

	/** Stand-in only: wraps the result that every callback will get. */
	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
