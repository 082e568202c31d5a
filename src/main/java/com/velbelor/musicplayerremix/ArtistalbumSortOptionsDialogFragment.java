/*
 * Shows a cancelable dialog of four album sort choices for the artist details screen and applies
 * the one the user picks. getArtistsongSortOptionsData builds the four rows in a fixed order. A
 * tap stores the row index and a matching ORDER BY string on the hosting ArtistdetailsRBFActivity
 * and updates the sort icon there. It then restarts a loader on the album fragment the activity
 * keeps a reference to, and that fragment's onCreateLoader queries with the new order. The
 * fragment is retained across configuration changes.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ArtistalbumSortOptionsDialogFragment extends DialogFragment{

	private Context context;

    /**
     * Must be called before showing, because onCreateDialog builds the adapter and dialog against
     * this context unless it is restoring from a saved state.
     */
    public final void newInstance(Context con)
    {
    	context = con;
    }
	
	@Override
	 public void onCreate(Bundle savedInstanceState)
	 {
        super.onCreate(savedInstanceState);
        
        // keep fragment around on screen orientation change
        setRetainInstance(true);
        
        	Log.i("com.velbelor.musicplayerremix:ArtistalbumSortOptionsDialogFragment onCreate","beginning");
        
        setCancelable(true);

	    int dialogStyle = DialogFragment.STYLE_NORMAL;
	    int dialogTheme = 0;
	    
        setStyle(dialogStyle, dialogTheme);
	 }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// Replaces the context given to newInstance with the current activity once it exists.
		context = this.getActivity();
	}

    @TargetApi(11) 
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	// when restoring from a saved state the dialog is rebuilt against the current activity
    	if (savedInstanceState != null)
    		context = getActivity();
    	Log.i("com.velbelor.musicplayerremix:ArtistalbumSortOptionsDialogFragment onCreateDialog","onCreateDialog");
    	
        // The row order here fixes the meaning of which in the click handler: rows 0 to 3 map to
        // cases 0 to 3 below.
        List<Map<String,?>> songSortOptionsData = getArtistsongSortOptionsData();

        final SimpleAdapter listAdapter = new SimpleAdapter(
        		context,
        		songSortOptionsData,
        		R.layout.track_sort_options_item,
        		new String[] 
        	    {
		        	"imgSortOptionsItem",
		        	"txtSortOptionsItem"
        	    },
        	    new int[] 
        	    { 
        	    	R.id.imgSortOptionsItem,
        	    	R.id.txtSortOptionsItem
        	    }
        	);

        AlertDialog dialog = new AlertDialog.Builder(context)
        .setCancelable(true)
        .setTitle(getResources().getString(R.string.title_artist_songs_sort))
        .setAdapter(listAdapter, new DialogInterface.OnClickListener() 
        {
			public void onClick(final DialogInterface dialog,final int which) 
			{
				// The 'which' argument contains the index position of the selected item
				try 
				{

					Log.i("com.velbelor.musicplayerremix:ArtistalbumSortOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);
				
					((ArtistdetailsRBFActivity) context).artistalbumSortOrderSelector(which,true,true);
					
					// The sort icon is found in the activity's layout, so the change shows on the
					// screen that hosts the album list.
					ImageView imgSortOrder = (ImageView) ((ArtistdetailsRBFActivity) context).findViewById(R.id.sortOrderImg);
					((ArtistdetailsRBFActivity) context).m_artistalbumSortOrderId = which;
					
			        // Maps the index to an ORDER BY clause over the album columns. For example,
			        // which = 2 gives "minyear DESC, album_key ASC": albums with the latest first
			        // year come first, and albums of the same year are ordered by key. Only 0 to 3
			        // are handled, matching the four rows, so any other value keeps the previous
			        // sort string.
			        switch (which)
			        {
				        case 0:
				        	((ArtistdetailsRBFActivity) context).m_artistalbumsSortOrder = "album_key ASC";
				        	imgSortOrder.setImageResource(R.drawable.sort_icon_az);
				        	break;
				        case 1:
				        	((ArtistdetailsRBFActivity) context).m_artistalbumsSortOrder = "album_key DESC";
				        	imgSortOrder.setImageResource(R.drawable.sort_icon_za);
				        	break;
						    case 2:
			        			((ArtistdetailsRBFActivity) context).m_artistalbumsSortOrder = "minyear DESC, album_key ASC";
			        			imgSortOrder.setImageResource(R.drawable.sort_icon_year_dn);
			        			break;
			                case 3:
			        			((ArtistdetailsRBFActivity) context).m_artistalbumsSortOrder = "minyear ASC, album_key ASC";
			        			imgSortOrder.setImageResource(R.drawable.sort_icon_year_up);
			        			break;
				       }

					// restartLoader drops any loader under this id and calls the fragment's
					// onCreateLoader again, which reads m_artistalbumsSortOrder, so this must
					// follow the assignment above. The new cursor reaches the shared adapter
					// through the fragment's onLoadFinished.
					LoaderManager lm = ((ArtistdetailsRBFActivity) context).getArtistalbumFragmentRef().getLoaderManager();
			        lm.restartLoader(11, null, ((ArtistdetailsRBFActivity) context).getArtistalbumFragmentRef());
							
				}
				catch (Exception e) 
        		{
        			// Any failure, including a context that is not an ArtistdetailsRBFActivity, is
        			// logged here and the chosen order is not applied.
        			Log.e("com.velbelor.musicplayerremix:ERROR in ArtistalbumSortOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(), e);
        		}
			}
    	})
        .create();

        return dialog;
    }
    
	@Override
    public void onDestroyView() 
    {
       //destroy system reference BEFORE activity destroys it to prevent a leak
       if (getDialog() != null && getRetainInstance()) 
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
    
    public List<Map<String,?>> getArtistsongSortOptionsData()
    {
        List<Map<String,?>> ArtistMoreOptionsData = new ArrayList<Map<String,?>>();
        
        // Each map holds a drawable id and a label under the keys the adapter binds to
        // imgSortOptionsItem and txtSortOptionsItem; a new map is made per row so the rows stay
        // distinct.
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("imgSortOptionsItem", R.drawable.sort_icon_az);
        map.put("txtSortOptionsItem", getResources().getString(R.string.title_artist_albums_sort_titleasc));
        ArtistMoreOptionsData.add(map);
        
        map = new HashMap<String,Object>();
        map.put("imgSortOptionsItem", R.drawable.sort_icon_za);
        map.put("txtSortOptionsItem", getResources().getString(R.string.title_artist_albums_sort_titledesc));
        ArtistMoreOptionsData.add(map);
        
        map = new HashMap<String,Object>();
        map.put("imgSortOptionsItem", R.drawable.sort_icon_year_dn);
        map.put("txtSortOptionsItem", getResources().getString(R.string.title_artist_albums_sort_yeardesc));
        ArtistMoreOptionsData.add(map);
        
        map = new HashMap<String,Object>();
        map.put("imgSortOptionsItem", R.drawable.sort_icon_year_up);
        map.put("txtSortOptionsItem", getResources().getString(R.string.title_artist_albums_sort_yearasc));
        ArtistMoreOptionsData.add(map);
        
    	return ArtistMoreOptionsData;
    }
}
