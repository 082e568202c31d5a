/*
 * Holds the schema of tblCachedScrobbles. onCreate issues its CREATE statement, and onUpgrade
 * drops the table and then calls onCreate, so any version change loses all stored scrobbles.
 */
package com.velbelor.musicplayerremix;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CachedScrobblesTable {

	private static boolean m_INFO = true;
	
	/**
	 * These names match the CREATE statement, with the autoincrement key _id first; a new column
	 * must be added in both places.
	 */
	public static String[] availableColumns = { "_id", "SongName",
		 	"ArtistName", "Timestamp" };

	public static void onCreate(SQLiteDatabase database) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:"+CachedScrobblesTable.class.getSimpleName()+" onCreate", "onCreate");
		// IF NOT EXISTS lets a repeat call on a database that already has the table run without
		// error.
		database.execSQL("CREATE TABLE IF NOT EXISTS tblCachedScrobbles(_id integer primary key autoincrement, SongName text not null, ArtistName text not null, Timestamp integer);");
	}// onCreate

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:"+CachedScrobblesTable.class.getSimpleName()+" onUpgrade", "Upgrading tblCachedScrobbles");
		database.execSQL("DROP TABLE IF EXISTS tblCachedScrobbles");
		onCreate(database);
	}// onUpgrade

}// class
