/*
 * Shows a cancelable list dialog with four sort choices for the genre album list of the hosting
 * GenredetailsRBFActivity. A tap passes the chosen row index to the activity's
 * genrealbumSortOrderSelector and stores that index and a MediaStore sort clause in the activity's
 * fields. It then updates the sort icon and restarts loader 17 on the fragment returned by
 * getGenrealbumFragmentRef, whose onCreateLoader reads the stored clause. The instance is retained
 * across activity recreation, so the context field is reset from getActivity before each dialog is
 * built.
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

public class GenrealbumSortOptionsDialogFragment extends DialogFragment {

    private Context context;

    /**
     * Only stores the context, and it is an instance method, so the caller creates the fragment
     * first and calls this before showing it. onActivityCreated and onCreateDialog overwrite the
     * value with the current activity anyway.
     */
    public final void newInstance(Context context) {

	// store the parameters
	this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// This tells the hosting Activity being recreated (ie: rotated screen) to reuse the saved dialog
	setRetainInstance(true);

	Log.i("com.velbelor.musicplayerremix:GenrealbumSortOptionsDialogFragment onCreate", "beginning");

	// This makes the dialog cancelable
	setCancelable(true);
	setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// restore the context, if available
	this.context = getActivity();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	AlertDialog.Builder builder = null;
	AlertDialog alertDialog = null;

	// The dialog is built each time, also on recreation, against the current activity.
	this.context = getActivity();
	{

	    Log.i("com.velbelor.musicplayerremix:GenrealbumSortOptionsDialogFragment onCreateDialog", "onCreateDialog");

	    // create the adapter for the dialog
	    List<Map<String, ?>> sortGenrealbumOptions = getgenrealbumSortOptionsData();
	    // The two key strings must match the keys put into each row map by
	    // getgenrealbumSortOptionsData, or the icon and text views stay empty.
	    SimpleAdapter adapter = new SimpleAdapter(this.context, sortGenrealbumOptions, R.layout.sort_genrealbum_options_row,
		    new String[] {"imgSortOptionsItem", "txtSortOptionsItem" }, new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem });

	    // Create the sort options AlertDialog with list data
	    builder = new AlertDialog.Builder(this.context)
	    .setCancelable(true)
	    .setTitle(this.getResources().getString(R.string.sort_genrealbums))
	    .setAdapter(
		    adapter,
		    new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
			    // The 'which' argument contains the index position of the selected item
			    try {
				Log.i("com.velbelor.musicplayerremix:GenrealbumSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);  
				((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).genrealbumSortOrderSelector(which, true);
				// Looked up on the activity's own layout rather than the dialog. If the view is
				// absent, setImageResource throws, the catch block logs it, and the loader is not
				// restarted.
				ImageView imgSortOrder = (ImageView)((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).findViewById(R.id.imgSortOderIcon);
				((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).m_genrealbumSortOrderId = which;

				// Example: a tap on row 2 stores "minyear DESC, album_key ASC", which puts the
				// newest albums first and breaks ties by album key. An index outside 0 to 3 leaves
				// the previous clause and icon unchanged, but the loader still restarts.
				switch (which) {
				case 0:
				    ((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).m_genrealbumsSortOrder = "album_key ASC";
				    imgSortOrder.setImageResource(R.drawable.ic_title_sort_alpha_down);		    
				    break;
				case 1:
				    ((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).m_genrealbumsSortOrder = "album_key DESC";
				    imgSortOrder.setImageResource(R.drawable.ic_title_sort_alpha_up);		    
				    break;	
				case 2:
				    ((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).m_genrealbumsSortOrder = "minyear DESC, album_key ASC";
				    imgSortOrder.setImageResource(R.drawable.ic_timeline);		    
				    break;		
				case 3:
				    ((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).m_genrealbumsSortOrder = "minyear ASC, album_key ASC";
				    imgSortOrder.setImageResource(R.drawable.ic_timeline_reverse);		    
				    break;
				}

				// reload the genre albums (loader id 17) with the new sort order
				LoaderManager lm = (((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).getGenrealbumFragmentRef()).getLoaderManager();
				// restartLoader drops the existing loader, so onCreateLoader runs again and picks
				// up the new m_genrealbumsSortOrder. initLoader would reconnect to the old loader
				// and keep the old order.
				lm.restartLoader(17, null, ((GenredetailsRBFActivity)GenrealbumSortOptionsDialogFragment.this.context).getGenrealbumFragmentRef());
			    } catch (Exception e) {
				// Any failure is logged here, including a context that is not a
				// GenredetailsRBFActivity. The dialog still closes without changing the list.
				Log.e("com.velbelor.musicplayerremix:ERROR in GenrealbumSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
			    }
			}
		    }
		    );
	    alertDialog = builder.create();
	}

	return alertDialog;
    }

    @Override
    public void onDestroyView() {

	// This gets called after 'onDestroy' on Activity recreation. This is a work around to keep the dialog displayed.
	if (getDialog() != null && getRetainInstance())
	    getDialog().setOnDismissListener(null);
	super.onDestroyView();
    }

    // Build the content of the sort options data structure
    public List<Map<String, ?>> getgenrealbumSortOptionsData() {

	// Rows are added in index order 0 to 3, and onClick's switch maps each position to a sort
	// clause by that order. Adding or moving a row therefore needs a matching case with the same
	// index.
	List<Map<String, ?>> sortGenrealbumOptions = new ArrayList<Map<String, ?>>();

	Map<String, Object> item = new HashMap<String, Object>();
	item.put("imgSortOptionsItem", R.drawable.ic_title_sort_alpha_down);
	item.put("txtSortOptionsItem", this.getResources().getString(R.string.az_order));
	sortGenrealbumOptions.add(item);

	item = new HashMap<String, Object>();
	item.put("imgSortOptionsItem", R.drawable.ic_title_sort_alpha_up);
	item.put("txtSortOptionsItem", this.getResources().getString(R.string.za_order));
	sortGenrealbumOptions.add(item);

	item = new HashMap<String, Object>();
	item.put("imgSortOptionsItem", R.drawable.ic_timeline);
	item.put("txtSortOptionsItem", this.getResources().getString(R.string.yearlist_descending_alphaasc));
	sortGenrealbumOptions.add(item);

	item = new HashMap<String, Object>();
	item.put("imgSortOptionsItem", R.drawable.ic_timeline_reverse);
	item.put("txtSortOptionsItem", this.getResources().getString(R.string.yearlist_ascending_alphaasc));
	sortGenrealbumOptions.add(item);

	return sortGenrealbumOptions;
    }
}
