/*
 * Shows a dialog of four album sort orders: album name ascending, album name descending, year
 * ascending and year descending. Tapping a row passes its index and true to sortOrderSelector on
 * the hosting AlbumsRBFActivity. newInstance stores a context, and onActivityCreated and
 * onCreateDialog each replace it with the current activity. The instance is retained across
 * configuration changes, and the dialog is rebuilt each time onCreateDialog runs.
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

public class AlbumSortOptionsDialogFragment extends DialogFragment {
	private Context context;
	
	public AlbumSortOptionsDialogFragment() {
	}
	
	/**
	 * Only the context is stored, and the later lifecycle callbacks overwrite it with the
	 * activity.
	 */
	public final void newInstance(Context ctx) {
		context = ctx;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the fragment retained, the same instance and its listener settings survive
        // rotation.
        setRetainInstance(true); //<------ important   	
        Log.i("com.velbelor.musicplayerremix:AlbumSortOptionsDialogFragment onCreate", "beginning");
        setCancelable(true);
        int style, theme;
		style = DialogFragment.STYLE_NORMAL; 
		theme = 0;
		setStyle(style, theme);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps context on the live activity after a recreation, because the click cast below
		// depends on it.
		context = getActivity();
	}
    
    @Override
	@TargetApi(11)
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		
		// Builds the dialog on every creation, including when restored from a saved state, using
		// the current activity.
		context = getActivity();
		{
			// This block runs after context is reassigned above, since the adapter, the builder
			// and the click cast all use it.
			Log.i("com.velbelor.musicplayerremix:AlbumSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
			
			// The position of a row in this list is the sort index the activity receives, so
			// reordering the list changes which sort each tap triggers.
			List<Map<String, ?>> albumOptionsData = getAlbumOptionsData();
			
			// this is what to show in list
	        SimpleAdapter albumOptionsAdapter = new SimpleAdapter(context, albumOptionsData,
	                R.layout.album_sort_options_row,
	                new String[] { "imgSortOptionsItem", "txtSortOptionsItem" },
	                new int[] { R.id.imgSortOptionsItem, R.id.txtSortOptionsItem });
	        
	        // initialize the main dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setTitle(getResources().getString(R.string.sort_options));
			
			// populate the dialog with the album sort options
			builder.setAdapter(albumOptionsAdapter, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 // which is the row index 0 to 3: 0 sorts by album ascending, 1 by album
						 // descending, 2 by year ascending and 3 by year descending. If the host
						 // is not an AlbumsRBFActivity, the cast fails and the error is only
						 // logged.
						 try {
							 Log.i("com.velbelor.musicplayerremix:AlbumSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
							 ((AlbumsRBFActivity) context).sortOrderSelector(which, true);					 
						 } catch (Exception err) {
							 Log.e("com.velbelor.musicplayerremix:ERROR in AlbumSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + err.getMessage(), err);
						 }
					 }
				});
			dialog = builder.create();
		}

		return dialog;
	}
    
    @Override
    public void onDestroyView() {
    	// Stops the dialog's teardown during a configuration change from dismissing the retained
    	// fragment, which is registered as the dismiss listener.
    	if (getDialog() != null && getRetainInstance())
    		getDialog().setOnDismissListener(null);
    		
    	super.onDestroyView();
    }
    
    /**
     * Builds four fixed rows, each pairing a sort icon with its label string, in the order the
     * index mapping relies on.
     */
    public List<Map<String, ?>> getAlbumOptionsData() {
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		Map<String, Object> temp;
		
		// --------------------------------

		temp = new HashMap<String, Object>();
		temp.put("imgSortOptionsItem", R.drawable.ic_menu_sort_alphanumeric);
		temp.put("txtSortOptionsItem", getResources().getString(R.string.sort_album_ascending));
		data.add(temp);
		
		// --------------------------------
		
		temp = new HashMap<String, Object>();
		temp.put("imgSortOptionsItem", R.drawable.ic_menu_sort_alphanumeric_reverse);
		temp.put("txtSortOptionsItem", getResources().getString(R.string.sort_album_descending));
		data.add(temp);
		
		// --------------------------------
		
		temp = new HashMap<String, Object>();
		temp.put("imgSortOptionsItem", R.drawable.ic_menu_sort_chronological);
		temp.put("txtSortOptionsItem", getResources().getString(R.string.sort_year_ascending));
		data.add(temp);

		// --------------------------------
		
		temp = new HashMap<String, Object>();
		temp.put("imgSortOptionsItem", R.drawable.ic_menu_sort_chronological_reverse);
		temp.put("txtSortOptionsItem", getResources().getString(R.string.sort_year_descending));
		data.add(temp);

		return data;
	}
}
