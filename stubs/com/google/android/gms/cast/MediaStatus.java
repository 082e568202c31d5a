/*
 * Stand-in for Google Play services' MediaStatus (Cast): the player state of a receiver. No
 * receiver reports one here, so RemoteMediaPlayer.getMediaStatus() is always null.
 */
package com.google.android.gms.cast;

public final class MediaStatus {
	public static final int PLAYER_STATE_UNKNOWN = 0;
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;

	private final int mPlayerState;

	private MediaStatus(int playerState) {
		mPlayerState = playerState;
	}

	public int getPlayerState() {
		return mPlayerState;
	}
}
