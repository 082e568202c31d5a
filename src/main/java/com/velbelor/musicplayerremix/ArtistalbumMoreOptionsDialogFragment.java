/*
 * Builds a cancelable dialog listing seven actions for one album, each row showing an icon and a
 * label looked up by resource name. The caller first supplies the title, album id, album and
 * artist names through newInstance, which also fills the command-id table. onCreateDialog then
 * builds the rows with getMoreOptionsData. On a tap it resolves the artist id from the name and
 * passes the command id at the tapped position, with the album details, to the hosting
 * RemixFragmentActivity's optionSelector.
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

public class ArtistalbumMoreOptionsDialogFragment extends DialogFragment{

	private String title;
	private Context context;
	private long albumId;
	private String albumName, artistName;
	
	/**
	 * An instance method that stores the dialog's inputs; it must be called before the dialog is
	 * shown, since until then title and names are null, albumId is 0 and every command id is 0.
	 */
	public final void newInstance(Context con, String theTitle, long albumIdentifier, String albumName, String artistName)
    {
    	title = theTitle;
    	context = con;
    	albumId = albumIdentifier;
    	this.albumName = albumName;
    	this.artistName = artistName;
    	
        // set up the array to hold the command ids of the options
        m_optionCmdIds[0] = 16;
        m_optionCmdIds[1] = 17;
        m_optionCmdIds[2] = 18;
        m_optionCmdIds[3] = 1;
        m_optionCmdIds[4] = 2;

        m_optionCmdIds[5] = 15;
        m_optionCmdIds[6] = 10;
    }
	/**
	 * The three arrays are parallel: position k gives the label string name, the drawable name and
	 * the command id for row k. Row 0 is play_album_next with command 16 and row 6 is
	 * youtube_artist with command 10, so reordering one array without the others pairs labels with
	 * the wrong actions.
	 */
	private final String[] m_optionLabelIds = {"play_album_next", "play_album", "shuffle_album", "playlist_add", "faves_add", "albumart_download", "youtube_artist"};
	private final String[] m_optionDrawableIds = {"play_next", "playall", "shuffleall", "playlist_add", "faves_add", "albumart_download", "youtube_artist"};
	/**
	 * Sized for the seven rows and filled only in newInstance.
	 */
	private int[] m_optionCmdIds = new int[7];

	@Override
	 public void onCreate(Bundle savedInstanceState)
	 {
        // Retaining the instance keeps the values set by newInstance across rotation, because none
        // of them are written to the Bundle.
        super.onCreate(savedInstanceState);
        
        // keep fragment around on screen orientation change
        setRetainInstance(true);
        
        	Log.i("com.velbelor.musicplayerremix:ArtistalbumMoreOptionsDialogFragment onCreate","beginning");
        
        setCancelable(true);

	    int dialogStyle = DialogFragment.STYLE_NORMAL;
	    int dialogTheme = 0;
	    
        setStyle(dialogStyle, dialogTheme);
	 }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// Replaces the context given to newInstance with the current activity once it exists.
		context = this.getActivity();
	}
	
    @TargetApi(11) 
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	// when restoring from a saved state the dialog is rebuilt against the current activity
    	if (savedInstanceState != null)
    		context = getActivity();
    	Log.i("com.velbelor.musicplayerremix:ArtistalbumMoreOptionsDialogFragment onCreateDialog","this.title = " + title);
    	
		List<Map<String,?>> moreOptionsData = getMoreOptionsData();

    	final SimpleAdapter listAdapter = new SimpleAdapter(
        		context,
        		moreOptionsData,
        		R.layout.more_options_item,
        		new String[] 
        	    {
		        	"imgMoreOptionsItem",
		        	"txtMoreOptionsItem"
	
        	    },
        	    new int[] 
        	    { 
        	    	R.id.imgMoreOptionsItem,
        	    	R.id.txtMoreOptionsItem
        	    }
        	);
		
    	// Final copies let the click listener use the values captured when this dialog was built,
    	// including the context it casts to RemixFragmentActivity.
    	final long albumIdLocal = albumId;
    	final String lAlbum = albumName; 
    	final String lArtist = artistName; 
    	final Context lContext = context;

    	
        AlertDialog dialog = new AlertDialog.Builder(lContext)
        .setCancelable(true)
        .setTitle(title)
        .setAdapter(listAdapter, new DialogInterface.OnClickListener()
 				   {
        				public void onClick(DialogInterface dialog, int which) 
        				{	        	
        					try 
        					{
        						Log.i("com.velbelor.musicplayerremix:ArtistalbumMoreOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);

        						// The artist id is looked up from the name at tap time. which is
        						// the tapped row, so m_optionCmdIds[which] picks the command
        						// paired with that label. Any exception is logged and swallowed.
        						long tmpArtistId = MusicUtils.getArtistIdByName(lContext, lArtist);
        						((RemixFragmentActivity) lContext).optionSelector(m_optionCmdIds[which], -1, null, lAlbum, lArtist, albumIdLocal, tmpArtistId, null, -1, null, -1, -1);
        						
                    		} 
                    		catch (Exception e) 
                    		{
                    			Log.e("com.velbelor.musicplayerremix:ERROR in ArtistalbumMoreOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(), e);
                    		}
        				}
                	})
        .create();
        
        return dialog;
   }

	@Override
    public void onDestroyView() 
    {
       //destroy system reference BEFORE activity destroys it to prevent a leak
       if (getDialog() != null && getRetainInstance()) 
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
	
	public List<Map<String,?>> getMoreOptionsData() 
	{
        List<Map<String,?>> listData = new ArrayList<Map<String,?>>();

        // One row per drawable name, so the label array must be at least as long as the drawable
        // array.
        for (int k = 0; k < m_optionDrawableIds.length; k++)
        {
        	Log.i("com.velbelor.musicplayerremix:ArtistalbumMoreOptionsDialogFragment getMoreOptionsData","drawable id " + k + " = " + m_optionDrawableIds[k]);
            
        	Map<String, Object> map = new HashMap<String,Object>();
            // getIdentifier finds each resource by name in the app's package and returns 0 when
            // none exists; for the label, that 0 makes getString throw, so every name in the
            // arrays must match a resource.
            map.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[k],"drawable",context.getPackageName()));
            map.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[k],"string",context.getPackageName())));
            listData.add(map);
        }

        return listData;
    }
}
