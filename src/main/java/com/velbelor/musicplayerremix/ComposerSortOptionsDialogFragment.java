/*
 * Shows a cancelable "sort by" dialog listing two composer sort options, each row an icon and a
 * text, and passes the tapped row's index to the hosting activity's sortOrderSelector. The
 * fragment is retained across activity recreation, so its context field is refreshed from
 * getActivity() in onActivityCreated and again each time the dialog is built. The click handler
 * casts that context to ComposersRBFActivity, so the host must be that activity; if it is not, the
 * failure is logged and ignored.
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

public class ComposerSortOptionsDialogFragment extends DialogFragment {

	private Context context;
	
	/**
	 * Despite its name this creates nothing; it only stores a context, which onActivityCreated and
	 * onCreateDialog later replace with the current activity.
	 */
	public final void newInstance(Context context) {

		this.context = context;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstantceState) {
		super.onCreate(savedInstantceState);
		
        Log.i("com.velbelor.musicplayerremix:ComposerSortOptionsDialogFragment onCreate", "beginning");
        
        // A retained fragment outlives the activity that created it, which is why context is
        // re-read from getActivity() instead of being kept.
        setRetainInstance(true);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
        
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstantceState) {
        super.onActivityCreated(savedInstantceState);
        // After a configuration change this points context at the new hosting activity rather than
        // the destroyed one.
        context = getActivity();
    }
	
	@TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstantceState) {
		
		Dialog dialog = null;

		// The dialog is built on every call, including after a configuration change, using the
		// current activity as its context.
		context = getActivity();
		if(dialog == null) {
			
			Log.i("com.velbelor.musicplayerremix:ComposerSortOptionsDialogFragment onCreateDialog", "onCreateDialog");

			List<Map<String, ?>> sortOptionsData = getComposerOptionsData();
			// The adapter binds each map's two keys to the row layout's image and text views; a
			// row's list position is what onClick later receives as which.
			SimpleAdapter sortOptionsSimpleAdapter = new SimpleAdapter(context, sortOptionsData, 
				R.layout.sort_options_listview_item, new String[] {"imgSortOptionsItem", "txtSortOptionsItem"}, 
				new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});
		
			dialog = new AlertDialog.Builder(context)
                .setCancelable(true)                  
                .setTitle(getResources().getString(R.string.sort_by))
                .setAdapter(sortOptionsSimpleAdapter, new DialogInterface.OnClickListener() {

					// which is the row index in the order built by getComposerOptionsData: 0 for
					// the composer option, 1 for the composer's-name option, passed to
					// sortOrderSelector together with true.
					public void onClick(DialogInterface dialog, int which) {
						
						try {
							
							Log.i("com.velbelor.musicplayerremix:ComposerSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
							((ComposersRBFActivity)ComposerSortOptionsDialogFragment.this.context)
								.sortOrderSelector(which, true);
							
						} catch(Exception e) {
							// Any exception, including a ClassCastException when the host is not a
							// ComposersRBFActivity, is only logged and not rethrown.
							Log.e("com.velbelor.musicplayerremix:ERROR in ComposerSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " 
									+ which + ", error = " + e.getMessage(), e);
							
						}
						
					}
                	
                }).create();
            
		}
		
		return dialog;
        
	}
	
	@Override
    public void onDestroyView()
    {
        // While the fragment is retained, the dialog's dismiss listener is cleared before the view
        // is torn down, so tearing the view down is not reported back as a user dismissal.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        
        super.onDestroyView();
    }
	
	/**
	 * The order of the maps fixes the index each option reports on click, so reordering them
	 * changes which sort order a tap selects.
	 */
	public List<Map<String, ?>> getComposerOptionsData() {
		
		List<Map<String, ?>> options = new ArrayList<Map<String, ?>>();
		Map<String, Object> item;
		
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.composer_sort_opt);
		item.put("txtSortOptionsItem", getResources().getString(R.string.by_composer));
        options.add(item);
		
        item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.composers_sort_opt);
		item.put("txtSortOptionsItem", getResources().getString(R.string.by_composers_name));
        options.add(item);
        
        
        return options;
        
	}
	
	
}
