package com.velbelor.musicplayerremix;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * List of one composer's songs for ComposersongsRBFActivity, loaded with loader 14 and shown through
 * the activity's SimpleComposersongsAdapter. Only the members its callers use are declared so far;
 * their bodies are not written yet.
 */
public class ComposersongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		throw new UnsupportedOperationException("not written yet");
	}
}
