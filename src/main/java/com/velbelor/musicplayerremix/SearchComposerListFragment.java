/*
 * Lists the composers whose name contains the activity's current query, as one tab of the search
 * results screen. onActivityCreated registers the fragment and a new composer adapter on
 * SearchresultsRBFActivity and starts a CursorLoader against ComposersContentProvider, not
 * MediaStore. Each loaded cursor updates the activity's shared flags. Depending on those flags it
 * may switch to the songs tab or reveal the no-results view, then passes the cursor to the
 * adapter. The loader-reset and destroy callbacks release the cursor and the activity's adapter
 * reference.
 */
package com.velbelor.musicplayerremix;

import static android.provider.BaseColumns._ID;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The annotation only quiets lint about the API 11 call; the SDK check in onActivityCreated guards
 * it when the app runs.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchComposerListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Static switches deciding whether the info and error logs in this class are written.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	// the column names used to get the results into the TextView
	private String[] m_uiBindFrom = {_ID,
	        "ComposerName"
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchComposerListFragment onCreate", "onCreate");
	}

	/**
	 * Every statement casts getActivity to SearchresultsRBFActivity, so the host must be that
	 * activity. The adapter is placed on the activity before initLoader because, when the loader
	 * already has a cursor, initLoader calls onLoadFinished at once, which uses
	 * m_searchComposersAdapter.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchComposerListFragment onActivityCreated", "onActivityCreated");

		((SearchresultsRBFActivity) getActivity()).m_composerListFragment = this;
		// Fast scroll always visible needs API 11; the scroll bar is drawn inset so it fits inside
		// the list's padding.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getListView().setFastScrollAlwaysVisible(true);
            getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		}
        // Clears the list padding on every API level.
        getListView().setPadding(0, 0, 0, 0);

		((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter = new SimpleSearchComposersAdapter(
				getActivity(),
				R.layout.listview_psearchcomposers_item, 
				null, 
				m_uiBindFrom, 
				null,
				Integer.MIN_VALUE,
				((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

		// initialize the search loader (loader id of the composer search)
		getLoaderManager().initLoader(22, null, this);
		
		// The list and the activity share one adapter, so cursor swaps in the loader callbacks
		// show up here.
		setListAdapter(((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter);
		
		// link the ItemClickListener to the ListView
		getListView().setOnItemClickListener(((SearchresultsRBFActivity) getActivity()).ComposerItemClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SearchComposerListFragment onCreateView", "onCreateView");

		// Returned without attaching (false), since the fragment manager adds the view to
		// container.
		return inflater.inflate(R.layout.fragment_psearch_composers_list, container, false);

	}

	/**
	 * The literal column name ComposerName appears in the projection, the filter and the sort
	 * order, and all three must match the column the provider exposes. A query of bach produces
	 * ComposerName LIKE '%bach%', a match anywhere in the name, sorted ascending by name.
	 * sqlEscapeString quotes the pattern and doubles inner single quotes; % and _ in the query
	 * still act as wildcards.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> mCursorLoader = null;

		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:SearchComposerListFragment Loader onCreateLoader", "beginning");

			// create the where clause
			String whereStr = "ComposerName"
					+ " LIKE " + DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity) getActivity()).m_query + "%");

			// Now create and return a CursorLoader that will take care of creating a
			// Cursor for the data being displayed.
			mCursorLoader = new CursorLoader(getActivity(),
					ComposersContentProvider.CONTENT_URI,
					m_uiBindFrom,
					whereStr, 
					null, 
					"ComposerName" + " ASC");

		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);
			// On any exception no loader is created and null is returned, with the error only
			// logged.
			mCursorLoader = null;
		}

		return mCursorLoader;
	}

	/**
	 * Shares the flag logic of the other search fragments: it sets m_composerListLoaded and, if
	 * every list has loaded with no results, swaps the tabs for the no-results text.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		try {
			if (data != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:SearchComposerListFragment Loader onLoadFinished", "onLoadFinished" + " - column count = " + data.getColumnCount() + ", row count = " + data.getCount());

				// When the activity already reports no results, the tabs are hidden and
				// m_composerListLoaded stays unset.
				if (((SearchresultsRBFActivity) getActivity()).m_noSearchResultsFound) {
					// there was an error or no search results found, so hide the results layout
					((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
					((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
				} else {
					// check for search results
					if (data.getCount() > 0) {
						((SearchresultsRBFActivity) getActivity()).m_foundResults = true;
					} else {
						// Empty composer results switch to the songs tab, but only while nothing
						// has been found and the song list is still loading.
						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults
								&& !((SearchresultsRBFActivity) getActivity()).m_songListLoaded)
							((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setCurrentTabByTag("songs");
					}

					((SearchresultsRBFActivity) getActivity()).m_composerListLoaded = true;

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
				// A null cursor changes no flags, yet swapCursor below still receives null and
				// empties the list.
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:SearchComposerListFragment Loader onLoadFinished", "onLoadFinished" + " - data cursor is NULL");
			}

			// add the cursor to the adapter
			((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.swapCursor(data);
			((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.setupAlphabetIndexer(data);
		
		} catch (Exception ex) {
			// Errors, such as a null activity after detach, are logged and swallowed; an error
			// before swapCursor leaves the previous cursor in place.
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", ex.getMessage(), ex);
		}
	}

	/**
	 * Removes the cursor from the adapter and its indexer before the loader closes it, so neither
	 * reads a closed cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:SearchComposerListFragment Loader onLoaderReset", "onLoaderReset");

			((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.swapCursor(null);
			((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.setupAlphabetIndexer(null);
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

			// Dropping the activity's reference makes the next onActivityCreated create a new
			// adapter; the null check allows a field that is already cleared.
			if (((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter != null) {
				((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.setupAlphabetIndexer(null);
				((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter = null;
			}
		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);
		}
	}

}
