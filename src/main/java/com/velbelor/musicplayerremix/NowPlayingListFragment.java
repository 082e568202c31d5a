/*
 * Fills the now-playing list from a CursorLoader and shares its adapter and cursor with the host
 * activity and the application. onActivityCreated builds the adapter with no cursor, stores it on
 * the RemixFragmentActivity and, for a DragSortListView, wires drag, drop and swipe-remove to
 * listeners the activity provides. onCreateLoader queries the activity's now-playing uri, where
 * string and sort order. onLoadFinished passes the resulting cursor to both the application and
 * the adapter. onLoaderReset detaches the cursor from the adapter.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

@TargetApi(11)
public class NowPlayingListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String _TAG = "com.velbelor.musicplayerremix:NowPlayingListFragment";
	private String[] m_uiBindFrom;
	/**
	 * These static flags gate all logging in this class. Setting either one to false silences that
	 * log level for every instance.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public NowPlayingListFragment() {
		// This one array is both the loader projection and the adapter's from-columns, so the
		// order must match what SimpleNowPlayingAdapter expects. The two quoted columns must be
		// provided by the now-playing data uri.
		m_uiBindFrom = new String[] {Audio.Media._ID, "NowplayingSortOrder",
									 "NowPlayingSongId",
									 Audio.Media.TITLE, Audio.Media.ARTIST,
									 Audio.Media.ALBUM,
		                             Audio.Media.ALBUM_ID, Audio.Media.ARTIST_ID};
	}

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (m_INFO) Log.i(_TAG + " onCreate", "onCreate");
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			if (m_INFO) Log.i(_TAG + " onActivityCreated", "onActivityCreated");
			getListView().setFastScrollEnabled(true);
			// setFastScrollAlwaysVisible exists only from Honeycomb on, so it is guarded here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getListView().setFastScrollAlwaysVisible(true);
				getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			}
			// setPadding takes raw pixels, so the 10 is not scaled by screen density.
			getListView().setPadding(0, 10, 0, 10);
			((RemixFragmentActivity) getActivity()).m_nowPlayingAdapter =
				 new SimpleNowPlayingAdapter(getActivity(), 2130903175,
											 null, m_uiBindFrom,
				                             null, Integer.MIN_VALUE,
				                             ((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor());
			// The adapter starts with a null cursor and stays empty until onLoadFinished swaps one
			// in. It is kept on the activity, so the activity and these callbacks use the same
			// instance.
			setListAdapter(((RemixFragmentActivity) getActivity()).m_nowPlayingAdapter);
			// The classes are compared exactly, so a subclass of DragSortListView would take the
			// else branch and get no listeners.
			if (getListView().getClass() == DragSortListView.class) {
				// A missing preference allows swipe removal. When it is false, drag and drop are
				// still wired but removal is turned off.
				Boolean enableNPSwipe = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getBoolean("enableNPSwipe", true);
				if (m_INFO) Log.i(_TAG + " onActivityCreated", "enableNPSwipe = " + enableNPSwipe);
				((DragSortListView) getListView()).setRemoveEnabled(enableNPSwipe);
				((DragSortListView) getListView()).setDropListener(((RemixFragmentActivity) getActivity()).NowPlayingItemOnDrop);
				((DragSortListView) getListView()).setDragListener(((RemixFragmentActivity) getActivity()).NowPlayingItemOnDrag);
				((DragSortListView) getListView()).setRemoveListener(((RemixFragmentActivity) getActivity()).NowPlayingItemRemove);
			} else {
				if (m_INFO) Log.i(_TAG + " onActivityCreated", "NOT setting drop listener");
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onActivityCreated", e.getMessage(), e);
		}
	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null; 
		try {
			if (m_INFO) Log.i(_TAG + " onCreateView", "onCreateView");
			// If inflation throws, the error is logged and null is returned as the view.
			view = inflater.inflate(2130903144, container, false);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onCreateView", e.getMessage(), e);
		}
		return view;
	}


	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		try {
			if (m_INFO) Log.i(_TAG + " Loader onCreateLoader", "beginning");
			// The selection arguments are null, so the where string must be complete by itself.
			// The uri, where and sort values are taken once here, so later changes to those
			// activity fields do not affect this loader.
			cursorLoader = new CursorLoader(getActivity(),
                                            ((RemixFragmentActivity) getActivity()).m_nowPlayingDataUri,
                                            m_uiBindFrom,
                                            ((RemixFragmentActivity) getActivity()).m_nowPlayingDataWhereStr,
                                            null,
                                            ((RemixFragmentActivity) getActivity()).m_nowPlayingDataSortOrder);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
		}
		return cursorLoader;
	}


	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			// The where string and sort order are recorded in the application only for a non-null
			// cursor. A null cursor is still passed on below and clears both the application
			// cursor and the adapter.
			if (data != null) {
				if (m_INFO) Log.i(_TAG + " Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
				((MusicPlayerRemix) getActivity().getApplication()).setNowPlayingDataWhereStr(((RemixFragmentActivity) getActivity()).m_nowPlayingDataWhereStr);
				((MusicPlayerRemix) getActivity().getApplication()).setNowPlayingDataSortOrder(((RemixFragmentActivity) getActivity()).m_nowPlayingDataSortOrder);
			} else {
				if (m_INFO) Log.i(_TAG + " Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
			}
			((MusicPlayerRemix) getActivity().getApplication()).setNowPlayingCursor(data);
			((RemixFragmentActivity) getActivity()).m_nowPlayingAdapter.swapCursor(data);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
		}
	}


	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
		try {
			// The cursor is detached here so the adapter no longer holds it once the loader
			// releases it.
			if (m_INFO) Log.i(_TAG + " Loader onLoaderReset", "onLoaderReset");
			((RemixFragmentActivity) getActivity()).m_nowPlayingAdapter.swapCursor(null);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
		}
	}


}
