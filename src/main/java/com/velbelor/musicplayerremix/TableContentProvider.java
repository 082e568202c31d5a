package com.velbelor.musicplayerremix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provider over one table of the app's own stores (faves, bookmarks, cached scrobbles, song
 * plays): content://<authority>/<basePath> is the whole table and .../# one row. Every operation
 * catches its own exceptions, logs them and returns null or 0 rather than throwing to the caller.
 */
public abstract class TableContentProvider extends ContentProvider {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	protected SQLiteOpenHelper database;

	// Used for the UriMatcher
	private static final int ROWS = 10;
	private static final int ROW_ID = 20;

	private final Uri contentUri;
	private final String table;
	private final String[] tableColumns;
	private final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	protected TableContentProvider(Uri contentUri, String table, String[] availableColumns) {
		this.contentUri = contentUri;
		this.table = table;
		this.tableColumns = availableColumns;
		sURIMatcher.addURI(contentUri.getAuthority(), contentUri.getPath().substring(1), ROWS);
		sURIMatcher.addURI(contentUri.getAuthority(), contentUri.getPath().substring(1) + "/#", ROW_ID);
	}

	// the helper that opens the table's database
	protected abstract SQLiteOpenHelper createHelper(Context context);

	@Override
	public boolean onCreate() {

		if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:" + getClass().getSimpleName() + " onCreate", "onCreate");
		}
		
		database = createHelper(getContext());
		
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

			queryBuilder.setTables(table);
			
			switch(sURIMatcher.match(uri)){
			case ROWS:
				break;
			case ROW_ID:
				// the id becomes the first parameter, ahead of any caller arguments
				selection = idSelection(selection);
				selectionArgs = idSelectionArgs(uri.getLastPathSegment(), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			SQLiteDatabase db = database.getWritableDatabase();
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// make sure that potential listeners are getting notified
			cursor.setNotificationUri(getContext().getContentResolver(), uri);

		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + ".query", e.getMessage(), e);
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
			case ROWS:
				SQLiteDatabase sqlDB = database.getWritableDatabase();
				long id = sqlDB.insert(table, null, values);
				
				if(id != -1) {
					_uri = ContentUris.withAppendedId(contentUri, id);
					getContext().getContentResolver().notifyChange(uri, null);
				}
				
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + ".insert", e.getMessage(), e);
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
			case ROWS:
				// "1" deletes every row and still reports how many went
				if(TextUtils.isEmpty(selection)) {
					selection = "1";
				}
				break;
			case ROW_ID:
				selection = idSelection(selection);
				selectionArgs = idSelectionArgs(uri.getLastPathSegment(), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			SQLiteDatabase sqlDB = database.getWritableDatabase();
			rowsDeleted = sqlDB.delete(table, selection, selectionArgs);

			if(rowsDeleted > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + ".delete", e.getMessage(), e);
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
			case ROWS:
				break;
			case ROW_ID:
				selection = idSelection(selection);
				selectionArgs = idSelectionArgs(uri.getLastPathSegment(), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			
			SQLiteDatabase sqlDB = database.getWritableDatabase();
			rowsUpdated = sqlDB.update(table, values, selection, selectionArgs);

			if(rowsUpdated > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + ".update", e.getMessage(), e);
			}
		}
		
		return rowsUpdated;
		
	} // update

	/**
	 * The row id of a ROW_ID uri, as a parameter, ANDed in front of any caller selection.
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
	protected void checkColumns(String[] projection) {
		
		if(projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(tableColumns));
			
			// Check if all columns which are requested are available
			if(!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}
		
}
