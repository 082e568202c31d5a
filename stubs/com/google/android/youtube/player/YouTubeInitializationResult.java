/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the player lives in
 * the YouTube app, which is absent under Robolectric, so initialization ends in SERVICE_MISSING.
 * That counts as user-recoverable (the app could be installed); its error dialog only says that
 * the YouTube app is not available.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING;

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("YouTube")
				.setMessage("The YouTube app is not available on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
