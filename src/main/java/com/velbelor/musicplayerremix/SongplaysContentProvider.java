package com.velbelor.musicplayerremix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provider over tblSongplays, the play count and last play date (in seconds) of each song; every
 * operation catches its own exceptions, logs them and returns null or 0 rather than throwing to
 * the caller.
 */
public class SongplaysContentProvider extends ContentProvider {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	private SongplaysSQLiteOpenHelper songplaysDatabase;

	// Used for the UriMatcher
	private static final int SONGPLAYS = 10;
	private static final int SONGPLAY_ID = 20;

	private static final String AUTHORITY = "com.velbelor.musicplayerremix.songplaysprovider";

	private static final String BASE_PATH = "songplays";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static{
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, SONGPLAYS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", SONGPLAY_ID);
	}
	
	@Override
	public boolean onCreate() {

		if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SongplaysContentProvider onCreate", "onCreate");
		}
		
		songplaysDatabase = new SongplaysSQLiteOpenHelper(getContext());
		
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// Query
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		
		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Check if the caller has requested a column which does not exist
			checkColumns(projection);

			queryBuilder.setTables("tblSongplays");
			
			switch(sURIMatcher.match(uri)){
			case SONGPLAYS:
				break;
			case SONGPLAY_ID:
				// the id becomes the first parameter, ahead of any caller arguments
				selection = idSelection(selection);
				selectionArgs = idSelectionArgs(uri.getLastPathSegment(), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			SQLiteDatabase db = songplaysDatabase.getWritableDatabase();
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// make sure that potential listeners are getting notified
			cursor.setNotificationUri(getContext().getContentResolver(), uri);

		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in SongplaysContentProvider.query", e.getMessage(), e);
			}
		}
		
		return cursor;
	}

	// Insert
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri _uri = null;
		
		try {
			switch(sURIMatcher.match(uri)) {
			case SONGPLAYS:
				SQLiteDatabase sqlDB = songplaysDatabase.getWritableDatabase();
				long id = sqlDB.insert("tblSongplays", null, values);
				
				if(id != -1) {
					_uri = ContentUris.withAppendedId(CONTENT_URI, id);
					getContext().getContentResolver().notifyChange(uri, null);
				}
				
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in SongplaysContentProvider.insert", e.getMessage(), e);
			}
		}
		
		return _uri;
	}

	// Delete
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int rowsDeleted = 0;
		
		try {
			switch(sURIMatcher.match(uri)) {
			case SONGPLAYS:
				// "1" deletes every row and still reports how many went
				if(TextUtils.isEmpty(selection)) {
					selection = "1";
				}
				break;
			case SONGPLAY_ID:
				selection = idSelection(selection);
				selectionArgs = idSelectionArgs(uri.getLastPathSegment(), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			SQLiteDatabase sqlDB = songplaysDatabase.getWritableDatabase();
			rowsDeleted = sqlDB.delete("tblSongplays", selection, selectionArgs);

			if(rowsDeleted > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in SongplaysContentProvider.delete", e.getMessage(), e);
			}
		}
		
		return rowsDeleted;
	}

	// Update
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		int rowsUpdated = 0;
		
		try {
			switch(sURIMatcher.match(uri)) {
			case SONGPLAYS:
				break;
			case SONGPLAY_ID:
				selection = idSelection(selection);
				selectionArgs = idSelectionArgs(uri.getLastPathSegment(), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			
			SQLiteDatabase sqlDB = songplaysDatabase.getWritableDatabase();
			rowsUpdated = sqlDB.update("tblSongplays", values, selection, selectionArgs);

			if(rowsUpdated > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in SongplaysContentProvider.update", e.getMessage(), e);
			}
		}
		
		return rowsUpdated;
		
	} // update

	/**
	 * The row id of a SONGPLAY_ID uri, as a parameter, ANDed in front of any caller selection.
	 */
	private static String idSelection(String selection) {
		if(TextUtils.isEmpty(selection)) {
			return "_id = ?";
		}
		return "_id = ? AND (" + selection + ")";
	}

	private static String[] idSelectionArgs(String id, String[] selectionArgs) {
		int count = (selectionArgs == null) ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = id;
		for(int i = 0; i < count; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}

	/**
	 * A null projection means all columns and passes unchecked.
	 */
	private void checkColumns(String[] projection) {
		
		if(projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(SongplaysTable.availableColumns));
			
			// Check if all columns which are requested are available
			if(!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}
		
}
