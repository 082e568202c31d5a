/*
 * Offers a two-row dialog for choosing how bookmarks are displayed, each row an icon plus a label.
 * The index of the chosen row goes straight to the host activity's displayViewSelector with true
 * as the second argument, so the host must be a BookmarksRBFActivity. The fragment is retained
 * when the activity is recreated, and onCreateDialog builds the dialog against the current
 * activity each time it runs.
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

public class BookmarkDisplayOptionsDialogFragment extends DialogFragment
{
	private Context context;   

	/**
	 * Only stores the given context. onActivityCreated and onCreateDialog both overwrite it with
	 * the current activity, so the value passed here is not the one the dialog is built with.
	 */
	public final void newInstance(final Context context) 
	{
		this.context = context;
    } 

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		// Keeps this fragment instance alive when the activity is recreated; onDestroyView checks
		// this flag before detaching the dismiss listener.
		setRetainInstance(true);
		
		Log.i("com.velbelor.musicplayerremix:BookmarkDisplayOptionsDialogFragment onCreate", "beginning");

		setCancelable(true);
	
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);        

    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        context = getActivity();
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {    	
    	Dialog dialog = null;
    	
		// Builds the dialog on a fresh start and again when the fragment is recreated.
		{
			context = getActivity();
	    	Log.i("com.velbelor.musicplayerremix:BookmarkDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
	    	
			List<Map<String, ?>> displayOptionsData = getBookmarkOptionsData();
		    // Row 0 holds the cloud style icon and label, and row 1 the classic style. The index
		    // of the tapped row arrives as which in the click handler.
		    SimpleAdapter listAdapter = new SimpleAdapter(context,
		    		displayOptionsData, R.layout.display_options_item_layout,
		            new String[] { "imgDisplayOptionsItem", "txtDisplayOptionsItem" }, 
		    		new int[] { R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem });

		    dialog = new AlertDialog.Builder(context)
	        .setCancelable(true)
	        .setTitle(getResources().getString(R.string.bookmarkDisplayOptionsTitle))
	        .setAdapter(listAdapter, new DialogInterface.OnClickListener() 
			{
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
					// A failure in the host call is logged together with the selected index,
					// including a ClassCastException when the activity is not a
					// BookmarksRBFActivity. The dialog still closes, as an AlertDialog list does
					// after an item is tapped.
					try
					{
						Log.i("com.velbelor.musicplayerremix:BookmarkDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
						((BookmarksRBFActivity)getActivity()).displayViewSelector(which, true);
					}
					catch(Exception e)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in BookmarkDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
					}
                }
            })   
	        .create();
		}
		
		return dialog;
    } // End onCreateDialog method

	@Override
	public void onDestroyView() 
	{
		if (getDialog() != null && getRetainInstance())
		{
			// a retained dialog drops its dismiss listener before the view goes away
	        getDialog().setOnDismissListener(null);
	    } 
		
		super.onDestroyView();
	} 
	
	public List<Map<String, ?>> getBookmarkOptionsData()
	{
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
    	Map<String, Object> map;
   
    	map = new HashMap<String, Object>();
    	map.put("imgDisplayOptionsItem", R.drawable.thumb_icon);
    	map.put("txtDisplayOptionsItem", getResources().getString(R.string.displayviewCloudStyle) );
    	data.add(map);
    	
    	map = new HashMap<String, Object>();
    	map.put("imgDisplayOptionsItem", R.drawable.list_icon);
    	map.put("txtDisplayOptionsItem", getResources().getString(R.string.displayviewClassicStyle) );
    	data.add(map);
    	    
		return data;
	}
}
