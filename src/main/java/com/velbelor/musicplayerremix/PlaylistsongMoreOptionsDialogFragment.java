/*
 * Shows a retained, cancelable dialog of twelve actions for one playlist entry identified by the
 * ids passed to newInstance. Three parallel arrays describe the rows by index: label resource
 * names, drawable resource names and command numbers. newInstance stores the song, album, artist
 * and playlist details and fills in the command numbers. onCreateDialog builds the rows with
 * getMoreOptionsData, and on a tap it sends that row's command and the stored details to the
 * hosting RemixFragmentActivity's optionSelector, so newInstance must run before the dialog is
 * shown.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistsongMoreOptionsDialogFragment extends DialogFragment {
 private Context context;
 private String title, playlistsongName, albumName, artistName;
 private long playlistsongId, albumId, artistId, playlistId;
 
 /**
  * String resource names for the row labels, looked up by name at runtime. Index i here, in
  * m_optionDrawableIds and in m_optionCmdIds describes the same row, so all three must keep the
  * same length and order.
  */
 private final String[] m_optionLabelIds = {"remove_from_playlist", "faves_add", 
	  "lyrics", "view_album", "view_artist", "view_bookmarks", 
	  "albumart_download", "youtube_song", "song_wiki", "youtube_artist",
   "edit_music_tags", "delete_file"
	};

	private final String[] m_optionDrawableIds = {"close", "faves_add", 
	  "lyrics", "albums", "artists", "bookmarks", 
	  "albumart_download", "youtube_song", "song_wiki", "youtube_artist",
   "music_tags", "delete_file"
	};
	
	/**
	 * Filled only by newInstance; until then every entry is 0.
	 */
	private int[] m_optionCmdIds = new int[12];
	
 public PlaylistsongMoreOptionsDialogFragment()  {
  // empty, required constructor
 }
	
	public final void newInstance(Context context,  
	  String title, 
	  long playlistsongId, String playlistsongName, String albumName, String artistName, long albumId, long artistId, 
	  long playlistId
	  )  { 
	 this.title = title;
  this.context = context;
  this.playlistsongId = playlistsongId; 
  this.playlistsongName = playlistsongName;
  this.albumName = albumName; 
  this.artistName = artistName; 
  this.albumId = albumId;
  this.artistId = artistId; 
  this.playlistId = playlistId;
  // command ids handled by RemixFragmentActivity.optionSelector, in list order
  m_optionCmdIds[0] = 20;
  m_optionCmdIds[1] = 2;
  m_optionCmdIds[2] = 4;
  m_optionCmdIds[3] = 6;
  m_optionCmdIds[4] = 7;
  m_optionCmdIds[5] = 19;
  m_optionCmdIds[6] = 15;
  m_optionCmdIds[7] = 8;
  m_optionCmdIds[8] = 9;
  m_optionCmdIds[9] = 10;
  m_optionCmdIds[10] = 11;
  m_optionCmdIds[11] = 13;
 }
 
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setRetainInstance(true);
  Log.i("com.velbelor.musicplayerremix:PlaylistsongMoreOptionsDialogFragment onCreate", "beginning");
  setCancelable(true);
  setStyle(0, 0);
 }
 
 @Override
 public void onActivityCreated(Bundle savedInstanceState)  {
  try {
   super.onActivityCreated(savedInstanceState);
  	this.context = getActivity();
  	
  } catch (Exception e) {
   Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsongMoreOptionsDialogFragment onActivityCreated", String.valueOf(e.getMessage()), e);
   // Unlike the other handlers, a failure here is rethrown after logging instead of swallowed.
   throw new RuntimeException(e);
  }
 }
 
 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
 @Override
 public Dialog onCreateDialog(Bundle savedInstanceState)  {
 	AlertDialog dlg = null;
 	// The fields are retained across rotation; rebuild against the current activity.
 	this.context = getActivity();
	 // With no activity attached, no dialog is built and null is returned.
	 if (this.context != null)  {
		 Log.i("com.velbelor.musicplayerremix:PlaylistsongMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
		 List<Map<String, ?>> data = getMoreOptionsData();
	  final SimpleAdapter adapter =
		   new SimpleAdapter(context, data, R.layout.listrow_mndf, new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"}, 
			   new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});
    // The stored details are copied into final locals so the anonymous click listener can capture
    // them.
    final long menuPlaylistsongId = playlistsongId;
    final String menuPlaylistsongName = playlistsongName;
    final String menuAlbumName = albumName;
    final String menuArtistName = artistName;
	  final long menuAlbumId = albumId;
	  final long menuArtistId = artistId;
	  final long menuPlaylistId = playlistId;
	  dlg = new AlertDialog.Builder(context)
	   .setCancelable(true)
	   .setTitle(this.title)
	   .setAdapter(adapter, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	     try {
	      // The host is taken from the context field, which onCreateDialog and onActivityCreated
	      // reset to the current activity; the remaining optionSelector arguments are passed as
	      // null or -1L.
	      Log.i("com.velbelor.musicplayerremix:PlaylistsongMoreOptionsDialogFragment onCreateDialog (list onClick)", 
	        "which option selected = " + which);
	      ((RemixFragmentActivity)(PlaylistsongMoreOptionsDialogFragment.this.context)).optionSelector(
	        m_optionCmdIds[which],
	        menuPlaylistsongId, menuPlaylistsongName, menuAlbumName, menuArtistName, menuAlbumId, menuArtistId, 
	        null, -1L, 
	        null, menuPlaylistId, -1L);
	      
	     } catch (Exception e) {
	      Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsongMoreOptionsDialogFragment onCreateDialog (list onClick)", 
	        "which option selected = " + which + ", error = " + e.getMessage(), e);
	     }
	    }
	  }).create();
	 }
	 return dlg;
 }
	
 @Override
 public void onDestroyView() {
	 // As in the display options dialog, the dismiss listener is removed so tearing down the view
	 // of this retained fragment does not dismiss the fragment itself.
	 if (getDialog() != null && getRetainInstance())  {
	 getDialog().setOnDismissListener(null);
	 }
 super.onDestroyView();
 }
	
 /**
  * Resolves each row's drawable and label by resource name through getIdentifier, using the
  * context field, which must already be set. A name with no match resolves to 0, for which
  * getString throws Resources.NotFoundException.
  */
 public List<Map<String, ?>> getMoreOptionsData()  {
  List<Map<String, ?>> listData = new ArrayList<Map<String, ?>>();
  Map<String, Object> m;

  for (int i=0; i<m_optionDrawableIds.length; i++)  {
   Log.i("com.velbelor.musicplayerremix:PlaylistsongMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
   m = new HashMap<String, Object>();
   m.put("imgMoreOptionsItem", 
    	getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
 	 m.put("txtMoreOptionsItem", 
 	   getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
  	listData.add(m);
  }
  return listData;
	}

}
