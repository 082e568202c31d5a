/*
 * Presents a cancelable two-row list dialog (list view, grid view) and hands the tapped row index
 * to the hosting GenresRBFActivity through displayViewSelector, passing true as its second
 * argument. Each row is an icon and a label, and the order built in getGenreOptionsData fixes the
 * index: 0 is list and 1 is grid. The fragment is retained across configuration changes, and
 * onDestroyView detaches the dismiss listener so that retention is not undone when the view is
 * torn down.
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

public class GenreDisplayOptionsDialogFragment extends DialogFragment {

    private Context context;

    /**
     * Not a factory: it only stores a context on an existing instance, and onActivityCreated and
     * onCreateDialog both overwrite it with getActivity(), so this value is never the one the
     * dialog is built with.
     */
    public final void newInstance(final Context _context) {
        context = _context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this same instance across rotation; onDestroyView relies on getRetainInstance()
        // being true to run its cleanup.
        setRetainInstance(true);

        Log.i(this.getClass().getPackage().getName() + ":GenreDisplayOptionsDialogFragment onCreate","beginning");

        this.setCancelable(true);

        // A theme of 0 lets DialogFragment pick the default theme for STYLE_NORMAL.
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
            Log.i(this.getClass().getPackage().getName() + ":GenreDisplayOptionsDialogFragment onCreateDialog","onCreateDialog");

            List<Map<String,?>> genreOptionsData = getGenreOptionsData();

            // The from-keys and to-ids pair up by position: the image key fills
            // imgDisplayOptionsItem and the text key fills txtDisplayOptionsItem.
            SimpleAdapter genreOptionsAdapter = new SimpleAdapter(context,
                                                   genreOptionsData,
                                                   R.layout.display_options_dialog_item_layout,
                                                   new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"},
                                                   new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});

            String title = getResources().getString(R.string.view);

            dlg = new AlertDialog.Builder(context)
                      .setCancelable(true)
                      .setTitle(title)
                      .setAdapter(genreOptionsAdapter, new DialogInterface.OnClickListener()
                        {
                            // which is the tapped row position, so 0 selects the list view and 1
                            // the grid view.
                            public void onClick(DialogInterface dialog,int which)
                            {
                            	try {

                    				Log.i(getClass().getPackage().getName() + ":GenreDisplayOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);

                    				// If the host is not a GenresRBFActivity, the cast throws; the
                    				// catch below only logs it, so the tap has no effect.
                    				GenresRBFActivity gActivity = (GenresRBFActivity)getActivity();

                    				gActivity.displayViewSelector(which, true);

                    			} catch (Exception e) {
                    				Log.e(getClass().getPackage().getName() + ":ERROR in " + GenreDisplayOptionsDialogFragment.this.getClass().getSimpleName() + " onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(), e);
                    			}
                            }
                        })
                      .create();
        }

        return dlg;
    }

    @Override
    public void onDestroyView() {

        // Clearing the dismiss listener before super.onDestroyView() dismisses the dialog keeps
        // that dismissal from reaching this fragment's own dismiss handling while it is retained.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }

    /**
     * Row order here is the contract with displayViewSelector; inserting or reordering rows shifts
     * the index every tap sends.
     */
    public List<Map<String,?>> getGenreOptionsData() {
        List<Map<String,?>> dataList = new ArrayList<Map<String,?>>();

        Map<String,Object> item1 = new HashMap<String,Object>();
        item1.put("imgDisplayOptionsItem",R.drawable.playlistview);
        item1.put("txtDisplayOptionsItem", getResources().getString(R.string.list));
        dataList.add(item1);

        Map<String,Object> item2 = new HashMap<String,Object>();
        item2.put("imgDisplayOptionsItem",R.drawable.albumview);
        item2.put("txtDisplayOptionsItem", getResources().getString(R.string.gridview));
        dataList.add(item2);

        return dataList;
    }

}
