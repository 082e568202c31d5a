/*
 * Shows the lyric caching preference as three radio buttons and stores the choice in the
 * application's shared preferences under "lyricCachingSetting" as 0, 1 or 2. On creation the
 * layout is built, each button gets its own change listener, and the button matching the stored
 * value is checked. Each listener writes its fixed value only when its button becomes checked,
 * then applies the edit and calls Utilities.requestBackup. The activity never reads the setting
 * back after creation; the stored value alone carries the choice to the rest of the program.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;

//*********************************************************************************************************************************
public class LyricsPrefsRBFActivity extends RemixBrowsingFragmentActivity   
{  // class LyricsPrefsRBFActivity 
	
    //private variables 
    private RadioButton m_radLyricCachingDisabled;
    /**
     * One button per stored value: disabled is 0, embedded is 1, file is 2. They are null until
     * completeActivityCreation binds them.
     */
    private RadioButton m_radLyricCachingEmbedded;
    private RadioButton m_radLyricCachingFile;
	
    //standard methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {  // onCreate
    	try
    	{
    		super.onCreate(savedInstanceState);
        	
        	// The layout and both theme styles are passed to the base class, which picks the
        	// theme. This call also runs the view binding below, so any failure there is caught
        	// and logged here too.
        	completeActivityCreation(savedInstanceState, R.layout.lyricsprefs, R.style.AppBaseTheme, R.style.AppBaseTheme_UseWallpaper);
    	}
    	catch(Exception e)
    	{ 
    		// m_currentContext comes from the base class. The tag names the concrete activity
    		// class.
    		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
    	}
    }  // onCreate
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {  // onSaveInstanceState
    	super.onSaveInstanceState(savedInstanceState);
    }  // onSaveInstanceState
    
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int intPortraitLayout, int intRegularThemeLayout, int intUseSystemWallpaperThemeLayout)
    {  // completeActivityCreation
    	// The base class must set the content view first, or the findViewById calls below would
    	// find nothing.
    	super.completeActivityCreation(savedInstanceState, intPortraitLayout, intRegularThemeLayout, intUseSystemWallpaperThemeLayout);
    	    	
    	m_radLyricCachingDisabled = (RadioButton) findViewById(R.id.radLyricCachingDisabled);
    	m_radLyricCachingEmbedded = (RadioButton) findViewById(R.id.radLyricCachingEmbedded);
    	m_radLyricCachingFile = (RadioButton) findViewById(R.id.radLyricCachingFile);
    	// Listeners are attached before the stored value is applied. Checking a button below
    	// therefore fires its listener, which writes the same value back and calls requestBackup
    	// once when the screen opens.
    	m_radLyricCachingDisabled.setOnCheckedChangeListener(DisabledCheckedChangeListener);
    	m_radLyricCachingEmbedded.setOnCheckedChangeListener(EmbeddedCheckedChangeListener);
    	m_radLyricCachingFile.setOnCheckedChangeListener(FileCheckedChangeListener); 
    	
    	// A missing key counts as 1, so embedded is the default choice.
    	int intLyricCachingSetting = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("lyricCachingSetting", 1);
    	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " completeActivityCreation", "lyricCachingSetting = " + intLyricCachingSetting);
    	
    	// A stored value other than 0, 1 or 2, for example 3, matches no branch and leaves every
    	// button unchecked.
    	if (intLyricCachingSetting == 0)
    	{
    		m_radLyricCachingDisabled.setChecked(true);
    	}
    	else if (intLyricCachingSetting == 1)
    	{
    		m_radLyricCachingEmbedded.setChecked(true);
    	}
    	else if (intLyricCachingSetting == 2)
    	{
    		m_radLyricCachingFile.setChecked(true);
    	}
    	
    	//intLyricCachingSetting: 0 = disabled, 1 = save in embedded file, 2 = save in File on device
    }  // completeActivityCreation
    
    /**
     * Left empty: the media service being ready changes nothing on this screen.
     */
    @Override
    public void mediaServiceReady()
    {  // mediaServiceReady
    	//intentionally blank
    }  // mediaServiceReady
    
    /**
     * Left empty: there is no list to refresh here.
     */
    @Override
    public void updateList()
    {  // updateList
    	//intentionally blank
    }  // updateList
    
    //anonymous inner class definitions
    CompoundButton.OnCheckedChangeListener DisabledCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
    {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			try
			{  // try
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " DisabledCheckedChangeListener", "isChecked = " + isChecked);
				
				m_radLyricCachingDisabled.setChecked(isChecked);
				
				// Only the button becoming checked writes. An uncheck event, with isChecked false,
				// changes nothing in the preferences.
				if (isChecked)
				{
					SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
			    	prefsEditor.putInt("lyricCachingSetting", 0);
			    	// apply() saves asynchronously, so the click handler returns without waiting
			    	// on storage.
			    	prefsEditor.apply();
			    	
			    	Utilities.requestBackup(m_currentContext);
				}
				
			}  // try
			catch(Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisabledCheckedChangeListener", e.getMessage(), e);
			}
		}
	};
    
	CompoundButton.OnCheckedChangeListener EmbeddedCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			try
			{  // try
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " EmbeddedCheckedChangeListener", "isChecked = " + isChecked);
				
				m_radLyricCachingEmbedded.setChecked(isChecked);
				
				// Same pattern as the disabled listener, but it stores 1.
				if (isChecked)
				{
					SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
			    	prefsEditor.putInt("lyricCachingSetting", 1);
			    	prefsEditor.apply();
			    	
			    	Utilities.requestBackup(m_currentContext);
				}
				
			}  // try
			catch(Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " EmbeddedCheckedChangeListener", e.getMessage(), e);
			}
		}
	};
	
	CompoundButton.OnCheckedChangeListener FileCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			try
			{  // try
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " FileCheckedChangeListener", "isChecked = " + isChecked);
				
				m_radLyricCachingFile.setChecked(isChecked);
				
				// Same pattern again, storing 2.
				if (isChecked)
				{
					SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
			    	prefsEditor.putInt("lyricCachingSetting", 2);
			    	prefsEditor.apply();
			    	
			    	Utilities.requestBackup(m_currentContext);
				}
				
			}  // try
			catch(Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " FileCheckedChangeListener", e.getMessage(), e);
			}
		}
	};
    
}  // class LyricsPrefsRBFActivity
