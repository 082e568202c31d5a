/*
 * Shows a cancelable list of four actions for one genre (play next, play, shuffle, add to
 * playlist) and forwards the chosen action, with the genre's name and id, to the host
 * RemixFragmentActivity's optionSelector. Three parallel arrays are indexed by row position: a
 * string resource name, a drawable resource name and a command id. newInstance has to run before
 * the dialog is shown, because it supplies the title, the genre and the command ids. Icons and
 * labels are resolved by name at runtime.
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

public class GenreMoreOptionsDialogFragment extends DialogFragment {

    private String title;
    private Context context;
    private long genreId;
    private String genreName;

    /**
     * Names, not ids, resolved by getIdentifier; this array must match m_optionDrawableIds in
     * length and order.
     */
    private final String[] m_optionLabelIds =  { "play_genre_next","play_genre","shuffle_genre","playlist_add" };
    private final String[] m_optionDrawableIds = { "play_next","playall","shuffleall","playlist_add" };

    /**
     * Sized from the drawable array in the constructor, so all three arrays have four slots; the
     * values are filled by newInstance.
     */
    private int [] m_optionCmdIds;

    public GenreMoreOptionsDialogFragment() {
        m_optionCmdIds = new int [m_optionDrawableIds.length];
    }

    /**
     * Sets fields on an existing instance rather than creating one; because onCreate retains the
     * instance, these values survive rotation.
     */
    public final void newInstance(Context    _context,
                                  String     _title,
                                  long       _genreId,
                                  String     _genreName) {

        title = _title;
        context = _context;
        genreId = _genreId;
        genreName = _genreName;

        // command ids understood by RemixFragmentActivity.optionSelector
        m_optionCmdIds[0] = 16;
        m_optionCmdIds[1] = 17;
        m_optionCmdIds[2] = 18;
        // Position i pairs with label i and drawable i, so row 3 (playlist_add) sends command 1
        // and row 0 sends 16.
        m_optionCmdIds[3] = 1;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        Log.i(this.getClass().getPackage().getName() + ":GenreMoreOptionsDialogFragment onCreate","beginning");

        this.setCancelable(true);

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

        context = getActivity();
        // When the fragment is not attached, no dialog is built and null is returned.
        if (context != null) {
            Log.i(this.getClass().getPackage().getName() + ":GenreMoreOptionsDialogFragment onCreateDialog","this.title = " + title);

            List<Map<String,?>> moreOptionsData = getMoreOptionsData();

            SimpleAdapter moreOptionsAdapter = new SimpleAdapter(context,
                                                                 moreOptionsData,
                                                                 R.layout.more_options_dialog_item_layout,
                                                                 new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"},
                                                                 new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});

            // Final copies give the anonymous listener the genre values as they stood when the
            // dialog was built.
            final long this_genre_id = genreId;
            final String this_genre_name = genreName;

            dlg = new AlertDialog.Builder(context)
                      .setCancelable(true)
                      .setTitle(title)
                      .setAdapter(moreOptionsAdapter, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int which)
                            {
                            	try {

                    				Log.i(getClass().getPackage().getName() + ":GenreMoreOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);

                    				// context was set from getActivity() above; a host that is not
                    				// a RemixFragmentActivity makes this cast throw, and the catch
                    				// only logs it.
                    				RemixFragmentActivity rfActivity = (RemixFragmentActivity)context;

                    				// which picks the command id, for example row 2 sends 18; only
                    				// the genre name and id carry real values, the other arguments
                    				// are -1L or null.
                    				rfActivity.optionSelector(m_optionCmdIds[which], -1L, null, null, null, -1L, -1L,this_genre_name,this_genre_id,null, -1L, -1L);

                    			} catch (Exception e) {
                    				Log.e(getClass().getPackage().getName() + ":ERROR in " + GenreMoreOptionsDialogFragment.this.getClass().getSimpleName() + " onCreateDialog (list onClick)","which option selected = " + which + ", error = " + e.getMessage(), e);
                    			}
                            }
                        })
                      .create();
        }

        return dlg;
    }

    @Override
    public void onDestroyView() {

        // Detaching the dismiss listener before the view teardown dismisses the dialog keeps that
        // dismissal from reaching this retained fragment's dismiss handling.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }

    /**
     * For index 1 this resolves drawable "playall" and string "play_genre". getIdentifier returns
     * 0 for an unknown name, and getString(0) then throws, so a misspelled label name fails here;
     * it needs context to be non-null, which onCreateDialog checks before calling.
     */
    public List<Map<String,?>> getMoreOptionsData() {
        List<Map<String,?>> dataList = new ArrayList<Map<String,?>>();

        for (int i = 0; i < m_optionDrawableIds.length; i++) {

        	Log.i(this.getClass().getPackage().getName() + ":GenreMoreOptionsDialogFragment getMoreOptionsData","drawable id " + i + " = " + m_optionDrawableIds[i]);

            Map<String,Object> item = new HashMap<String,Object>();

            item.put("imgMoreOptionsItem",getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
            item.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));

            dataList.add(item);
        }

        return dataList;
    }

}
