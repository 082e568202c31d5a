package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Song rows or grid cells of one composer (ComposersongListFragment). Only the members its callers
 * use are declared so far; their bodies are not written yet.
 */
public class SimpleComposersongsAdapter extends SimpleCursorAdapter {

	public SimpleComposersongsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * Sets the item layout used for rows inflated from now on.
	 */
	public void setResource(int layout) {
		throw new UnsupportedOperationException("not written yet");
	}
}
