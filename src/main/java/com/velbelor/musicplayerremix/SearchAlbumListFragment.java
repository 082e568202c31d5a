/*
 * Shows the albums whose title contains the activity's current query, as one list in a tabbed
 * search screen. When the activity is created, the fragment registers itself and a new adapter on
 * SearchresultsRBFActivity, then starts a CursorLoader over the MediaStore albums table. When the
 * cursor arrives, it updates the activity's shared flags (results found, which lists have loaded).
 * It may then switch to the artists tab or show the no-results view, and it hands the cursor to
 * the adapter. The adapter lives on the activity, so onDestroy clears it there.
 */
package com.velbelor.musicplayerremix;

import static android.provider.BaseColumns._ID;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The annotation only stops lint from flagging the API 11 call below; at run time that call is
 * still guarded by the SDK check in onActivityCreated.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchAlbumListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Static switches that gate the info and error log calls in every method of this class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	// the column names used to get the results into the TextView
	private String[] m_uiBindFrom = { _ID,
			AlbumColumns.ALBUM,
			AlbumColumns.ARTIST,
			AlbumColumns.FIRST_YEAR,
			AlbumColumns.NUMBER_OF_SONGS,
			AlbumColumns.ALBUM_ART
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchAlbumListFragment onCreate", "onCreate");
	}

	/**
	 * Runs once the host activity exists, which every cast to SearchresultsRBFActivity depends on.
	 * The adapter is created and stored on the activity before initLoader, because when a loader
	 * with this id already holds data the LoaderManager calls onLoadFinished right away, and that
	 * method uses m_searchAlbumsAdapter.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchAlbumListFragment onActivityCreated", "onActivityCreated");

		((SearchresultsRBFActivity) getActivity()).m_albumListFragment = this;
        // setFastScrollAlwaysVisible exists only from API 11, so older devices skip it and only
        // have the list padding cleared.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getListView().setFastScrollAlwaysVisible(true);
        }else{
            getListView().setPadding(0, 0, 0, 0);
        }

		((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter = new SimpleSearchAlbumsAdapter(
				getActivity(),
				R.layout.listview_psearchalbums_item, 
				null, 
				m_uiBindFrom, 
				null,
				Integer.MIN_VALUE,
				((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

		// initialize the search loader (loader id of the album search)
		getLoaderManager().initLoader(19, null, this);
		
		// The list shows the same adapter object that the activity holds, so the cursor swaps made
		// through the activity in the loader callbacks reach this list.
		setListAdapter(((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter);

		// link the ItemClickListener to the ListView
		getListView().setOnItemClickListener(((SearchresultsRBFActivity) getActivity()).AlbumItemClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchAlbumListFragment onCreateView", "onCreateView");

		// The inflated view is not attached here (false), because the fragment manager adds the
		// returned view to container itself.
		return inflater.inflate(R.layout.fragment_psearch_albums_list, container, false);

	}

	/**
	 * Builds the query from the activity's m_query: a LIKE filter on the album title with % on
	 * both sides, so a query of love gives ALBUM LIKE '%love%' and matches the text anywhere in
	 * the title. sqlEscapeString quotes the pattern and doubles any single quote, so the term
	 * stays one string literal; a % or _ inside the query still acts as a LIKE wildcard.
	 * m_uiBindFrom serves as the projection and includes _ID, which a cursor adapter requires.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> mCursorLoader = null;

		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:SearchAlbumListFragment Loader onCreateLoader", "beginning");

			// create the where clause
			String whereStr = AlbumColumns.ALBUM
					+ " LIKE " + DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity) getActivity()).m_query + "%");

			// Now create and return a CursorLoader that will take care of creating a
			// Cursor for the data being displayed.
			mCursorLoader = new CursorLoader(getActivity(),
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					m_uiBindFrom, 
					whereStr, 
					null, 
					MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);

		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);
			// On any failure the method returns null instead of a loader, and the error is only
			// logged.
			mCursorLoader = null;
		}

		return mCursorLoader;
	}

	/**
	 * Each of the search fragments sets its own loaded flag here and shares m_foundResults, so
	 * whichever list finishes last decides whether the no-results view appears.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		try {
			if (data != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:SearchAlbumListFragment Loader onLoadFinished", "onLoadFinished" + " - column count = " + data.getColumnCount() + ", row count = " + data.getCount());

				// While the activity's m_noSearchResultsFound is true, the tabs are hidden
				// whatever this cursor holds, and m_albumListLoaded is left unset.
				if (((SearchresultsRBFActivity) getActivity()).m_noSearchResultsFound) {
					// there was an error or no search results found, so hide the results layout
					((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
					((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
				} else {
					// check for search results
					if (data.getCount() > 0) {
						((SearchresultsRBFActivity) getActivity()).m_foundResults = true;
					} else {
						// An empty album result moves the tab host to the artists tab, but only
						// while no list has found anything and the artist list has not finished
						// loading.
						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults
								&& !((SearchresultsRBFActivity) getActivity()).m_artistListLoaded)
							((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setCurrentTabByTag("artists");
					}

					((SearchresultsRBFActivity) getActivity()).m_albumListLoaded = true;

					// see if all loaders are completed because when all loaders
					// are completed we want to show the no results page
					if (((SearchresultsRBFActivity) getActivity()).m_songListLoaded
							&& ((SearchresultsRBFActivity) getActivity()).m_albumListLoaded
							&& ((SearchresultsRBFActivity) getActivity()).m_artistListLoaded
							&& ((SearchresultsRBFActivity) getActivity()).m_genreListLoaded
							&& ((SearchresultsRBFActivity) getActivity()).m_composerListLoaded
							&& !((SearchresultsRBFActivity) getActivity()).m_foundResults) {
						((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
						((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
					}
				}

				((SearchresultsRBFActivity) getActivity()).updateTitle();

			} else {
				// A null cursor skips every flag and view update, yet still reaches swapCursor
				// below, which leaves the adapter with no rows.
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:SearchAlbumListFragment Loader onLoadFinished", "onLoadFinished" + " - data cursor is NULL");
			}

			// add the cursor to the adapter
			((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.swapCursor(data);
			((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.setupAlphabetIndexer(data);
		
		} catch (Exception ex) {
			// An exception, such as getActivity returning null after the fragment is detached, is
			// only logged; if it happens before swapCursor, the adapter keeps its previous cursor.
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", ex.getMessage(), ex);
		}
	}

	/**
	 * Called when the loader's cursor is about to be closed; removing it from the adapter and its
	 * indexer keeps the list from reading a closed cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:SearchAlbumListFragment Loader onLoaderReset", "onLoaderReset");

			((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.swapCursor(null);
			((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.setupAlphabetIndexer(null);
		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", ex.getMessage(), ex);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (m_INFO)
				Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");

			// Clearing the activity's reference means the next onActivityCreated builds a new
			// adapter; the null check lets this run even when the field is already cleared.
			if (((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter != null) {
				((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.setupAlphabetIndexer(null);
				((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter = null;
			}
		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);
		}
	}

}
