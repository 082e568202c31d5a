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
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog for choosing the genre song sort order. The clicked row index is the sort order id, and
 * it reloads the song list through the fragment's loader.
 */
public class GenresongSortOptionsDialogFragment extends DialogFragment {
	
	private Context context = null;

	/**
	 * Sets only the context, which onActivityCreated replaces with the current activity.
	 */
	public final void newInstance(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// if false, then this fragment will be destroyed when its activity is destroyed
		// true will retain the fragment across activity re-creation (such as from a configuration change)
		setRetainInstance(true);
		
		Log.i("com.velbelor.musicplayerremix:GenresongSortOptionsDialogFragment onCreate", "beginning");

		// set default properties of fragment
		setCancelable(true);
		// argument 1: STYLE_NORMAL, STYLE_NO_TITLE, STYLE_NO_FRAME, STYLE_NO_INPUT or custom style
		// argument 2: specify a theme to use for the dialog which overrides any new themes applied to the style
		// set to 0 to keep this default and use the theme from the host Activity
		setStyle(STYLE_NORMAL, 0);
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
		AlertDialog alertDialog = null;
		
		// A dialog is built on every creation, including when a retained instance is shown again
		// after its activity is re-created, so it always uses the current activity.
		context = getActivity();
		{
			Log.i("com.velbelor.musicplayerremix:GenresongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
			List<Map<String, ?>> sortOptionsData = getGenresongSortOptionsData();
	        SimpleAdapter sortOptionsAdapter = new SimpleAdapter(context, 
	        		sortOptionsData, R.layout.simple_item_icon24x24_text,
	        		new String[] {"imgSortOptionsItem", "txtSortOptionsItem"},
	        		new int[] { R.id.imgSimpleItemIcon24x24, R.id.txtSimpleItemText });
	        
			alertDialog = new AlertDialog.Builder(this.context)
			.setCancelable(true) // default is true
			.setTitle(this.getResources().getString(R.string.action_sort_title))
			.setAdapter(sortOptionsAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						Log.i("com.velbelor.musicplayerremix:GenresongSortOptionsDialogFragment onCreateDialog (list onClick)", 
								"which option selected = " + which);
						// set the sort order
				    	((GenredetailsRBFActivity)context).genresongSortOrderSelector(which, true);
						ImageView imgSortOrder = (ImageView) ((GenredetailsRBFActivity)context).findViewById(R.id.imgSortOderIcon);
						// set sort order id and icon for sorting by title or year
						((GenredetailsRBFActivity)context).m_genresongSortOrderId = which;
						// These cases must follow the row order of getGenresongSortOptionsData: 0
						// is A-Z, 1 is Z-A, 2 is year descending, 3 is year ascending. Year sorts
						// fall back to title_key for songs from the same year.
						switch (which)
						{
						case 3:
							((GenredetailsRBFActivity)context).m_genresongsSortOrder = "year ASC, title_key ASC";
							imgSortOrder.setImageResource(R.drawable.sortorder_number_ascending);
							break;
						case 2:
							((GenredetailsRBFActivity)context).m_genresongsSortOrder = "year DESC, title_key ASC";
							imgSortOrder.setImageResource(R.drawable.sortorder_number_descending);
							break;
						case 1:
							((GenredetailsRBFActivity)context).m_genresongsSortOrder = "title_key DESC";
							imgSortOrder.setImageResource(R.drawable.sortorder_alphabet_descending_az);
							break;
						case 0:
							((GenredetailsRBFActivity)context).m_genresongsSortOrder = "title_key ASC";
							imgSortOrder.setImageResource(R.drawable.sortorder_alphabet_ascending_az);
							break;
						}
						// must refetch the data from the cursor since a sort parameter has changed - perform on the Loader background thread
						// use this approach when requesting the content, so passing null as args is ok; if more granular control is needed,
						// then either modify and pass in this bundle, or use a derived CursorLoader and pass constraints in the fragment
						((GenredetailsRBFActivity)context).getGenresongFragmentRef().getLoaderManager().restartLoader(
								13,  
								null, ((GenredetailsRBFActivity)context).getGenresongFragmentRef());
					} // end try
					catch (Exception ex)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in GenresongSortOptionsDialogFragment onCreateDialog (list onClick)", 
								"which option selected = " + which + ", error = " + ex.getMessage(), ex);
					}
				} // end onClick
			}).create(); // end AlertDialog.Builder call chain
		}
		
		return alertDialog;
	}
	
	@Override
	public void onDestroyView()
	{
	    if (getDialog() != null && getRetainInstance())
	    {
	    	// only done when the instance is retained
			getDialog().setOnDismissListener(null);
	    }

		super.onDestroyView();
	}
	
    /**
     * Row order here defines the meaning of "which" in the click handler above, so the two must
     * change together.
     */
    public List<Map<String, ?>> getGenresongSortOptionsData()
    {
		List<Map<String, ?>> soData = new ArrayList<Map<String, ?>>();
		Map<String, Object> item = null;

		// ascending alphabet A-Z
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.sortorder_alphabet_ascending_az);
		item.put("txtSortOptionsItem", this.getResources().getString(R.string.sortorder_alphabet_ascending_az));
		soData.add(item);
		// descending alphabet Z-A
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.sortorder_alphabet_descending_az);
		item.put("txtSortOptionsItem", this.getResources().getString(R.string.sortorder_alphabet_descending_az));
		soData.add(item);
		// descending year 10-0
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.sortorder_number_descending);
		item.put("txtSortOptionsItem", this.getResources().getString(R.string.sortorder_number_descending));
		soData.add(item);
		// ascending year 0-10
		item = new HashMap<String, Object>();
		item.put("imgSortOptionsItem", R.drawable.sortorder_number_ascending);
		item.put("txtSortOptionsItem", this.getResources().getString(R.string.sortorder_number_ascending));
		soData.add(item);

		return soData;
    	
    }
}
