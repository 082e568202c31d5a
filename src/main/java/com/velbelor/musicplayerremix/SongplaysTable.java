/*
 * Defines the single tblSongplays table and rebuilds it on upgrade. Each row records a song's ids,
 * its song, album and artist names, a last play date and a play count.
 */
package com.velbelor.musicplayerremix;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

//CREATE and DROP songplays table

public class SongplaysTable  {

    private static boolean m_INFO = true;

    /**
     * Matches the CREATE TABLE column names one for one and in the same order; keep both in step
     * when adding or renaming a column.
     */
    public static String[] availableColumns =
            { "_id",
                "SongId",
                    "AlbumId",
                    "ArtistId",
                    "SongName",
                    "AlbumName",
                    "ArtistName",
                    "LastPlayDate",
                    "PlayCount"
            };

    // Method is called during creation of the Song Plays database
    public static void onCreate(SQLiteDatabase db) {

        if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongplaysTable onCreate", "onCreate");

        // Create SQL tables
        db.execSQL("CREATE TABLE IF NOT EXISTS tblSongplays(_id integer primary key autoincrement, SongId integer, AlbumId integer, ArtistId integer, SongName text not null, AlbumName text not null, ArtistName text not null, LastPlayDate integer, PlayCount integer);");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongplaysTable onUpgrade", "Upgrading tblSongplays");
        // Dropping before recreating discards every stored play. The IF NOT EXISTS in onCreate
        // then always finds no table and builds a fresh empty one.
        db.execSQL("DROP TABLE IF EXISTS tblSongplays");
        onCreate(db);
    }
}
