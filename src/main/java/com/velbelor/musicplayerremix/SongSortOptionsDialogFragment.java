/*
 * Shows a four-row sort dialog for the song list and applies the chosen order. The tapped index
 * goes to the host SongsRBFActivity's sortOrderSelector and is stored as m_sortOrderId. It also
 * becomes a MediaStore ORDER BY clause in m_songsSortOrder and picks the icon for the activity's
 * imgSortOrder view. The click then restarts loader 5 on the SongListFragment found in the
 * activity, whose onCreateLoader reads m_songsSortOrder, so the list is queried again in the new
 * order. The instance is kept across rotation, and its context is set again from getActivity().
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SongSortOptionsDialogFragment extends DialogFragment {

	/**
	 * Set by newInstance, then overwritten with the current activity in onActivityCreated and
	 * onCreateDialog. The click handler reads this field when a row is tapped.
	 */
	private Context context;

	public final void newInstance(Context context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//this stops the dialog from being de-constructed on an orientation change
		this.setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:SongSortOptionsDialogFragment onCreate", "beginning");

		this.setCancelable(true);
		setStyle(STYLE_NORMAL, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.context = getActivity();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = null;
		Dialog dialog = null;

		// The dialog is built on every call, including when restoring from saved state,
		// using the activity the fragment is currently attached to.
		this.context = getActivity();
		{

			Log.i("com.velbelor.musicplayerremix:SongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");

			List<Map<String, ?>> mapListItems = this.getSongSortOptionsData();

			SimpleAdapter dialogListAdapter = new SimpleAdapter(
					this.context,
					mapListItems, 
					R.layout.item_sort,
					new String[] { "imgSortOptionsItem", "txtSortOptionsItem" },
					new int[] { R.id.imgSortOptionsItem, R.id.txtSortOptionsItem }
					);

			builder = new AlertDialog.Builder(this.context)
			.setCancelable(true)
			.setTitle(this.getResources().getString(R.string.dlgSongSortHdr))
			.setAdapter(dialogListAdapter,
					new DialogInterface.OnClickListener() {
				// The index order matches getSongSortOptionsData: 0 is A–Z, 1 is Z–A, 2 is year
				// high to low and 3 is year low to high.
				public void onClick(DialogInterface dialog, int which) {
					try {
						Log.i("com.velbelor.musicplayerremix:SongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);

						((SongsRBFActivity)context).sortOrderSelector(which, true);
						ImageView imgSortOrder = (ImageView)((SongsRBFActivity)context).findViewById(R.id.imgSortOrder);
						((SongsRBFActivity)context).m_sortOrderId = which;
						
						// Each case sets the ORDER BY clause and the same icon its dialog row
						// shows. For example, which = 2 gives YEAR + " DESC, " + TITLE_KEY + "
						// ASC": newest years first, then songs within a year by ascending title
						// key. An index outside 0–3 matches no case and keeps the previous clause
						// and icon.
						switch(which) {
						case 0: //TITLE_AZ
							((SongsRBFActivity)context).m_songsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC";
							imgSortOrder.setImageResource(R.drawable.ic_sort_by_azcolumn_trans_grey);
							break;
						case 1: //TITLE_ZA
							((SongsRBFActivity)context).m_songsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " DESC";
							imgSortOrder.setImageResource(R.drawable.ic_sort_by_zacolumn_trans_grey);
							break;
						case 2: //YEAR_HL
							((SongsRBFActivity)context).m_songsSortOrder = MediaStore.Audio.Media.YEAR + " DESC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
							imgSortOrder.setImageResource(R.drawable.ic_sort_by_calnumeral19column_trans_grey);
							break;
						case 3: //YEAR_LH
							((SongsRBFActivity)context).m_songsSortOrder = MediaStore.Audio.Media.YEAR + " ASC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
							imgSortOrder.setImageResource(R.drawable.ic_sort_by_calnumeral91column_trans_grey);
							break;
						}
						
						//Get the songs list fragment
						FragmentManager fragmentManager = ((SongsRBFActivity)context).getSupportFragmentManager();
						// The fragment is looked up by its layout id on each click rather than
						// held, so it is the one attached to the current activity. Loader id 5
						// must match the id SongListFragment passes to initLoader, and the restart
						// reruns its onCreateLoader with the m_songsSortOrder just set.
						SongListFragment songsListFragment = (SongListFragment)fragmentManager.findFragmentById(R.id.songsListFragment);
						
						//Run async query again, using the new sort order
						songsListFragment.getLoaderManager().restartLoader(5, null, songsListFragment);
					}catch (Exception e){
						Log.e("com.velbelor.musicplayerremix:ERROR in SongSortOptionsDialogFragment onCreateDialog (list onClick)",
								"which option selected = " + which + ", error = " + e.getMessage(), e);
					}
				}
			});

			dialog = builder.create();
		}
		return dialog;	
	}

	@Override
	public void onDestroyView(){
		// Clearing the dismiss listener that DialogFragment installs on itself keeps a rotation's
		// dismissal from closing the retained fragment.
		if (getDialog() != null && getRetainInstance()){
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

	/**
	 * The row order sets the indices the click handler switches on, so these blocks must stay in
	 * step with the cases there.
	 */
	public List<Map<String, ?>> getSongSortOptionsData() {

		List<Map<String, ?>> mapListItems = new ArrayList<Map<String, ?>>();
		Map<String, Object> mapListItem = null;

		mapListItem = new HashMap<String, Object>();
		mapListItem.put("imgSortOptionsItem", R.drawable.ic_sort_by_azcolumn_trans_grey);
		mapListItem.put("txtSortOptionsItem", this.getResources().getString(R.string.sortAZ));
		mapListItems.add(mapListItem);

		mapListItem = new HashMap<String, Object>();
		mapListItem.put("imgSortOptionsItem", R.drawable.ic_sort_by_zacolumn_trans_grey);
		mapListItem.put("txtSortOptionsItem", this.getResources().getString(R.string.sortZA));
		mapListItems.add(mapListItem);

		mapListItem = new HashMap<String, Object>();
		mapListItem.put("imgSortOptionsItem", R.drawable.ic_sort_by_calnumeral19column_trans_grey);
		mapListItem.put("txtSortOptionsItem", this.getResources().getString(R.string.sortYearHL));
		mapListItems.add(mapListItem);

		mapListItem = new HashMap<String, Object>();
		mapListItem.put("imgSortOptionsItem", R.drawable.ic_sort_by_calnumeral91column_trans_grey);
		mapListItem.put("txtSortOptionsItem", this.getResources().getString(R.string.sortYearLH));
		mapListItems.add(mapListItem);
		
		return mapListItems;
	}

}
