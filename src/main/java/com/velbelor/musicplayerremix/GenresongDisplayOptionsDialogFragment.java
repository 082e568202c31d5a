/*
 * Offers a choice between a one-column and a two-column display for genre songs, shown as an
 * icon-and-text list inside an AlertDialog. Picking an entry passes its index and true to
 * genresongDisplayViewSelector on the hosting activity, so index 0 means one column and 1 means
 * two columns. The fragment is retained across configuration changes, and onDestroyView clears the
 * dismiss listener so the retained dialog is not dismissed when its view is torn down. The context
 * given through newInstance is replaced by the hosting activity in onActivityCreated and
 * onCreateDialog.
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

public class GenresongDisplayOptionsDialogFragment extends DialogFragment 
{
	private Context context;
	
	/**
	 * An instance setter rather than a factory; it only stores the context it is given.
	 */
	public final void newInstance(Context context) 
	{
		this.context = context;       
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Keep the dialog fragment across configuration changes
		setRetainInstance(true);
    	Log.i("com.velbelor.musicplayerremix:GenresongDisplayOptionsDialogFragment onCreate", "beginning");

	    setCancelable(true);
	    setStyle(STYLE_NORMAL, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	/**
     * Builds the display options list dialog, also when restoring from a saved state
     */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog alertDialog = null;
    	// The dialog is rebuilt after a configuration change so the retained fragment keeps showing it.
    	context = getActivity();
    	{
	    	Log.i("com.velbelor.musicplayerremix:GenresongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
		    
		    // The list order fixes the meaning of `which` in the click handler: entry 0 is one
		    // column and entry 1 is two columns.
		    List<Map<String,?>> opts = getSongOptionsData();
		    // The from-keys must match the map keys built in getSongOptionsData, in the same order
		    // as the two view ids they fill.
		    SimpleAdapter adp = new SimpleAdapter(context, opts, R.layout.options_dialog_fragment_list_item,
		    		new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"}, new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});
		    
		    alertDialog = 
	    	new AlertDialog.Builder(context)
	    	.setCancelable(true)
	    	.setTitle(getResources().getString(R.string.st_display_options))
	    	.setAdapter(adp, new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog,int which)
	    		{
	    			// The cast assumes a GenredetailsRBFActivity host; with any other host, the
	    			// ClassCastException is caught and only logged.
	    			try
	    			{
	    				Log.i("com.velbelor.musicplayerremix:GenresongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
	    				((GenredetailsRBFActivity) getActivity()).genresongDisplayViewSelector(which, true);
	    			}
	    			catch(Exception e)
	    			{
	    				Log.e("com.velbelor.musicplayerremix:ERROR in GenresongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
	    			}
	    		}
	    	})
	    	.create();
    	}
	    return alertDialog;
    }
	
	@Override
	public void onDestroyView() 
	{
	  // Keep the retained dialog from being dismissed when its view is destroyed
	  if ((getDialog() != null) && getRetainInstance())
	    getDialog().setOnDismissListener(null);

	  super.onDestroyView();
	}
    
    /**
     * Builds a fresh two-entry list on each call, with each map holding a drawable id and a string
     * loaded from resources.
     */
    public List<Map<String,?>> getSongOptionsData()
    {
    	List<Map<String,?>> opts = new ArrayList<Map<String,?>>();
    	
	    Map<String,Object> temp_opt_list = new HashMap<String,Object>();
	    temp_opt_list.put("imgDisplayOptionsItem", R.drawable.ic_menu_list);
	    temp_opt_list.put("txtDisplayOptionsItem", getResources().getString(R.string.st_display_one_column));
	    opts.add(temp_opt_list);
	    
	    Map<String,Object> temp_opt_grid = new HashMap<String,Object>();
	    temp_opt_grid.put("imgDisplayOptionsItem", R.drawable.ic_menu_grid);
	    temp_opt_grid.put("txtDisplayOptionsItem", getResources().getString(R.string.st_display_two_columns));
	    opts.add(temp_opt_grid);

		return opts;
    }
}
