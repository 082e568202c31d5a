/*
 * Lets the user switch the mini player on or off and tune three integer settings kept in the
 * application's shared preferences. The settings are a detection strip height in dp, and a width
 * and a left offset that are both percentages of screen width. completeActivityCreation restores
 * the controls from the stored values. Each control's listener then writes its new value with
 * apply, requests a backup and refreshes its label. The seek bar listeners also call
 * updateOverlay, which reads all three values back and resizes a bottom-aligned overlay to preview
 * the strip.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class MiniPlayerPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	private CheckedTextView m_chktvEnableMiniplayer;
	private SeekBar m_sbMiniplayerDetectionSize;
	private SeekBar m_sbMiniplayerWidth;
	private SeekBar m_sbMiniplayerPosition;
	private TextView m_tvMiniplayerDetectionSize;
	private TextView m_tvMiniplayerWidth;
	private TextView m_tvMiniplayerPosition;
	private RelativeLayout m_rlOverlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			
			// The literal ids go straight to completeActivityCreation, where all view setup
			// happens; any exception in that chain is caught and logged below instead of ending
			// the activity.
			int viewResourceId = 2130903083;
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
		
		// These defaults (15dp, 100%, 0%) must stay equal to the ones in updateOverlay, or the
		// labels and the overlay disagree until a bar is moved.
		int miniplayerDetectionSize = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerDetectionSize", 15);
		int miniplayerWidth = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerWidth", 100);
		int miniplayerPosition = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerPosition", 0);
		
		m_chktvEnableMiniplayer = (CheckedTextView) findViewById(R.id.miniplayer_prefs_chktv_enable_miniplayer);
		m_chktvEnableMiniplayer.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enableMiniplayer", true));
		// The click listener, not the view, toggles the checkbox and saves the new state.
		m_chktvEnableMiniplayer.setOnClickListener(EnableMiniplayerClickListener);
		
		m_sbMiniplayerDetectionSize = (SeekBar) findViewById(R.id.miniplayer_prefs_sb_miniplayer_detection_size);
		// Progress holds the size minus 5, so the default 15dp shows as progress 10. Progress is
		// set before the listener is attached, so restoring it does not fire onProgressChanged and
		// rewrite the preference.
		m_sbMiniplayerDetectionSize.setProgress(miniplayerDetectionSize - 5);
		m_sbMiniplayerDetectionSize.setOnSeekBarChangeListener(MiniplayerDetectionSizeChangeListener);
		
		m_sbMiniplayerWidth = (SeekBar) findViewById(R.id.miniplayer_prefs_sb_miniplayer_width);
		// Width and position use progress directly as a percentage, so progress 100 means full
		// screen width.
		m_sbMiniplayerWidth.setProgress(miniplayerWidth);
		m_sbMiniplayerWidth.setOnSeekBarChangeListener(MiniplayerWidthChangeListener);
		
		m_sbMiniplayerPosition = (SeekBar) findViewById(R.id.miniplayer_prefs_sb_miniplayer_position);
		m_sbMiniplayerPosition.setProgress(miniplayerPosition);
		m_sbMiniplayerPosition.setOnSeekBarChangeListener(MiniplayerPositionChangeListener);
		
		// The bars follow the checkbox, so the sizes cannot be changed while the mini player is
		// off; the click listener repeats this after every toggle.
		m_sbMiniplayerDetectionSize.setEnabled(m_chktvEnableMiniplayer.isChecked());
		m_sbMiniplayerWidth.setEnabled(m_chktvEnableMiniplayer.isChecked());
		m_sbMiniplayerPosition.setEnabled(m_chktvEnableMiniplayer.isChecked());
		
		m_tvMiniplayerDetectionSize = (TextView) findViewById(R.id.miniplayer_prefs_tv_miniplayer_detection_size);
		m_tvMiniplayerDetectionSize.setText(String.valueOf(miniplayerDetectionSize) + "dp");
		
		m_tvMiniplayerWidth = (TextView) findViewById(R.id.miniplayer_prefs_tv_miniplayer_width);
		m_tvMiniplayerWidth.setText(String.valueOf(miniplayerWidth) + "%");
		
		m_tvMiniplayerPosition = (TextView) findViewById(R.id.miniplayer_prefs_tv_miniplayer_position);
		m_tvMiniplayerPosition.setText(String.valueOf(miniplayerPosition) + "%");
		
		m_rlOverlay = (RelativeLayout) findViewById(R.id.miniplayer_prefs_overlay);
		
		// Must come after m_rlOverlay is assigned, because updateOverlay replaces that view's
		// layout params.
		updateOverlay();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	} 
	
    View.OnClickListener EnableMiniplayerClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			try
		    {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " EnableMiniplayerClickListener", "toggling basic controls");
				
				boolean enableMiniplayer;
				// Clicking a CheckedTextView does not check it by itself, so the new state is the
				// inverse of the current one and is set by hand before it is saved.
				if(!m_chktvEnableMiniplayer.isChecked())
				{
					enableMiniplayer = true;
				}
				else
				{
					enableMiniplayer = false;
				}
				
				m_chktvEnableMiniplayer.setChecked(enableMiniplayer);
				
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putBoolean("enableMiniplayer", enableMiniplayer);
				editor.apply();
				
				Utilities.requestBackup(m_currentContext);
				
				// Reads the state just set, so the bars always match the stored preference.
				m_sbMiniplayerDetectionSize.setEnabled(m_chktvEnableMiniplayer.isChecked());
				m_sbMiniplayerWidth.setEnabled(m_chktvEnableMiniplayer.isChecked());
				m_sbMiniplayerPosition.setEnabled(m_chktvEnableMiniplayer.isChecked());
		    }
			catch(Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " EnableMiniplayerClickListener", e.getMessage(), e);
			}
		}
    };
	
	SeekBar.OnSeekBarChangeListener MiniplayerDetectionSizeChangeListener = new SeekBar.OnSeekBarChangeListener() 
	{
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	
        }

        public void onStartTrackingTouch(SeekBar seekBar) 
        {
        	
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {
    		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " MiniplayerDetectionSizeChangeListener onProgressChanged", "progress = " + progress);
    		// the seek bar starts at 0, the stored size at 5dp
    		int miniplayerDetectionSize = progress + 5;
    		
    		// apply updates the in-memory preferences at once and writes to disk in the
    		// background, so updateOverlay below already reads the new value.
    		SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			editor.putInt("miniplayerDetectionSize", miniplayerDetectionSize);
			editor.apply();
			
			Utilities.requestBackup(m_currentContext);
			
			m_tvMiniplayerDetectionSize.setText(String.valueOf(miniplayerDetectionSize) + "dp");
			
			updateOverlay();
        }
	};
	
	SeekBar.OnSeekBarChangeListener MiniplayerWidthChangeListener = new SeekBar.OnSeekBarChangeListener() 
	{
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	
        }

        public void onStartTrackingTouch(SeekBar seekBar) 
        {
        	
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {
    		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " MiniplayerWidthChangeListener onProgressChanged", "progress = " + progress);
    		// Progress is stored unchanged as the width percentage.
    		int miniplayerWidth = progress;
    		
    		SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			editor.putInt("miniplayerWidth", miniplayerWidth);
			editor.apply();
			
			Utilities.requestBackup(m_currentContext);
			
			m_tvMiniplayerWidth.setText(String.valueOf(miniplayerWidth) + "%");
			
			updateOverlay();
        }
	};
	
	SeekBar.OnSeekBarChangeListener MiniplayerPositionChangeListener = new SeekBar.OnSeekBarChangeListener() 
	{
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	
        }

        public void onStartTrackingTouch(SeekBar seekBar) 
        {
        	
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {
    		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " MiniplayerPositionChangeListener onProgressChanged", "progress = " + progress);
    		// Progress is stored unchanged and becomes the overlay's left margin, as a percent of
    		// screen width.
    		int miniplayerPosition = progress;
    		
    		SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			editor.putInt("miniplayerPosition", miniplayerPosition);
			editor.apply();
			
			Utilities.requestBackup(m_currentContext);
			
			m_tvMiniplayerPosition.setText(String.valueOf(miniplayerPosition) + "%");
			
			updateOverlay();
        }
	};
	
    /**
     * Nothing on this screen uses a list or the media service, so both callbacks do nothing.
     */
    @Override
    public void updateList()
    {
    	
    }
    
	@Override
	public void mediaServiceReady() 
	{
		
	}
	
	/**
	 * Reads the three settings from the preferences rather than from the seek bars, so it gives
	 * the same result during setup as after a bar moves. The height is the detection size
	 * converted from dp to pixels, and the strip is pinned to the bottom of its parent.
	 */
	private void updateOverlay()
	{
		try
		{
			int miniplayerDetectionSize = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerDetectionSize", 15);
			int miniplayerWidth = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerWidth", 100);
			int miniplayerPosition = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerPosition", 0);
			
			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateOverlay", "miniplayerDetectionSize = " + miniplayerDetectionSize);
			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateOverlay", "miniplayerWidth = " + miniplayerWidth);
			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateOverlay", "miniplayerPosition = " + miniplayerPosition);
			
			// Multiplying before the integer division keeps precision: on a 1080 px wide screen,
			// width 50 gives 540 px, and position 25 gives a 270 px left margin below.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((m_utilities.getScreenWidth() * miniplayerWidth / 100), m_utilities.convertDpToPixel(miniplayerDetectionSize));  
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
			layoutParams.leftMargin = (m_utilities.getScreenWidth() * miniplayerPosition / 100);
			
			m_rlOverlay.setLayoutParams(layoutParams);
		}
		catch(Exception e)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " updateOverlay", e.getMessage(), e);
		}
	}
}
