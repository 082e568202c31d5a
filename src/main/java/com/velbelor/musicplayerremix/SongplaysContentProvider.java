package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Provider over tblSongplays, the play count and last play date (in seconds) of each song.
 */
public class SongplaysContentProvider extends TableContentProvider {

	private static final String AUTHORITY = "com.velbelor.musicplayerremix.songplaysprovider";

	private static final String BASE_PATH = "songplays";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	public SongplaysContentProvider() {
		super(CONTENT_URI, "tblSongplays", SongplaysTable.availableColumns);
	}

	@Override
	protected SQLiteOpenHelper createHelper(Context context) {
		return new SongplaysSQLiteOpenHelper(context);
	}
}
