/*
 * Holds the schema of tblBookmarks: the list of its columns and the static create and upgrade
 * steps that BookmarksSQLiteOpenHelper calls.
 */
package com.velbelor.musicplayerremix;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BookmarksTable {
	
	private static boolean m_INFO = true;
	
	/**
	 * These are the same seven columns, in the same order, as the CREATE TABLE statement below, so
	 * the two must change together. Android cursor adapters require the "_id" column.
	 */
	public static String[] availableColumns =   		{"_id", 
		                        						"BookmarkSongName",
		                        						"BookmarkAlbumName",
		                        						"BookmarkArtistName",
		                        						"BookmarkSongPos",
										           		"BookmarkTitle",
										           		"BookmarkSubtitle"};
	
	public static void onCreate(SQLiteDatabase db)
	{
		if(m_INFO)
		{
			Log.i("com.velbelor.musicplayerremix:" + BookmarksTable.class.getSimpleName()
					+ " onCreate", "onCreate");
		}
		// IF NOT EXISTS makes a repeated call harmless. BookmarkSongPos is the only column that
		// may hold null, and _id is assigned automatically.
		db.execSQL(	
				"CREATE TABLE IF NOT EXISTS tblBookmarks(" +
				"_id integer primary key autoincrement, " +
				"BookmarkSongName text not null, " + 
				"BookmarkAlbumName text not null," +
				"BookmarkArtistName text not null," +
				"BookmarkSongPos integer," +
				"BookmarkTitle text not null," + 
				"BookmarkSubtitle text not null" + 
				");"
				);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(m_INFO)
		{
			Log.i("com.velbelor.musicplayerremix:" + BookmarksTable.class.getSimpleName()
					+ " onUpgrade", "Upgrading tblBookmarks");
		}
		// The drop happens whatever oldVersion and newVersion are, so every stored row is
		// discarded before the empty table is recreated.
		db.execSQL("DROP TABLE IF EXISTS tblBookmarks");
		onCreate(db);
	}
}
