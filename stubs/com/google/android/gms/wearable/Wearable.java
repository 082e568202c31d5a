/*
 * Stand-in for Google Play services' Wearable API: no watch and no Play services under
 * Robolectric. A client for it never connects (see GoogleApiClient); sending a message fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Wearable {
	public static final Api<Void> API = new Api<Void>("Wearable.API");

	public static final MessageApi MessageApi = new MessageApi() {
		@Override
		public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
			return new PendingResult<SendMessageResult>(new SendMessageResult() {
				@Override
				public Status getStatus() {
					return new Status(ConnectionResult.SERVICE_MISSING);
				}
			});
		}
	};

	private Wearable() {
	}
}
