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
 * Sort-by dialog for a playlist's songs; a tapped row is passed as its index to the hosting
 * PlaylistsongsRBFActivity.
 */
public class PlaylistsongSortOptionsDialogFragment extends DialogFragment {

	private Context context;
	
	/**
	 * Despite its name this only stores the context; it must be called before the dialog is built,
	 * or onActivityCreated must have run, else context is null.
	 */
	public final void newInstance(Context context) {

		this.context = context;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstantceState) {
		super.onCreate(savedInstantceState);
		
        Log.i("com.velbelor.musicplayerremix:PlaylistsongSortOptionsDialogFragment onCreate", "beginning");
        
        // The fragment is retained across configuration changes, so the context is refreshed from
        // the activity in onActivityCreated.
        setRetainInstance(true);
        setCancelable(true);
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
		context = getActivity();

		// The dialog is built on every call, so the retained fragment gets a new one after a configuration change.
		{
			
			Log.i("com.velbelor.musicplayerremix:PlaylistsongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");

			List<Map<String, ?>> sortOptionsData = getPlaylistsongOptionsData();
			// The from and to arrays pair up by position: each map key feeds the view id at the
			// same index.
			SimpleAdapter sortOptionsSimpleAdapter = new SimpleAdapter(context, sortOptionsData, 
				R.layout.sort_options_listview_item, new String[] {"imgSortOptionsItem", "txtSortOptionsItem"}, 
				new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});
		
			// Row order here is the "which" index sent to sortOrderSelector, so it must match the
			// order the activity expects.
			dialog = new AlertDialog.Builder(context)
                .setCancelable(true)                  
                .setTitle(getResources().getString(R.string.sort_by))
                .setAdapter(sortOptionsSimpleAdapter, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
						// A host that is not a PlaylistsongsRBFActivity throws ClassCastException,
						// which is only logged; the tap then does nothing.
						try {
							
							Log.i("com.velbelor.musicplayerremix:PlaylistsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
							((PlaylistsongsRBFActivity)PlaylistsongSortOptionsDialogFragment.this.context)
								.sortOrderSelector(which, true);
							
						} catch(Exception e) {
							Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " 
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
        // Clears the dismiss listener on a retained dialog so its reference does not outlive the
        // destroyed view.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        
        super.onDestroyView();
    }
	
	/**
	 * Index 0 is play order first to last, 1 play order last to first, 2 title A to Z and 3 title
	 * Z to A; these positions are the values passed as "which".
	 */
	public List<Map<String, ?>> getPlaylistsongOptionsData() {
		
		List<Map<String, ?>> options = new ArrayList<Map<String, ?>>();
		Map<String, Object> item;
		
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.ic_menu_play_clip);
		item.put("txtSortOptionsItem", getResources().getString(R.string.playorder_ascending));
        options.add(item);
		
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.new_ic_menu_play_clip);
		item.put("txtSortOptionsItem", getResources().getString(R.string.playorder_descending));
        options.add(item);
		
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.ic_menu_sort_alphabetically);
		item.put("txtSortOptionsItem", getResources().getString(R.string.sortorder_alphabet_ascending_az));
        options.add(item);
		
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.new_ic_menu_sort_alphabetically);
		item.put("txtSortOptionsItem", getResources().getString(R.string.sortorder_alphabet_descending_az));
        options.add(item);
        
        return options;
        
	}
	
	
}
