package com.velbelor.musicplayerremix;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * Shown when an album art search found nothing: shows the message and lets the search be run again
 * with another query. Only the members its callers use are declared so far; their bodies are not
 * written yet.
 */
public class AlbumartsearchDialogFragment extends DialogFragment {

	public final void newInstance(Context context, String message) {
		throw new UnsupportedOperationException("not written yet");
	}
}
