package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

/**
 * Provider over tblBookmarks. A selection containing "SELECT" is run as a whole raw statement (the
 * bookmarks list asks for distinct songs that way). Observers of CONTENT_URI are notified after
 * every change.
 */
public class BookmarksContentProvider extends TableContentProvider {

	private static boolean m_ERROR = true;

	private static final String AUTHORITY = "com.velbelor.musicplayerremix.bookmarksprovider";

	private static final String BASE_PATH = "bookmarks";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	public BookmarksContentProvider() {
		super(CONTENT_URI, "tblBookmarks", BookmarksTable.availableColumns);
	}

	@Override
	protected SQLiteOpenHelper createHelper(Context context) {
		return new BookmarksSQLiteOpenHelper(context);
	}

	// Query
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		if(selection == null || !selection.contains("SELECT")) {
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}

		Cursor cursor = null;
		
		try {
			// A whole statement passed in as the selection is run as it is; projection and
			// sortOrder are not used then.
			cursor = database.getWritableDatabase().rawQuery(selection, selectionArgs);
			// make sure that potential listeners are getting notified, the raw list included
			cursor.setNotificationUri(getContext().getContentResolver(), uri);

		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in BookmarksContentProvider.query", e.getMessage(), e);
			}
		}
		
		return cursor;
	}
}
