/*
 * Opens NewComposersDatabase.db at schema version 1, with the default cursor factory, and passes
 * table creation and upgrades to ComposersTable.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ComposersSQLiteOpenHelper extends SQLiteOpenHelper
{
    private static final String COMPOSERS_DATABASE_NAME = "NewComposersDatabase.db";
    private static final int DATABASE_VERSION = 1;
    private static boolean m_INFO = false;
    private static boolean m_ERROR = true;
    
    /**
     * The database file is not opened here; SQLiteOpenHelper creates or opens it on the first read
     * or write access.
     */
    public ComposersSQLiteOpenHelper(Context context)
    {
        super(context, COMPOSERS_DATABASE_NAME, null, DATABASE_VERSION);
        
        if (m_INFO)
        	Log.i("com.velbelor.musicplayerremix:ComposersSQLiteOpenHelper constructor", "constructor"); 
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	try
    	{
	        if (m_INFO)
	        	Log.i("com.velbelor.musicplayerremix:ComposersSQLiteOpenHelper onCreate", "onCreate");
	        
	        ComposersTable.onCreate(db);
    	}
    	catch (Exception e)
    	{
    		// Creation errors are logged and rethrown, so the database is not marked as created.
    		if (m_ERROR)
        		Log.e("com.velbelor.musicplayerremix:ERROR in ComposersSQLiteOpenHelper onCreate", e.getMessage(), e); 
    		throw new RuntimeException(e);
    	}
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade discards all stored composer rows, because ComposersTable drops and recreates
        // the table whatever the versions are.
        ComposersTable.onUpgrade(db, oldVersion, newVersion);
    }
}
