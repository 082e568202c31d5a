package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.SectionIndexer;

/**
 * Artist rows or grid cells (ArtistListFragment), with a fast-scroll index over the artist name.
 * Only the members its callers use are declared so far; their bodies are not written yet.
 */
public class SimpleArtistsAdapter extends SimpleCursorAdapter implements SectionIndexer {

	public SimpleArtistsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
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
