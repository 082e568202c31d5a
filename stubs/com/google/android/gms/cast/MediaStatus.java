/*
 * Stand-in for Google Play services' MediaStatus (Cast): the player state of a receiver, as the
 * stand-in Chromecast's RemoteMediaPlayer reports it (null while nothing was loaded).
 */
package com.google.android.gms.cast;

public final class MediaStatus {
	public static final int PLAYER_STATE_UNKNOWN = 0;
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;

	private final int mPlayerState;
	private final long mStreamPosition;

	MediaStatus(int playerState, long streamPosition) {
		mPlayerState = playerState;
		mStreamPosition = streamPosition;
	}

	public int getPlayerState() {
		return mPlayerState;
	}

	public long getStreamPosition() {
		return mStreamPosition;
	}
}
