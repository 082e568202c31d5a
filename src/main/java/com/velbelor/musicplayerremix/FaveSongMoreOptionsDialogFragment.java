/*
 * Shows a cancelable list of thirteen actions for one favourite song and passes the chosen one to
 * the hosting RemixFragmentActivity. newInstance stores the song, album and artist details, the
 * fave id and the command table on this instance, which is retained across configuration changes.
 * onCreateDialog turns the parallel label and drawable name arrays into adapter rows. Its click
 * handler closes the dialog and calls optionSelector with the command for the tapped row, together
 * with every stored detail.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaveSongMoreOptionsDialogFragment  extends DialogFragment
{
	private Context context = null;
	private String title;
	
	/**
	 * Parallel arrays of 13 entries each, matched by index with m_optionCmdIds. For example, index
	 * 4 has label view_album, drawable albums and command 6. Adding or removing an option means
	 * changing all three arrays and the size of m_optionCmdIds together.
	 */
	private final String [] m_optionLabelIds = { "remove_from_faves", "play_next", "playlist_add", "lyrics", "view_album", "view_artist", "view_bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "edit_music_tags", "delete_file" };
	private final String [] m_optionDrawableIds = { "remove_queue", "play_next", "playlist_add", "lyrics", "albums", "artists", "bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "music_tags", "delete_file" };
	/**
	 * Its size must equal the option count. A tapped row beyond it would throw
	 * ArrayIndexOutOfBoundsException, which the click handler would only log.
	 */
	private int [] m_optionCmdIds = new int[13];
	private long songId;
	private String songName;
	private String albumName;
	private String artistName;
	private long albumId;
	private long artistId;
	private long faveId;
	
	/**
	 * Must be called before the fragment is shown, because the dialog title, the click arguments
	 * and the whole command table come from here. Without it every command id stays 0.
	 */
	public final void newInstance(Context cxt, String title, long songId, String songName, String albumName, String artistName, long albumId, long artistId, long faveId) 
    {
		this.title = title;
		this.context = cxt;
		this.songId = songId;
		this.songName = songName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
		this.artistId = artistId;
		this.faveId = faveId;
		
		// RemixFragmentActivity option command ids, in the same order as the labels
		m_optionCmdIds[0] = 22;
		m_optionCmdIds[1] = 16;
		m_optionCmdIds[2] = 1;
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
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // Keeps the fields set by newInstance alive across rotation, since none of them is saved
        // to a Bundle.
        setRetainInstance(true);
        
        final String METHOD_NAME = "onCreate";
        Log.i("com.velbelor.musicplayerremix:FaveSongMoreOptionsDialogFragment " + METHOD_NAME, "beginning");
        
        setCancelable(true);
        
        int nStyle = DialogFragment.STYLE_NORMAL;
        int nTheme = 0;
        setStyle(nStyle, nTheme);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The old activity is gone after a configuration change, so the context is refreshed from
		// the new one.
		context = getActivity();
    }

    @TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Dialog dialog = null;
        
        // Built on every call, including after rotation, from the fields kept on the retained
        // instance and the current activity.
        context = getActivity();
        {
        	Log.i("com.velbelor.musicplayerremix:FaveSongMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
        	
        	List<Map<String, ?>> fileListItems = getMoreOptionsData();
        	
        	// Binds the icon id and label text of each row map to the views with the matching ids
        	// in the row layout.
        	SimpleAdapter listItems = new SimpleAdapter(context, fileListItems, 2130903174, new String[]{"imgMoreOptionsItem", "txtMoreOptionsItem"}, new int[]{R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});
        	                   
        	// Snapshots the fields into finals for the anonymous click listener.
        	final long finalSongId = songId;
        	final String finalSongName = songName;
        	final String finalAlbumName = albumName;
        	final String finalArtistName = artistName;
        	final long finalAlbumId = albumId;
        	final long finalArtistId = artistId;
        	final long finalFaveId = faveId;
        	dialog = new AlertDialog.Builder(context)
           .setCancelable(true)
           .setTitle(this.title) 
           .setAdapter(listItems, new DialogInterface.OnClickListener() 
           {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) 
    	        {
    	        	// will be called when this dialog's list item is clicked
    	        	try
    	        	{
    	        		// Tapping row 7 (albumart_download) sends command 15 together with the
    	        		// song id, names, album id, artist id and fave id. The playlist arguments
    	        		// are passed as null and -1. A failed cast or call is logged rather than
    	        		// thrown.
    	        		Log.i("com.velbelor.musicplayerremix:FaveSongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
    	        		
    	        		// close the dialog if it is still showing
    	        		if(dialog != null && ((Dialog)dialog).isShowing())
    	        		{
    	        			dialog.dismiss();
    	        		}
    	        		
    	        		((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], finalSongId, finalSongName, finalAlbumName, finalArtistName, finalAlbumId, finalArtistId, null, -1, null, -1, finalFaveId);
    	        	}
    	        	catch(Exception e)
    	        	{
    	        		Log.e("com.velbelor.musicplayerremix:ERROR in FaveSongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
    	        	}
    	        }            
           }).create();
        }
        
        return dialog;
    }
	
	@Override
    public void onDestroyView()
	{
        // Clearing the dismiss listener before teardown keeps the retained fragment from treating
        // its own view destruction as a user dismissal. Because of this, the dialog reappears
        // after rotation.
        if (getDialog() != null && getRetainInstance()) 
        {
            getDialog().setOnDismissListener(null);
        }
        
        super.onDestroyView();
	}
	
	/**
	 * Builds one map per option in array order, so the adapter position matches the command index.
	 * context must already be set; a label name with no string resource makes getString throw
	 * Resources.NotFoundException.
	 */
	public List<Map<String, ?>> getMoreOptionsData()
    {
    	List<Map<String, ?>> fileList = new ArrayList<Map<String, ?>>();
    	Map<String, Object> item = null;
    	String itemPosTag = "imgMoreOptionsItem";
    	String itemText = "txtMoreOptionsItem";
    	
    	for(int i = 0; i < m_optionDrawableIds.length; i++)
    	{
    		Log.i("com.velbelor.musicplayerremix:FaveSongMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
    		
    		item = new HashMap<String, Object>();
	    	item.put(itemPosTag, getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
	    	item.put(itemText, getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
	    	fileList.add(item);
    	}	        
    
        return fileList;   
    } // end getMoreOptionsData()
}
