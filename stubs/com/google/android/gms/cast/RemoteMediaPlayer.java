/*
 * Stand-in for Google Play services' RemoteMediaPlayer (Cast media channel): with no Chromecast
 * it never gets a status or metadata (both read as null, and its listeners are never called),
 * and every command's result is a failure, delivered on the main thread.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
	private OnStatusUpdatedListener mStatusUpdatedListener;
	private OnMetadataUpdatedListener mMetadataUpdatedListener;

	public RemoteMediaPlayer() {
	}

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	public MediaStatus getMediaStatus() {
		return null;
	}

	public MediaInfo getMediaInfo() {
		return null;
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		mStatusUpdatedListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		mMetadataUpdatedListener = listener;
	}

	/** Not called by the app yet; for castMusic. */
	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay, long playPosition) {
		return failed();
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		return failed();
	}

	/** Not called by the app yet. */
	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		return failed();
	}

	/** Not called by the app yet. */
	public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
		return failed();
	}

	/** Not called by the app yet. */
	public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
		return failed();
	}

	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
	}

	private static PendingResult<MediaChannelResult> failed() {
		return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
			@Override
			public Status getStatus() {
				return new Status(ConnectionResult.SERVICE_MISSING);
			}
		});
	}

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public interface MediaChannelResult extends Result {
	}
}
