/*
 * Offers an A to Z or Z to A sort choice for bookmarks in a retained dialog. Tapping a row informs
 * the host activity and stores the row index, the matching ORDER BY text and the matching icon on
 * it. It then restarts loader 15 of the bookmarks list fragment, so that fragment's query is
 * rebuilt with the new order. The host must be a BookmarksRBFActivity that holds that fragment
 * under the bookmarksList id.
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
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkSortOptionsDialogFragment extends DialogFragment
{
	private Context context;   

	/**
	 * Only stores the context. onActivityCreated and onCreateDialog replace it with the current
	 * activity, which is the one the click handler later casts and uses.
	 */
	public final void newInstance(final Context context) 
	{
		this.context = context;
    } 

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		setRetainInstance(true);
		
		Log.i("com.velbelor.musicplayerremix:BookmarkSortOptionsDialogFragment onCreate", "beginning");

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
    	
		context = getActivity();
		// When no activity is attached, no dialog is built and null is returned.
		if (context != null)
		{
	    	Log.i("com.velbelor.musicplayerremix:BookmarkSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
	    	
			List<Map<String, ?>> sortOptionsData = getBookmarkSortOptionsData();
		    SimpleAdapter listAdapter = new SimpleAdapter(context,
		    		sortOptionsData, R.layout.sort_options_item_layout,
		            new String[] { "imgSortOptionsItem", "txtSortOptionsItem" }, 
		    		new int[] { R.id.imgSortOptionsItem, R.id.txtSortOptionsItem });

		    dialog = new AlertDialog.Builder(context)
	        .setCancelable(true)
	        .setTitle(getResources().getString(R.string.sortOptionsMenu_label))
	        .setAdapter(listAdapter, new DialogInterface.OnClickListener() 
			{
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
					try
					{
						Log.i("com.velbelor.musicplayerremix:BookmarkSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
						((BookmarksRBFActivity)context).sortOrderSelector(which, true);

						ImageView imgSortOrder;
						imgSortOrder = (ImageView)((BookmarksRBFActivity)context).findViewById(R.id.imgSortOrder);
						
						((BookmarksRBFActivity)context).m_sortOrderId = which;
						
						// Row 0, with the A to Z icon, selects ascending song-name order, and row
						// 1, with the Z to A icon, selects descending order. Any other index keeps
						// the previous order and icon, although it has already been stored as
						// m_sortOrderId.
						switch(which)
                    	{ 
							case 0:
								 ((BookmarksRBFActivity)context).m_bookmarksSortOrder = "BookmarkSongName ASC";
								 imgSortOrder.setImageResource(R.drawable.sort_az);
								 break;
							case 1:
								((BookmarksRBFActivity)context).m_bookmarksSortOrder = "BookmarkSongName DESC";
								imgSortOrder.setImageResource(R.drawable.sort_za);
								break;
						}
						
						BookmarkListFragment artistsFragment;
						// The sort order lives on the activity, so the list fragment has to be
						// found and its loader restarted. restartLoader discards the old loader
						// and calls onCreateLoader again, which reads the new order. If no
						// fragment has that id, the null dereference is caught below and logged.
						artistsFragment = (BookmarkListFragment)((BookmarksRBFActivity)context).getSupportFragmentManager().findFragmentById(R.id.bookmarksList);
						LoaderManager lm; 
						lm = artistsFragment.getLoaderManager();
						// reload the bookmarks (loader id 15) with the new sort order
 						lm.restartLoader(15, null, artistsFragment);
					}
					catch(Exception e)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in BookmarkSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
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
	
	
	/**
	 * The row order here must match the cases in the click handler: index 0 is A to Z and index 1
	 * is Z to A.
	 */
	public List<Map<String, ?>> getBookmarkSortOptionsData()
	{
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
    	Map<String, Object> map;
   
    	map = new HashMap<String, Object>();
    	map.put("imgSortOptionsItem", R.drawable.sort_az);
    	map.put("txtSortOptionsItem", getResources().getString(R.string.smallTagSortAZ) );
    	data.add(map);
    	
    	map = new HashMap<String, Object>();
    	map.put("imgSortOptionsItem", R.drawable.sort_za);
    	map.put("txtSortOptionsItem", getResources().getString(R.string.smallTagSortZA) );
    	data.add(map);
    	    
		return data;
	}
}
