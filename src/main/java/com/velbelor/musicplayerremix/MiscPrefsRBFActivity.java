/*
 * Shows one checkbox bound to the autoPlay preference in the application's shared preferences.
 * completeActivityCreation restores its checked state and attaches the click listener. The
 * listener flips the state, saves it with apply and requests a backup.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class MiscPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	private CheckedTextView m_chktvAutoPlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			
			int viewResourceId = 2130903084;
	        int regularTheme = 2131427350;
	        int useSysWallpaperTheme = 2131427349;
			
			completeActivityCreation(savedInstanceState, viewResourceId, regularTheme, useSysWallpaperTheme);
		}
		catch(Exception e)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
	{
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);	
		
		m_chktvAutoPlay = (CheckedTextView) findViewById(R.id.misc_prefs_chktv_auto_play);
		// An unset preference reads as false, so auto play stays off until the user turns it on.
		m_chktvAutoPlay.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("autoPlay", false));
		m_chktvAutoPlay.setOnClickListener(AutoPlayClickListener);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	} 
	
    View.OnClickListener AutoPlayClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			try
		    {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " AutoPlayClickListener", "toggling auto play");
				
				boolean autoPlay;
				// Clicking a CheckedTextView does not check it by itself, so the listener inverts
				// the current state by hand; the box and the stored value are changed together.
				if(!m_chktvAutoPlay.isChecked())
				{
					autoPlay = true;
				}
				else
				{
					autoPlay = false;
				}
				
				m_chktvAutoPlay.setChecked(autoPlay);
				
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putBoolean("autoPlay", autoPlay);
				editor.apply();
				
				// A backup is requested after each saved toggle.
				Utilities.requestBackup(m_currentContext);
				
		    }
			catch(Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " AutoPlayClickListener", e.getMessage(), e);
			}
		}
    };
	
    /**
     * No list or media service state appears on this screen, so both callbacks are empty.
     */
    @Override
    public void updateList()
    {
    	
    }
    
	@Override
	public void mediaServiceReady() 
	{
		
	}
}
