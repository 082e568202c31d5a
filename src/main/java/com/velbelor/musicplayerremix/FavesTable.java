/*
 * Holds the faves table's name, column list and creation SQL, and creates or rebuilds the table
 * when FavesSQLiteOpenHelper asks. FavesListFragment picks entries from availableColumns by index,
 * such as 5 for the sort column and 0 to 4 for the bound columns, so the order of that array must
 * stay in step with those indexes.
 */
package com.velbelor.musicplayerremix;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class FavesTable
{
	private static boolean m_INFO = true;
	
	// Table Name
    public static final String TABLE_FAVES = "tblFaves";

    // The columns we care about.
    public static String[] availableColumns = new String[] { BaseColumns._ID, 
    	"FaveType", 
    	"FaveIdJSON", 
    	"FaveTitle", 
    	"FaveSubtitle",
    	"SortOrder" };

    // Database creation SQL statement
    private static final String DATABASE_CREATE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_FAVES + 
	        "(" +
	        BaseColumns._ID + " integer primary key autoincrement, " +
	        "FaveType" + " text not null, " +
	        "FaveIdJSON" + " text not null," +
	        "FaveTitle" + " text not null," +
	        "FaveSubtitle" + " text not null," +
	        "SortOrder" + " integer" +
	        ");";

    public static void onCreate(SQLiteDatabase database)
    {
        // IF NOT EXISTS lets this run against a database that already has the table without
        // failing.
        database.execSQL(DATABASE_CREATE);
    }
    
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        if(m_INFO)
        {
        	Log.i("com.velbelor.musicplayerremix:FavesTable onUpgrade", "Upgrading " + TABLE_FAVES);
        }
		
        // Whatever the old and new versions are, the table is dropped and recreated empty, so all
        // existing rows are lost.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVES);
		onCreate(database);
    }
}
