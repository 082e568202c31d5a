/*
 * Exposes the table tblCachedScrobbles through the content URI below. It passes that URI, the
 * table name and the allowed columns to TableContentProvider, and createHelper gives it this
 * table's SQLiteOpenHelper.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Provider over tblCachedScrobbles, the Last.fm scrobbles waiting to be resent.
 */
public class CachedScrobblesContentProvider extends TableContentProvider {

	private static final String AUTHORITY = "com.velbelor.musicplayerremix.cachedscrobblesprovider";

	private static final String BASE_PATH = "cachedscrobbles";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	public CachedScrobblesContentProvider() {
		super(CONTENT_URI, "tblCachedScrobbles", CachedScrobblesTable.availableColumns);
	}

	@Override
	protected SQLiteOpenHelper createHelper(Context context) {
		return new CachedScrobblesSQLiteOpenHelper(context);
	}
}
