/*
 * Shows the four sort choices for the album song list and applies the one tapped.
 * getAlbumsongSortOptionsData supplies the rows, and onCreateDialog sets up a click listener that
 * records the row index on AlbumsongsRBFActivity and turns it into a MediaStore ORDER BY string in
 * m_albumsongsSortOrder. The listener also updates the imgSortOrder icon and restarts the loader
 * of the list fragment obtained through getFragmentRef. The row order in
 * getAlbumsongSortOptionsData and the switch cases must stay the same, because the position alone
 * selects the sort.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumsongSortOptionsDialogFragment extends DialogFragment
{
	// general class globals
	private Context context;
	
	public AlbumsongSortOptionsDialogFragment()
	{
		
	}
	  			
	/**
	 * Only stores the context; onActivityCreated and onCreateDialog later replace it with the
	 * activity the fragment is attached to.
	 */
	public final void newInstance(Context inContext)
	{
		context = inContext;
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retained so the dialog survives configuration changes; onCreateDialog rebuilds the
        // dialog for the new activity.
        setRetainInstance(true);
        
        Log.i("com.velbelor.musicplayerremix:AlbumsongSortOptionsDialogFragment onCreate", "beginning");
        
    	setCancelable(true);
    	
    	setStyle(DialogFragment.STYLE_NORMAL, 0);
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
        AlertDialog menuDialog = null;
        // Refreshed on each build so that the click listener, which reads this field when tapped,
        // casts the current activity rather than one destroyed by a rotation.
        context = getActivity();
        
        {
            Log.i("com.velbelor.musicplayerremix:AlbumsongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");

        	List<Map<String,?>> albumsongSortOptionsData = getAlbumsongSortOptionsData();
            SimpleAdapter sortOptionsAdapter = new SimpleAdapter(context, albumsongSortOptionsData,
            													 R.layout.albumsong_sort_options_item,
            											         new String[] {"imgSortOptionsItem", "txtSortOptionsItem"},
            											         new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});
        	
    		menuDialog = new AlertDialog.Builder(context)
        			.setCancelable(true)
                    .setTitle(getResources().getString(R.string.albumsong_sort_options))
                    .setAdapter(sortOptionsAdapter, new DialogInterface.OnClickListener()
								    {
							            public void onClick(DialogInterface dialog, int which)
							            {
									        try
									        {
									    		// The steps run in order. sortOrderSelector(which,
									    		// true) runs first, then the sort id, ORDER BY
									    		// string and icon are set directly, and the loader
									    		// restart comes last so that onCreateLoader reads
									    		// the new m_albumsongsSortOrder.
									    		Log.i("com.velbelor.musicplayerremix:AlbumsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which);
									    		((AlbumsongsRBFActivity)AlbumsongSortOptionsDialogFragment.this.context).sortOrderSelector(which, true);

									    		ImageView imgSortOrder = (ImageView)((AlbumsongsRBFActivity)AlbumsongSortOptionsDialogFragment.this.context).findViewById(R.id.imgSortOrder);
									    		
									    		((AlbumsongsRBFActivity)AlbumsongSortOptionsDialogFragment.this.context).m_sortOrderId = which;
									    		
									    		// which is the tapped row, from 0 to 3 for the four
									    		// rows built in getAlbumsongSortOptionsData. For
									    		// example, which = 2 sets "title_key ASC", which
									    		// sorts by the MediaStore title key column, and
									    		// shows the ascending abc icon.
									    		switch (which)
									    		{
									    			case 0:
									    				((AlbumsongsRBFActivity)AlbumsongSortOptionsDialogFragment.this.context).m_albumsongsSortOrder = MediaStore.Audio.Media.TRACK + " ASC";
									    				imgSortOrder.setImageResource(R.drawable.lai_ascending_numbers);
									    				break;
		
									    			case 1:
									    				((AlbumsongsRBFActivity)AlbumsongSortOptionsDialogFragment.this.context).m_albumsongsSortOrder = MediaStore.Audio.Media.TRACK + " DESC";
									    				imgSortOrder.setImageResource(R.drawable.lai_descending_numbers);
									    				break;
									    				
									    			case 2:
									    				((AlbumsongsRBFActivity)AlbumsongSortOptionsDialogFragment.this.context).m_albumsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC";
									    				imgSortOrder.setImageResource(R.drawable.ade_ascending_abc);
									    				break;
		
									    			case 3:
									    				((AlbumsongsRBFActivity)AlbumsongSortOptionsDialogFragment.this.context).m_albumsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " DESC";
									    				imgSortOrder.setImageResource(R.drawable.ade_descending_abc);
									    				break;
									    				
									    			// No row reaches this case. It would keep the
									    			// previous sort string and icon but still record
									    			// which in m_sortOrderId and restart the loader.
									    			default:
									    				break;
									    		}
									    		
									    		// reload the list with the new sort order (10 is the album song loader id)
	                                            ((AlbumsongsRBFActivity)context).getFragmentRef().getLoaderManager().restartLoader(10,
	                                        		 											 																null, ((AlbumsongsRBFActivity)context).getFragmentRef());
									        }
									        catch (Exception e)
									        {
												Log.e("com.velbelor.musicplayerremix:ERROR in AlbumsongSortOptionsDialogFragment onCreateDialog (list onClick)",
																"which option selected = "+which+", error = "+e.getMessage(), e);
									        }
							            }
							        }
	                    		).create();
	       }
	       
       return menuDialog;
    }
    
	/**
	 * Removing the dismiss listener that DialogFragment installed on its dialog keeps the dialog's
	 * dismissal during a configuration change from dismissing this retained fragment.
	 */
	@Override
    public void onDestroyView()
    {
        // Keep a retained dialog from being dismissed when its view is destroyed
        if ((getDialog() != null) && getRetainInstance())
        {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }
    
    /**
     * Returns four rows whose list positions are the which values handled in onCreateDialog. Each
     * map is keyed by the names SimpleAdapter binds to the icon and text views, and the icons are
     * the same drawables the click handler puts on imgSortOrder.
     */
    public List<Map<String,?>> getAlbumsongSortOptionsData()
    {
		List<Map<String,?>> sortOptionsItems = new ArrayList<Map<String,?>>();
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Row 0, ascending track number, pairs with case 0 and the "track ASC" order.
		map.put("imgSortOptionsItem", R.drawable.lai_ascending_numbers);
		map.put("txtSortOptionsItem", getResources().getString(R.string.ascending_song_track_));
		sortOptionsItems.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("imgSortOptionsItem", R.drawable.lai_descending_numbers);
		map1.put("txtSortOptionsItem", getResources().getString(R.string.descending_song_track_));
		sortOptionsItems.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("imgSortOptionsItem", R.drawable.ade_ascending_abc);
		map2.put("txtSortOptionsItem", getResources().getString(R.string.ascending_song_names_));
		sortOptionsItems.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		// Row 3, descending song names, pairs with case 3 and the "title_key DESC" order.
		map3.put("imgSortOptionsItem", R.drawable.ade_descending_abc);
		map3.put("txtSortOptionsItem", getResources().getString(R.string.descending_song_names_));
		sortOptionsItems.add(map3);
		
		return sortOptionsItems;
    }	
}
