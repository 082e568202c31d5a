package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

/**
 * Shown when an album art search found nothing: shows the message and lets the search be run again
 * with another query, which starts out as the one that found nothing. The new search is for the
 * same album and song (the activity's m_imageSearch fields).
 */
public class AlbumartsearchDialogFragment extends DialogFragment {

	private static boolean m_ERROR = true;

	private Context context;
	private String message;
	private EditText m_etQuery;

	public final void newInstance(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message is held only in a field, so the instance is kept across rotation.
		setRetainInstance(true);
		setCancelable(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		final RemixFragmentActivity activity = (RemixFragmentActivity) context;
		m_etQuery = new EditText(context);
		m_etQuery.setInputType(InputType.TYPE_CLASS_TEXT);
		m_etQuery.setHint(R.string.albumartsearch_hint);
		m_etQuery.setText(activity.m_imageSearchQueryStr);

		return new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(message)
				.setView(m_etQuery)
				.setNegativeButton(R.string.lbl_Cancel, null)
				.setPositiveButton(R.string.albumartsearch_search, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							String query = m_etQuery.getText().toString().trim();
							// an empty query would find nothing again, so it is not searched
							if (query.length() > 0) {
								activity.initiateAlbumArtSearch(activity.m_imageSearchArtistName, activity.m_imageSearchAlbumName,
										activity.m_imageSearchAlbumId, query, activity.m_imageSearchSongId);
							}
						} catch (Exception e) {
							if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in AlbumartsearchDialogFragment search", e.getMessage(), e);
						}
					}
				})
				.create();
	}

	@Override
	public void onDestroyView() {
		// A retained instance keeps its dialog's dismiss listener from closing it on rotation.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
}
