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

/**
 * Retained list dialog for choosing how artists are displayed; the index picked goes to
 * ArtistsRBFActivity.displayViewSelector.
 */
public class ArtistDisplayOptionsDialogFragment extends DialogFragment {
	
	// Keep a reference to the context (calling activity)
    private Context context;
	
	// Used instead of a constructor to set up the dialog box
    public final void newInstance(Context c) {
    	// Save the context of the calling activity
    	context = c;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes (such as switching from portrait to landscape)
        setRetainInstance(true);
        
        Log.i("com.velbelor.musicplayerremix:ArtistDisplayOptionsDialogFragment onCreate", "beginning");

        // Set dialog to be cancelable (e.g. can be dismissed by pressing the hardware back button).
        setCancelable(true);
        
        setStyle(STYLE_NORMAL, 0);
    }
    
    // Refresh the context reference from the hosting activity
    // so that it stays valid after configuration changes.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment outlives its activity, so the context is taken again from the new
        // host.
        context = getActivity();
    }
 
    // Create the dialog box itself
    @TargetApi(11)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	AlertDialog alertDialog = null;
		// The dialog is built every time, including on recreation from saved state.
		if (alertDialog == null) { // Always build the dialog
			Log.i("com.velbelor.musicplayerremix:ArtistDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
			// Take the context from the current host, as the retained one may belong to a destroyed activity.
			context = getActivity();
				
			List<Map<String, ?>> optionsList = getArtistOptionsData();
		    SimpleAdapter simpleAdpt = new SimpleAdapter(context, optionsList, 2130903162, new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"}, new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});
			
			alertDialog = new AlertDialog.Builder(context)
			    .setCancelable(true)
			    .setTitle(getResources().getString(2131165483))
			    .setAdapter(
			    		simpleAdpt,
			    		new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				try {
			    					Log.i("com.velbelor.musicplayerremix:ArtistDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
					        		
			    					((ArtistsRBFActivity)getActivity()).displayViewSelector(which, true);
			    					
			    				} catch (Exception e) {
			    					Log.e("com.velbelor.musicplayerremix:ERROR in ArtistDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
			    				}
			    			}
				        }
				    )
				    .create();
		}
	    
	    return alertDialog;
    }
    
    // Prevent the retained dialog from being dismissed when its view is destroyed on rotation
	@Override
	public void onDestroyView() {
		// Without this the retained dialog is dismissed when its view is torn down on rotation.
		if (getDialog() != null && getRetainInstance()) getDialog().setOnDismissListener(null);
	    super.onDestroyView();
	}
	
    /**
     * The row order sets the index passed as "which": 0 is the first map, 1 the second.
     */
    public List<Map<String, ?>> getArtistOptionsData() {			
    	List<Map<String, ?>> displayOptions = new ArrayList<Map<String, ?>>();

		Map<String, Object> item0 = new HashMap<String, Object>();
    	item0.put("imgDisplayOptionsItem", 2130837642);
		item0.put("txtDisplayOptionsItem", getResources().getString(2131165599));
    	displayOptions.add(item0);
    	
    	Map<String, Object> item1 = new HashMap<String, Object>();
    	item1.put("imgDisplayOptionsItem", 2130837625);
		item1.put("txtDisplayOptionsItem", getResources().getString(2131165553));
    	displayOptions.add(item1);

    	return displayOptions;
    }
}
