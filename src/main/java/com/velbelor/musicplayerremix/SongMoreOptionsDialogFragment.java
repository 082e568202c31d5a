/*
 * Shows a per-song list dialog of 13 actions, with each row's icon and label looked up by resource
 * name at runtime. It passes the tapped action's command id, along with the song, album and artist
 * details, to the host RemixFragmentActivity's optionSelector. newInstance must run before the
 * dialog is shown, because it stores those details and fills the command-id table the click
 * handler indexes. The instance is kept across rotation, and its context is pointed at the current
 * activity.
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

public class SongMoreOptionsDialogFragment extends DialogFragment {

	private String title;
	private Context context;
	private long songId;
	private String songName;
	private String albumName;
	private String artistName;
	private long albumId;
	private long artistId;
	
	/**
	 * Row i takes its label from this array, its icon from m_optionDrawableIds and its command
	 * from m_optionCmdIds. All three must keep the same length and order, because the row position
	 * is the only link between them.
	 */
	private final String[] m_optionLabelIds = {
			"play_next", 
			"playlist_add", 
			"faves_add",
			"lyrics",
			"view_album", 
			"view_artist",
			"view_bookmarks",
			"albumart_download",
			"youtube_song", 
			"song_wiki", 
			"youtube_artist",
			"edit_music_tags",
			"delete_file"
	}; 	
	private final String[] m_optionDrawableIds = {
			"play_next", 
			"playlist_add", 
			"faves_add",
			"lyrics",
			"albums", 
			"artists",
			"bookmarks",
			"albumart_download",
			"youtube_song", 
			"song_wiki", 
			"youtube_artist",
			"music_tags", 
			"delete_file"
	}; 	
	/**
	 * Filled by newInstance, where entry i is the command id sent for row i.
	 */
	private int[] m_optionCmdIds = new int[13];

	public final void newInstance(
			Context context, 
			String title,
			long songId, 
			String songName, 
			String albumName, 
			String artistName, 
			long albumId, 
			long artistId
			) {
		this.title = title;
		this.context = context;
		this.songId = songId;
		this.songName = songName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
		this.artistId = artistId;
		
		//Command ids passed to optionSelector, one per option in list order
		m_optionCmdIds[0] = 16;
		// For example, the fifth row (index 4, labelled by view_album) sends 6.
		m_optionCmdIds[1] = 1;
		m_optionCmdIds[2] = 2;
		m_optionCmdIds[3] = 4;
		m_optionCmdIds[4] = 6;		
		m_optionCmdIds[5] = 7;		
		m_optionCmdIds[6] = 19;	
		m_optionCmdIds[7] = 15;
		m_optionCmdIds[8] = 8;
		m_optionCmdIds[9] = 9;
		m_optionCmdIds[10] = 10;
		m_optionCmdIds[11] = 11;
		m_optionCmdIds[12] = 13;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//this stops the dialog from being de-constructed on an orientation change
		this.setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:SongMoreOptionsDialogFragment onCreate", "beginning");

		this.setCancelable(true);
		setStyle(STYLE_NORMAL, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.context = getActivity();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;

		// onCreate always sets retain instance, so the dialog is built whether or not there is
		// saved state.
		if (savedInstanceState == null || getRetainInstance()){
			this.context = getActivity();

			Log.i("com.velbelor.musicplayerremix:SongMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);

			List<Map<String, ?>> mapListItems = this.getMoreOptionsData();

			SimpleAdapter dialogListAdapter = new SimpleAdapter(
					this.context,
					mapListItems, 
					R.layout.item_more,
					new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" },
					new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem }
					);
			
			// These are copied into final locals so the anonymous listener can capture them. A
			// click sends these captured values, not the fields as they stand at click time.
			final long songId = this.songId; 
			final String songName = this.songName;
			final String albumName = this.albumName;
			final String artistName = this.artistName;
			final long albumId = this.albumId;
			final long artistId = this.artistId;
			
			builder = new AlertDialog.Builder(this.context)
			.setCancelable(true)
			.setTitle(this.title)
			.setAdapter(dialogListAdapter, 
					new DialogInterface.OnClickListener(){
				// The context field is read at click time, by which point onActivityCreated and
				// this method have pointed it at the current activity. The index selects the
				// command, so which = 7 sends 15. The path, flags, art path, file id and position
				// arguments are passed as null or -1.
				public void onClick(DialogInterface dialog, int which){
					try{
						Log.i("com.velbelor.musicplayerremix:SongMoreOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);
						
						((RemixFragmentActivity)SongMoreOptionsDialogFragment.this.context).optionSelector(
						m_optionCmdIds[which], 
						songId, 
						songName,
						albumName, 
						artistName, 
						albumId, 
						artistId,
						null, //fullPath 
						-1L,//Flags - not required here
						null, //artPath, 
						-1L, //fileId, 
						-1L //position - not required here
						);
					}catch (Exception e){
						Log.e("com.velbelor.musicplayerremix:ERROR in SongMoreOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(), e);
					}
				}
			});

			dialog = builder.create();
		}
		return dialog;	
	}

	@Override
	public void onDestroyView(){
		// Clearing the dismiss listener that DialogFragment installs on itself keeps a rotation's
		// dismissal from removing the retained fragment.
		if (getDialog() != null && getRetainInstance()){
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

	/**
	 * getIdentifier resolves each name in context's package, so context must already be set by
	 * newInstance or onActivityCreated. An unknown label name gives id 0, and getString then
	 * throws Resources.NotFoundException.
	 */
	public List<Map<String, ?>> getMoreOptionsData() {

		List<Map<String, ?>> mapListItems = new ArrayList<Map<String, ?>>();
		Map<String, Object> mapListItem = null;

		for (int i=0;i<m_optionDrawableIds.length;i++) {
			Log.i("com.velbelor.musicplayerremix:SongMoreOptionsDialogFragment getMoreOptionsData","drawable id " + i + " = " + m_optionDrawableIds[i]);
			mapListItem = new HashMap<String, Object>();
			mapListItem.put("imgMoreOptionsItem", this.getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
			mapListItem.put("txtMoreOptionsItem",	this.getResources().getString(this.getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
			mapListItems.add(mapListItem);
		}

		return mapListItems;
	}

}
