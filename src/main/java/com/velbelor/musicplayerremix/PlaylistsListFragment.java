/*
 * Shows the device's audio playlists in a list sorted by name, backed by a cursor that a
 * CursorLoader fetches from the MediaStore external playlists table. onActivityCreated builds an
 * adapter with no cursor and stores it in the hosting RemixFragmentActivity's m_playlistsAdapter
 * field. It then starts the loader and attaches that adapter and the activity's item click
 * listener to the list. The loader callbacks feed each new cursor into that same activity field,
 * so the host must be a RemixFragmentActivity whose adapter field stays set while the loader runs.
 */
package com.velbelor.musicplayerremix;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PlaylistsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
 /**
  * Query projection and the adapter's column list: the row id and the playlist name.
  */
 private String[] m_uiBindFrom = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
 
 public PlaylistsListFragment() {
  // Empty constructor required for support library Fragment classes.
 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  Log.i("com.velbelor.musicplayerremix:PlaylistsListFragment onCreate", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
  Log.i("com.velbelor.musicplayerremix:PlaylistsListFragment onActivityCreated", "onActivityCreated");

  try {
   ((RemixFragmentActivity)getActivity()).m_playlistsAdapter = 
     new SimplePlaylistsAdapter(getActivity(), R.layout.listrow_dummy, null, 
       m_uiBindFrom, null, 0, 
       ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
   
   // The adapter is stored on the activity before this call because initLoader can hand an already
   // loaded cursor to onLoadFinished at once, and that callback reads the adapter from the
   // activity field.
   getLoaderManager().initLoader(3, null, this);

   setListAdapter(((RemixFragmentActivity)getActivity()).m_playlistsAdapter);
   getListView().setOnItemClickListener(((RemixFragmentActivity)getActivity()).PlaylistItemClickListener);
   // A color hint of 0 is fully transparent, so the list does not paint a solid cache color over
   // its background while scrolling.
   getListView().setCacheColorHint(0);
   
  } catch (Exception e) {
   // Any failure above, such as a host that is not a RemixFragmentActivity, is only logged, and
   // the list can be left without an adapter.
   Log.e("com.velbelor.musicplayerremix:ERROR in " + "PlaylistsListFragment" + " onActivityCreated", e.getMessage(), e);
  }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  Log.i("com.velbelor.musicplayerremix:PlaylistsListFragment onCreateView", "onCreateView");
		return inflater.inflate(R.layout.fragment_activity_dummy, container, false);
	}
	
 /*
  * Loader Methods
  */
 @Override
 public Loader<Cursor> onCreateLoader(int id, Bundle args) {
  CursorLoader loader = null;
  try {
   Log.i("com.velbelor.musicplayerremix:PlaylistsListFragment Loader onCreateLoader", "beginning");
   Uri baseUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
   // Keeps only rows whose id is positive; no arguments are bound, and results are ordered by
   // playlist name.
   String selection = MediaStore.Audio.Playlists._ID + " > 0";
   String[] selectionArgs = null;
   loader = new CursorLoader(getActivity(), baseUri, m_uiBindFrom, selection, selectionArgs,
    	MediaStore.Audio.Playlists.NAME);
  } catch (Exception e) {
   Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);    
  }
  // Null when building the loader threw.
  return loader;
 }
 
 @Override
 public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
  try {
   if (data !=null) {
    Log.i("com.velbelor.musicplayerremix:PlaylistsListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + 
      ", row count = " + data.getCount());
    
   } else {
    Log.i("com.velbelor.musicplayerremix:PlaylistsListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
   }
     
   ((RemixFragmentActivity)getActivity()).m_playlistsAdapter.swapCursor(data);
   
  } catch(Exception e) {
   Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);    
  }   
 }
 
 @Override
 public void onLoaderReset(Loader<Cursor> loader) {
  try {
   Log.i("com.velbelor.musicplayerremix:PlaylistsListFragment Loader onLoaderReset", "onLoaderReset");
   ((RemixFragmentActivity)getActivity()).m_playlistsAdapter.swapCursor(null);
   
  } catch(Exception e) {
   Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);    
  }
 }

}
