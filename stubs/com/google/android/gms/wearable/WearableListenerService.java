/*
 * Stand-in for Google Play services' WearableListenerService: a Service that Play services runs to
 * deliver watch messages. There is no Play services under Robolectric, so nothing starts it
 * (onBind gives null). While one runs (created by the system, or by a test as the system would),
 * the Wearable stand-in delivers the messages sent to the phone to its onMessageReceived.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (Wearable.class) {
			Wearable.sPhoneListeners.add(this);
		}
	}

	@Override
	public void onDestroy() {
		synchronized (Wearable.class) {
			Wearable.sPhoneListeners.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
