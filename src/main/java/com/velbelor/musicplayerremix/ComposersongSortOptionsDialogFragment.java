/*
 * Shows a sort-by dialog for a composer's songs: getComposersongOptionsData builds four
 * icon-and-text rows, a SimpleAdapter binds them, and a tapped row's position goes to the host
 * activity's sortOrderSelector. The fragment is retained across configuration changes, and the
 * context field is reset to the current activity in onActivityCreated and onCreateDialog, so the
 * click handler casts whichever activity hosts the dialog at tap time.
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

/**
 * Sort-by dialog for a composer's songs; a tapped row is passed as its index to the hosting
 * ComposersongsRBFActivity.
 */
public class ComposersongSortOptionsDialogFragment extends DialogFragment {

	/**
	 * Read by the click handler when a row is tapped; onCreateDialog overwrites whatever
	 * newInstance stored, so that value lasts only until the dialog is built.
	 */
	private Context context;
	
	/**
	 * Creates nothing; it only stores the context on this existing fragment.
	 */
	public final void newInstance(Context context) {

		this.context = context;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstantceState) {
		super.onCreate(savedInstantceState);
		
        Log.i("com.velbelor.musicplayerremix:ComposersongSortOptionsDialogFragment onCreate", "beginning");
        
        // The fragment object survives a rotation, while onCreateDialog builds a new dialog for
        // the new activity.
        setRetainInstance(true);
        setCancelable(true);
        // A theme of 0 lets the style pick its default theme.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
        
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstantceState) {
        super.onActivityCreated(savedInstantceState);
        context = getActivity();
    }
	
	@TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstantceState) {
		
		Dialog dialog = null;

		// A new dialog is built on every call, including after a configuration change, using the
		// current activity.
		context = getActivity();
		{
			
			Log.i("com.velbelor.musicplayerremix:ComposersongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");

			// Rebuilt on every call, so the row texts come from the current resources.
			List<Map<String, ?>> sortOptionsData = getComposersongOptionsData();
			SimpleAdapter sortOptionsSimpleAdapter = new SimpleAdapter(context, sortOptionsData, 
				R.layout.sort_options_listview_item, new String[] {"imgSortOptionsItem", "txtSortOptionsItem"}, 
				new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});
		
			// An AlertDialog built with setAdapter closes itself once a row is tapped, so the
			// listener does not dismiss it.
			dialog = new AlertDialog.Builder(context)
                .setCancelable(true)                  
                .setTitle(getResources().getString(R.string.sort_by))
                .setAdapter(sortOptionsSimpleAdapter, new DialogInterface.OnClickListener() {

					// which is the tapped row's position, 0 to 3, in the order
					// getComposersongOptionsData adds them.
					public void onClick(DialogInterface dialog, int which) {
						
						// A host that is not a ComposersongsRBFActivity throws ClassCastException,
						// which is only logged; the tap then does nothing.
						try {
							
							Log.i("com.velbelor.musicplayerremix:ComposersongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
							((ComposersongsRBFActivity)ComposersongSortOptionsDialogFragment.this.context)
								.sortOrderSelector(which, true);
							
						} catch(Exception e) {
							Log.e("com.velbelor.musicplayerremix:ERROR in ComposersongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " 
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
        // Clearing the listener stops the dismissal during a configuration change from reaching
        // the fragment's onDismiss, so the retained fragment stays and shows its dialog again.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        
        super.onDestroyView();
    }
	
	/**
	 * Index 0 is title A to Z, 1 title Z to A, 2 year newest first and 3 year oldest first; these
	 * positions are the values passed as "which".
	 */
	public List<Map<String, ?>> getComposersongOptionsData() {
		
		// The order of the adds fixes each option's position, and the map keys match the from-keys
		// given to the SimpleAdapter in onCreateDialog.
		List<Map<String, ?>> options = new ArrayList<Map<String, ?>>();
		Map<String, Object> item;
		
		item = new HashMap<String, Object>();
		// An int drawable id, which SimpleAdapter sets on the ImageView as an image resource.
		item.put("imgSortOptionsItem", R.drawable.a_z);
		item.put("txtSortOptionsItem", getResources().getString(R.string.alpha_a_z));
        options.add(item);
		
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.z_a);
		item.put("txtSortOptionsItem", getResources().getString(R.string.alpha_z_a));
        options.add(item);
		
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.year_sort_new_old);
		item.put("txtSortOptionsItem", getResources().getString(R.string.less_recent_song_year_sortorder));
        options.add(item);
		
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.year_sort_old_new);
		item.put("txtSortOptionsItem", getResources().getString(R.string.more_recent_song_year_sortorder));
        options.add(item);
        
        return options;
        
	}
	
	
}
