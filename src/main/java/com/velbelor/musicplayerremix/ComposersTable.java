/*
 * Static helpers that create and reset the tblComposers table, an auto-increment id plus a
 * non-null composer name.
 */
package com.velbelor.musicplayerremix;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ComposersTable
{
    private static boolean m_INFO = false;
    
    public static String[] availableColumns =
    {"_id", "ComposerName"};
    
    public static void onCreate(SQLiteDatabase database)
    {
        if (m_INFO)
        	Log.i("com.velbelor.musicplayerremix:ComposersTable onCreate", "onCreate");
        
        // IF NOT EXISTS makes a repeat call on an existing table do nothing.
        String strSQL = "CREATE TABLE IF NOT EXISTS tblComposers(_id integer primary key autoincrement, ComposerName text not null);";
        database.execSQL(strSQL);
    }
    
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        if (m_INFO)
        	Log.i("com.velbelor.musicplayerremix:ComposersTable onUpgrade", "Upgrading tblComposers");
        
        // Both version numbers are ignored: every upgrade drops the table and recreates it empty.
        database.execSQL("DROP TABLE IF EXISTS " + "tblComposers");
        onCreate(database);
    }
}
