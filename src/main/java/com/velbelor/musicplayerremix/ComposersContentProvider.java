/*
 * Exposes the tblComposers table of the ComposersSQLiteOpenHelper database through content URIs:
 * ".../composers" addresses the whole table and ".../composers/<number>" a single row by _id. Each
 * of query, insert, update and delete matches the URI against sURIMatcher, gets the writable
 * database, then runs its operation. Insert, update and delete notify observers of the URI, while
 * query registers its cursor for those notifications. Every exception, including an unknown URI or
 * a bad projection, is caught and logged, so callers get null or 0 instead of an error. Insert
 * accepts only the whole-table URI.
 */
package com.velbelor.musicplayerremix;

import android.content.ContentProvider;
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

public class ComposersContentProvider extends ContentProvider {

	/**
	 * These flags only decide whether the Log.i and Log.e calls run.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	private ComposersSQLiteOpenHelper composersDatabase;

	// Used for the UriMatcher
	private static final int COMPOSERS = 10;
	private static final int COMPOSER_ID = 20;

	private static final String AUTHORITY = "com.velbelor.musicplayerremix.composersprovider";

	private static final String BASE_PATH = "composers";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static{
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, COMPOSERS);
		// "#" matches only a numeric segment, so ".../composers/5" gives COMPOSER_ID while
		// ".../composers/abc" gives NO_MATCH, which each method rejects as an unknown URI.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", COMPOSER_ID);
	}
	
	@Override
	public boolean onCreate() {

		if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:ComposersContentProvider onCreate", "onCreate");
		}
		
		composersDatabase = new ComposersSQLiteOpenHelper(getContext());
		
		return false;
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type for any URI.
		return null;
	}

	// Query/Exec
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db;
		Cursor cursor = null;
		
		try {
			// Using SQLiteQueryBuilder instead of query() method
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Check if the caller has requested a column which does not exist
			checkColumns(projection);

			// Set the table
			queryBuilder.setTables("tblComposers");
			// For COMPOSER_ID the builder joins the appended "_id=5" with any caller selection
			// using AND, so both filters apply.
			int uriType = sURIMatcher.match(uri);
			
			switch(uriType){
			case COMPOSERS:
				break;
			case COMPOSER_ID:
				// adding the ID to the original query
				queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			db = composersDatabase.getWritableDatabase();
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// make sure that potential listeners are getting notified
			cursor.setNotificationUri(getContext().getContentResolver(), uri);

		} catch(Exception e) {
			// On any failure cursor is still null, so callers must check for a null result.
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in ComposersContentProvider.query", e.getMessage(), e);
			}
		}
		
		return cursor;
	}

	// Insert
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		long id = -1;
		Uri _uri = null;
		
		try {
			int uriType = sURIMatcher.match(uri);
			SQLiteDatabase sqlDB = composersDatabase.getWritableDatabase();
			
			switch(uriType) {
			case COMPOSERS:
				// SQLiteDatabase.insert returns -1 on failure; observers are still notified, but
				// _uri stays null.
				id = sqlDB.insert("tblComposers", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				
				if(id != -1) {
					// Full content URI built from CONTENT_URI, such as ".../composers/5".
					_uri = Uri.parse(CONTENT_URI + "/" + id);
				}
				
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in ComposersContentProvider.insert", e.getMessage(), e);
			}
		}
		
		return _uri;
	}

	// Delete
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int rowsDeleted = 0;
		
		try {
			int uriType = sURIMatcher.match(uri);
			
			if(m_INFO) {
				Log.i("com.velbelor.musicplayerremix:ComposersContentProvider delete", "before getWritableDatabase");
			}
			
			SQLiteDatabase sqlDB = composersDatabase.getWritableDatabase();
			
			if(m_INFO) {
				Log.i("com.velbelor.musicplayerremix:ComposersContentProvider delete", "after getWritableDatabase");
			}
			
			String id;
			
			switch(uriType) {
			case COMPOSERS:
				// With a null or empty selection this deletes every row of the table.
				rowsDeleted = sqlDB.delete("tblComposers", selection, selectionArgs);
				break;
			case COMPOSER_ID:
				id = uri.getLastPathSegment();
						
				// The id filter always applies; a caller selection is ANDed in parentheses, so
				// ".../composers/5" with "a=? or b=?" becomes "_id=5 and (a=? or b=?)" and cannot
				// widen the match.
				if(TextUtils.isEmpty(selection)) {

					rowsDeleted = sqlDB.delete("tblComposers", "_id=" + id, null);
					
				} else{
					rowsDeleted = sqlDB.delete("tblComposers", "_id=" + id 
							+ " and (" + selection + ")", selectionArgs);
				}
						
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			// Only reached when the delete did not throw, so a failed delete sends no
			// notification.
			getContext().getContentResolver().notifyChange(uri, null);
			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in ComposersContentProvider.delete", e.getMessage(), e);
			}
		}
		
		
		return rowsDeleted;
	}

	// Update
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		int rowsUpdated = 0;
		
		try {
			int uriType = sURIMatcher.match(uri);
			SQLiteDatabase sqlDB = composersDatabase.getWritableDatabase();
			
			String id;
			
			switch(uriType) {
			case COMPOSERS:
				// As in delete, a null selection updates every row.
				rowsUpdated = sqlDB.update("tblComposers", values, selection, selectionArgs);
				break;
			case COMPOSER_ID:
				id = uri.getLastPathSegment();
				
				if(TextUtils.isEmpty(selection)) {

					rowsUpdated = sqlDB.update("tblComposers", values, "_id" 
							+ "=" + id, null);
						
				} else{

					rowsUpdated = sqlDB.update("tblComposers", values, "_id" 
							+ "=" + id + " and (" + selection + ")", selectionArgs);
					
				}
				
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			
			getContext().getContentResolver().notifyChange(uri, null);
			
		} catch(Exception e) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in ComposersContentProvider.update", e.getMessage(), e);
			}
		}
		
		return rowsUpdated;
		
	} // update

	/**
	 * A null projection passes, meaning all columns; otherwise every requested name must appear in
	 * ComposersTable.availableColumns, and duplicates collapse in the set. The thrown exception is
	 * caught in query, which then returns null.
	 */
	private void checkColumns(String[] projection) {
		
		if(projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(ComposersTable.availableColumns));
			
			// Check if all columns which are requested are available
			if(!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}
		
}
