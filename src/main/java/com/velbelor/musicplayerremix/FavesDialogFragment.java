/*
 * Offers the song, album and artist of a track as rows in a cancelable dialog and, when one is
 * tapped, asks the hosting RemixFragmentActivity to save it as a fave. newInstance stores the
 * names and album id on the retained instance. onCreateDialog builds rows from the non-null names
 * only, and its click handler passes the tapped position to saveFave. For the album row it first
 * reads the album's artist through MusicUtils, so the saved album fave carries that artist instead
 * of the one passed in.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavesDialogFragment  extends DialogFragment
{
	private Context context = null;
	private String title;
	
	/**
	 * A null name leaves its row out of the popup list.
	 */
	private String songName;
	private String albumName;
	private String artistName;
	private long albumId;
	
	/**
	 * Stores the values the popup rows and the save call read; it must run before the fragment is
	 * shown.
	 */
	public final void newInstance(Context cxt, String title, String songName, String albumName, String artistName, long albumId) 
    {
		this.title = title;
		this.context = cxt;
		this.songName = songName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
    }   
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // Retaining the instance keeps the names and album id across configuration changes without
        // a Bundle.
        setRetainInstance(true);
        
        final String METHOD_NAME = "onCreate";
        Log.i("com.velbelor.musicplayerremix:FavesDialogFragment " + METHOD_NAME, "beginning");
        
        setCancelable(true);
        
        int nStyle = DialogFragment.STYLE_NORMAL;
        int nTheme = 0;
        setStyle(nStyle, nTheme);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		context = getActivity();
    }

    @TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Dialog dialog = null;
        
        context = getActivity();
        // With no attached activity the method returns null and builds no dialog.
        if(context != null)
        {
        	Log.i("com.velbelor.musicplayerremix:FavesDialogFragment onCreateDialog", "this.title = " + this.title);
        	
        	List<Map<String, ?>> fileListItems = getFavesPopupData();
        	
        	// Each row's icon id and name are bound to the views with the matching ids in the row
        	// layout.
        	SimpleAdapter listItems = new SimpleAdapter(context, fileListItems, 2130903166, new String[]{"imgFavesPopupItem", "txtFavesPopupItem"}, new int[]{R.id.imgFavesPopupItem, R.id.txtFavesPopupItem});
        	
        	// The same activity is captured for building the dialog, the album lookup and the
        	// saveFave call.
        	final Context finalContext = context;
        	final String finalSongName = songName;
        	final String finalAlbumName = albumName;
        	final String finalArtistName = artistName;
        	final long finalAlbumId = albumId;
        	dialog = new AlertDialog.Builder(finalContext)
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
    	        		// The tapped position goes unchanged to saveFave, which is called before
    	        		// the dialog is closed. If anything throws, including the cast of a host
    	        		// that is not a RemixFragmentActivity, the error is logged and the dialog
    	        		// stays open.
    	        		Log.i("com.velbelor.musicplayerremix:FavesDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
    	        		
    	        		// for an album fave, use the album's own artist when it can be looked up
    	            	String albumArtist = finalArtistName;	// default to the passed in artist
    	            	// Row 1 is the album row only when both the song and album rows are
    	            	// present, so the lookup also requires non-null song and album names and
    	            	// an album id of 0 or more.
    	            	if(which == 1 && finalSongName != null && finalAlbumName != null && finalAlbumId >= 0)
    	            	{
    	            		// The cursor is closed after reading.
    	            		Cursor cursorAlbumInfo = MusicUtils.getAlbumInfoByAlbumId(finalContext, finalAlbumId);  
    	            		if(cursorAlbumInfo != null)
    	            		{
    	            			// An empty cursor keeps the passed artist. Otherwise column 1 of
    	            			// the first row is used, falling back again when it is null or
    	            			// empty. For example, with passed artist "A", a value "B" gives
    	            			// "B" and a value "" gives "A".
    	            			if(cursorAlbumInfo.getCount() > 0)
    	            			{
    	            				cursorAlbumInfo.moveToFirst();
    	                			albumArtist = cursorAlbumInfo.getString(1);
    	                			if(albumArtist == null || albumArtist.isEmpty())
    	                			{
    	                				albumArtist = finalArtistName;
    	                			}
    	            			}
    	            			// Closed whether or not the cursor had rows.
    	            			cursorAlbumInfo.close();
	            			}
    	            	}
    	            	
    	        		((RemixFragmentActivity)finalContext).saveFave(finalContext, which, finalSongName, finalAlbumName, albumArtist, finalAlbumId);
    	        		
    	        		// close the dialog if it is still showing
    	        		if(dialog != null && ((Dialog)dialog).isShowing())
    	        		{
    	        			dialog.dismiss();
    	        		}
    	        	}
    	        	catch(Exception e)
    	        	{
    	        		Log.e("com.velbelor.musicplayerremix:ERROR in FavesDialogFragment onCreateDialog (list onClick)", "which option selected = " + which, e);
    	        	}
    	        }            
           }).create();
        }
        
        return dialog;
    }
	
	@Override
    public void onDestroyView()
	{
        // Dropping the dismiss listener stops the teardown dismissal from removing the retained
        // fragment, so the popup survives rotation.
        if (getDialog() != null && getRetainInstance()) 
        {
            getDialog().setOnDismissListener(null);
        }
        
        super.onDestroyView();
	}
	
	/**
	 * Adds rows in song, album, artist order, each pairing a fixed drawable id with the name
	 * itself, so with all three names set the positions are 0, 1 and 2. Unlike the option dialogs,
	 * it needs no context or resource lookups.
	 */
	public List<Map<String, ?>> getFavesPopupData()
    {
    	List<Map<String, ?>> fileList = new ArrayList<Map<String, ?>>();
    	Map<String, Object> item = null;
    	String itemPosTag = "imgFavesPopupItem";
    	String itemText = "txtFavesPopupItem";
    	
    	if(songName != null)
        {
	    	item = new HashMap<String, Object>();
	    	item.put(itemPosTag, 2130837724);
	    	item.put(itemText, songName);
	    	fileList.add(item);
        }
        
    	if(albumName != null)
        {
	    	item = new HashMap<String, Object>();
	    	item.put(itemPosTag, 2130837556);
	    	item.put(itemText, albumName);
	    	fileList.add(item);
        }
        
    	if(artistName != null)
        {
	    	item = new HashMap<String, Object>();
	    	item.put(itemPosTag, 2130837563);
	    	item.put(itemText, artistName);
	    	fileList.add(item);
        }
        
        return fileList;   
    } // end getFavesPopupData()
}
