/*
 * Settings screen with one checkbox that turns casting on or off. onCreate reaches
 * completeActivityCreation, which shows the stored castingEnabled flag. The click listener flips
 * the flag, saves it and requests a backup. When the flag is turned on, it checks Play Services
 * and shows the cast button if more than one media route is known; when it is turned off, it stops
 * the receiver connection and hides the button. mediaServiceReady and updateList do nothing here.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class CastPrefsRBFActivity extends RemixBrowsingFragmentActivity {

	private CheckedTextView m_chktvEnableChromecast;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {	
		try {
			super.onCreate(savedInstanceState);
			// Any exception during creation is logged in the catch below and not rethrown, so the
			// screen can open with the checkbox left unwired.
			int layout = 2130903069;
			completeActivityCreation(savedInstanceState, layout, 2131427350, 2131427349);
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" onCreate", e.getMessage(),e);
		} // try-catch
	} // onCreate()
	
    @Override
    public void mediaServiceReady() {
    } // mediaServiceReady()

    @Override
    public void updateList() {
    } // updateList()
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int layout, int themeId, int sysThemeId) {
		super.completeActivityCreation(savedInstanceState, layout, themeId, sysThemeId);		
		// This lookup runs after the base call, which receives the layout number this screen was
		// created with.
		m_chktvEnableChromecast = (CheckedTextView)findViewById(R.id.chktvEnableChromecast);
		// The default of true means casting counts as enabled until the user first clears the box.
		boolean chromecastEnabled = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("castingEnabled", true);
		m_chktvEnableChromecast.setChecked(chromecastEnabled);
		m_chktvEnableChromecast.setOnClickListener(EnableChromecastClickListener);
	} // completeActivityCreation()

	View.OnClickListener EnableChromecastClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" EnableChromecastClickListener", "toggling enable chromecast");
				boolean newCheckedSetting;
				// A CheckedTextView does not toggle itself on click, so the new state is the
				// inverse of the current one and is set by hand.
				newCheckedSetting = m_chktvEnableChromecast.isChecked() ? false : true;
				m_chktvEnableChromecast.setChecked(newCheckedSetting);
				// save the setting
				SharedPreferences.Editor editor_prefs =
					((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor_prefs.putBoolean("castingEnabled", newCheckedSetting);
				// apply writes the preference in the background without blocking the click.
				editor_prefs.apply();
				Utilities.requestBackup(m_currentContext);
				if (newCheckedSetting) {
					CastPrefsRBFActivity.this.checkPlayServices();
					// With the route count check, the button shows only when at least two routes
					// are listed, for example the device's own route plus one cast device.
					if (mMediaRouter != null)
						if (mMediaRouter.getRoutes().size() > 1)
							((MusicPlayerRemix)CastPrefsRBFActivity.this.getApplication()).setCastButtonVisibility(m_mrbCast,View.VISIBLE);
				} else {
					stopCastReceiverConnection();
					Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" EnableChromecastClickListener", "retrieving mrbCast object to make it invisible since casting is disabled");
					// The field may already be null from an earlier hide, so the button is looked
					// up from the layout again; after hiding it, the field is cleared.
					if (m_mrbCast == null) {
						m_mrbCast = (MediaRouteButton)findViewById(R.id.mediaRouteButton);
					} // if
					if (m_mrbCast != null) {
						((MusicPlayerRemix)CastPrefsRBFActivity.this.getApplication()).setCastButtonVisibility(m_mrbCast,View.GONE);
						m_mrbCast = null;
					} // if
				} // if
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" EnableChromecastClickListener", e.getMessage(), e);
			} // try-catch
		} // onClick()
	}; // EnableChromecastClickListener::onClick
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	} // onSaveInstanceState()
} // class
