/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer and its listener types: the player
 * lives in the YouTube app, absent under Robolectric, so initialization always fails (see
 * YouTubePlayerSupportFragment) and no player object is ever handed out.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
	void release();

	void cueVideo(String videoId);

	void cueVideo(String videoId, int timeMillis);

	void play();

	boolean isPlaying();

	int getCurrentTimeMillis();

	void setFullscreen(boolean fullscreen);

	void setFullscreenControlFlags(int controlFlags);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setOnFullscreenListener(OnFullscreenListener listener);

	/** Something that can set up a player, e.g. YouTubePlayerSupportFragment. */
	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	enum ErrorReason {
		AUTOPLAY_DISABLED,
		BLOCKED_FOR_APP,
		EMBEDDING_DISABLED,
		EMPTY_PLAYLIST,
		INTERNAL_ERROR,
		NETWORK_ERROR,
		NOT_PLAYABLE,
		PLAYER_VIEW_TOO_SMALL,
		UNAUTHORIZED_OVERLAY,
		UNEXPECTED_SERVICE_DISCONNECTION,
		UNKNOWN,
		USER_DECLINED_HIGH_BANDWIDTH,
		USER_DECLINED_RESTRICTED_CONTENT
	}
}
