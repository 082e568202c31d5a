/*
 * Stand-in for Google Play services' WearableListenerService: a Service that Play services would
 * bind to deliver watch messages. There is no Play services under Robolectric, so nothing binds
 * it (onBind gives null) and onMessageReceived is only called by tests.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
