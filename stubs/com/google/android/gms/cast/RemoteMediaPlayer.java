/*
 * Stand-in for Google Play services' RemoteMediaPlayer (the Cast media channel). With no
 * Chromecast (the default) it never gets a status or metadata (both read as null, and its
 * listeners are never called), and every command's result is a failure, delivered on the main
 * thread.
 *
 * With the device stand-ins switched on (devicestandins.Devices) it is the player of the
 * stand-in Chromecast's receiver, which plays on this machine: load() makes it fetch the media's
 * URL (as a Chromecast fetches what the phone serves it) and read the song's length from the
 * fetched file; it then reports PLAYING (PAUSED without autoplay) from the given position,
 * BUFFERING while it fetches, and IDLE when the song has played to its end or the fetch failed.
 * play, pause, seek and stop work on that; time runs on the main looper's clock. Status and
 * metadata changes are told to the listeners on the main thread.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jaudiotagger.audio.AudioFileIO;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
	private OnStatusUpdatedListener mStatusUpdatedListener;
	private OnMetadataUpdatedListener mMetadataUpdatedListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaInfo mMediaInfo;
	private int mState = MediaStatus.PLAYER_STATE_UNKNOWN;
	private boolean mHasStatus = false;
	private long mDuration = 0;
	private long mPosition = 0;
	private long mPlayingSince = 0;
	// a newer load makes an older one's fetch result void
	private int mLoads = 0;
	private final Runnable mEnd = new Runnable() {
		@Override
		public void run() {
			mPosition = mDuration;
			setState(MediaStatus.PLAYER_STATE_IDLE);
		}
	};

	public RemoteMediaPlayer() {
	}

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	public MediaStatus getMediaStatus() {
		return mHasStatus ? new MediaStatus(mState, getApproximateStreamPosition()) : null;
	}

	public MediaInfo getMediaInfo() {
		return mMediaInfo;
	}

	/** Where the receiver is in the song (ms). */
	public long getApproximateStreamPosition() {
		if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
			return Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mPlayingSince);
		}
		return mPosition;
	}

	/** The length of the loaded song (ms), 0 before it is known. */
	public long getStreamDuration() {
		return mDuration;
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		mStatusUpdatedListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		mMetadataUpdatedListener = listener;
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, final MediaInfo mediaInfo, final boolean autoplay, final long playPosition) {
		if (!reached(client) || mediaInfo == null) {
			return result(false);
		}
		final int load = ++mLoads;
		mMediaInfo = mediaInfo;
		mHandler.removeCallbacks(mEnd);
		mPosition = 0;
		mDuration = 0;
		setState(MediaStatus.PLAYER_STATE_BUFFERING);
		Thread fetch = new Thread(new Runnable() {
			@Override
			public void run() {
				final long duration = fetchLength(mediaInfo.getContentId());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (load != mLoads) {
							return;
						}
						if (duration <= 0) {
							setState(MediaStatus.PLAYER_STATE_IDLE);
							return;
						}
						mDuration = duration;
						mPosition = Math.max(0, Math.min(playPosition, duration));
						if (mMetadataUpdatedListener != null) {
							mMetadataUpdatedListener.onMetadataUpdated();
						}
						if (autoplay) {
							startPlaying();
						} else {
							setState(MediaStatus.PLAYER_STATE_PAUSED);
						}
					}
				});
			}
		}, "RemoteMediaPlayer fetch");
		fetch.setDaemon(true);
		fetch.start();
		return result(true);
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		if (!reached(client) || mDuration <= 0 || mState == MediaStatus.PLAYER_STATE_PLAYING) {
			return result(false);
		}
		if (mPosition >= mDuration) {
			mPosition = 0;
		}
		startPlaying();
		return result(true);
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		if (!reached(client) || mState != MediaStatus.PLAYER_STATE_PLAYING) {
			return result(false);
		}
		mPosition = getApproximateStreamPosition();
		mHandler.removeCallbacks(mEnd);
		setState(MediaStatus.PLAYER_STATE_PAUSED);
		return result(true);
	}

	public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
		if (!reached(client) || !mHasStatus) {
			return result(false);
		}
		mPosition = getApproximateStreamPosition();
		mHandler.removeCallbacks(mEnd);
		mLoads++;
		setState(MediaStatus.PLAYER_STATE_IDLE);
		return result(true);
	}

	public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
		if (!reached(client) || mDuration <= 0) {
			return result(false);
		}
		mPosition = Math.max(0, Math.min(position, mDuration));
		if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
			startPlaying();
		} else {
			setState(mState);
		}
		return result(true);
	}

	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
	}

	private void startPlaying() {
		mPlayingSince = SystemClock.uptimeMillis();
		mHandler.removeCallbacks(mEnd);
		mHandler.postDelayed(mEnd, mDuration - mPosition);
		setState(MediaStatus.PLAYER_STATE_PLAYING);
	}

	// the new state, told to the status listener on the main thread
	private void setState(int state) {
		mState = state;
		mHasStatus = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStatusUpdatedListener != null) {
					mStatusUpdatedListener.onStatusUpdated();
				}
			}
		});
	}

	// fetches the media as the receiver does and gives its length in ms (0 when it cannot be had)
	private static long fetchLength(String url) {
		File file = null;
		try {
			String name = new URL(url).getPath();
			String ext = name.lastIndexOf('.') > name.lastIndexOf('/') ? name.substring(name.lastIndexOf('.')) : ".mp3";
			file = File.createTempFile("castreceiver", ext);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[16384];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			return Math.round(AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000);
		} catch (Exception e) {
			return 0;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}

	private static boolean reached(GoogleApiClient client) {
		return devicestandins.Devices.present() && client != null && client.isConnected();
	}

	private static PendingResult<MediaChannelResult> result(final boolean success) {
		return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
			@Override
			public Status getStatus() {
				return new Status(success ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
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
