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

/**
 * Creates a dialog of a list of options (for the Artist Songs browser), one of which the user chooses.
 * 
 * 
 */

public class ArtistsongMoreOptionsDialogFragment extends DialogFragment {
	private static final String MUSICPLAYERREMIX_PACKAGE = "com.velbelor.musicplayerremix";
	private Context context;
	private String title;
	private long artistsongId;
	private String artistsongName;
	private String albumName;
	private String artistName;
	private long albumId;

	/**
	 * The label, drawable and command arrays are parallel. Index i describes the same option in
	 * all three, so all must keep 12 entries in the same order.
	 */
	private final String[] m_optionLabelIds = { "play_next", "playlist_add", "faves_add", "lyrics", "view_album",
			"view_bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "edit_music_tags",
			"delete_file" };
	private final String[] m_optionDrawableIds = { "play_next", "playlist_add", "faves_add", "lyrics", "albums",
			"bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "music_tags",
			"delete_file" };
	/**
	 * Filled by newInstance, so the command ids are all zero until newInstance has been called.
	 */
	private int[] m_optionCmdIds = new int[12];

	/**
	 * Initializes the fragment.
	 * 
	 * @param context
	 *            the activity from which this is called
	 * @param title
	 *            the dialog title
	 * @param artistsongId
	 *            artistsongId of the Artist Songs list item selected by the user
	 * @param artistsongName
	 *            name of the Artist Song of the list item selected by the user
	 * @param albumName
	 *            name of the album(s) of the selected Artist Song
	 * @param artistName
	 *            name of the artist(s) of the selected Artist Song
	 * @param albumId
	 *            the selected Artist Song's album ID
	 * 
	 */

	public final void newInstance(final Context context, String title, long artistsongId, String artistsongName,
			String albumName, String artistName, long albumId) {
		// This is an instance method and must be called on the fragment before it is shown. These
		// fields are not written to a Bundle and survive only because the instance is retained.
		this.context = context;
		this.title = title;
		this.artistsongId = artistsongId;
		this.artistsongName = artistsongName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;

		// command ids handled by RemixFragmentActivity.optionSelector, in the order of the options above
		m_optionCmdIds[0] = 16;
		m_optionCmdIds[1] = 1;
		m_optionCmdIds[2] = 2;
		m_optionCmdIds[3] = 4;
		m_optionCmdIds[4] = 6;
		m_optionCmdIds[5] = 19;
		m_optionCmdIds[6] = 15;
		m_optionCmdIds[7] = 8;
		m_optionCmdIds[8] = 9;
		m_optionCmdIds[9] = 10;
		m_optionCmdIds[10] = 11;
		m_optionCmdIds[11] = 13;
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
		// Retaining the instance keeps the fields set in newInstance across configuration changes.
		setRetainInstance(true);
		Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " onCreate", "beginning");

		// the dialog can be cancelled
		setCancelable(true);

		int style = DialogFragment.STYLE_NORMAL, theme = 0;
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

		// Replaces the context with the current activity, so that after recreation the clicks go
		// to the live activity.
		this.context = getActivity();
	}

	/**
	 * Creates a new alert dialog.
	 * 
	 * @param savedInstanceState
	 * 
	 * @return the alert dialog
	 * 
	 */

	@TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;

		// With no context, this returns null instead of a dialog.
		if (this.context != null) {
			// The retained context may be an activity destroyed by a configuration change.
			this.context = getActivity();
			Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " onCreateDialog", "this.title = "
					+ this.title);
			List<Map<String, ?>> moreoptionsData = getMoreOptionsData();
			SimpleAdapter listAdapter = new SimpleAdapter(this.context, moreoptionsData,
					R.layout.more_options_list_item, new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" },
					new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });
			// Copied into final locals so the anonymous listener can capture them.
			final long artistsongId = this.artistsongId;
			final String artistsongName = this.artistsongName;
			final String albumName = this.albumName;
			final String artistName = this.artistName;
			final long albumId = this.albumId;

			dialog = new AlertDialog.Builder(context).setCancelable(true).setTitle(this.title)
					.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Log.i(MUSICPLAYERREMIX_PACKAGE + ":ArtistsongMoreOptionsDialogFragment"
										+ " onCreateDialog (list onClick)", "which option selected = " + which);
								((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which], artistsongId,
										artistsongName, albumName, artistName, albumId, -1, null, -1, null, -1, -1);
							} catch (Exception e) {
								Log.e(MUSICPLAYERREMIX_PACKAGE + ":ERROR in ArtistsongMoreOptionsDialogFragment"
										+ " onCreateDialog (list onClick)", "which option selected = " + which
										+ ", error = " + e.getMessage(), e);
							}
						}
					}).create();
		}

		return dialog;
	}

	/**
	 * Called when the view previously created by onCreateView() has been detached from the fragment.
	 * 
	 * 
	 */

	@Override
	public void onDestroyView() {
		// Clears the dismiss listener on a retained instance. Without this, tearing the view down
		// on a configuration change would dismiss the dialog through the fragment's listener.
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

	public List<Map<String, ?>> getMoreOptionsData() {
		List<Map<String, ?>> moreOptionsList = new ArrayList<Map<String, ?>>();

		for (int i = 0; i < m_optionDrawableIds.length; i++) {
			Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " getMoreOptionsData", "drawable id "
					+ i + " = " + m_optionDrawableIds[i]);

			Map<String, Object> moreOption = new HashMap<String, Object>();
			// getIdentifier returns 0 for an unknown name. A missing drawable then shows no image,
			// while a missing string makes getString throw.
			moreOption.put("imgMoreOptionsItem",
					getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
			moreOption.put(
					"txtMoreOptionsItem",
					getResources().getString(
							getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
			moreOptionsList.add(moreOption);
		}

		return moreOptionsList;
	}

}
