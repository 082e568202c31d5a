/*
 * Stand-in for Google Play services' Wearable MessageApi: sending a message to a watch. There
 * is no watch and no Play services, so the send result is a failure, delivered on the main
 * thread.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface MessageApi {
	PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);

	interface SendMessageResult extends Result {
	}
}
