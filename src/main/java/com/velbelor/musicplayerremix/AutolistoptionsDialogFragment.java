package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Options for an automatic list chosen in AutolistsListFragment: the songs that share something
 * with the playing song. cmd is the row's "cmdAutolistItem": 0 the playing song itself (the dialog
 * shows its details), 1 same artist, 2 same album artist, 3 same album, 4 same genre, 5 same record
 * label, 6 same producer, 7 same engineer, 8 same track position, 9 same publisher (the copyright
 * holder). 5-7 and 9 come from the songs' tags. The first row tells what the list is drawn from;
 * the others play, shuffle, queue or add it to a playlist. The list is gathered in the background
 * when an option is picked, because the tag lists read every song file.
 */
@SuppressWarnings("unused")
public class AutolistoptionsDialogFragment extends DialogFragment {
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	private String title;
	private Context context;
	private int cmd;

	// the columns songInfo reads, and the file the tag lists read
	private static final String[] SONG_COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA };

	// what the list is drawn from, read from the playing song when the dialog is built
	private long m_audioId = -1;
	private long m_artistId = -1;
	private long m_albumId = -1;
	private String m_albumArtist;
	private int m_trackPosition = -1;
	private long[] m_genreIds = new long[0];
	private FieldKey m_tagKey;
	private String m_tagValue;

	/**
	 * Despite the name this creates nothing; it only stores the arguments and must be called
	 * before show(), because onCreateDialog reads them.
	 */
	public final void newInstance(Context currentContext, String dialogTitle, int autolistCmd) {
		this.context = currentContext;
		this.title = dialogTitle;
		this.cmd = autolistCmd;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Fragment is retained
		setRetainInstance(true);
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:AutolistoptionsDialogFragment onCreate", "cmd = " + cmd);

		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// the live activity, for the casts in the click handler
		this.context = this.getActivity();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Like the other option dialogs, a recreated fragment builds its dialog again against the
		// current activity.
		this.context = this.getActivity();

		List<Map<String, ?>> dialogData = new ArrayList<Map<String, ?>>();
		Map<String, Object> listItem = new HashMap<String, Object>();
		listItem.put("txtPlaylistoptionsItem", readBasis());
		dialogData.add(listItem);
		int[] optionIds = { R.string.autolist_play, R.string.autolist_shuffle, R.string.play_next, R.string.playlist_add };
		for (int optionId : optionIds) {
			listItem = new HashMap<String, Object>();
			listItem.put("txtPlaylistoptionsItem", getResources().getString(optionId));
			dialogData.add(listItem);
		}

		SimpleAdapter listAdapter = new SimpleAdapter(this.context, dialogData,
				R.layout.fragment_libraryoptions_dialog,
				new String[] {"txtPlaylistoptionsItem"},
				new int[] {R.id.txtPlaylistoptionsItem});

		return new AlertDialog.Builder(context).
				setCancelable(true).
				setTitle(this.title).
				setAdapter(listAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:AutolistoptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
				// row 0 only tells what the list is drawn from
				if (which > 0) {
					new AutolistTask((RemixFragmentActivity) context, which).execute();
				}
			}
		}).create();
	}

	@Override
	public void onDestroyView()
	{
		// keeps a retained fragment's dialog from being dismissed on a configuration change
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	/**
	 * Reads what the list is drawn from off the playing song and returns the text of the first
	 * row, e.g. "Artist: Mira Sol"; for cmd 0 the song's details, one per line.
	 */
	private String readBasis() {
		String none = getResources().getString(R.string.autolist_none);
		Cursor c = null;
		try {
			m_audioId = ((RemixFragmentActivity) context).mService.getAudioId();
			c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM_ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
					MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DATA },
					MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(m_audioId) }, null);
			if (c == null || !c.moveToFirst()) {
				m_audioId = -1;
				return getResources().getString(R.string.autolist_no_song);
			}
			String artist = c.getString(2);
			m_albumArtist = (c.getString(3) != null && c.getString(3).length() > 0) ? c.getString(3) : artist;
			m_albumId = c.getLong(4);
			m_artistId = c.getLong(5);
			// the media store keeps disc * 1000 + track
			m_trackPosition = c.getInt(6) % 1000;
			String path = c.getString(8);
			String genre = readGenres();

			switch (cmd) {
				case 0:
					return label(R.string.autolist_label_song, c.getString(0)) + "\n" + label(R.string.autolist_label_album, c.getString(1))
							+ "\n" + label(R.string.autolist_label_artist, artist) + "\n" + label(R.string.autolist_label_album_artist, m_albumArtist)
							+ "\n" + label(R.string.autolist_label_genre, (genre != null) ? genre : none)
							+ "\n" + label(R.string.autolist_label_year, (c.getInt(7) > 0) ? String.valueOf(c.getInt(7)) : none)
							+ "\n" + label(R.string.autolist_label_track, (m_trackPosition > 0) ? String.valueOf(m_trackPosition) : none)
							+ "\n" + label(R.string.autolist_label_record_label, tagOrNone(path, FieldKey.RECORD_LABEL, none))
							+ "\n" + label(R.string.autolist_label_producer, tagOrNone(path, FieldKey.PRODUCER, none))
							+ "\n" + label(R.string.autolist_label_engineer, tagOrNone(path, FieldKey.ENGINEER, none))
							+ "\n" + label(R.string.autolist_label_publisher, tagOrNone(path, FieldKey.COPYRIGHT, none));
				case 1:
					return label(R.string.autolist_label_artist, artist);
				case 2:
					return label(R.string.autolist_label_album_artist, m_albumArtist);
				case 3:
					return label(R.string.autolist_label_album, c.getString(1));
				case 4:
					return label(R.string.autolist_label_genre, (genre != null) ? genre : none);
				case 8:
					return label(R.string.autolist_label_track, (m_trackPosition > 0) ? String.valueOf(m_trackPosition) : none);
				case 5:
					m_tagKey = FieldKey.RECORD_LABEL;
					m_tagValue = readTag(context, path, m_tagKey);
					return label(R.string.autolist_label_record_label, (m_tagValue.length() > 0) ? m_tagValue : none);
				case 6:
					m_tagKey = FieldKey.PRODUCER;
					m_tagValue = readTag(context, path, m_tagKey);
					return label(R.string.autolist_label_producer, (m_tagValue.length() > 0) ? m_tagValue : none);
				case 7:
					m_tagKey = FieldKey.ENGINEER;
					m_tagValue = readTag(context, path, m_tagKey);
					return label(R.string.autolist_label_engineer, (m_tagValue.length() > 0) ? m_tagValue : none);
				case 9:
					m_tagKey = FieldKey.COPYRIGHT;
					m_tagValue = readTag(context, path, m_tagKey);
					return label(R.string.autolist_label_publisher, (m_tagValue.length() > 0) ? m_tagValue : none);
				default:
					return this.title;
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in AutolistoptionsDialogFragment readBasis", e.getMessage(), e);
			m_audioId = -1;
			return getResources().getString(R.string.autolist_no_song);
		} finally {
			if (c != null) c.close();
		}
	}

	private String label(int labelId, String value) {
		return getResources().getString(labelId) + ": " + value;
	}

	private String tagOrNone(String path, FieldKey key, String none) {
		String value = readTag(context, path, key);
		return (value.length() > 0) ? value : none;
	}

	// the tag's value in the song file, "" when it has none
	private static String readTag(Context ctx, String path, FieldKey key) {
		try {
			AudioFile audioFile = SongTag.getSongAudioFileByPath(ctx, path);
			Tag tag = (audioFile != null) ? audioFile.getTag() : null;
			if (tag != null) {
				String value = tag.getFirst(key);
				return (value != null) ? value.trim() : "";
			}
		} catch (Exception e) {
			// a tag this file type cannot hold counts as none
		}
		return "";
	}

	// the ids of the playing song's genres (m_genreIds) and their names, or null when it has none
	private String readGenres() {
		String names = null;
		List<Long> ids = new ArrayList<Long>();
		Cursor genres = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME }, null, null, MediaStore.Audio.Genres.NAME);
		while (genres != null && genres.moveToNext()) {
			Cursor member = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genres.getLong(0)),
					new String[] { MediaStore.Audio.Genres.Members.AUDIO_ID }, MediaStore.Audio.Genres.Members.AUDIO_ID + " = ?",
					new String[] { String.valueOf(m_audioId) }, null);
			if (member != null) {
				if (member.getCount() > 0) {
					ids.add(genres.getLong(0));
					names = (names == null) ? genres.getString(1) : names + ", " + genres.getString(1);
				}
				member.close();
			}
		}
		if (genres != null) genres.close();
		m_genreIds = new long[ids.size()];
		for (int i = 0; i < m_genreIds.length; i++) {
			m_genreIds[i] = ids.get(i);
		}
		return names;
	}

	/**
	 * The songs of the autolist; an empty array when the playing song has nothing to draw it from.
	 */
	private SongInfo[] getAutolistSongs(Context ctx) {
		if (m_audioId < 0) {
			return new SongInfo[0];
		}
		switch (cmd) {
			case 0:
				return songsWhere(ctx, MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(m_audioId) }, null);
			case 1:
				return MusicUtils.getArtistSongsById(ctx, m_artistId, MediaStore.Audio.Media.TITLE_KEY);
			case 2:
				return songsWhere(ctx, MediaStore.Audio.Media.ALBUM_ARTIST + " = ? OR ((" + MediaStore.Audio.Media.ALBUM_ARTIST + " IS NULL OR "
						+ MediaStore.Audio.Media.ALBUM_ARTIST + " = '') AND " + MediaStore.Audio.Media.ARTIST + " = ?)",
						new String[] { m_albumArtist, m_albumArtist }, MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK);
			case 3:
				return MusicUtils.getAlbumSongsById(ctx, m_albumId, MediaStore.Audio.Media.TRACK + " ASC");
			case 4:
				// every song of the song's genres, once each
				Map<Long, SongInfo> songs = new LinkedHashMap<Long, SongInfo>();
				for (long genreId : m_genreIds) {
					SongInfo[] genreSongs = MusicUtils.getGenreSongsById(ctx, genreId, MediaStore.Audio.Media.TITLE_KEY);
					for (int i = 0; genreSongs != null && i < genreSongs.length; i++) {
						songs.put(genreSongs[i].songId, genreSongs[i]);
					}
				}
				return songs.values().toArray(new SongInfo[songs.size()]);
			case 8:
				if (m_trackPosition <= 0) {
					return new SongInfo[0];
				}
				// a number in the statement: SQLite compares an expression with a text argument as text
				return songsWhere(ctx, MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.TRACK + " % 1000 = " + m_trackPosition,
						null, MediaStore.Audio.Media.TITLE_KEY);
			case 5:
			case 6:
			case 7:
			case 9:
				return songsWithTag(ctx);
			default:
				return new SongInfo[0];
		}
	}

	// the music whose tag m_tagKey holds m_tagValue (case aside), by title
	private SongInfo[] songsWithTag(Context ctx) {
		if (m_tagValue == null || m_tagValue.length() == 0) {
			return new SongInfo[0];
		}
		List<SongInfo> list = new ArrayList<SongInfo>();
		Cursor c = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS,
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE_KEY);
		while (c != null && c.moveToNext()) {
			if (m_tagValue.equalsIgnoreCase(readTag(ctx, c.getString(6), m_tagKey))) {
				list.add(songInfo(c));
			}
		}
		if (c != null) c.close();
		return list.toArray(new SongInfo[list.size()]);
	}

	private static SongInfo[] songsWhere(Context ctx, String selection, String[] selectionArgs, String sortOrder) {
		List<SongInfo> list = new ArrayList<SongInfo>();
		Cursor c = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS,
				selection, selectionArgs, sortOrder);
		while (c != null && c.moveToNext()) {
			list.add(songInfo(c));
		}
		if (c != null) c.close();
		return list.toArray(new SongInfo[list.size()]);
	}

	private static SongInfo songInfo(Cursor c) {
		SongInfo song = new SongInfo();
		song.songId = c.getLong(0);
		song.albumId = c.getLong(1);
		song.artistId = c.getLong(2);
		song.songName = c.getString(3);
		song.albumName = c.getString(4);
		song.artistName = c.getString(5);
		return song;
	}

	/**
	 * Gathers the autolist off the main thread, then runs the chosen option on it: 1 play, 2
	 * shuffle, 3 play next, 4 add to a playlist.
	 */
	private class AutolistTask extends AsyncTask<Void, Void, SongInfo[]> {
		private RemixFragmentActivity activity;
		private int option;

		AutolistTask(RemixFragmentActivity activity, int option) {
			this.activity = activity;
			this.option = option;
		}

		@Override
		protected SongInfo[] doInBackground(Void... params) {
			try {
				return getAutolistSongs(activity.getApplicationContext());
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in AutolistoptionsDialogFragment AutolistTask", e.getMessage(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(SongInfo[] songs) {
			try {
				if (songs == null || songs.length == 0) {
					Toast.makeText(activity, R.string.autolist_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:AutolistoptionsDialogFragment AutolistTask", "option = " + option + ", songs = " + songs.length);
				if (option == 1 || option == 2) {
					if (activity.m_sdQuickMenu != null && activity.m_sdQuickMenu.isOpened()) {
						activity.m_sdQuickMenu.close();
					}
					MusicUtils.playAllClearIds(activity, songs, 0, -1, option == 2, false, null);
				}
				else if (option == 3) {
					// after the playing song, as the other "play next" options do
					MusicUtils.addToCurrentPlaylist(activity, songs, null);
					NowplayingContentProvider.addToQueue(activity, songs, activity.mService.getAudioId());
					Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.NNNtracks, songs.length, songs.length), Toast.LENGTH_SHORT).show();
				}
				else if (option == 4) {
					PlaylistsDialogFragment playlistsDialog = new PlaylistsDialogFragment();
					playlistsDialog.newInstance(activity, songs);
					playlistsDialog.show(activity.getSupportFragmentManager(), "dialogfragment_playlists");
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in AutolistoptionsDialogFragment AutolistTask", "option = " + option + ", " + e.getMessage(), e);
			}
		}
	}
}
