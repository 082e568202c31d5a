/*
 * Opens the queue database under a fixed file name and version, and hands table creation and
 * upgrade to NowplayingTable. The provider builds it in its own onCreate; the platform calls
 * onCreate here the first time the file is opened, and onUpgrade when the stored version is lower.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NowplayingSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "NewNowplayingDatabase.db";
	/**
	 * Raising this makes the platform call onUpgrade, which drops and recreates the table and
	 * loses the queue.
	 */
	private static final int DATABASE_VERSION = 1;
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public NowplayingSQLiteOpenHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:NowplayingSQLiteOpenHelper constructor", "constructor");
	}

	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		try
		{
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:NowplayingSQLiteOpenHelper onCreate", "onCreate");
			NowplayingTable.onCreate(database);
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in NowplayingSQLiteOpenHelper onCreate",e.getMessage(),e );		
			// Rethrown so the open fails, rather than leaving a database with no table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		NowplayingTable.onUpgrade(db, oldVersion, newVersion);
	}

}
