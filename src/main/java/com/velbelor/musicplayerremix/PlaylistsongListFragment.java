/*
 * Shows the songs of one playlist, loaded by a CursorLoader from the MediaStore members table of
 * the playlist whose id the hosting PlaylistsongsRBFActivity holds in m_playlistId.
 * onActivityCreated reads the saved display view and sort order preferences and applies them
 * through the activity. It then builds the adapter into the activity's m_playlistsongsAdapter
 * field and starts the loader. One adapter and one click listener serve both this fragment's
 * drag-sort list and the activity's grid view m_gvPlaylistsongsList, while drop, drag and
 * swipe-remove handling goes to listeners held by the activity. Each loaded cursor is swapped into
 * that adapter along with its alphabet indexer, and onDestroy clears both.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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

import com.mobeta.android.dslv.DragSortListView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlaylistsongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
 /**
  * Static switches that gate the info and error logging in this class; being static, they apply to
  * every instance.
  */
 private static boolean m_INFO = true;
 private static boolean m_ERROR = true;

 /**
  * Query projection and adapter column list: member row id, play order, audio and playlist ids,
  * track metadata, and album and artist ids.
  */
 private String[] m_uiBindFrom = { MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER,
   MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAYLIST_ID, 
   MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members.ARTIST, MediaStore.Audio.Playlists.Members.ALBUM, 
   MediaStore.Audio.Playlists.Members.YEAR, MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.ARTIST_ID 
 };
 
 public PlaylistsongListFragment() {
  // Empty constructor required for support library Fragment classes.
 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:PlaylistsongListFragment onCreate", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing in this method is caught, so a failure here propagates, unlike in the loader
		// callbacks below.
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:PlaylistsongListFragment onActivityCreated", "onActivityCreated");
		
		// make scroll bars always visible on Honeycomb and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
  	 // Fast scroll and inset scroll bars are applied to the list and to the activity's grid alike.
  	 getListView().setFastScrollAlwaysVisible(true);
  	 ((PlaylistsongsRBFActivity)getActivity()).m_gvPlaylistsongsList.setFastScrollAlwaysVisible(true);
			getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			((PlaylistsongsRBFActivity)getActivity()).m_gvPlaylistsongsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		}
		
  // 10 pixels of top and bottom padding, again on both views.
  getListView().setPadding(0,10,0,10);
		((PlaylistsongsRBFActivity)getActivity()).m_gvPlaylistsongsList.setPadding(0,10,0,10);

		// obtain user preferences on display view
		int defaultView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultPlaylistsongsDisplayView", 0);
		// The returned value replaces the stored preference and is then passed to the adapter
		// constructor. False is passed here, whereas the display options dialog passes true on a
		// user tap.
		defaultView = ((PlaylistsongsRBFActivity)getActivity()).displayViewSelector(defaultView, false);
  
		// obtain user preferences on sort order
		int defaultSortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultPlaylistsongsSortOrder", 0);
		((PlaylistsongsRBFActivity)getActivity()).sortOrderSelector(defaultSortOrder, false);
  
   ((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter = new SimplePlaylistsongsAdapter(getActivity(), defaultView, null, 
     m_uiBindFrom, null, Integer.MIN_VALUE, 
     ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
   
   // The loader reads m_playlistsongsSortOrder from the activity when it is created, so
   // sortOrderSelector has already run above. The adapter field is also set first, because
   // initLoader can hand an existing cursor to onLoadFinished straight away.
   getLoaderManager().initLoader(16, null, this);

   setListAdapter(((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter);
   // The list and the grid share one item click listener. The list is then cast to
   // DragSortListView, so the inflated layout must supply one, and swipe removal follows the
   // enablePlaylistSwipe preference, which is true when unset.
   getListView().setOnItemClickListener(((PlaylistsongsRBFActivity)getActivity()).PlaylistsongItemClickListener);

   // for drag/drop, swipe to remove
   boolean enableSwipeRemove = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getBoolean("enablePlaylistSwipe", true);
   ((DragSortListView)getListView()).setRemoveEnabled(enableSwipeRemove);
   ((DragSortListView)getListView()).setDropListener(((PlaylistsongsRBFActivity)getActivity()).PlaylistsongItemOnDrop);
   ((DragSortListView)getListView()).setDragListener(((PlaylistsongsRBFActivity)getActivity()).PlaylistsongItemOnDrag);
   ((DragSortListView)getListView()).setRemoveListener(((PlaylistsongsRBFActivity)getActivity()).PlaylistsongItemRemove);

			// grid view options
			((PlaylistsongsRBFActivity)getActivity()).m_gvPlaylistsongsList.setAdapter(((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter);
			((PlaylistsongsRBFActivity)getActivity()).m_gvPlaylistsongsList.setOnItemClickListener(
     ((PlaylistsongsRBFActivity)getActivity()).PlaylistsongItemClickListener);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:PlaylistsongListFragment onCreateView", "onCreateView");
		return inflater.inflate(R.layout.fragment_activity_playlistsong, container, false);
	}
	
 /*
  * Loader Methods
  */
 @Override
 public Loader<Cursor> onCreateLoader(int id, Bundle args) {
  CursorLoader loader = null;
  try {
   if (m_INFO) Log.i("com.velbelor.musicplayerremix:PlaylistsongListFragment Loader onCreateLoader", "beginning");
   // Members URI on the external volume for the playlist id the activity currently holds; with no
   // selection, every member is returned, in the activity's current sort order.
   Uri baseUri = MediaStore.Audio.Playlists.Members.getContentUri("external", ((PlaylistsongsRBFActivity)getActivity()).m_playlistId);
   String selection = null;
   String[] selectionArgs = null;
   String sortOrder = ((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsSortOrder;
   loader = new CursorLoader(getActivity(), baseUri, m_uiBindFrom, selection, selectionArgs, sortOrder);
  } catch (Exception e) {
   if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);    
  }
  // Null when building the loader threw, for example when the host is not a
  // PlaylistsongsRBFActivity.
  return loader;
 }
 
 @Override
 public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
  // The alphabet indexer is rebuilt from the same cursor the adapter has just switched to, so
  // section lookups match the rows shown; a null cursor is passed through to both.
  try {
   if (data !=null) {
    if (m_INFO) Log.i("com.velbelor.musicplayerremix:PlaylistsongListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + 
      ", row count = " + data.getCount());
    
   } else {
    if (m_INFO) Log.i("com.velbelor.musicplayerremix:PlaylistsongListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
   }
  
   ((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter.swapCursor(data);
   ((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter.setupAlphabetIndexer(data);
   
  } catch(Exception e) {
   if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);    
  }
 }
 
 @Override
 public void onLoaderReset(Loader<Cursor> loader) {
  try {
   // Both the cursor and the indexer built from it are dropped before the loader's data goes away.
   if (m_INFO) Log.i("com.velbelor.musicplayerremix:PlaylistsongListFragment Loader onLoaderReset", "onLoaderReset");
   ((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter.swapCursor(null);
   ((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter.setupAlphabetIndexer(null);
   
  } catch(Exception e) {
   if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);    
  }
 }

 @Override
 public void onDestroy() {
	 super.onDestroy();
	 try {
	  // Clears the indexer and then the activity's adapter field, so the activity no longer holds
	  // this fragment's adapter. A missing activity or adapter ends in the catch and is only
	  // logged.
	  if (m_INFO) Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
			((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter.setupAlphabetIndexer(null);
			((PlaylistsongsRBFActivity)getActivity()).m_playlistsongsAdapter = null;
   
	 } catch(Exception e) {
	  if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
  }
 }
 
}
