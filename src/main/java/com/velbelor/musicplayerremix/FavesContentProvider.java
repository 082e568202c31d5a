package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Provider over tblFaves, the favorite songs, albums and artists; the faves list loader is
 * notified after every change.
 */
public class FavesContentProvider extends TableContentProvider {

	private static final String AUTHORITY = "com.velbelor.musicplayerremix.favesprovider";

	private static final String BASE_PATH = "faves";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	public FavesContentProvider() {
		super(CONTENT_URI, FavesTable.TABLE_FAVES, FavesTable.availableColumns);
	}

	@Override
	protected SQLiteOpenHelper createHelper(Context context) {
		return new FavesSQLiteOpenHelper(context);
	}
}
