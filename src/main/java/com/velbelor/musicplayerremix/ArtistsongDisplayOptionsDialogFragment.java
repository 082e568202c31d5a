/*
 * Builds a retained, cancelable dialog that lists two display options for an artist's songs, each
 * row an image beside a text, through a SimpleAdapter fed by getSongOptionsData. Tapping a row
 * passes its position, 0 or 1, to the host activity's artistsongDisplayViewSelector with two true
 * flags, and any exception there, a failed cast included, is only logged. onCreateDialog reads the
 * host activity each time it runs, so a retained instance builds against the live activity, and
 * onDestroyView detaches the dismiss listener so the dialog outlasts a configuration change.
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

/**
 * Dialog for choosing how an artist's songs are displayed. The host activity must be an
 * ArtistdetailsRBFActivity.
 */
public class ArtistsongDisplayOptionsDialogFragment extends DialogFragment {
	
	/**
	 * Whatever newInstance stores here is overwritten by onActivityCreated and again by
	 * onCreateDialog, so the dialog is always built with the host activity.
	 */
	private Context			context;
	 
	public final void newInstance(Context context) {	
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across activity recreation; onDestroyView only
		// detaches the dismiss listener while this is true.
		setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:ArtistsongDisplayOptionsDialogFragment onCreate", "beginning");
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
		// When there is no host activity this returns null and no dialog is built.
		context = getActivity();
		if (context != null) {
			     
            Log.i("com.velbelor.musicplayerremix:ArtistsongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");

			// List order sets the index the click listener receives: the first map is option 0,
			// the second option 1.
			List<Map<String, ?>> displayOptions = getSongOptionsData();
			// The two keys map by position onto the two view ids, so the first key fills the first
			// view and the second key fills the second.
			SimpleAdapter listAdapter = new SimpleAdapter(
															 context
												            ,displayOptions
			  											    ,2130903162
			  											    ,new String[] {"imgDisplayOptionsItem","txtDisplayOptionsItem"}
			  											    ,new int[]{2131624581
			  											    		         ,2131624582});
			
		    AlertDialog displayOptionsDialog = new AlertDialog.Builder(context)
		    .setCancelable(true)
		    .setTitle(getResources().getString(2131165483))
		    .setAdapter(listAdapter,new DialogInterface.OnClickListener() 
		    {
	    	    public void onClick(DialogInterface dialog, int which) {
				    try {  
					    Log.i("com.velbelor.musicplayerremix:ArtistsongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
					    ((ArtistdetailsRBFActivity)getActivity()).artistsongDisplayViewSelector(which,true,true);
				    } catch (Exception e) {
					    Log.e("com.velbelor.musicplayerremix:ERROR in ArtistsongDisplayOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(),e);  						
				    }
		   	   }				
		    }).create();		            

		    return displayOptionsDialog;     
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
	 * A new list is built on each call, and getResources needs the fragment attached; both keys in
	 * each map must match the adapter's from-array or the row stays blank.
	 */
	public List<Map<String, ?>> getSongOptionsData() {
		// create the static list of display option drawables
	    List<Map<String, ?>> displayOptions = new ArrayList<Map<String, ?>>();
	    
	    // display menu item 1
        Map<String, Object> displayOption1 = new HashMap<String, Object>();
        displayOption1.put("imgDisplayOptionsItem", 2130837642);
        displayOption1.put("txtDisplayOptionsItem", getResources().getString(2131165599));
        displayOptions.add(displayOption1);

	    // display menu item 2
        Map<String, Object> displayOption2 = new HashMap<String, Object>();
        displayOption2.put("imgDisplayOptionsItem", 2130837625);
        displayOption2.put("txtDisplayOptionsItem", getResources().getString(2131165553));
        displayOptions.add(displayOption2);

    return displayOptions;
	} 
		
}
