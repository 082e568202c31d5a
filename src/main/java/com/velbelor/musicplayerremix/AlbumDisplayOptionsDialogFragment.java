/*
 * Shows a cancelable list dialog with two album options, a display-view choice and a sort-order
 * choice, each row an icon and a text bound by a SimpleAdapter. onCreateDialog rebuilds the dialog
 * from getAlbumOptionsData, and a tap forwards the row index to the hosting AlbumsRBFActivity's
 * displayViewSelector. The fragment is retained across configuration changes, and onDestroyView
 * detaches the dismiss listener so the retained fragment survives the old dialog's teardown.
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

//
//  Class AlbumDisplayOptionsDialogFragment
//
//  This class implements the Dialog interface allowing users to select a different
//  layout view for how albums are displayed or the sorting (order) of the albums
//

public class AlbumDisplayOptionsDialogFragment extends DialogFragment {
    
    /**
     * Set by newInstance, then overwritten with the hosting activity in onActivityCreated and
     * onCreateDialog, so the adapter and builder always use the current activity.
     */
    private Context context;
    
    /**
     * Stores the given context on this instance and creates nothing; the value is replaced by
     * getActivity() before the dialog is built.
     */
    public final void newInstance(Context passedContext) {
    	
        context = passedContext;
        
    }  // end newInstance
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
    	// Keeps this fragment object across configuration changes, so onCreate is not called again
    	// after a rotation, while onCreateDialog is.
    	setRetainInstance(true);

		Log.i("com.velbelor.musicplayerremix:AlbumDisplayOptionsDialogFragment onCreate","beginning");

        // Identify this class as being cancelable on user outside click
        this.setCancelable(true);

        // A theme of 0 lets DialogFragment pick the default theme for STYLE_NORMAL.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);

    }  // end onCreate

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    	super.onActivityCreated(savedInstanceState);
    	
    	// specialized context
        context = getActivity();
        
    }  // end onActivityCreated

    @Override @TargetApi(11)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
    	Dialog dialog = null;
        SimpleAdapter adapter;
        AlertDialog.Builder alertDialog;
        
        // A dialog is built on every call, including after a rotation, using the current activity.
        context = getActivity();
        {

            Log.i("com.velbelor.musicplayerremix:AlbumDisplayOptionsDialogFragment onCreateDialog","onCreateDialog");
        	
        	List<Map<String, ?>> data = getAlbumOptionsData();
        
        	// These view ids pair by position with the two map keys below, so the Integer drawable
        	// id goes to the image view and the string goes to the text view.
        	int[] to = {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem};
        	
        	adapter = new SimpleAdapter(context, data, R.layout.displayoptions_item, 
        								new String[]{"imgDisplayOptionsItem", "txtDisplayOptionsItem"}, 
        								to);
       
        	alertDialog = new AlertDialog.Builder(context);
            alertDialog.setCancelable(true)
            .setTitle(getResources().getString(R.string.display_options_menu_display_albums_options_item))
            .setAdapter(adapter, new DialogInterface.OnClickListener() {
            // which is the tapped row position: 0 for the display-view item and 1 for the
            // sort-order item, in the order getAlbumOptionsData adds them; both go to
            // displayViewSelector, and a host that is not an AlbumsRBFActivity fails the cast and
            // is only logged.
            public void onClick(DialogInterface dialog, int which) {
                try{
            		Log.i("com.velbelor.musicplayerremix:AlbumDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
        			((AlbumsRBFActivity) getActivity()).displayViewSelector( which, true );
                }catch(Exception e){
                	Log.e("com.velbelor.musicplayerremix:ERROR in AlbumDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
                }
        	
            }
            });
            dialog = alertDialog.create();
        }
        
        return dialog;
         
    }  // end onCreateDialog

    public void onDestroyView() {
        
    	// Clearing the listener stops the retained dialog's dismissal during a configuration
    	// change from dismissing the fragment itself.
    	if (getDialog() != null && getRetainInstance()) 
    		getDialog().setOnDismissListener(null);

    	super.onDestroyView();
        
    }  // end onDestroyView

    
	/**
	 * List order sets the index passed on a tap, so reordering these entries changes what each row
	 * triggers.
	 */
	public List<Map<String, ?>> getAlbumOptionsData() {
		
		Map<String, Object> item;

		List<Map<String, ?>> albumsOptionsList = new ArrayList<Map<String, ?>>();
		
		item = new HashMap<String, Object>();
		item.put("imgDisplayOptionsItem", R.drawable.ic_menu_albums_displayviewselect);
		item.put("txtDisplayOptionsItem" ,getResources().getString(R.string.display_select_list_view_txt));
        albumsOptionsList.add(item);
		
		item = new HashMap<String, Object>();
		item.put("imgDisplayOptionsItem", R.drawable.ic_menu_sort_select);
		item.put("txtDisplayOptionsItem", getResources().getString(R.string.sort_select_order_txt));
		albumsOptionsList.add(item);
        
        return albumsOptionsList;
    }  // end getAlbumOptionsData
    
}  // end class AlbumDisplayOptionsDialogFragment
