package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Fave rows with their title and subtitle (FavesListFragment). Only the members its callers use
 * are declared so far; their bodies are not written yet.
 */
public class SimpleFavesAdapter extends SimpleCursorAdapter {

	public SimpleFavesAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
		throw new UnsupportedOperationException("not written yet");
	}
}
