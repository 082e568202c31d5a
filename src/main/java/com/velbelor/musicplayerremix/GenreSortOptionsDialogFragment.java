/*
 * Presents a cancelable two-row sort dialog (artist name, default order) and hands the tapped row
 * index to the hosting GenresRBFActivity through sortOrderSelector, passing true as its second
 * argument. The order of rows built in getGenreOptionsData fixes the index: 0 sorts by artist name
 * and 1 uses the default sort. The fragment is retained across configuration changes, with
 * onDestroyView detaching the dismiss listener to keep that retention intact.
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

public class GenreSortOptionsDialogFragment extends DialogFragment {

    private Context context;

    /**
     * Only records a context on an existing instance; onActivityCreated and onCreateDialog replace
     * it with the live activity before it is used.
     */
    public final void newInstance(final Context _context) {
        context = _context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across rotation, which the check in onDestroyView depends on.
        setRetainInstance(true);

        Log.i(this.getClass().getPackage().getName() + ":GenreSortOptionsDialogFragment onCreate","beginning");

        this.setCancelable(true);

        // Theme 0 leaves the choice of theme to DialogFragment for STYLE_NORMAL.
        setStyle(DialogFragment.STYLE_NORMAL,0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    	context = getActivity();
    }

    @TargetApi(11)
	@Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dlg = null;

        // A dialog is built on every call, including after rotation, using the current activity.
        context = getActivity();
        {
            Log.i(this.getClass().getPackage().getName() + ":GenreSortOptionsDialogFragment onCreateDialog","onCreateDialog");

            List<Map<String,?>> genreOptionsData = getGenreOptionsData();

            // Keys map to view ids by position, so the image key fills the icon view and the text
            // key fills the label view.
            SimpleAdapter genreOptionsAdapter = new SimpleAdapter(context,
                                                   genreOptionsData,
                                                   R.layout.sort_options_dialog_item_layout,
                                                   new String[] {"imgSortOptionsItem", "txtSortOptionsItem"},
                                                   new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});

            String title = getResources().getString(R.string.sort);

            dlg = new AlertDialog.Builder(context)
                      .setCancelable(true)
                      .setTitle(title)
                      .setAdapter(genreOptionsAdapter, new DialogInterface.OnClickListener()
                        {
                            // which is the row position: 0 for artist name, 1 for the default
                            // sort.
                            public void onClick(DialogInterface dialog,int which)
                            {
                            	try {

                    				Log.i(getClass().getPackage().getName() + ":GenreSortOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);

                    				// Casts the context field, which onCreateDialog set to the
                    				// activity; a host of another type makes the cast throw, and
                    				// the catch below only logs it.
                    				GenresRBFActivity gActivity = (GenresRBFActivity)context;

                    				gActivity.sortOrderSelector(which, true);


                    			} catch (Exception e) {
                    				Log.e(getClass().getPackage().getName() + ":ERROR in " + GenreSortOptionsDialogFragment.this.getClass().getSimpleName() + " onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(), e);
                    			}
                            }
                        })
                      .create();
        }

        return dlg;
    }

    @Override
    public void onDestroyView() {

        // With retained instances, clearing the dismiss listener first keeps the dismissal done by
        // super.onDestroyView() away from this fragment's dismiss handling.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }

    /**
     * Row order defines the index sent to sortOrderSelector; adding a sort means adding a row here
     * in the matching position.
     */
    public List<Map<String,?>> getGenreOptionsData() {
        List<Map<String,?>> dataList = new ArrayList<Map<String,?>>();

        Map<String,Object> item1 = new HashMap<String,Object>();
        item1.put("imgSortOptionsItem",R.drawable.artist);
        item1.put("txtSortOptionsItem", getResources().getString(R.string.artistname));
        dataList.add(item1);

        Map<String,Object> item2 = new HashMap<String,Object>();
        item2.put("imgSortOptionsItem",R.drawable.indefaultsort);
        item2.put("txtSortOptionsItem", getResources().getString(R.string.defaultsort));
        dataList.add(item2);

        return dataList;
    }
}
