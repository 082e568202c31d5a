/*
 * Opens the scrobble-cache database at version 1 and hands all schema work to
 * CachedScrobblesTable. SQLiteOpenHelper calls onCreate the first time the file is opened, and
 * calls onUpgrade when the stored version is lower than the one passed to super.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CachedScrobblesSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Both logging switches are static, so changing one affects every instance of this helper.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public CachedScrobblesSQLiteOpenHelper(Context context) {
		// Raising the version number from 1 routes the next open through onUpgrade, which drops
		// the table and so discards every cached row.
		super(context, "NewCachedScrobblesDatabase.db", null, 1);
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:"+this.getClass().getSimpleName()+" constructor", "constructor");
	}// constructor

	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"+this.getClass().getSimpleName()+" onCreate", "onCreate");
			// Any failure here is logged and rethrown, so the database is not marked as created.
			CachedScrobblesTable.onCreate(database);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onCreate", e.getMessage(), e);
			// Wrapping the exception lets the checked or unchecked failure reach the caller that
			// opened the database.
			throw new RuntimeException(e);
		} // try-catch
	}// onCreate

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		CachedScrobblesTable.onUpgrade(database, oldVersion, newVersion);
	}// onUpgrade

}// class
