/*
 * Stand-in for Google Play services' Wearable MessageApi: messages between the phone and a watch.
 * With no watch and no Play services (the default) a send fails, the result delivered on the main
 * thread. With the device stand-ins switched on (devicestandins.Devices) one watch is paired: see
 * Wearable for how messages travel.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface MessageApi {
	PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);

	/** Listens for the messages sent to the watch (the phone gets its own in WearableListenerService). */
	PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener);

	PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener);

	interface SendMessageResult extends Result {
	}

	interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}
}
