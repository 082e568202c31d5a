/*
 * Shows a cancelable list dialog of actions for one favourite artist and forwards the chosen
 * action to the hosting RemixFragmentActivity. The caller fills the fields through newInstance
 * before the fragment is shown, and the retained instance keeps them across configuration changes.
 * onCreateDialog refreshes the context and builds one adapter row per option from resource names
 * looked up at runtime. Its click handler maps the tapped row through m_optionCmdIds into an
 * optionSelector call carrying the artist name, artist id and fave id.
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

public class FaveArtistMoreOptionsDialogFragment  extends DialogFragment
{
	private Context context = null;
	private String title;
	
	/**
	 * The three option arrays are parallel: index i gives the string name, drawable name and
	 * command id of row i, so all three must keep the same length and order. The loop in
	 * getMoreOptionsData runs over the drawable array and indexes the label array with the same i.
	 */
	private final String [] m_optionLabelIds = { "remove_from_faves", "play_artist_next", "shuffle_artist", "playlist_add", "view_artist", "youtube_artist" };
	private final String [] m_optionDrawableIds = { "remove_queue", "play_next", "shuffleall", "playlist_add", "artists", "youtube_artist" };
	/**
	 * Filled only by newInstance, and indexed directly by the tapped row position.
	 */
	private int [] m_optionCmdIds = new int[6];
	private long artistId;
	private String artistName;
	private long faveId;
	
	/**
	 * Stores the arguments on this instance and fills the command table. It must run before the
	 * fragment is shown, because onCreateDialog and the click handler read these fields.
	 */
	public final void newInstance(Context cxt, String title, long artistId, String artistName, long faveId) 
    {
		this.title = title;
		this.context = cxt;
		this.artistId = artistId;
		this.artistName = artistName;
		this.faveId = faveId;
		
		// RemixFragmentActivity option command ids, in the same order as the labels
		m_optionCmdIds[0] = 22;
		m_optionCmdIds[1] = 16;
		m_optionCmdIds[2] = 18;
		m_optionCmdIds[3] = 1;
		m_optionCmdIds[4] = 7;
		m_optionCmdIds[5] = 10;
    }   
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // Retaining the instance keeps the title, ids, name and command table across a
        // configuration change, since none of them is written to a Bundle.
        setRetainInstance(true);
        
        final String METHOD_NAME = "onCreate";
        Log.i("com.velbelor.musicplayerremix:FaveArtistMoreOptionsDialogFragment " + METHOD_NAME, "beginning");
        
        setCancelable(true);
        
        int nStyle = DialogFragment.STYLE_NORMAL;
        int nTheme = 0;
        setStyle(nStyle, nTheme);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The activity is recreated on rotation, so the context is read again here rather than
		// kept from newInstance.
		context = getActivity();
    }

    @TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Dialog dialog = null;
        
        // The dialog is built on every call, including after a configuration change, using the
        // current activity.
        context = getActivity();
        {
        	Log.i("com.velbelor.musicplayerremix:FaveArtistMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
        	
        	List<Map<String, ?>> fileListItems = getMoreOptionsData();
        	
        	// The imgMoreOptionsItem and txtMoreOptionsItem values of each row map are bound to
        	// the views with the matching ids in the row layout.
        	SimpleAdapter listItems = new SimpleAdapter(context, fileListItems, 2130903174, new String[]{"imgMoreOptionsItem", "txtMoreOptionsItem"}, new int[]{R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});
        	                   
        	// Copied into finals for the anonymous listener, so a click uses the values present
        	// when the dialog was built.
        	final String finalArtistName = artistName;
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
    	        		// The list position equals the array index, so tapping row 1
    	        		// (play_artist_next) sends command 16. Song, album and playlist arguments
    	        		// are passed as -1 or null. Any exception, including a host that is not a
    	        		// RemixFragmentActivity, is caught and logged.
    	        		Log.i("com.velbelor.musicplayerremix:FaveArtistMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
    	        		
    	        		// close the dialog
    	        		dialog.dismiss();
    	        		
    	        		((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], -1, null, null, finalArtistName, -1, finalArtistId, null, -1, null, -1, finalFaveId);
    	        	}
    	        	catch(Exception e)
    	        	{
    	        		Log.e("com.velbelor.musicplayerremix:ERROR in FaveArtistMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
    	        	}
    	        }            
           }).create();
        }
        
        return dialog;
    }
	
	@Override
    public void onDestroyView()
	{
        // Clearing the dismiss listener keeps the dismissal during view teardown from reaching the
        // fragment's onDismiss. As a result the retained fragment is not removed and its dialog is
        // shown again after a configuration change.
        if (getDialog() != null && getRetainInstance()) 
        {
            getDialog().setOnDismissListener(null);
        }
        
        super.onDestroyView();
	}
	
	/**
	 * Needs context to be set, which onCreateDialog does just before calling it. getIdentifier
	 * returns 0 for a name with no matching resource, and getString(0) then throws
	 * Resources.NotFoundException, so every label name must exist as a string resource.
	 */
	public List<Map<String, ?>> getMoreOptionsData()
    {
    	List<Map<String, ?>> fileList = new ArrayList<Map<String, ?>>();
    	Map<String, Object> item = null;
    	String itemPosTag = "imgMoreOptionsItem";
    	String itemText = "txtMoreOptionsItem";
    	
    	for(int i = 0; i < m_optionDrawableIds.length; i++)
    	{
    		Log.i("com.velbelor.musicplayerremix:FaveArtistMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
    		
    		item = new HashMap<String, Object>();
	    	item.put(itemPosTag, getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
	    	item.put(itemText, getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
	    	fileList.add(item);
    	}	        
    
        return fileList;   
    } // end getMoreOptionsData()
}
