package com.velbelor.musicplayerremix;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * Shows the album art images found by an image search, with their sizes, so one can be chosen as
 * the album's art. Only the members its callers use are declared so far; their bodies are not
 * written yet.
 */
public class AlbumartsDialogFragment extends DialogFragment {

	public final void newInstance(Context context, long albumId, String albumName, String artistName, long songId,
			List<Bitmap> albumArtImages, List<String> albumArtPaths, List<String> albumArtSizes) {
		throw new UnsupportedOperationException("not written yet");
	}
}
