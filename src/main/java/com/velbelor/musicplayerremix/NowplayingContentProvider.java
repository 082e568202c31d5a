/*
 * Keeps the play queue in one SQLite table, exposed through a content provider, with static
 * helpers that edit the queue through the content resolver. query, update and delete take either a
 * normal selection, scoped by matching the URI against the collection path or a single-song path,
 * or a complete SQL statement passed in the selection string. Such a statement is recognised by
 * the word SELECT or UPDATE and run as is. Queue order lives in the sort-order column, and the
 * helpers shift that column with UPDATE statements around each insert, delete or move so that
 * positions stay contiguous. Each provider method catches its own exceptions, logs them and
 * returns null or zero instead of throwing.
 */
package com.velbelor.musicplayerremix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;

public class NowplayingContentProvider extends ContentProvider {
	//database
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * Built in onCreate; every operation asks it for the writable database, so no operation can
	 * run before the provider has been created.
	 */
	private NowplayingSQLiteOpenHelper nowplayingDatabase;
	
	//used for uri matching
	public static final Uri CONTENT_URI = Uri.parse("content://com.velbelor.musicplayerremix.nowplayingprovider/nowplaying");
	/**
	 * Maps incoming URIs to the two codes below; anything else yields NO_MATCH, the operations
	 * throw, and their catch blocks turn that into a null or zero result.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int CODE_FOR_ALL_ITEMS = 10;
	/**
	 * The numeric segment of a single-item URI is read as a song id, not as the _id row id.
	 */
	private static final int CODE_FOR_SINGLE_ITEM = 20;
	
	static
	{
		// The authority must equal the one in CONTENT_URI; "#" accepts digits only, so
		// .../nowplaying/12 gives code 20 while .../nowplaying/abc gives NO_MATCH.
		sURIMatcher.addURI("com.velbelor.musicplayerremix.nowplayingprovider", "nowplaying", CODE_FOR_ALL_ITEMS);
		sURIMatcher.addURI("com.velbelor.musicplayerremix.nowplayingprovider", "nowplaying/#", CODE_FOR_SINGLE_ITEM);
	}
	
	@Override
	public boolean onCreate() 
	{
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:NowplayingContentProvider.onCreate", "onCreate");
		// Creating the helper does not open the file; the table is made on the first
		// getWritableDatabase call made by an operation.
		nowplayingDatabase = new NowplayingSQLiteOpenHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) 
	{
		//not supported
		return null;
	}

	/**
	 * Returns a cursor over the queue, or null if anything throws, so callers get null rather than
	 * an exception for a bad URI or column.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		Cursor cursor = null;
		try
		{
	      //special selection statement passed in directly.  use it instead
	      if (selection != null && selection.contains("SELECT"))
	      {
	          // The whole statement comes from selection, so projection, sortOrder and the URI are
	          // ignored here and no notification URI is set on the cursor.
	          SQLiteDatabase db = nowplayingDatabase.getWritableDatabase();
	          cursor = db.rawQuery(selection, selectionArgs); 
	      }
	      else
	      {
			    //we need to use the builder to concatenate where statements in a secure way
	          SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	          
			    // Check if the caller has requested a column which does not exists
		       checkColumns(projection);
			   
				//Set the table
			   queryBuilder.setTables(NowplayingTable.TABLE_NOWPLAYING);
				int uriType = sURIMatcher.match(uri);
				switch (uriType) 
				{
					case CODE_FOR_ALL_ITEMS:
						break;
					case CODE_FOR_SINGLE_ITEM:
						// The builder ANDs this with any caller selection; for example
						// .../nowplaying/42 adds NowPlayingSongId=42, which matches every queued
						// copy of that song.
						queryBuilder.appendWhere(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID  + "=" + uri.getLastPathSegment());
						break;
					default:
						throw new IllegalArgumentException("Unknown URI: " + uri);
				}
				//make the query
				SQLiteDatabase db = nowplayingDatabase.getWritableDatabase();
				// No grouping or having; rows come back in sortOrder, which the helpers below pass
				// as the sort-order column ascending.
				cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				//make sure the cursor knows where it came from in case we need to update it
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
	      }
		}
		catch (Exception e)
		{
			// Any failure, including an unknown column from checkColumns or an unknown URI, leaves
			// cursor null.
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in NowplayingContentProvider.query",e.getMessage(),e );		
		}
		return cursor;
	}

	/**
	 * Accepts only the collection URI; the returned URI ends in the new _id row id, not the song
	 * id that single-item URIs use elsewhere in this provider.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		Uri returnUri = null;
		try
		{
		    int uriType = sURIMatcher.match(uri);
		    SQLiteDatabase sqlDB = nowplayingDatabase.getWritableDatabase();
		    switch (uriType) 
		    {
		    	case CODE_FOR_ALL_ITEMS:
		    		long id = sqlDB.insert(NowplayingTable.TABLE_NOWPLAYING, null, values);
		    		//notify any listeners that we added something
		    		getContext().getContentResolver().notifyChange(uri, null);
		    		// sqlDB.insert returns -1 when the row could not be added; then the result
		    		// stays null, though listeners have already been notified.
		    		if (id != -1)
		    			returnUri = Uri.parse(CONTENT_URI + "/" + id);
		    		break;
		    	default:
		    		throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in NowplayingContentProvider.insert",e.getMessage(),e);		
		}
	    return returnUri;
	} 
	
	/**
	 * Inserts every non-null entry in one transaction and returns the number of array slots
	 * walked, or 0 after a failure rolls the batch back; three entries with one null return 3 but
	 * add 2 rows.
	 */
	@Override
   public int bulkInsert(Uri uri, ContentValues[] values) 
   {
      //index reached in values; this is what gets returned
      int i = 0;
      // Start time for the duration logged in finally.
      long starttime = System.currentTimeMillis();
	  SQLiteDatabase sqlDB = null;
	  DatabaseUtils.InsertHelper db = null;
      try 
      {
         int uriType = sURIMatcher.match(uri);
         sqlDB = nowplayingDatabase.getWritableDatabase();
         
         switch (uriType) 
         {
            case CODE_FOR_ALL_ITEMS:
               sqlDB.execSQL("PRAGMA synchronous=OFF"); // make inserts faster
               sqlDB.setLockingEnabled(false); // if we only have 1 transaction at a time
               sqlDB.beginTransaction();
               
               // One compiled insert statement for the table, reused for each row and closed in
               // finally.
               db = new DatabaseUtils.InsertHelper(sqlDB, NowplayingTable.TABLE_NOWPLAYING);
               break;
            default:
            	throw new IllegalArgumentException("Unknown URI: " + uri);
         }
         
         if (db != null)
         {
            for (i = 0; i < values.length; i++) 
            {
               // Null entries are skipped but still counted in i.
               if (values[i] != null) 
               {
                  db.prepareForInsert();
                  
                  // Only these seven columns are bound and _id is left to autoincrement; a key
                  // missing from the ContentValues reads as null and is bound as null.
                  db.bind(db.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID),values[i].getAsLong(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID));
                  db.bind(db.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYING_TITLE),values[i].getAsString(NowplayingTable.COLUMN_NOWPLAYING_TITLE));
                  db.bind(db.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYING_ALBUM),values[i].getAsString(NowplayingTable.COLUMN_NOWPLAYING_ALBUM));
                  db.bind(db.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYING_ARTIST),values[i].getAsString(NowplayingTable.COLUMN_NOWPLAYING_ARTIST));
                  db.bind(db.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYING_ALBUMID),values[i].getAsLong(NowplayingTable.COLUMN_NOWPLAYING_ALBUMID));
                  db.bind(db.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYING_ARTISTID),values[i].getAsLong(NowplayingTable.COLUMN_NOWPLAYING_ARTISTID));
                  db.bind(db.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER),values[i].getAsInteger(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER));

                  
                  db.execute();
               }
            }
         }
         
         // endTransaction in finally commits only if this line was reached; otherwise the whole
         // batch is rolled back.
         sqlDB.setTransactionSuccessful();
         
         //notify any listeners that we added something
         getContext().getContentResolver().notifyChange(uri, null);
      } 
      catch (Exception e)
	   {
		if (m_ERROR)
			Log.e("com.velbelor.musicplayerremix:ERROR in NowplayingContentProvider.bulkInsert",e.getMessage(),e);		
		//the transaction is rolled back, so nothing was inserted
		i = 0;
	   } 
      finally
      {
    	  if (sqlDB != null)
    	  {
    		  // Ends the transaction before restoring locking and the default synchronous level,
    		  // in the order the setup ran backwards.
    		  sqlDB.endTransaction();
              sqlDB.setLockingEnabled(true);
              sqlDB.execSQL("PRAGMA synchronous=NORMAL"); // back to default
    	  }
    	  if (db != null)
    		  db.close();
    	  long endtime = System.currentTimeMillis();
		  if (m_INFO)
			  Log.i("com.velbelor.musicplayerremix:NowplayingContentProvider.bulkInsert", "Time to insert Members: " + String.valueOf(endtime - starttime));
      }
      return i;
   }

	/**
	 * Returns the number of rows removed, or 0 on any failure. For a single-item URI the song id
	 * and the caller's selection are combined: .../nowplaying/7 with "NowplayingSortOrder > 3"
	 * deletes where "NowPlayingSongId=7 and (NowplayingSortOrder > 3)".
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
	    int rowsDeleted = 0;
		try
		{
		    int uriType = sURIMatcher.match(uri);
		    SQLiteDatabase sqlDB = nowplayingDatabase.getWritableDatabase();
		    switch (uriType) 
		    {
		    	case CODE_FOR_ALL_ITEMS:
		    		rowsDeleted = sqlDB.delete(NowplayingTable.TABLE_NOWPLAYING, selection, selectionArgs);
		    		break;
		    	case CODE_FOR_SINGLE_ITEM:
		    		String id = uri.getLastPathSegment();
		    		if (TextUtils.isEmpty(selection)) 
		    		{
		    			rowsDeleted = sqlDB.delete(NowplayingTable.TABLE_NOWPLAYING, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + "=" + id, null);
		    		} 
		    		else 
		    		{
		    			rowsDeleted = sqlDB.delete(NowplayingTable.TABLE_NOWPLAYING, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + "=" + id + " and (" + selection + ")", selectionArgs);
		    		}
		    		break;
		    	default:
		    		throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
			//notify any listeners that we deleted something
		    getContext().getContentResolver().notifyChange(uri, null);
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in NowplayingContentProvider.delete",e.getMessage(),e);		
		}
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) 
	{
	    int rowsUpdated = 0;
		try
		{
			//special statement passed in directly.  use it instead
	        if (selection != null && selection.contains("UPDATE"))
	        {
	        	if (m_INFO)
	        		Log.i("com.velbelor.musicplayerremix:NowplayingContentProvider.update", "selection = " + selection);

	        	try
	        	{
	        		SQLiteDatabase db = nowplayingDatabase.getWritableDatabase();
	        		db.execSQL(selection);
	        		// execSQL gives no row count, so 1 only means the statement ran without error;
	        		// a statement that matches no rows still reports 1, and values, URI and change
	        		// notification are all skipped on this path.
	        		rowsUpdated = 1;
	        	}
	        	catch (Exception execError)
	        	{
	        		//a failing passed-in statement is logged and reports no rows updated
	        		if (m_ERROR)
	        			Log.e("com.velbelor.musicplayerremix:ERROR in NowplayingContentProvider.update",execError.getMessage(),execError);
	        	}
	        }
	        else
	        {
			    // The normal path scopes by URI exactly as delete does and notifies listeners
			    // after the update.
			    int uriType = sURIMatcher.match(uri);
			    SQLiteDatabase sqlDB = nowplayingDatabase.getWritableDatabase();
			    switch (uriType) 
			    {
			    	case CODE_FOR_ALL_ITEMS:
			    		rowsUpdated = sqlDB.update(NowplayingTable.TABLE_NOWPLAYING, values, selection, selectionArgs);
			    		break;
			    	case CODE_FOR_SINGLE_ITEM:
			    		String id = uri.getLastPathSegment();
			    		if (TextUtils.isEmpty(selection)) 
			    		{
			    			rowsUpdated = sqlDB.update(NowplayingTable.TABLE_NOWPLAYING, values, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + "=" + id, null);
			    		} 
			    		else 
			    		{
			    			rowsUpdated = sqlDB.update(NowplayingTable.TABLE_NOWPLAYING, values, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + "=" + id + " and (" + selection + ")", selectionArgs);
			    		}
			    		break;
			    	default:
			    		throw new IllegalArgumentException("Unknown URI: " + uri);
			    }
			    getContext().getContentResolver().notifyChange(uri, null);
	        }
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in NowplayingContentProvider.update",e.getMessage(),e);		
		}
	    return rowsUpdated;
	}
	
	/**
	 * A null projection passes, meaning all columns; otherwise every requested name must appear in
	 * NowplayingTable.availableColumns, duplicates collapsing in the sets. The exception thrown is
	 * caught in query, which then returns null.
	 */
	private void checkColumns(String[] projection) 
	{
	    String[] available = NowplayingTable.availableColumns;
	    if (projection != null) 
	    {
	        HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
	        HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
	        // Check if all columns which are requested are available
	        if (!availableColumns.containsAll(requestedColumns)) 
	        {
	        	throw new IllegalArgumentException("Unknown columns in projection");
	        }
	    }
	}
	
	//this will reorder the list of queued songs
	public static void reorderNowPlayingList(Context context, long songId, int oldSpot, int newSpot)
	{
		// Moves the row at oldSpot to newSpot in two raw UPDATEs. First that row gets newSpot, so
		// two rows share it; then the range between the spots is shifted by one, skipping the
		// moved row by comparing songId with _id. Example with oldSpot 2 and newSpot 5: the row at
		// 2 becomes 5, then the others at 3, 4 and 5 become 2, 3 and 4.
		try
		{
			Uri uri = NowplayingContentProvider.CONTENT_URI;
			//special statement passed in directly.  use it instead
			String whereStr = "UPDATE " + NowplayingTable.TABLE_NOWPLAYING;
	        whereStr += " SET " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " = " + newSpot;
	        whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " = " + oldSpot;
	        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
        	// The raw path reports 0 only when its statement threw, so this check catches a failed
        	// statement rather than an empty match.
        	if (rowsUpdated <= 0)
        	{
				throw new Exception("update #1 rowsUpdated = 0");  
        	}	        

	        whereStr = "UPDATE " + NowplayingTable.TABLE_NOWPLAYING;
	        if (oldSpot < newSpot)
	        {
	        	 whereStr += " SET " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " - 1";
	        	 whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " <= " + newSpot;
	        	 whereStr += " AND " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " >= " + oldSpot;
	        	 whereStr += " AND " + NowplayingTable.COLUMN_ID + " <> " + songId;	 
	        }
	        else
	        {
	        	 whereStr += " SET " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " + 1";
	        	 whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " <= " + oldSpot;
	        	 whereStr += " AND " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " >= " + newSpot;
	        	 whereStr += " AND " + NowplayingTable.COLUMN_ID + " <> " + songId;	 
	        }
	        
        	rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
        	if (rowsUpdated <= 0)
        	{
				throw new Exception("update #2 rowsUpdated = 0");  
        	}	        
        }
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:NowplayingContextProvider.reorderNowPlayingList",e.getMessage(),e );		
			// Any failure is logged and shown as a short toast; nothing is undone, so if the
			// second update fails the first stays applied.
			Toast.makeText(context, R.string.nowplaying_reorder_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	//this will remove a song from the queue
	public static void removeFromQueue(Context context, long songId)
	{
		Cursor c = null;
		try
		{
			// Finds every queued copy of songId by ascending position, deletes them all, then
			// closes each gap, walking the copies from last to first. With positions 0 to 6 and
			// copies at 2 and 5: after the delete, 6 drops to 5, then 3, 4 and 5 drop to 2, 3 and
			// 4, giving 0 to 4. Going first to last would leave a gap, since the later copy's
			// stored position would no longer line up.
			Uri uri = NowplayingContentProvider.CONTENT_URI;
			String[] mProjection = { NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID};
			c = context.getContentResolver().query(uri, mProjection, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songId, null, NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " ASC");
			if (c.getCount() <= 0)
			{
				throw new Exception("unable to locate sort order for song id = " + songId);  
			}
			c.moveToFirst(); 
			long sortOrder = c.getLong(c.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER));
			//delete this song from the queue
        	String whereStr = NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songId;
	        // Removes every row carrying this song id through the collection URI, not just the
	        // first copy found above.
	        int rowsDeleted = context.getContentResolver().delete(NowplayingContentProvider.CONTENT_URI, whereStr, null);
        	if (rowsDeleted <= 0)
        	{
				throw new Exception("delete rowsDeleted = 0");  
        	}	        
        	//bump the songs down in the queue after each deleted copy of the song, the last copy first
        	for (c.moveToLast(); !c.isBeforeFirst(); c.moveToPrevious())
        	{
			sortOrder = c.getLong(c.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER));
			whereStr = "UPDATE " + NowplayingTable.TABLE_NOWPLAYING;
	        whereStr += " SET " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " - 1";
	        whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " > " + sortOrder;
	        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
        	// Because the raw path reports 1 whenever execSQL succeeds, removing the last song in
        	// the queue, with nothing above it to shift, does not fail here.
        	if (rowsUpdated <= 0)
        	{
				throw new Exception("update rowsUpdated = 0");  
        	}	        
        	}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:NowplayingContextProvider.removeFromQueue",e.getMessage(),e );		
			// On failure the deletes already made remain.
			Toast.makeText(context, R.string.nowplaying_remove_fail, Toast.LENGTH_SHORT).show();
		}
		finally
		{
			//close the cursor
			if (c != null && !c.isClosed())
				c.close();
		}
	}
	
	//this will update the song name within the queue
	public static void updateSongName(Context context, long songId, String songName)
	{
		Cursor c = null;
		try
		{
			// Rewrites the title on every queued row of songId if the song is queued; the name is
			// quoted with sqlEscapeString, so O'Neil becomes 'O''Neil'. An unqueued song is a
			// silent no-op, and failures are only logged, with no toast.
			Uri uri = NowplayingContentProvider.CONTENT_URI;
			String[] mProjection = { NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID, NowplayingTable.COLUMN_NOWPLAYING_TITLE};
			c = context.getContentResolver().query(uri, mProjection, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songId, null, NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " ASC");
			if (c.getCount() > 0)
			{
				c.moveToFirst(); 
				long songRowId = c.getLong(c.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID));
				String whereStr = "UPDATE " + NowplayingTable.TABLE_NOWPLAYING;
				whereStr += " SET " + NowplayingTable.COLUMN_NOWPLAYING_TITLE + " = " + DatabaseUtils.sqlEscapeString(songName);
				whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songRowId;
	        
		        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        	if (rowsUpdated <= 0)
	        	{
					throw new Exception("update rowsUpdated = 0");  
	        	}
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:NowplayingContextProvider.updateSongName",e.getMessage(),e );		
		}
		finally
		{
			//close the cursor
			if (c != null && !c.isClosed())
				c.close();
		}
	}
	
	//this will update the album name within the queue
	public static void updateAlbumName(Context context, long songId, String albumName)
	{
		Cursor c = null;
		try
		{
			// Same lookup and quoting as updateSongName, applied to the album column of every row
			// with this song id.
			Uri uri = NowplayingContentProvider.CONTENT_URI;
			String[] mProjection = { NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID, NowplayingTable.COLUMN_NOWPLAYING_ALBUM};
			c = context.getContentResolver().query(uri, mProjection, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songId, null, NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " ASC");
			if (c.getCount() > 0)
			{
				c.moveToFirst(); 
				long songRowId = c.getLong(c.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID));
				String whereStr = "UPDATE " + NowplayingTable.TABLE_NOWPLAYING;
				whereStr += " SET " + NowplayingTable.COLUMN_NOWPLAYING_ALBUM + " = " + DatabaseUtils.sqlEscapeString(albumName);
				whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songRowId;
	        
		        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        	if (rowsUpdated <= 0)
	        	{
					throw new Exception("update rowsUpdated = 0");  
	        	}
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:NowplayingContextProvider.updateAlbumName",e.getMessage(),e );		
		}
		finally
		{
			//close the cursor
			if (c != null && !c.isClosed())
				c.close();
		}
	}
	
	//this will update the artist name within the queue
	public static void updateArtistName(Context context, long songId, String artistName)
	{
		Cursor c = null;
		try
		{
			// Same lookup and quoting as updateSongName, applied to the artist column of every row
			// with this song id.
			Uri uri = NowplayingContentProvider.CONTENT_URI;
			String[] mProjection = { NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID, NowplayingTable.COLUMN_NOWPLAYING_ARTIST};
			c = context.getContentResolver().query(uri, mProjection, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songId, null, NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " ASC");
			if (c.getCount() > 0)
			{
				c.moveToFirst(); 
				long songRowId = c.getLong(c.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID));
				String whereStr = "UPDATE " + NowplayingTable.TABLE_NOWPLAYING;
				whereStr += " SET " + NowplayingTable.COLUMN_NOWPLAYING_ARTIST + " = " + DatabaseUtils.sqlEscapeString(artistName);
				whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songRowId;
	        
		        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        	if (rowsUpdated <= 0)
	        	{
					throw new Exception("update rowsUpdated = 0");  
	        	}
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:NowplayingContextProvider.updateArtistName",e.getMessage(),e );		
		}
		finally
		{
			//close the cursor
			if (c != null && !c.isClosed())
				c.close();
		}
	}
	
	//this will add a list of songs to the queue
	public static void addToQueue(Context context, SongInfo[] songIds, long currentSongId)
	{
		Cursor c = null;
		try
		{
			// Inserts songIds straight after the current song: it finds that song's position,
			// shifts every later row down by the number of new songs, then bulk inserts the new
			// rows into the gap.
			Uri uri = NowplayingContentProvider.CONTENT_URI;
			String[] mProjection = { NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID};
			//the copy of the song at the player's queue position first, when the song is queued twice
			c = context.getContentResolver().query(uri, mProjection, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + currentSongId, null, "(" + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " = " + MusicUtils.getCurrentPos() + ") DESC, " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " ASC");
			if (c.getCount() <= 0)
			{
				throw new Exception("unable to locate sort order for song id = " + currentSongId);  
			}
			c.moveToFirst(); 
			long sortOrder = c.getLong(c.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER));
			//bump the songs after the current song down
			String whereStr = "UPDATE " + NowplayingTable.TABLE_NOWPLAYING;
			// Example: current song at 3 and two songs added, so rows at 4 and 5 move to 6 and 7.
			// An empty array shifts nothing, bulkInsert then returns 0, and the call ends in the
			// failure toast.
			whereStr += " SET " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " + " + songIds.length;
	        whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " > " + sortOrder;
	        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
        	if (rowsUpdated <= 0)
        	{
				throw new Exception("update rowsUpdated = 0");  
        	}	        
        	//add the new songs to the queue
			ContentValues[] values = new ContentValues[songIds.length];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = new ContentValues();
				values[i].put(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID, songIds[i].songId);
				values[i].put(NowplayingTable.COLUMN_NOWPLAYING_ALBUMID, songIds[i].albumId);
				values[i].put(NowplayingTable.COLUMN_NOWPLAYING_ARTISTID, songIds[i].artistId);
				values[i].put(NowplayingTable.COLUMN_NOWPLAYING_TITLE, songIds[i].songName);
				values[i].put(NowplayingTable.COLUMN_NOWPLAYING_ALBUM, songIds[i].albumName);
				values[i].put(NowplayingTable.COLUMN_NOWPLAYING_ARTIST, songIds[i].artistName);
				// New positions run from sortOrder+1 upward, filling the gap opened above: 4 and 5
				// in that example.
				values[i].put(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, i + sortOrder + 1) ;
			}			
        	int rowsInserted = context.getContentResolver().bulkInsert(uri, values);
        	// bulkInsert returns 0 after a rollback; the earlier shift is not undone, so the gap
        	// remains.
        	if (rowsInserted <= 0)
        	{
				throw new Exception("insert rowsInserted = 0");  
        	}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:NowplayingContextProvider.addToQueue",e.getMessage(),e );		
			Toast.makeText(context, R.string.nowplaying_add_fail, Toast.LENGTH_SHORT).show();
		}
		finally
		{
			//close the cursor
			if (c != null && !c.isClosed())
				c.close();
		}
	}

}
