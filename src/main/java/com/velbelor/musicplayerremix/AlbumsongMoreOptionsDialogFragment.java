/*
 * Shows a list dialog of actions for one album song and forwards the chosen action to the host
 * activity. newInstance must be called on the constructed fragment before it is shown, because it
 * stores the song, album and artist identifiers and fills the command table. onCreateDialog builds
 * the rows from getMoreOptionsData, which looks up each icon and label by resource name. A tap on
 * row which sends m_optionCmdIds[which], together with the stored identifiers, to
 * RemixFragmentActivity.optionSelector. The label, drawable and command arrays are parallel by
 * index.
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

public class AlbumsongMoreOptionsDialogFragment extends DialogFragment
{
	/**
	 * Resource names of the row labels. Entry i here, entry i of m_optionDrawableIds and
	 * m_optionCmdIds[i] describe the same row, so an option must be added or moved in all three at
	 * once; for example, row 4 uses string view_artist, drawable artists and command 7.
	 */
	private final String[] m_optionLabelIds = new String[]{"play_next", "playlist_add", "faves_add", "lyrics", "view_artist", "view_bookmarks", "albumart_download",
														   "youtube_song", "song_wiki", "youtube_artist", "edit_music_tags", "delete_file"};
	
	private final String[] m_optionDrawableIds = new String[]{"play_next", "playlist_add", "faves_add", "lyrics", "artists", "bookmarks", "albumart_download",
													          "youtube_song", "song_wiki", "youtube_artist", "music_tags", "delete_file"};

	/**
	 * Fixed at twelve slots to match the two name arrays; every slot holds 0 until newInstance
	 * fills it.
	 */
	private int[] m_optionCmdIds = new int[12];
	
	/**
	 * Set by newInstance, then replaced with the attached activity in onActivityCreated and
	 * onCreateDialog; getMoreOptionsData needs it for the package name.
	 */
	private Context context;
	private long albumsongId; 
	private String title;
	private String albumsongName;
	private String albumName;
	private String artistName;
	private long albumId; 
	private long artistId;
	
	public AlbumsongMoreOptionsDialogFragment()
	{
		
	}
	  			
	/**
	 * The arguments live only in fields. setRetainInstance keeps them across configuration
	 * changes, but nothing writes them to the saved instance state.
	 */
	public final void newInstance(Context inContext, String inTitle, long id, String name1, String name2, String name3, long albumId, long artistId)
	{
		title = inTitle;
		context = inContext;
		albumsongId = id;
		albumsongName = name1;
		albumName = name2;
		artistName = name3;
		this.albumId = albumId;
		this.artistId = artistId;
		
		// command ids handled by RemixFragmentActivity.optionSelector, in the order of the option lists above
		m_optionCmdIds[0] = 16;
		m_optionCmdIds[1] = 1;
		m_optionCmdIds[2] = 2;
		m_optionCmdIds[3] = 4;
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
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        
        Log.i("com.velbelor.musicplayerremix:AlbumsongMoreOptionsDialogFragment onCreate", "beginning");
        
    	setCancelable(true);
    	
    	// Theme 0 lets DialogFragment pick its default theme for STYLE_NORMAL.
    	setStyle(DialogFragment.STYLE_NORMAL, 0);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);

    	context = getActivity();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog optionsDialog = null;
        
        // The dialog is built on every call, including after a configuration change, using the
        // activity the fragment is currently attached to.
        context = getActivity();
        {
	        try
	        {
	            Log.i("com.velbelor.musicplayerremix:AlbumsongMoreOptionsDialogFragment onCreateDialog", "this.title = "+this.title);
	
	    		List<Map<String,?>> albumsongMoreOptionsData = getMoreOptionsData();
	            SimpleAdapter optionsAdapter = new SimpleAdapter(context, albumsongMoreOptionsData, R.layout.albumsong_more_options_item,
	            													  new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"},
	            													  new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});
	
	            // Copied into finals so the anonymous click listener can capture them; albumId and
	            // artistId are instead read from the fields when a row is tapped.
	            final long albumsongId = this.albumsongId;
	            final String albumsongName = this.albumsongName;
	            final String albumName = this.albumName;
	            final String artistName = this.artistName;

	    		optionsDialog = new AlertDialog.Builder(context)
	        			.setCancelable(true)
	                    .setTitle(title)
	                    .setAdapter(optionsAdapter, new DialogInterface.OnClickListener()
								    {
							            public void onClick(DialogInterface dialog, int which)
							            {
									        try
									        {
									    		// which is the tapped row position and indexes
									    		// m_optionCmdIds. The trailing null and -1 arguments
									    		// are passed unchanged for every option, and the
									    		// cast requires the host activity to be a
									    		// RemixFragmentActivity.
									    		Log.i("com.velbelor.musicplayerremix:AlbumsongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which);
									            ((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], albumsongId, albumsongName, albumName, artistName, albumId, artistId, null, -1, null, -1, -1);
									        }
									        catch (Exception e)
									        {
												Log.e("com.velbelor.musicplayerremix:ERROR in AlbumsongMoreOptionsDialogFragment onCreateDialog (list onClick)",
																"which option selected = "+which+", error = "+e.getMessage(), e);
									        }
							            }
							        }
	                    		).create();
	        	}
	        	catch (Exception e)
	        	{
	            	// do nothing...
	        	}
	       }
	       
       // Null when anything in the try block threw, since that exception is swallowed.
       return optionsDialog;
    }
    
	/**
	 * DialogFragment registers itself as its dialog's dismiss listener. Removing that listener
	 * before super.onDestroyView means the dialog closing during a configuration change does not
	 * dismiss the retained fragment, and onCreateDialog rebuilds the dialog afterwards.
	 */
	@Override
    public void onDestroyView()
    {
        // Keep a retained dialog from being dismissed when its view is destroyed
        if ((getDialog() != null) && getRetainInstance())
        {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }
    
    /**
     * Builds one map per row, keyed by the names SimpleAdapter binds to the icon and text views,
     * and resolves each drawable and string by name in the context's package. getIdentifier
     * returns 0 for a missing name and getString(0) throws, so a single bad label name makes the
     * whole method return null.
     */
    public List<Map<String,?>> getMoreOptionsData()
    {
    	List<Map<String,?>> moreOptionsItems = null;
    	
    	try
    	{
    		moreOptionsItems = new ArrayList<Map<String,?>>();

    		for (int i=0; i<m_optionDrawableIds.length; i++)
    		{
    			Log.i("com.velbelor.musicplayerremix:AlbumsongMoreOptionsDialogFragment getMoreOptionsData", "drawable id "+i+" = "+m_optionDrawableIds[i]);

    			Map<String, Object> map = new HashMap<String, Object>();
    			map.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
    			map.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
    			moreOptionsItems.add(map);
    		}   		
    	}
    	catch (Exception e)
    	{
    		moreOptionsItems = null;
    	}
    	
    	return moreOptionsItems;
    }	
    
}
