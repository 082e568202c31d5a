/*
 * Asks for a playlist name and either renames an existing playlist or creates a new one,
 * optionally adding given songs to it. Callers set the title, existing id and name, and songs
 * through newInstance before show; a negative id selects create mode. The fragment is retained so
 * these fields survive recreation. After 100 ms a posted task simulates a tap on the name box and
 * pre-fills and selects any existing name.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

@SuppressWarnings("unused")
public class PlaylistnameDialogFragment extends DialogFragment {
	private Context context;
	private String title;
	private String existingPlaylistName;
	private long existingPlaylistId;
	private SongInfo[] songIds;
	private EditText m_etPlaylistName;

	/**
	 * Pass -1 and a null name to create, or an id of 0 or more with its current name to rename;
	 * songIds is used only when creating.
	 */
	public final void newInstance(Context currentContext, String dialogTitle, long existingPlaylistId, String existingPlaylistName, SongInfo[] songIds) {
		this.title = dialogTitle;
		this.context = currentContext;
		this.existingPlaylistId = existingPlaylistId;
		this.existingPlaylistName = existingPlaylistName;
		this.songIds = songIds;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Fragment is retained
		setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:PlaylistnameDialogFragment onCreate", "beginning");

		setCancelable(true);
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.context = this.getActivity();
	}

	/**
	 * Any failure while building is logged and null is returned instead of a dialog.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = null;

		try
		{
			final Context currentContext = getActivity();
			final long playlistId = this.existingPlaylistId;

			final AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
			builder.setCancelable(true).setTitle(title);

			//Cancel
			builder.setNegativeButton(2131165729, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try
					{
						if (dialog != null && ((Dialog)dialog).isShowing())
						{
							dialog.dismiss();
						}
					}
					catch(Exception ex)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistnameDialogFragment onCreateDialog setNegativeButton click", ex.getMessage());
					}
				}
			});
			
			//OK
			builder.setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try
					{
						// An empty name shows a toast and leaves every playlist unchanged.
						if(m_etPlaylistName.getText().length() <= 0) {
							Toast.makeText(currentContext, R.string.error_emptyplaylist, Toast.LENGTH_SHORT).show();
						}
						else {
							// For example, id 42 renames playlist 42, while -1 creates a playlist
							// under the typed name.
							if(playlistId >= 0) {
								//There is an existing playlist id, then rename playlist
								MusicUtils.renamePlaylist(currentContext, playlistId, m_etPlaylistName.getText().toString());
							}
							else {
								//Add playlist
								MusicUtils.addPlaylist(currentContext, m_etPlaylistName.getText().toString());
								
								if(songIds != null) {
									//Songs have been selected, then add them to playlist
									if(songIds.length > 0) {
										// The new playlist is looked up again by the name just
										// entered, and the songs are added to the id found.
										long theNewPlaylistId = MusicUtils.getPlaylistIdByName(currentContext, m_etPlaylistName.getText().toString());
										MusicUtils.addToPlaylist(currentContext, songIds, theNewPlaylistId);
									}
								}
							}
						}
						
						if (dialog != null && ((Dialog)dialog).isShowing())
						{
							dialog.dismiss();
						}
					}
					catch(Exception ex)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistnameDialogFragment onCreateDialog setPositiveButton click", ex.getMessage());
					}  
				}
			});

			LayoutInflater inflater = getActivity().getLayoutInflater();

			//Inflate and set the layout for the dialog
			View view = inflater.inflate(R.layout.fragment_playlistname_dialog, null);
			builder.setView(view);
			// Kept in a field because both the OK handler and the delayed task read this box after
			// onCreateDialog returns.
			m_etPlaylistName = (EditText)(view.findViewById(R.id.etPlaylistname));
			
			//Pre-fill existing playlist name
			final String existingPlaylistName = this.existingPlaylistName;
			// Posted on the box with a 100 ms delay, so it runs later than this method rather than
			// during dialog creation.
			m_etPlaylistName.postDelayed(new Runnable() {
				@Override
				public void run() {
					try
					{
						//Tapping and releasing inside of playlist name text box to show up soft keyboard
						MotionEvent motionEventDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
						m_etPlaylistName.dispatchTouchEvent(motionEventDown);
						motionEventDown.recycle();

						MotionEvent motionEventUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
						m_etPlaylistName.dispatchTouchEvent(motionEventUp);
						motionEventUp.recycle();
					}
					catch(Exception ex)
					{
					}

					try
					{
						if(existingPlaylistName != null) {
							m_etPlaylistName.setText(existingPlaylistName);
							m_etPlaylistName.requestFocus();
							// Selecting all the pre-filled text means typing replaces the whole
							// old name.
							m_etPlaylistName.selectAll();
						}
					}
					catch(Exception ex)
					{
					}
				}
			}, 100);

			dialog = builder.create();
		}
		catch(Exception ex) {
			Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistnameDialogFragment onCreateDialog", ex.getMessage());
		}

		return dialog;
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
}
