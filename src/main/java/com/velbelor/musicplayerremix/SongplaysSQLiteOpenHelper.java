/*
 * Opens the song-plays database file NewSongplaysDatabase.db at schema version 1 and hands table
 * creation and upgrades to SongplaysTable. SQLiteOpenHelper calls onCreate the first time the
 * database is opened and onUpgrade when the stored version is lower than the one passed here.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//SQLite database helper class

public class SongplaysSQLiteOpenHelper extends SQLiteOpenHelper {

    private static boolean m_ERROR = true;
    private static boolean m_INFO = true;

    public SongplaysSQLiteOpenHelper(Context context) {
        // Raising this version number is what triggers onUpgrade, which drops and recreates the
        // table and so discards all stored plays.
        super(context, "NewSongplaysDatabase.db", null, 1);
        if (m_INFO)
            Log.i("com.velbelor.musicplayerremix:SongplaysSQLiteOpenHelper constructor", "constructor");
    }

    // Creates the songplays table
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            if (m_INFO)
                Log.i("com.velbelor.musicplayerremix:SongplaysSQLiteOpenHelper onCreate", "onCreate");
            // Errors are logged and rethrown, so a failed create leaves the database uncreated.
            SongplaysTable.onCreate(db);
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in SongplaysSQLiteOpenHelper onCreate", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates to SongplaysTable, which rebuilds the table instead of migrating existing
        // rows.
        SongplaysTable.onUpgrade(db, oldVersion, newVersion);
    }
}
