package com.velbelor.musicplayerremix;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * Edits a song's title, album and artist tags. Only the members its callers use are declared so
 * far; their bodies are not written yet.
 */
public class MusictagsDialogFragment extends DialogFragment {

	public final void newInstance(Context context, String title, long songId) {
		throw new UnsupportedOperationException("not written yet");
	}
}
