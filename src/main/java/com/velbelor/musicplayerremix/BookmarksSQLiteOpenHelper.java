/*
 * Opens the bookmarks SQLite database and hands table creation and schema upgrades to
 * BookmarksTable.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookmarksSQLiteOpenHelper extends SQLiteOpenHelper {

	private static boolean m_ERROR = true;
	private static boolean m_INFO = true;
	
	public BookmarksSQLiteOpenHelper(Context context)
	{
		// The database is opened at schema version 1. Raising this number makes onUpgrade run the
		// next time the database is opened.
		super(context, "NewBookmarksDatabase.db", null, 1);
		if(m_INFO)
		{
			Log.i("com.velbelor.musicplayerremix:" + this.getClass().getSimpleName()
					+ " constructor", "constructor");
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			if(m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + this.getClass().getSimpleName()
						+ " onCreate", "onCreate");
			}
			// A failure here is logged and rethrown, so the database is not marked as created.
			BookmarksTable.onCreate(db);
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName()
						+ " onCreate", e.getMessage(), e);
			}
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every version change goes through BookmarksTable.onUpgrade, which drops and recreates
		// the table, so saved bookmarks do not survive an upgrade.
		BookmarksTable.onUpgrade(db, oldVersion, newVersion);
	}
}
