package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.jaudiotagger.tag.FieldKey;

/**
 * Edits a song's title, album and artist tags. The fields open with what the file's tag holds;
 * Save writes each changed field to the file with SongTag.setField, puts the new name into the
 * now-playing queue and has the media scanner read the file again, so the library and the player
 * see the new names too.
 */
public class MusictagsDialogFragment extends DialogFragment {
	private static boolean m_INFO = true, m_ERROR = true;

	private static final FieldKey[] FIELD_KEYS = { FieldKey.TITLE, FieldKey.ALBUM, FieldKey.ARTIST };

	private Context context;
	private String title;
	private long songId = -1;
	private EditText[] m_etFields = new EditText[FIELD_KEYS.length];
	/**
	 * The values the fields opened with, so only fields the user changed are written.
	 */
	private String[] m_originalValues = new String[FIELD_KEYS.length];

	/**
	 * Not a factory: it fills an already constructed fragment and must be called before show().
	 * The title and song id are saved to state, so a recreated dialog edits the same song.
	 */
	public final void newInstance(Context context, String title, long songId) {
		this.context = context;
		this.title = title;
		this.songId = songId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putLong("songId", songId);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.context = getActivity();
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			songId = savedInstanceState.getLong("songId", -1);
		}

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_musictags, null);
		m_etFields[0] = (EditText) view.findViewById(R.id.etMusictagsTitle);
		m_etFields[1] = (EditText) view.findViewById(R.id.etMusictagsAlbum);
		m_etFields[2] = (EditText) view.findViewById(R.id.etMusictagsArtist);
		for (int i = 0; i < FIELD_KEYS.length; i++) {
			// getField gives "" when the file or the tag cannot be read
			m_originalValues[i] = SongTag.getField(context, songId, FIELD_KEYS[i]);
			m_etFields[i].setText(m_originalValues[i]);
		}

		return new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(title)
				.setView(view)
				.setNegativeButton(R.string.lbl_Cancel, null)
				.setPositiveButton(R.string.musictags_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveTags();
					}
				})
				.create();
	}

	@Override
	public void onDestroyView() {
		if ((getDialog() != null) && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	/**
	 * Writes the changed fields. A field whose write fails keeps its old name in the queue, and
	 * the user is told. The file is rescanned when at least one field was written.
	 */
	private void saveTags() {
		try {
			boolean written = false;
			boolean failed = false;
			for (int i = 0; i < FIELD_KEYS.length; i++) {
				String value = m_etFields[i].getText().toString().trim();
				if (value.equals(m_originalValues[i])) {
					continue;
				}
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusictagsDialogFragment saveTags", FIELD_KEYS[i].name() + " = " + value + ", songId = " + songId);

				if (SongTag.setField(context, songId, FIELD_KEYS[i], value)) {
					written = true;
					if (FIELD_KEYS[i] == FieldKey.TITLE) {
						NowplayingContentProvider.updateSongName(context, songId, value);
					} else if (FIELD_KEYS[i] == FieldKey.ALBUM) {
						NowplayingContentProvider.updateAlbumName(context, songId, value);
					} else {
						NowplayingContentProvider.updateArtistName(context, songId, value);
					}
				} else {
					failed = true;
				}
			}

			if (failed) {
				Toast.makeText(context, R.string.musictags_error_saving, Toast.LENGTH_SHORT).show();
			}
			if (written) {
				// the queue's store changed without a notification, so the list is read again
				((RemixFragmentActivity) context).refreshNowPlayingList();

				// a null mime type lets the scanner tell the type from the file name
				RemixMediaScannerConnectionClient scannerClient = new RemixMediaScannerConnectionClient(context,
						((RemixFragmentActivity) context).mService, songId, MusicUtils.getSongPathById(context, songId), null);
				scannerClient.connection = new MediaScannerConnection(context.getApplicationContext(), scannerClient);
				scannerClient.connection.connect();
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusictagsDialogFragment saveTags", e.getMessage(), e);
		}
	}
}
