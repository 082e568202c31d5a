/*
 * Shows three lock-screen checkboxes bound to boolean preferences. Each click flips its box, saves
 * the new value, requests a backup and tells the media service held in mService. Below Ice Cream
 * Sandwich all three boxes are disabled. Otherwise the "only while playing" box is enabled just
 * while the miniplayer box is checked. A click does nothing at all while mService is null: the box
 * keeps its state and nothing is saved.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class LockScreenPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	private CheckedTextView m_chktvBasicControls;
	private CheckedTextView m_chktvMiniplayerControls;
	private CheckedTextView m_chktvMiniplayerOnlyWhilePlaying;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {	
    	try
        {
	        super.onCreate(savedInstanceState);
	        
	        int onCreateLayout = R.layout.prefs_lockscreen;
	        int onCreateThemeStyle = 2131427350;
	        int onCreateThemeStyle_sysWallpaper = 2131427349;
	        completeActivityCreation(savedInstanceState, onCreateLayout, onCreateThemeStyle, onCreateThemeStyle_sysWallpaper);        
        }
    	catch (Exception e)
    	{
    		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
    	}             
    }
	
    @Override                        
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {           
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int layoutToUse, int themeStyle, int themeStyleSysWallpaper)
    {
    	super.completeActivityCreation(savedInstanceState, layoutToUse, themeStyle, themeStyleSysWallpaper);

    	m_chktvBasicControls = (CheckedTextView)findViewById(R.id.chktvBasicControls);
    	// Defaults to checked when "lockScreenBasicControls2" has never been written.
    	m_chktvBasicControls.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("lockScreenBasicControls2", true));
    	m_chktvBasicControls.setOnClickListener(BasicControlsClickListener);
    	// Below Ice Cream Sandwich the box still shows the stored value but cannot be changed.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
    		m_chktvBasicControls.setEnabled(true);    		
		}
		else
		{
			m_chktvBasicControls.setEnabled(false);
		}
    	    
    	m_chktvMiniplayerControls = (CheckedTextView)findViewById(R.id.chktvMiniplayerControls);
    	// Defaults to unchecked, while the while-playing option below defaults to checked.
    	m_chktvMiniplayerControls.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("lockScreenMiniplayerControls", false));
    	m_chktvMiniplayerControls.setOnClickListener(MiniplayerControlsClickListener);
    	
    	m_chktvMiniplayerOnlyWhilePlaying = (CheckedTextView)findViewById(R.id.chktvMiniplayerOnlyWhilePlaying); 
    	m_chktvMiniplayerOnlyWhilePlaying.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("lockScreenMiniplayerOnlyWhilePlaying", true));
    	m_chktvMiniplayerOnlyWhilePlaying.setOnClickListener(MiniplayerOnlyWhilePlayingClickListener);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
    		m_chktvMiniplayerControls.setEnabled(true);  
    		
    		// Follows the miniplayer box's loaded state, so a stored false leaves the
    		// while-playing box greyed out.
    		m_chktvMiniplayerOnlyWhilePlaying.setEnabled(m_chktvMiniplayerControls.isChecked());
		}
		else
		{
			m_chktvMiniplayerControls.setEnabled(false);  
			m_chktvMiniplayerOnlyWhilePlaying.setEnabled(false);
		}    	    	
    }	
    
	View.OnClickListener BasicControlsClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{					
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " BasicControlsClickListener", "toggling basic controls");
				// A click before the service is bound is ignored, so the box, the preference and
				// the service stay in agreement.
				if (mService != null)
				{
					// Flips the current state, because CheckedTextView does not toggle itself on
					// click.
					boolean newPref = (m_chktvBasicControls.isChecked() ? false : true);
					m_chktvBasicControls.setChecked(newPref);
					
					SharedPreferences.Editor e = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					e.putBoolean("lockScreenBasicControls2", newPref);
					e.apply();
					
					Utilities.requestBackup(m_currentContext);
					    				
					// The service is told only after the new value has been stored.
					mService.mediaSessionToggle(newPref);
				}
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " BasicControlsClickListener", e.getMessage(), e);
			}
		}		
	};
	
	View.OnClickListener MiniplayerControlsClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{					
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " MiniplayerControlsClickListener", "toggling mini-player controls");
				if (mService != null)
				{
					boolean newPref = (m_chktvMiniplayerControls.isChecked() ? false : true);
					
					m_chktvMiniplayerControls.setChecked(newPref);
					
					SharedPreferences.Editor e = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					e.putBoolean("lockScreenMiniplayerControls", newPref);
					e.apply();
					
					Utilities.requestBackup(m_currentContext);
										
					mService.miniplayerLockScreenToggle(newPref);
	    			
					// The setting for while-playing only applies with the miniplayer on, so it is
					// enabled only then. On create it follows this setting on every Ice Cream
					// Sandwich or later device.
					m_chktvMiniplayerOnlyWhilePlaying.setEnabled(newPref);
				}
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " MiniplayerControlsClickListener", e.getMessage(), e);
			}
		}		
	};
	
	View.OnClickListener MiniplayerOnlyWhilePlayingClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{					
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " MiniplayerOnlyWhilePlayingClickListener", "toggling mini-player only while playing");
				if (mService != null)
				{
					// Flipped, stored and passed to the service in the same order as the other two
					// boxes.
					boolean newPref = (m_chktvMiniplayerOnlyWhilePlaying.isChecked() ? false : true);
					m_chktvMiniplayerOnlyWhilePlaying.setChecked(newPref);
					
					SharedPreferences.Editor e = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					e.putBoolean("lockScreenMiniplayerOnlyWhilePlaying", newPref);
					e.apply();
					
					Utilities.requestBackup(m_currentContext);
										
					mService.miniplayerOnlyWhilePlayingToggle(newPref);
				}
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " MiniplayerOnlyWhilePlayingClickListener", e.getMessage(), e);
			}
		}		
	};

	@Override
	public void mediaServiceReady()
	{
		
	}

	@Override
	public void updateList()
	{
		// this activity does not use list updates
	}
}
