/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: the player lives in
 * the YouTube app, absent under Robolectric. The fragment shows an empty frame, and initialize
 * reports YouTubeInitializationResult.SERVICE_MISSING to the listener, later on the main thread
 * as the real service connection would.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	public YouTubePlayerSupportFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationFailure(YouTubePlayerSupportFragment.this, YouTubeInitializationResult.SERVICE_MISSING);
			}
		});
	}
}
