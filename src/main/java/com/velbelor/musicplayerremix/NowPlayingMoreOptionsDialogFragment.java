/*
 * Shows a list dialog of actions for one song and forwards the chosen action to the host
 * RemixFragmentActivity. newInstance must be called on the instance first: it stores the song,
 * album and artist details and fills the command ids. onCreateDialog builds the rows from two name
 * arrays via getMoreOptionsData and maps each tapped row to optionSelector. The instance is
 * retained, so the stored song fields survive recreation of the activity.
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
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NowPlayingMoreOptionsDialogFragment extends DialogFragment {
	
	private static final String _TAG = "com.velbelor.musicplayerremix:NowPlayingMoreOptionsDialogFragment";
	private static final String _ERROR_TAG = "com.velbelor.musicplayerremix:ERROR in NowPlayingMoreOptionsDialogFragment";
	private Context context;
	/**
	 * The label, drawable and command arrays are parallel, so index i in each describes the same
	 * option. Each holds 14 entries, and a change to one must be mirrored in the others.
	 */
	private final String[] m_optionLabelIds = {"play_next", "remove_queue", "playlist_add", "faves_add", "lyrics",
											   "view_album", "view_artist", "view_bookmarks", "albumart_download",
											   "youtube_song", "song_wiki", "youtube_artist",
											   "edit_music_tags", "delete_file"};
	private final String[] m_optionDrawableIds = {"play_next", "remove_queue", "playlist_add", "faves_add", "lyrics",
												  "albums", "artists", "bookmarks", "albumart_download",
												  "youtube_song", "song_wiki", "youtube_artist",
												  "music_tags", "delete_file"};
	/**
	 * The command array is sized from the label array, so newInstance must fill exactly that many
	 * slots.
	 */
	private int[] m_optionCmdIds = new int[m_optionLabelIds.length];
	
	private long songId;
	private String songName;
	private String title;
	private String albumName;
	private String artistName;
	private long albumId;
	private long artistId;
	

	/**
	 * Despite its name, this is an instance method, not a factory. The values are kept only in
	 * fields and not in a Bundle, so they outlive recreation only because the instance is
	 * retained.
	 */
	public final void newInstance(Context context, String title, long songId, String songName, String albumName, String artistName,
					              long albumId, long artistId) {
		this.title = title;
		this.context = context;
		this.songId = songId;
		this.songName = songName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
		this.artistId = artistId;
		// command ids passed to RemixFragmentActivity.optionSelector, in the order of the option lists
		int optionIndex = 0;
		// For example, row 0, "play_next", sends 14, and row 2, "playlist_add", sends 1.
		this.m_optionCmdIds[optionIndex++] = 14;
		this.m_optionCmdIds[optionIndex++] = 12;
		this.m_optionCmdIds[optionIndex++] = 1;
		this.m_optionCmdIds[optionIndex++] = 2;
		this.m_optionCmdIds[optionIndex++] = 4;
		this.m_optionCmdIds[optionIndex++] = 6;
		this.m_optionCmdIds[optionIndex++] = 7;
		this.m_optionCmdIds[optionIndex++] = 19;
		this.m_optionCmdIds[optionIndex++] = 15;
		this.m_optionCmdIds[optionIndex++] = 8;
		this.m_optionCmdIds[optionIndex++] = 9;
		this.m_optionCmdIds[optionIndex++] = 10;
		this.m_optionCmdIds[optionIndex++] = 11;
		this.m_optionCmdIds[optionIndex] = 13;
    }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps the fields set by newInstance when the activity is
			// recreated.
			setRetainInstance(true);
			Log.i(_TAG + " onCreate", "beginning");
			setCancelable(true);
			int style = DialogFragment.STYLE_NORMAL;
			int theme = 0;
			// A theme of 0 lets DialogFragment choose the default theme for STYLE_NORMAL.
			setStyle(style, theme);
		} catch (Exception e) {}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			// The context is reset to the current activity so that a recreated dialog uses the new
			// host.
			context = getActivity();
		} catch (Exception e) {
			Log.e(_ERROR_TAG + " onActivityCreated", "error = " + e.getMessage(), e);
		}
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog moreOptionsDialog = null;
		// The dialog is built from the retained song fields, also after a recreate.
		context = getActivity();
		{
			Log.i(_TAG + " onCreateDialog", "this.title = " + this.title);
			List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
			// Each row map's image and text entries are bound to the item layout's image and text
			// views by key.
			SimpleAdapter moreOptionsAdapter = new SimpleAdapter(context, moreOptionsData, 2130903174,
						                                         new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"},
						                                         new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});
			// These final local copies let the anonymous listener capture the song values.
			final long songId = this.songId;
			final String songName = this.songName;
			final String albumName = this.albumName;
			final String artistName = this.artistName;
			final long albumId = this.albumId;
			final long artistId = this.artistId;
			moreOptionsDialog = new AlertDialog.Builder(context)
									.setCancelable(true)
									.setTitle(this.title)
									.setAdapter(moreOptionsAdapter, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											try {
												// The row position which equals the index into
												// m_optionCmdIds because the rows are built in array
												// order. The host must be a RemixFragmentActivity
												// for this cast to work.
												Log.i(_TAG + " onCreateDialog (list onClick)", "which option selected = " + which);
												((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which],
				                                                                                 songId, songName, albumName, artistName,
				                                                                                 albumId, artistId, null, -1, null, -1, -1);
											} catch (Exception e) {
												Log.e(_ERROR_TAG + " onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
											}
										}
					                })
					                .create();
		}
		return moreOptionsDialog;
	}


	@Override
	public void onDestroyView() {
	  // When the instance is retained, the dismiss listener is cleared here so that tearing down
	  // the view does not dismiss the fragment along with its dialog.
	  if (getDialog() != null && getRetainInstance()) {
	    getDialog().setOnDismissListener(null);
	  }
	  super.onDestroyView();
	}


	public List<Map<String, ?>> getMoreOptionsData() {
		List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
		// The loop counts drawable names but also indexes the label array, so the label array must
		// be at least as long.
		for (int i = 0; i < m_optionDrawableIds.length; i++) {
			Log.i(_TAG + " getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
			Map<String, Object> moreOptionsItem = new HashMap<String, Object>();
			// Resources are looked up by name in the app package at runtime, so context must
			// already be set, as onCreateDialog does before calling this.
			moreOptionsItem.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
			moreOptionsItem.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
			moreOptionsData.add(moreOptionsItem);
		}
		return moreOptionsData;
	}

}
