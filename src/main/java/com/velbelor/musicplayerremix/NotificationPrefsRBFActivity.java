/*
 * Shows three notification preference checkboxes and keeps each in sync with a boolean in the
 * application's shared preferences. completeActivityCreation reads each stored value, with its own
 * default, into its box and attaches that box's click listener. Each listener flips its box,
 * stores the new state under the same key it was read from, and then requests a backup. The
 * expandable-notification box can only be changed on Jelly Bean or later. On older releases it is
 * shown disabled and gets no listener.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class NotificationPrefsRBFActivity extends RemixBrowsingFragmentActivity {

	/**
	 * These are set in completeActivityCreation before any listener is attached, so the click
	 * handlers can rely on them being bound.
	 */
	private CheckedTextView m_chktvAlwaysEnableMusicService;
	private CheckedTextView m_chktvEnableExpandableNotification;
	private CheckedTextView m_chktvEnableNuplay;

	/**
	 * The three listeners run the same steps and differ only in their box and preference key, so a
	 * new option must keep its key identical to the one read in completeActivityCreation.
	 */
	View.OnClickListener AlwaysEnableMusicServiceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " AlwaysEnableMusicServiceClickListener", "toggling Always Enable Music Service");
				// The box is flipped first so that isChecked on the following lines returns the
				// new state. For example, a checked box becomes unchecked and false is stored.
				m_chktvAlwaysEnableMusicService.setChecked(!m_chktvAlwaysEnableMusicService.isChecked());
				SharedPreferences.Editor prefsFileEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				prefsFileEditor.putBoolean("alwaysEnableMusicService", m_chktvAlwaysEnableMusicService.isChecked());
				// apply updates the in-memory preferences at once and writes to disk in the
				// background without returning a result. The backup is requested only after this.
				prefsFileEditor.apply();
				Utilities.requestBackup(m_currentContext);
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " AlwaysEnableMusicServiceClickListener", e.getMessage(), e);
			}
		}
	};

	View.OnClickListener EnableExpandableNotificationClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " EnableExpandableNotificationClickListener", "toggling Enable Expandable Notification");
				m_chktvEnableExpandableNotification.setChecked(!m_chktvEnableExpandableNotification.isChecked());
				SharedPreferences.Editor prefsFileEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				prefsFileEditor.putBoolean("enableExpandableNotification", m_chktvEnableExpandableNotification.isChecked());
				prefsFileEditor.apply();
				Utilities.requestBackup(m_currentContext);
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " EnableExpandableNotificationClickListener", e.getMessage(), e);
			}
		}
	};

	View.OnClickListener EnableNuplayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " EnableNuplayClickListener", "toggling Enable NuPlay");
				m_chktvEnableNuplay.setChecked(!m_chktvEnableNuplay.isChecked());
				SharedPreferences.Editor prefsFileEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				prefsFileEditor.putBoolean("enableNuplay", m_chktvEnableNuplay.isChecked());
				prefsFileEditor.apply();
				Utilities.requestBackup(m_currentContext);
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " EnableNuplayClickListener", e.getMessage(), e);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// These three ids go unchanged to completeActivityCreation together with the saved
			// state.
			int contentLayoutId = 2130903085;
			int themeResId = 2131427350;
			int useSysWallpaperThemeResId = 2131427349;
			completeActivityCreation(savedInstanceState, contentLayoutId, themeResId, useSysWallpaperThemeResId);
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}

	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int themeResId, int useSysWallpaperThemeResId) {
		super.completeActivityCreation(savedInstanceState, contentLayoutId, themeResId, useSysWallpaperThemeResId);
		m_chktvAlwaysEnableMusicService = (CheckedTextView) findViewById(R.id.notifPrefs_chktv_alwaysEnableMusicService);
		// A missing key shows as checked, because the default here is true.
		boolean alwaysEnableMusicService = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("alwaysEnableMusicService", true);
		m_chktvAlwaysEnableMusicService.setChecked(alwaysEnableMusicService);
		m_chktvAlwaysEnableMusicService.setOnClickListener(AlwaysEnableMusicServiceClickListener);
		m_chktvEnableExpandableNotification = (CheckedTextView) findViewById(R.id.notifPrefs_chktv_enableExpandableNotification);
		// On Jelly Bean or later, a missing key defaults to true and the box is enabled and
		// clickable. Otherwise it defaults to false and the box is disabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			boolean enableExpandableNotification = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableExpandableNotification", true);
			m_chktvEnableExpandableNotification.setChecked(enableExpandableNotification);
			m_chktvEnableExpandableNotification.setEnabled(true);
			m_chktvEnableExpandableNotification.setOnClickListener(EnableExpandableNotificationClickListener);
		} else {
			boolean enableExpandableNotification = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableExpandableNotification", false);
			m_chktvEnableExpandableNotification.setChecked(enableExpandableNotification);
			// The box stays disabled and has no listener, so on these releases the stored value
			// cannot be changed from this screen.
			m_chktvEnableExpandableNotification.setEnabled(false);
		}
		m_chktvEnableNuplay = (CheckedTextView) findViewById(R.id.notifPrefs_chktv_enableNuplay);
		// As with the music-service option, a missing key shows as checked.
		boolean enableNuplay = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableNuplay", true);
		m_chktvEnableNuplay.setChecked(enableNuplay);
		m_chktvEnableNuplay.setOnClickListener(EnableNuplayClickListener);
	}


	@Override
	protected void onSaveInstanceState (Bundle savedInstanceState) {
		// Only base-class state is saved, because every check state is read again from preferences
		// on each creation.
		super.onSaveInstanceState(savedInstanceState);
	}


	/**
	 * This screen has no list to refresh, so the override is left empty.
	 */
	@Override
	public void updateList() {
	}


	@Override
	public void mediaServiceReady() {
	}

}
