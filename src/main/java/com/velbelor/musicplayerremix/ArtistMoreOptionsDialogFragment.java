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

/**
 * Dialog listing the actions for one artist. newInstance must be called on a freshly constructed
 * fragment before it is shown, because it sets up the title, the artist and the command table.
 */
public class ArtistMoreOptionsDialogFragment extends DialogFragment {
	
	private Context			context;
	private String          title;
	
	// ----------------------------------------------------------------------------------
	// these are the labels of the options in the "more options" dialog for the artist
	// each is used to identify the corresponding string resource.
	private final String[] 	m_optionLabelIds = { "play_artist_next"
                                                ,"play_artist"
                                                ,"shuffle_artist"
                                                ,"playlist_add"
                                                ,"faves_add"
                                                ,"youtube_artist"
        };
	// ----------------------------------------------------------------------------------
	// these are the labels of the drawables for the options in the 
	// "more options" dialog for the artist
	// each is used to identify the corresponding drawable resource.
	private final String[] 		m_optionDrawableIds = {  "play_next"
                                                        ,"playall"
                                                        ,"shuffleall"
                                                        ,"playlist_add"
                                                        ,"faves_add"
                                                        ,"youtube_artist"
        };
	// ----------------------------------------------------------------------------------
	// these are the IDs of the corresponding commands for the options in the 
	// "more options" dialog for the artist.
	private int[]  		m_optionCmdIds = new int[6];

	/**
	 * This fills in the instance in place and creates nothing. The fields it sets are not saved to
	 * a Bundle, so they survive rotation only through setRetainInstance.
	 */
	public final void newInstance(Context context,String title,long artistId,String artistName) {	
		this.title = title;
		this.context = context;
        // command ids, in the same order as m_optionLabelIds
        m_optionCmdIds[0] = 16; 
        m_optionCmdIds[1] = 17; 
        m_optionCmdIds[2] = 18; 
        m_optionCmdIds[3] = 1; 
        m_optionCmdIds[4] = 2; 
        m_optionCmdIds[5] = 10;
        this.artistId = artistId;
        this.artistName = artistName;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the fields set by newInstance across configuration changes.
		setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:ArtistMoreOptionsDialogFragment onCreate", "beginning");
		setCancelable(true); // dialog will be cancelled when user hits the "BACK" key
		setStyle(DialogFragment.STYLE_NORMAL,0); 
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity may be recreated on rotation, so the context is refreshed here to point at
		// the current host.
		context = getActivity();
	}

	@TargetApi (Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is rebuilt on every call, including after rotation, against the current host.
		context = getActivity();
		if (context != null) {
			     
            Log.i("com.velbelor.musicplayerremix:ArtistMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);

			List<Map<String, ?>> moreOptions = getMoreOptionsData();
			SimpleAdapter listAdapter = new SimpleAdapter(
															 context
												            ,moreOptions
			  											    ,com.velbelor.musicplayerremix.R.layout.select_dialog_item
			  											    ,new String[] {"imgMoreOptionsItem","txtMoreOptionsItem"}
			  											    ,new int[]{R.id.selectDialogItemIcon,R.id.selectDialogItemText});
			
			// copies of the artist fields for use in the click listener
			final long artistId = this.artistId;
			final String artistName = this.artistName;
			
		    AlertDialog moreOptionsDialog = new AlertDialog.Builder(context)
		    .setCancelable(true)
		    .setTitle(this.title)
		    .setAdapter(listAdapter,new DialogInterface.OnClickListener() 
		    {
	    	    public void onClick(DialogInterface dialog, int which) {
				    try {  
					    Log.i("com.velbelor.musicplayerremix:ArtistMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
					    ((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which],-1,null,null,artistName,-1,artistId,null,-1,null,-1,-1);
				    } catch (Exception e) {
					    Log.e("com.velbelor.musicplayerremix:ERROR in ArtistMoreOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(),e);  						
				    }
		   	   }				
		    }).create();		            

		    return moreOptionsDialog;     
        }
		
	    return null;     
	}
	
	// this is used to keep the dialog unclosed during screen orientation changes
	@Override
	public void onDestroyView() {
	    // The retained dialog is detached from its dismiss listener here so that destroying the
	    // view on rotation does not close the dialog.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);
	    super.onDestroyView();
	}
	
	private long	 artistId;
	private String   artistName;
	
	/**
	 * Builds one row per option from the resource names. It looks them up with getIdentifier,
	 * which returns 0 for an unknown name, so a missing string resource makes getString throw.
	 */
	public List<Map<String, ?>> getMoreOptionsData() {
	
		// create the static list of option drawables
	    List<Map<String, ?>> moreOptions = new ArrayList<Map<String, ?>>();

	    for(int i=0;i < m_optionDrawableIds.length;i++){
	    	
	    	Log.i("com.velbelor.musicplayerremix:ArtistMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
	    	
	        Map<String, Object> option = new HashMap<String, Object>();
	        option.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i],"drawable",context.getPackageName()));
	        option.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i],"string",context.getPackageName())));
	        moreOptions.add(option);
	    }

    return moreOptions;
	 
	} 
		
}
