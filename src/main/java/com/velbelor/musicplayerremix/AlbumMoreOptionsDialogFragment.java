/*
 * Shows a list dialog of actions for one album, where each row pairs an icon and a label looked up
 * by resource name. Tapping a row sends that row's command number, together with the album and
 * artist names and ids, to the hosting activity's optionSelector. The caller must call newInstance
 * before the dialog is shown, because it fills the title, ids and command table. onActivityCreated
 * and onCreateDialog then replace the stored context with the current activity. The three option
 * arrays run in parallel, and all of them are indexed by row position.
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

public class AlbumMoreOptionsDialogFragment extends DialogFragment {
	private Context context;
	private String title;
	private long albumId, artistId;
	private String albumName, artistName;
	/**
	 * Resource names for the row labels. Row i uses entry i of this array, of the drawable array
	 * and of m_optionCmdIds, so all three must keep the same order and length.
	 */
	private final String[] m_optionLabelIds = { "play_album_next", "play_album", "shuffle_album", "playlist_add", "faves_add", "view_artist", "albumart_download", "youtube_artist" };
	private final String[] m_optionDrawableIds  = { "play_next", "playall", "shuffleall", "playlist_add", "faves_add", "artists", "albumart_download", "youtube_artist" };
	/**
	 * Every entry stays zero until newInstance fills it.
	 */
	private int[] m_optionCmdIds = new int[8];
	
	public AlbumMoreOptionsDialogFragment() {
	}
	
	/**
	 * Fills an already constructed fragment rather than creating one. If it is skipped, the title
	 * is null and every row sends command 0.
	 */
	public final void newInstance(Context ctx, String aName, long id, String alName, String arName, long arId) {
		title = aName;
		context = ctx;
		albumId = id;
		albumName = alName;
		artistName = arName;
		artistId = arId;
		// command ids handed to RemixFragmentActivity.optionSelector, one per option row
		m_optionCmdIds[0] = 16;
		m_optionCmdIds[1] = 17;
		m_optionCmdIds[2] = 18;
		m_optionCmdIds[3] = 1;
		m_optionCmdIds[4] = 2;
		m_optionCmdIds[5] = 7;
		m_optionCmdIds[6] = 15;
		m_optionCmdIds[7] = 10;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields set by newInstance are never written to the Bundle, so retaining the instance
        // is what keeps them across a configuration change.
        setRetainInstance(true); //<------ important   	
        Log.i("com.velbelor.musicplayerremix:AlbumMoreOptionsDialogFragment onCreate", "beginning");
        setCancelable(true);
        int style, theme;
		style = DialogFragment.STYLE_NORMAL; 
		theme = 0;
		setStyle(style, theme);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After a recreation, the retained fragment would otherwise keep pointing at the old
		// activity.
		context = getActivity();
	}
    
    @Override
	@TargetApi(11)
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		
		// The dialog is built every time, including when a saved state exists.
		{
			context = getActivity();
			Log.i("com.velbelor.musicplayerremix:AlbumMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
			
			// This must come after context is set, because the row lookup calls
			// context.getPackageName().
			List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
			
			// this is what to show in list
	        SimpleAdapter listAdapter = new SimpleAdapter(context, moreOptionsData,
	                R.layout.art_text,
	                new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" },
	                new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });
	        
	        // final used for listener below
			final String albumName = this.albumName, artistName = this.artistName;
			// These values are captured when the dialog is built, so later changes to the fields
			// do not reach this dialog's listener.
			final long albumId = this.albumId, artistId = this.artistId;
			
			// initialize the main dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setTitle(this.title);
			
			// populate the dialog with the list we just created
			builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 // which is the tapped row index, 0 to 7, and it picks the command from
						 // the table, so row 0 sends 16 and row 5 sends 7. A host that is not a
						 // RemixFragmentActivity, or any failure in optionSelector, is caught and
						 // logged instead of crashing the tap.
						 try {
							 Log.i("com.velbelor.musicplayerremix:AlbumMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
							 ((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which], -1, null, albumName, artistName, albumId, artistId, null, -1, null, -1, -1);					 
						 } catch (Exception err) {
							 Log.e("com.velbelor.musicplayerremix:ERROR in AlbumMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + err.getMessage(), err);
						 }
					 }
				});
			dialog = builder.create();
		}

		return dialog;
	}
    
    @Override
    public void onDestroyView() {
    	// DialogFragment is the dialog's dismiss listener. Clearing it here stops the dialog's
    	// teardown during a configuration change from dismissing the retained fragment.
    	if (getDialog() != null && getRetainInstance())
    		getDialog().setOnDismissListener(null);
    		
    	super.onDestroyView();
    }
    
    /**
     * Each map holds a drawable id and a label text, both resolved by name through getIdentifier.
     * A name that does not exist resolves to 0, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public List<Map<String, ?>> getMoreOptionsData() {
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		Map<String, Object> temp;
		
		// The loop is bounded by the drawable array, so the label array must be at least as long.
		for (int i=0; i<m_optionDrawableIds.length; i++) {
			Log.i("com.velbelor.musicplayerremix:AlbumMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
						
			temp = new HashMap<String, Object>();
			temp.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
			temp.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
			data.add(temp);
		}
    		
    	return data;
    }
}
