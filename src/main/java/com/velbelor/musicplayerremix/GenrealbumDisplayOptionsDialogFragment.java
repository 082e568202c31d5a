/*
 * Presents a cancelable two-row list dialog (list view, grid view) for a genre's albums and hands
 * the tapped row index to the hosting GenredetailsRBFActivity through
 * genrealbumDisplayViewSelector, passing true as its second argument. The order of rows in
 * getAlbumOptionsData fixes the index: 0 is list and 1 is grid. The fragment is retained across
 * configuration changes, and onDestroyView detaches the dismiss listener so that teardown does not
 * undo the retention.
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

public class GenrealbumDisplayOptionsDialogFragment extends DialogFragment {

    private Context context;

    /**
     * Stores a context on an existing instance; it is replaced by getActivity() in
     * onActivityCreated and again in onCreateDialog, so this value does not reach the dialog.
     */
    public final void newInstance(final Context _context) {
        context = _context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps it across rotation and enables the cleanup branch in
        // onDestroyView.
        setRetainInstance(true);

        Log.i(this.getClass().getPackage().getName() + ":GenrealbumDisplayOptionsDialogFragment onCreate","beginning");

        this.setCancelable(true);

        // A theme of 0 takes the default theme DialogFragment chooses for STYLE_NORMAL.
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
            Log.i(this.getClass().getPackage().getName() + ":GenrealbumDisplayOptionsDialogFragment onCreateDialog","onCreateDialog");

            List<Map<String,?>> albumOptionsData = getAlbumOptionsData();

            // From-keys and to-ids pair by position: image key to imgDisplayOptionsItem, text key
            // to txtDisplayOptionsItem.
            SimpleAdapter albumOptionsAdapter = new SimpleAdapter(context,
                                                   albumOptionsData,
                                                   R.layout.display_options_dialog_item_layout,
                                                   new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"},
                                                   new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});

            String title = getResources().getString(R.string.view);

            dlg = new AlertDialog.Builder(context)
                      .setCancelable(true)
                      .setTitle(title)
                      .setAdapter(albumOptionsAdapter, new DialogInterface.OnClickListener()
                        {
                            // which is the row position, so 0 asks for the list layout and 1 for
                            // the grid layout.
                            public void onClick(DialogInterface dialog,int which)
                            {
                            	try {

                    				Log.i(getClass().getPackage().getName() + ":GenrealbumDisplayOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);

                    				// Unlike the genre view dialog, this one needs a
                    				// GenredetailsRBFActivity host; any other host makes the cast
                    				// throw and the tap is only logged.
                    				GenredetailsRBFActivity gActivity = (GenredetailsRBFActivity)getActivity();

                    				gActivity.genrealbumDisplayViewSelector(which, true);

                    			} catch (Exception e) {
                    				Log.e(getClass().getPackage().getName() + ":ERROR in " + GenrealbumDisplayOptionsDialogFragment.this.getClass().getSimpleName() + " onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(), e);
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
        // that dismissal from reaching the retained fragment's dismiss handling.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }

    /**
     * Rows and their order match the genre view dialog, so both selectors receive the same index
     * meaning.
     */
    public List<Map<String,?>> getAlbumOptionsData() {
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
