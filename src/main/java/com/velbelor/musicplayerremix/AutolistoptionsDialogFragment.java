package com.velbelor.musicplayerremix;

import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * Options for an automatic list chosen in AutolistsListFragment (play, shuffle, queue, add to a
 * playlist); cmd identifies the list. Only the members its callers use are declared so far; their
 * bodies are not written yet.
 */
public class AutolistoptionsDialogFragment extends DialogFragment {

	public final void newInstance(Context context, String title, int cmd) {
		throw new UnsupportedOperationException("not written yet");
	}
}
