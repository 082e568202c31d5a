/*
 * Shows a cancelable list dialog with two song display layouts, each row an icon and a label, and
 * passes the tapped row index to the host SongsRBFActivity's displayViewSelector. The fragment
 * keeps its instance across rotation, so its context is set again from getActivity() each time an
 * activity is attached and each time the dialog is built.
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

public class SongDisplayOptionsDialogFragment extends DialogFragment {

	/**
	 * Set by newInstance, then replaced by the current activity in onActivityCreated and
	 * onCreateDialog, so the builder and adapter use the live activity rather than one from before
	 * a configuration change.
	 */
	private Context context;

	public final void newInstance(Context context) {
		this.context = context;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //this stops the dialog from being de-constructed on an orientation change
        this.setRetainInstance(true);
        Log.i("com.velbelor.musicplayerremix:SongDisplayOptionsDialogFragment onCreate", "beginning");

        this.setCancelable(true);
        // A theme of 0 lets DialogFragment choose its default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL, 0);
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	this.context = getActivity();
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;

		// A dialog is built on every creation, including after rotation, with the current activity.
		this.context = getActivity();
		if (dialog == null){

			Log.i("com.velbelor.musicplayerremix:SongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");

			// Each row map uses the two keys in the from array below, which SimpleAdapter pairs by
			// position with the view ids in the to array.
			List<Map<String, ?>> mapListItems = this.getSongOptionsData();

			SimpleAdapter dialogListAdapter = new SimpleAdapter(
					this.context,
					mapListItems, 
					R.layout.item_display,
					new String[] { "imgDisplayOptionsItem", "txtDisplayOptionsItem" },
					new int[] { R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem }
					);

			builder = new AlertDialog.Builder(this.context)
			.setCancelable(true)
			.setTitle(this.getResources().getString(R.string.dlgSongDisplayViewHdr))
			.setAdapter(dialogListAdapter,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Log.i("com.velbelor.musicplayerremix:SongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
						
						// The index is 0 for big icons and 1 for list, in the order
						// getSongOptionsData adds the rows. The same method is called with true
						// here and with false by SongListFragment at startup. A failed cast or
						// call is caught and logged, and the dialog still closes.
						SongsRBFActivity parentActivity = (SongsRBFActivity)getActivity();
						parentActivity.displayViewSelector(which, true);

					}catch (Exception e){
						Log.e("com.velbelor.musicplayerremix:ERROR in SongDisplayOptionsDialogFragment onCreateDialog (list onClick)",
								"which option selected = " + which + ", error = " + e.getMessage(), e);
					}
				}
			});

			dialog = builder.create();
		}
		return dialog;	
	}
	
	@Override
	public void onDestroyView(){
        if (getDialog() != null && getRetainInstance()){
            // DialogFragment registers itself as its dialog's dismiss listener, so clearing that
            // before super tears the view down keeps a rotation's dismissal from closing the
            // retained fragment.
            getDialog().setOnDismissListener(null);
        }
		super.onDestroyView();
	}

	/**
	 * Row positions here are the indices the click handler sends, so reordering these blocks
	 * changes which view each row selects.
	 */
	public List<Map<String, ?>> getSongOptionsData() {

		List<Map<String, ?>> mapListItems = new ArrayList<Map<String, ?>>();
		Map<String, Object> mapListItem = null;

		mapListItem = new HashMap<String, Object>();
		mapListItem.put("imgDisplayOptionsItem", R.drawable.ic_menu_big_icons);
		mapListItem.put("txtDisplayOptionsItem", this.getResources().getString(R.string.menuDisplayType_BigIcons));
		mapListItems.add(mapListItem);

		mapListItem = new HashMap<String, Object>();
		mapListItem.put("imgDisplayOptionsItem", R.drawable.ic_menu_list);
		mapListItem.put("txtDisplayOptionsItem", this.getResources().getString(R.string.menuDisplayType_List));
		mapListItems.add(mapListItem);
		
		return mapListItems;
	}

}
