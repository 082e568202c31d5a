/*
 * List fragment that loads composer rows (_id and ComposerName) from ComposersContentProvider
 * through a CursorLoader. It shows them in both its own ListView and the activity's
 * m_gvComposersList grid, which share one SimpleComposersAdapter held on ComposersRBFActivity.
 * onActivityCreated reads the saved default view and sort order, lets the activity apply them,
 * builds the adapter with no cursor and starts the loader. onLoadFinished and onLoaderReset swap
 * the cursor and rebuild the alphabet indexer. Every step casts getActivity() to
 * ComposersRBFActivity, so no other host works.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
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

@TargetApi(11)
public class ComposerListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	private String[] m_uiBindFrom;

	public ComposerListFragment() {
		super();
		// The same array serves as the loader projection and as the adapter's from-columns; cursor
		// adapters need the _id column present.
		m_uiBindFrom = new String[] {"_id","ComposerName"};
	} //constructor

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:ComposerListFragment onCreate", "onCreate");
	}// onCreate()

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:ComposerListFragment onActivityCreated", "onActivityCreated");
		// setFastScrollAlwaysVisible exists only from API 11, so older devices skip this styling,
		// while the padding below applies on every version.
		if (Build.VERSION.SDK_INT >= 11) {
			getListView().setFastScrollAlwaysVisible(true);
			((ComposersRBFActivity)getActivity()).m_gvComposersList.setFastScrollAlwaysVisible(true);
			getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			((ComposersRBFActivity)getActivity()).m_gvComposersList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		} // if
		getListView().setPadding(0, 10, 0, 10);
		((ComposersRBFActivity)getActivity()).m_gvComposersList.setPadding(0, 10, 0, 10);
		// set display view mode as per user defined default
		int defaultDisplayViewNum = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultComposersDisplayView", 0);
		// Both saved preferences fall back to 0 when unset. displayViewSelector returns the layout
		// id the adapter is built with, so it must run before the adapter is created;
		// sortOrderSelector runs before the loader starts, and onCreateLoader reads
		// m_composersSortOrder for the sort.
		int displayViewId = ((ComposersRBFActivity)getActivity()).displayViewSelector(defaultDisplayViewNum, false);
		int defaultSortOrderNum = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultComposersSortOrder", 0);
		((ComposersRBFActivity)getActivity()).sortOrderSelector(defaultSortOrderNum, false);
		((ComposersRBFActivity)getActivity()).m_composersAdapter = new SimpleComposersAdapter(this.getActivity(), displayViewId, null, m_uiBindFrom, null, Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
		// The adapter is created with a null cursor, so rows appear only once onLoadFinished swaps
		// one in. initLoader reuses a loader with id 7 if this fragment already has one, for
		// example after a configuration change; otherwise it calls onCreateLoader.
		getLoaderManager().initLoader(7, null,this);
		setListAdapter(((ComposersRBFActivity)getActivity()).m_composersAdapter);
		getListView().setFastScrollEnabled(true);
		// The list and the grid get the same adapter and item click listener, so a tap behaves
		// alike in either view.
		getListView().setOnItemClickListener(((ComposersRBFActivity)getActivity()).ComposerItemClickListener);
		((ComposersRBFActivity) getActivity()).m_gvComposersList.setAdapter(((ComposersRBFActivity)getActivity()).m_composersAdapter);
		((ComposersRBFActivity) getActivity()).m_gvComposersList.setOnItemClickListener(((ComposersRBFActivity)getActivity()).ComposerItemClickListener);
	}// onActivityCreated()

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:ComposerListFragment onCreateView", "onCreateView");
		// The view is inflated without attaching it to container, because the fragment manager
		// adds it itself.
		View view = inflater.inflate(2130903137,
				container, false);
		return view;
	}// onCreateView()

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:ComposerListFragment Loader onCreateLoader", "beginning");
			// If this throws, the failure is logged and null is returned as the loader.
			cursorLoader = new CursorLoader(this.getActivity(),
					ComposersContentProvider.CONTENT_URI, m_uiBindFrom, null, null,
					((ComposersRBFActivity)getActivity()).m_composersSortOrder);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onCreateLoader", e.getMessage(),e);
		} // try-catch
		return cursorLoader;
	}// onCreateLoader()

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			// A null cursor is only logged here; it is still passed to swapCursor and
			// setupAlphabetIndexer as it is.
			if (data != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:ComposerListFragment Loader onLoadFinished","onLoadFinished - column count = "+ data.getColumnCount() + ", row count = "+ data.getCount());
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:ComposerListFragment Loader onLoadFinished","onLoadFinished - data cursor is NULL");
			} // if
			((ComposersRBFActivity)this.getActivity()).m_composersAdapter.swapCursor(data);
			((ComposersRBFActivity)this.getActivity()).m_composersAdapter.setupAlphabetIndexer(data);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onLoadFinished", e.getMessage(),e);
		} // try-catch
	}// onLoadFinished()

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is about to close its cursor, so the adapter and indexer let go of it to keep
		// rows from reading a closed cursor.
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:ComposerListFragment Loader onLoaderReset", "onLoaderReset");
			((ComposersRBFActivity)this.getActivity()).m_composersAdapter.swapCursor(null);
			((ComposersRBFActivity)this.getActivity()).m_composersAdapter.setupAlphabetIndexer(null);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onLoaderReset", e.getMessage(),e);
		} // try-catch
	}// onLoaderReset()

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any failure here, such as a missing activity or adapter, is logged and not rethrown.
		try {
			if (m_INFO)
				Log.i(this.getClass().getSimpleName()+" onDestroy", "onDestroy");
			// clear the indexer before dropping the adapter
			((ComposersRBFActivity)this.getActivity()).m_composersAdapter.setupAlphabetIndexer(null);
			((ComposersRBFActivity)this.getActivity()).m_composersAdapter = null;
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onDestroy", e.getMessage(),e);
		} // try-catch
	}// onDestroy()

}// class
