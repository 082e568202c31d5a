/*
 * Lists the artists whose name contains the activity's current query, as one tab of the search
 * results screen. onActivityCreated registers the fragment and a new artist adapter on
 * SearchresultsRBFActivity and starts a CursorLoader over the MediaStore artists table. Each
 * finished load feeds the activity's shared flags (results found, which lists have loaded).
 * Depending on those flags it may move to the genres tab or show the no-results view, then hands
 * the cursor to the adapter. onLoaderReset and onDestroy undo the adapter's hold on the cursor and
 * the activity's hold on the adapter.
 */
package com.velbelor.musicplayerremix;

import static android.provider.BaseColumns._ID;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The annotation only silences the lint check on the API 11 calls; the SDK check in
 * onActivityCreated still guards them at run time.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchArtistListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Static log switches read by every method of this class; setting one to false silences that
	 * log level.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	// the column names used to get the results into the TextView
	private String[] m_uiBindFrom = {_ID,
	        ArtistColumns.ARTIST,
			ArtistColumns.NUMBER_OF_ALBUMS,
			ArtistColumns.NUMBER_OF_TRACKS
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchArtistListFragment onCreate", "onCreate");
	}

	/**
	 * Needs the host to be a SearchresultsRBFActivity, since every step casts getActivity to it.
	 * The adapter is stored on the activity before initLoader, because initLoader may call
	 * onLoadFinished immediately when this loader already has a cursor, and that callback swaps
	 * into m_searchArtistsAdapter.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchArtistListFragment onActivityCreated", "onActivityCreated");

		((SearchresultsRBFActivity) getActivity()).m_artistListFragment = this;
		// Fast scroll always visible is only available from API 11; the inset scroll bar style
		// keeps the bar inside the list's padding area.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getListView().setFastScrollAlwaysVisible(true);
            getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		}
        // Padding is cleared on every API level, after the optional scroll bar setup.
        getListView().setPadding(0, 0, 0, 0);

		((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter = new SimpleSearchArtistsAdapter(
				getActivity(),
				R.layout.listview_psearchartists_item, 
				null, 
				m_uiBindFrom, 
				null,
				Integer.MIN_VALUE,
				((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

		// initialize the search loader (loader id of the artist search)
		getLoaderManager().initLoader(20, null, this);
		
		// Binds the list to the adapter object the activity holds, so the loader callbacks, which
		// reach it through the activity, update this list.
		setListAdapter(((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter);

		// link the ItemClickListener to the ListView
		getListView().setOnItemClickListener(((SearchresultsRBFActivity) getActivity()).ArtistItemClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchArtistListFragment onCreateView", "onCreateView");

		// The view is returned unattached (false), because the fragment manager attaches it to
		// container.
		return inflater.inflate(R.layout.fragment_psearch_artists_list, container, false);

	}

	/**
	 * Filters artists with a LIKE on the artist name, surrounded by %, so a query of bob becomes
	 * ARTIST LIKE '%bob%' and matches anywhere in the name. sqlEscapeString wraps the pattern in
	 * single quotes and doubles any quote inside it, while % and _ in the query still work as
	 * wildcards. The same m_uiBindFrom array is both the projection and the adapter's source
	 * columns, and its _ID entry is required by the cursor adapter.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> mCursorLoader = null;

		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:SearchArtistListFragment Loader onCreateLoader", "beginning");

			// create the where clause
			String whereStr = ArtistColumns.ARTIST
					+ " LIKE " + DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity) getActivity()).m_query + "%");
			
			// Now create and return a CursorLoader that will take care of creating a
			// Cursor for the data being displayed.
			mCursorLoader = new CursorLoader(getActivity(),
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					m_uiBindFrom, 
					whereStr, 
					null, 
					MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);

		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);
			// Any exception turns into a null loader, with the cause only written to the log.
			mCursorLoader = null;
		}

		return mCursorLoader;
	}

	/**
	 * All five search fragments write the same activity flags here; the one that completes last,
	 * with m_foundResults still false, shows the no-results text.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		try {
			if (data != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:SearchArtistListFragment Loader onLoadFinished", "onLoadFinished" + " - column count = " + data.getColumnCount() + ", row count = " + data.getCount());

				// If the activity has already flagged no results, the tabs are hidden and this
				// list's loaded flag is not set.
				if (((SearchresultsRBFActivity) getActivity()).m_noSearchResultsFound) {
					// there was an error or no search results found, so hide the results layout
					((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
					((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
				} else {
					// check for search results
					if (data.getCount() > 0) {
						((SearchresultsRBFActivity) getActivity()).m_foundResults = true;
					} else {
						// When artists come back empty, no list has found anything yet and the
						// genre list is still loading, the tab host switches to the genres tab.
						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults
								&& !((SearchresultsRBFActivity) getActivity()).m_genreListLoaded)
							((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setCurrentTabByTag("genres");
					}

					((SearchresultsRBFActivity) getActivity()).m_artistListLoaded = true;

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
				// With a null cursor no flags change, but swapCursor below still runs with null,
				// leaving the list empty.
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:SearchArtistListFragment Loader onLoadFinished", "onLoadFinished" + " - data cursor is NULL");
			}

			// add the cursor to the adapter
			((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.swapCursor(data);
			((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.setupAlphabetIndexer(data);
		
		} catch (Exception ex) {
			// Exceptions, including a null activity after detach, are logged and dropped; if one
			// occurs before swapCursor, the adapter keeps its old cursor.
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", ex.getMessage(), ex);
		}
	}

	/**
	 * The loader is about to close its cursor, so the adapter and its indexer drop it first and
	 * never read it closed.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:SearchArtistListFragment Loader onLoaderReset", "onLoaderReset");

			((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.swapCursor(null);
			((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.setupAlphabetIndexer(null);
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

			// Clearing the activity's reference makes the next onActivityCreated build a new
			// adapter; the null check covers a field that is already null.
			if (((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter != null) {
				((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.setupAlphabetIndexer(null);
				((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter = null;
			}
		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);
		}
	}

}
