/*
 * Shows a cancelable list dialog of four artist sort choices, each an icon and a label, and passes
 * the tapped row's position to the host ArtistsRBFActivity as a sort order index.
 * getArtistOptionsData builds the rows, onCreateDialog binds them through a SimpleAdapter into an
 * AlertDialog, and the click listener calls sortOrderSelector. The fragment is retained across
 * configuration changes, so the context field is taken again from getActivity whenever the
 * activity is created and whenever the dialog is built, rather than relying on the value given to
 * newInstance.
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

public class ArtistSortOptionsDialogFragment extends DialogFragment {
	
	private Context			context;
	 
	/**
	 * Only stores the context; onActivityCreated and onCreateDialog overwrite it with the current
	 * activity.
	 */
	public final void newInstance(Context context) {	
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:ArtistSortOptionsDialogFragment onCreate", "beginning");
		setCancelable(true); // dialog will be cancelled when user hits the "BACK" key
		setStyle(DialogFragment.STYLE_NORMAL,0); 
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}

	@TargetApi (Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built against the current host activity, also after a configuration change.
		context = getActivity();
		// With no attached activity, no dialog is built and null is returned.
		if (context != null) {
			     
            Log.i("com.velbelor.musicplayerremix:ArtistSortOptionsDialogFragment onCreateDialog", "onCreateDialog");

			List<Map<String, ?>> sortOptions = getArtistOptionsData();
			// The from-keys pair in order with the view ids, so the icon entry fills
			// select_dialog_icon_artist and the text entry fills select_dialog_text1_artist; the
			// keys must match those put in getArtistOptionsData.
			SimpleAdapter listAdapter = new SimpleAdapter(
															 context
												            ,sortOptions
			  											    ,R.layout.select_dialog_item_artist
			  											    ,new String[] {"imgSortOptionsItem","txtSortOptionsItem"}
			  											    ,new int[]{R.id.select_dialog_icon_artist
			  											    		         ,R.id.select_dialog_text1_artist});
			
		    AlertDialog artistSortOptionsDialog = new AlertDialog.Builder(context)
		    .setCancelable(true)
		    .setTitle(getResources().getString(R.string.artistSortdialog_title))
		    .setAdapter(listAdapter,new DialogInterface.OnClickListener() 
		    {
	    	    // which is the zero-based row position, e.g. tapping the third row passes 2; the
	    	    // second argument is true here, whereas ArtistListFragment passes false when it
	    	    // applies the stored defaultArtistsSortOrder.
	    	    public void onClick(DialogInterface dialog, int which) {
				    // Any exception, including a failed cast when the host is not an
				    // ArtistsRBFActivity, is only logged.
				    try {  
					    Log.i("com.velbelor.musicplayerremix:ArtistSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
					    ((ArtistsRBFActivity)context).sortOrderSelector(which,true);
				    } catch (Exception e) {
					    Log.e("com.velbelor.musicplayerremix:ERROR in ArtistSortOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(),e);  						
				    }
		   	   }				
		    }).create();		            

		    return artistSortOptionsDialog;     
        }
		
	    return null;     
	}
	
	// this is used to keep the dialog unclosed during screen orientation changes
	@Override
	public void onDestroyView() {
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);
	    super.onDestroyView();
	}
		
	/**
	 * Row order sets the index passed to sortOrderSelector, from 0 for the first entry to 3 for
	 * the fourth, so reordering or inserting rows changes which sort each label triggers.
	 */
	public List<Map<String, ?>> getArtistOptionsData() {
		// create the static list of option drawables
	    List<Map<String, ?>> moreOptions = new ArrayList<Map<String, ?>>();
	    
	    // artist sort menu item 1
        Map<String, Object> artistOption1 = new HashMap<String, Object>();
        artistOption1.put("imgSortOptionsItem", R.drawable.artists);
        artistOption1.put("txtSortOptionsItem", getResources().getString(R.string.menu_artist));
        moreOptions.add(artistOption1);

	    // artist sort menu item 2
        Map<String, Object> artistOption2 = new HashMap<String, Object>();
        artistOption2.put("imgSortOptionsItem", R.drawable.alphzmenu);
        artistOption2.put("txtSortOptionsItem", getResources().getString(R.string.artist_a_to_z));
        moreOptions.add(artistOption2);

	    // artist sort menu item 3
        Map<String, Object> artistOption3 = new HashMap<String, Object>();
        artistOption3.put("imgSortOptionsItem", R.drawable.playlist_add);
        artistOption3.put("txtSortOptionsItem", getResources().getString(R.string.artist_num_albums));
        moreOptions.add(artistOption3);

	    // artist sort menu item 4
        Map<String, Object> artistOption4 = new HashMap<String, Object>();
        artistOption4.put("imgSortOptionsItem", R.drawable.faves_add);
        artistOption4.put("txtSortOptionsItem", getResources().getString(R.string.artist_num_tracks));
        moreOptions.add(artistOption4);

    return moreOptions;
	} 
		
}
