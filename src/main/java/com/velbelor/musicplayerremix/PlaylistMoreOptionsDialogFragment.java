/*
 * Shows a retained, cancelable list dialog of five actions for one playlist and runs the chosen
 * action through the hosting RemixFragmentActivity and the MusicPlayerRemix application object. A
 * caller must construct the fragment and call newInstance before show to set the title, context
 * and playlist id. onActivityCreated and onCreateDialog then replace the context with the attached
 * activity. The row order built by getPlaylistPopupData is the index that the click handler
 * switches on, so both must change together. Rename opens PlaylistnameDialogFragment, and delete
 * asks for confirmation before removing anything.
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class PlaylistMoreOptionsDialogFragment extends DialogFragment {
	private String title;
	private Context context;
	private long playlistId;
	
	/**
	 * Despite the name, this fills fields on an existing instance and creates nothing; the values
	 * are never put in a Bundle, so they outlive activity recreation only because the instance is
	 * retained.
	 */
	public final void newInstance(Context currentContext, String dialogTitle, long theAlbumId) {		
		this.title = dialogTitle;
		this.context = currentContext;
		this.playlistId = theAlbumId;
    }

	/**
	 * Retaining the instance keeps title and playlistId, which exist only as fields, across
	 * activity recreation.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Fragment is retained
		setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:PlaylistMoreOptionsDialogFragment onCreate", "beginning");
		
		setCancelable(true);
		// Theme 0 lets DialogFragment pick the default theme for STYLE_NORMAL.
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.context = this.getActivity();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{		
		// A recreated fragment builds its dialog again against the current activity.
		this.context = this.getActivity();
		// With no attached activity there is nothing to build the dialog on, so null is returned.
		if(this.context != null) {
			Log.i("com.velbelor.musicplayerremix:PlaylistMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);

			// Each map holds one label under txtPlaylistoptionsItem, which the adapter binds to
			// the txtPlaylistoptionsItem view of each row.
			List<Map<String, ?>> dialogData = getPlaylistPopupData();

			SimpleAdapter listAdapter =
					new SimpleAdapter(this.context, dialogData,
					R.layout.fragment_libraryoptions_dialog,
					new String[] {"txtPlaylistoptionsItem"},
					new int[] {R.id.txtPlaylistoptionsItem});

			// Copied into final locals so the anonymous click listeners can capture them.
			final long playlistId = this.playlistId;
			final String title = this.title;

			Dialog dialog = 
					new AlertDialog.Builder(context).
					setCancelable(true).
					setTitle(this.title).
					setAdapter(listAdapter,
							new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Log.i("com.velbelor.musicplayerremix:PlaylistMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);

						// The list dialog is dismissed before any action runs, so a following
						// dialog or screen switch starts with it already closed.
						if (dialog != null && ((Dialog)dialog).isShowing())
						{
							dialog.dismiss();
						}

						// which is the row index from getPlaylistPopupData: 0 add to the end of
						// the queue, 1 play, 2 add songs to this playlist, 3 rename, 4 delete.
						if(which == 0) {
							//Add playlist to play queue (end of list)																					
							RemixFragmentActivity raActivity = (RemixFragmentActivity)context;
							// Passes option code 16 with playlistId in the eleventh position;
							// every other argument is -1 or null.
							raActivity.optionSelector(16, -1, null, null, null, -1, -1, null, -1, null, playlistId, -1);
						}

						else if(which == 1) {
							//Play playlist
							RemixFragmentActivity raActivity = (RemixFragmentActivity)context;
							// The SQL expression RANDOM() is passed as the order argument for
							// loading this playlist.
							raActivity.loadPlaylist(playlistId, false, "RANDOM()", -1);
						}

						else if(which == 2) {
							//Switch to adding songs to this playlist
							RemixFragmentActivity raActivity = (RemixFragmentActivity)context;
							raActivity.m_sdQuickMenu.close();

							// The target playlist id and name are stored on the application object
							// rather than this dialog, so they stay available after it closes;
							// togglePlaylistMultiAdd is called only once they are set.
							MusicPlayerRemix app = (MusicPlayerRemix)context.getApplicationContext();
							app.setPlaylistMultiAddId(playlistId);
							app.setPlaylistMultiAddName(title);
							app.setPlaylistMultiAddInfoDisplayed(true);

							raActivity.togglePlaylistMultiAdd(false);
						}

						else if(which == 3) {
							//Rename playlist
							FragmentManager fragmentManager = ((RemixFragmentActivity)context).getSupportFragmentManager();
							try
							{
								// A non-negative playlistId together with the current title makes
								// PlaylistnameDialogFragment rename this playlist with the old
								// name pre-filled.
								PlaylistnameDialogFragment pnameDialogFragment = new PlaylistnameDialogFragment();
								pnameDialogFragment.newInstance(context, getResources().getString(2131165730), playlistId, title, null);
								pnameDialogFragment.show(fragmentManager, "dialogfragment_playlistname");
							}
							catch(Exception ex) {
								Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistMoreOptionsDialogFragment onCreateDialog (list onClick)", ex.getMessage(), ex);
							}
						}

						else if(which == 4) {
							//Delete playlist
							//Ask if really wants to delete playlist, if user click yes then delete
							new AlertDialog.Builder(context)
								.setTitle(getResources().getString(R.string.are_you_sure_you_want_to_delete) + " \"" + title + "\" playlist?")
								.setMessage(R.string.album_songdelete_info)
								.setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										//Cancel, do nothing
									}
								})
								.setPositiveButton(R.string.delete_button_title, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										//Delete playlist
										int rows = MusicUtils.deletePlaylist(context, playlistId);
										if(rows > 0)
										{
											Toast.makeText(context, R.string.playlists_songdeleted, Toast.LENGTH_SHORT).show();
										}
										else
										{
											Toast.makeText(context, R.string.playlists_songnotdeleted, Toast.LENGTH_SHORT).show();
										}
									}
								})
								.setCancelable(true).show();
						}



					}
					catch(Exception ex) {
						// Any exception from an action is logged with the selected index and
						// swallowed, so the click never propagates a failure.
						Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", Error Details = " + ex.getMessage(), ex);
					}
				}
			}).create();

			return dialog;
		}

		else {
			//No dialog without a host activity
			return null;
		}
	}

	@Override
	public void onDestroyView()
	{
		// Clearing the dismiss listener first means tearing down a retained fragment's view does
		// not dismiss the fragment through its dialog.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	/**
	 * Builds the five rows in the fixed order the click handler relies on; each row is a fresh
	 * HashMap holding one label.
	 */
	public List<Map<String, ?>> getPlaylistPopupData()
	{
		//Displaying options data

		//Fill in the data
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		Map<String, Object> listItem;
		listItem = new HashMap<String, Object>();
		listItem.put("txtPlaylistoptionsItem", getResources().getString(R.string.txt_502_addplaylisttoend));
		list.add(listItem);

		listItem = new HashMap<String, Object>();
		listItem.put("txtPlaylistoptionsItem", getResources().getString(R.string.txt_516_play_playlist));
		list.add(listItem);

		listItem = new HashMap<String, Object>();
		listItem.put("txtPlaylistoptionsItem", getResources().getString(R.string.txt_440_addplaylistto));
		list.add(listItem);

		listItem = new HashMap<String, Object>();
		listItem.put("txtPlaylistoptionsItem", getResources().getString(R.string.txt_123_renameplaylist));
		list.add(listItem);

		listItem = new HashMap<String, Object>();
		listItem.put("txtPlaylistoptionsItem", getResources().getString(R.string.txt_000_deleteplaylist));
		list.add(listItem);

		return list;
	}
}
