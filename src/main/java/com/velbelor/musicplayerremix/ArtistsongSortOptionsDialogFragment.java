/*
 * Shows a cancellable dialog that lists four sort orders for an artist's songs and applies the one
 * the user taps. The click handler reports the index to
 * ArtistdetailsRBFActivity.artistsongSortOrderSelector, stores the index and a MediaStore ORDER BY
 * string on that activity, and swaps the sort icon. It then restarts loader 11 on the song list
 * fragment the activity holds, so that fragment's onCreateLoader queries again with the new order.
 * Row positions from getArtistsongSortOptionsData are the indexes the switch in the click handler
 * expects, so both must change together.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * Creates a dialog of a list of sort options (for the Artist Songs browser), one of which the user chooses.
 * 
 * 
 */

public class ArtistsongSortOptionsDialogFragment extends DialogFragment {
    /**
     * Prefix for every log tag written by this class.
     */
    private static final String MUSICPLAYERREMIX_PACKAGE = "com.velbelor.musicplayerremix";
    /**
     * Host activity, used to build the adapter and dialog; the click handler casts it to
     * ArtistdetailsRBFActivity, so any other host makes the cast throw into the catch block.
     */
    private Context context;

    /**
     * Initializes the fragment.
     * 
     * @param context
     *            the activity from which this is called
     * 
     */

    public final void newInstance(final Context context) {
        // Despite its name this creates nothing; it only stores the context, and it must run
        // before the dialog is shown because onCreateDialog builds the adapter from this field.
        this.context = context;
    }

    /**
     * Method initiated when a fragment of this type is first instantiated.
     * 
     * @param savedInstanceState
     * 
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same fragment object survives configuration changes, which is why the stored context
        // is refreshed from getActivity() later.
        setRetainInstance(true);
        Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " onCreate", "beginning");

        // the dialog can be cancelled
        setCancelable(true);

        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        // Theme 0 lets DialogFragment choose its default theme for STYLE_NORMAL.
        setStyle(style, theme);

    }

    /**
     * Called when a fragment's parent activity has been created.
     * 
     * 
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Points the field at the current activity once it exists, replacing whatever newInstance
        // stored.
        this.context = getActivity();
    }

    /**
     * Creates a new alert dialog.
     * 
     * @param savedInstanceState
     * 
     * @return the alert dialog
     */

    @TargetApi(11)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;

        // Unlike the more-options dialog, context is not checked here. The adapter and builder use
        // the context newInstance stored, or the current activity after recreation.
        if (savedInstanceState != null) {
            // A non-null bundle means the dialog is being rebuilt, so the stored context may be an
            // activity that has since been destroyed.
            this.context = getActivity();
        }
        {
            Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " onCreateDialog", "onCreateDialog");
            // The position of each row here becomes the which value in the click handler, for
            // example row 2 gives which = 2.
            List<Map<String, ?>> artistsongSortOptionsData = getArtistsongSortOptionsData();
            SimpleAdapter listAdapter = new SimpleAdapter(this.context, artistsongSortOptionsData,
                    R.layout.sort_options_list_item, new String[] { "imgSortOptionsItem", "txtSortOptionsItem" },
                    new int[] { R.id.imgSortOptionsItem, R.id.txtSortOptionsItem });

            // setAdapter makes a tap dismiss the dialog and pass the tapped row's position to
            // onClick.
            dialog = new AlertDialog.Builder(context).setCancelable(true)
                    .setTitle(getResources().getString(R.string.sort_views))
                    .setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Log.i(MUSICPLAYERREMIX_PACKAGE + ":ArtistsongSortOptionsDialogFragment"
                                        + " onCreateDialog (list onClick)", "which option selected = " + which);
                                ((ArtistdetailsRBFActivity) context).artistsongSortOrderSelector(which, true, true);
                                ImageView imgSortOrder = (ImageView) ((ArtistdetailsRBFActivity) context)
                                        .findViewById(R.id.sortOrderImg);
                                ((ArtistdetailsRBFActivity) context).m_artistsongSortOrderId = which;
                                // Maps the index to the sort string read by the song list's
                                // CursorLoader; for example which = 3 gives the year ascending,
                                // then the title key ascending. An index outside 0 to 3 leaves the
                                // previous sort string and icon in place, but the id is still
                                // stored.
                                switch (which) {
                                    case 0:
                                        ((ArtistdetailsRBFActivity) context).m_artistsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY
                                                + " ASC";
                                        imgSortOrder.setImageResource(R.drawable.a_z);
                                        break;
                                    case 1:
                                        ((ArtistdetailsRBFActivity) context).m_artistsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY
                                                + " DESC";
                                        imgSortOrder.setImageResource(R.drawable.z_a);
                                        break;
                                    case 2:
                                        ((ArtistdetailsRBFActivity) context).m_artistsongsSortOrder = MediaStore.Audio.Media.YEAR
                                                + " DESC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
                                        imgSortOrder.setImageResource(R.drawable.year_sort_new_old);
                                        break;
                                    case 3:
                                        ((ArtistdetailsRBFActivity) context).m_artistsongsSortOrder = MediaStore.Audio.Media.YEAR
                                                + " ASC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
                                        imgSortOrder.setImageResource(R.drawable.year_sort_old_new);
                                        break;
                                }
                                // 11 is the loader id of the artist's song list
                                ((ArtistdetailsRBFActivity) context).getArtistsongFragmentRef().getLoaderManager()
                                        .restartLoader(11,
                                                null, ((ArtistdetailsRBFActivity) context).getArtistsongFragmentRef());
                            } catch (Exception e) {
                                // Any failure in selecting, setting the icon or restarting the
                                // loader is only logged; the dialog has already been dismissed by
                                // the tap.
                                Log.e(MUSICPLAYERREMIX_PACKAGE + ":ERROR in ArtistsongSortOptionsDialogFragment"
                                        + " onCreateDialog (list onClick)", "which option selected = " + which
                                        + ", error = " + e.getMessage(), e);
                            }
                        }
                    }).create();
        }

        // Always non-null here, since the dialog is built without any context check.
        return dialog;
    }

    /**
     * Called when the view previously created by onCreateView() has been detached from the fragment.
     * 
     * 
     */

    @Override
    public void onDestroyView() {
        // For a retained fragment, the dialog's dismiss listener is cleared before the view goes
        // away, so closing the dialog during teardown does not reach the fragment's own dismiss
        // handling.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    /**
     * Constructs a list of options for this particular dialog and returns it to the caller.
     * 
     * @return the list of options data
     * 
     */

    public List<Map<String, ?>> getArtistsongSortOptionsData() {
        // Each map holds one row, keyed by the same two keys the SimpleAdapter binds from.
        List<Map<String, ?>> sortOptionsList = new ArrayList<Map<String, ?>>();

        Map<String, Object> AlphaAtoZ = new HashMap<String, Object>();
        // A drawable resource id stored as an Integer, which SimpleAdapter applies to the
        // ImageView as an image resource.
        AlphaAtoZ.put("imgSortOptionsItem", R.drawable.a_z);
        AlphaAtoZ.put("txtSortOptionsItem", getResources().getString(R.string.alpha_a_z));
        sortOptionsList.add(AlphaAtoZ);

        Map<String, Object> AlphaZtoA = new HashMap<String, Object>();
        AlphaZtoA.put("imgSortOptionsItem", R.drawable.z_a);
        AlphaZtoA.put("txtSortOptionsItem", getResources().getString(R.string.alpha_z_a));
        sortOptionsList.add(AlphaZtoA);

        Map<String, Object> YearNewOld = new HashMap<String, Object>();
        YearNewOld.put("imgSortOptionsItem", R.drawable.year_sort_new_old);
        // This row sits at index 2, which the click handler pairs with the year descending order
        // and the same year_sort_new_old icon.
        YearNewOld.put("txtSortOptionsItem", getResources().getString(R.string.less_recent_song_year_sortorder));
        sortOptionsList.add(YearNewOld);

        Map<String, Object> YearOldNew = new HashMap<String, Object>();
        YearOldNew.put("imgSortOptionsItem", R.drawable.year_sort_old_new);
        // Index 3, paired with the year ascending order in the click handler.
        YearOldNew.put("txtSortOptionsItem", getResources().getString(R.string.more_recent_song_year_sortorder));
        sortOptionsList.add(YearOldNew);

        // Always four rows, in the order 0 to 3 handled by the click switch.
        return sortOptionsList;
    }

}
