package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.SectionIndexer;

/**
 * Album rows or grid cells of one genre (GenrealbumListFragment), with a fast-scroll index. Only
 * the members its callers use are declared so far; their bodies are not written yet.
 */
public class SimpleGenrealbumsAdapter extends SimpleCursorAdapter implements SectionIndexer {

	public SimpleGenrealbumsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * Sets the item layout used for rows inflated from now on.
	 */
	public void setResource(int layout) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * Builds the fast-scroll index for the cursor in the current sort order; null drops it.
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getPositionForSection(int section) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getSectionForPosition(int position) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Object[] getSections() {
		throw new UnsupportedOperationException("not written yet");
	}
}
