/*
 * Opens the faves SQLite database at version 1 and hands table creation and upgrades to
 * FavesTable.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavesSQLiteOpenHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "NewFavesDatabase.db";
    /**
     * Raising this triggers onUpgrade on existing installs, which drops and recreates the faves
     * table and so discards every stored fave.
     */
    private static final int DATABASE_VERSION = 1;
    private static boolean m_ERROR = true;

	public FavesSQLiteOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// A failed create is logged and rethrown, so the helper does not mark the database as created.
		try
		{
			FavesTable.onCreate(database);
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in FavesSQLiteOpenHelper onCreate", e.getMessage(), e);
			}
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// The version numbers are passed on but not checked, so any upgrade path rebuilds the
		// table.
		FavesTable.onUpgrade(database, oldVersion, newVersion);
	}
}
