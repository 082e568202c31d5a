/*
 * Holds the table and column names shared by the provider and its helpers, the columns that query
 * accepts in a projection, and the DDL run on create and upgrade. Upgrade drops the table and
 * creates it again, so every queued row is lost on a version change.
 */
package com.velbelor.musicplayerremix;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NowplayingTable {
	
	//table name
	public static final String TABLE_NOWPLAYING = "tblNowplaying";

	//columns
	public static final String COLUMN_ID = "_id";
	/**
	 * Not unique: the same song can be queued more than once, and each copy gets its own _id.
	 */
	public static final String COLUMN_NOWPLAYING_SONG_ID = "NowPlayingSongId";
	public static final String COLUMN_NOWPLAYING_TITLE = "title";
	public static final String COLUMN_NOWPLAYING_ALBUM = "album";
	public static final String COLUMN_NOWPLAYING_ARTIST = "artist";
	public static final String COLUMN_NOWPLAYING_ALBUMID = "album_id";
	public static final String COLUMN_NOWPLAYING_ARTISTID = "artist_id";
	/**
	 * Queue position; the provider's helpers keep these values contiguous by shifting neighbouring
	 * rows on each add, remove and move.
	 */
	public static final String COLUMN_NOWPLAYING_SORTORDER = "NowplayingSortOrder";
	
	//used for projections
	public static String[] availableColumns = { COLUMN_ID, COLUMN_NOWPLAYING_SONG_ID, COLUMN_NOWPLAYING_TITLE,
		COLUMN_NOWPLAYING_ALBUM, COLUMN_NOWPLAYING_ARTIST, COLUMN_NOWPLAYING_ALBUMID, COLUMN_NOWPLAYING_ARTISTID, COLUMN_NOWPLAYING_SORTORDER};
	
	//for logging
	private static boolean m_INFO = true;
	
	//executed when creating the table
	public static void onCreate(SQLiteDatabase database) 
	{
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:NowplayingTable onCreate", "onCreate");
		// IF NOT EXISTS makes a repeat run a no-op. Title, album and artist are not null, so every
		// insert must supply them.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOWPLAYING + "(" + 
			COLUMN_ID + " integer primary key autoincrement, " + 
			COLUMN_NOWPLAYING_SONG_ID + " integer, " + 
			COLUMN_NOWPLAYING_TITLE + " text not null, " + 
			COLUMN_NOWPLAYING_ALBUM + " text not null, " + 
			COLUMN_NOWPLAYING_ARTIST + " text not null, " + 
			COLUMN_NOWPLAYING_ALBUMID + " integer, " + 
			COLUMN_NOWPLAYING_ARTISTID + " integer, " +
			COLUMN_NOWPLAYING_SORTORDER + " integer" +
			");");
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:NowplayingTable onUpgrade", "Upgrading " + TABLE_NOWPLAYING);
		// Drops regardless of the versions passed, then recreates the empty table through
		// onCreate.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOWPLAYING);
		onCreate(database);
	}
	
}
