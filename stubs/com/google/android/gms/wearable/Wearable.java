/*
 * Stand-in for Google Play services' Wearable API: no watch and no Play services under
 * Robolectric. A client for it never connects (see GoogleApiClient); sending a message fails.
 *
 * With the device stand-ins switched on (devicestandins.Devices) one watch is paired: the phone is
 * the node "phone" and the watch the node "watch". A message sent from a connected client to
 * "phone" reaches every running WearableListenerService of the app (onMessageReceived), as Play
 * services delivers it; one sent to "watch" reaches the listeners added with
 * MessageApi.addListener (the watch's screen, devicestandins.WatchStandIn). Each arrives later
 * on the main thread, with the other node as its source; a node nobody listens on fails.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class Wearable {
	public static final Api<Void> API = new Api<Void>("Wearable.API");

	/** Stand-in only: the node ids of the phone and the paired watch. */
	public static final String PHONE_NODE = "phone", WATCH_NODE = "watch";

	static final List<WearableListenerService> sPhoneListeners = new ArrayList<WearableListenerService>();
	static final List<MessageApi.MessageListener> sWatchListeners = new ArrayList<MessageApi.MessageListener>();

	public static final MessageApi MessageApi = new MessageApi() {
		@Override
		public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId, final String path, final byte[] data) {
			final List<Object> targets = new ArrayList<Object>();
			if (devicestandins.Devices.present() && client != null && client.isConnected()) {
				synchronized (Wearable.class) {
					targets.addAll(PHONE_NODE.equals(nodeId) ? sPhoneListeners : WATCH_NODE.equals(nodeId) ? sWatchListeners : new ArrayList<Object>());
				}
			}
			if (!targets.isEmpty()) {
				final MessageEvent event = new MessageEvent() {
					@Override
					public String getPath() {
						return path;
					}

					@Override
					public byte[] getData() {
						return data;
					}

					@Override
					public String getSourceNodeId() {
						return PHONE_NODE.equals(nodeId) ? WATCH_NODE : PHONE_NODE;
					}
				};
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (Object target : targets) {
							if (target instanceof WearableListenerService) {
								((WearableListenerService) target).onMessageReceived(event);
							} else {
								((MessageApi.MessageListener) target).onMessageReceived(event);
							}
						}
					}
				});
			}
			final boolean sent = !targets.isEmpty();
			return new PendingResult<SendMessageResult>(new SendMessageResult() {
				@Override
				public Status getStatus() {
					return new Status(sent ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
				}
			});
		}

		@Override
		public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
			synchronized (Wearable.class) {
				if (!sWatchListeners.contains(listener)) {
					sWatchListeners.add(listener);
				}
			}
			return new PendingResult<Status>(new Status(ConnectionResult.SUCCESS));
		}

		@Override
		public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
			synchronized (Wearable.class) {
				sWatchListeners.remove(listener);
			}
			return new PendingResult<Status>(new Status(ConnectionResult.SUCCESS));
		}
	};

	private Wearable() {
	}
}
