package com.velbelor.musicplayerremix;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the user's settings, the default preferences that MusicPlayerRemix.createPrefs opens
 * (m_prefs), so a new install of the app on a new device gets them back. Utilities.requestBackup,
 * called after the settings change, tells the system that there is something new to back up.
 * The special preferences (m_SpecialPrefs) hold only this device's running state and stay out.
 */
public class RemixBackupAgent extends BackupAgentHelper {

	// the key the settings are stored under in the backup set
	private static final String PREFS_BACKUP_KEY = "prefs";

	@Override
	public void onCreate() {
		// PreferenceManager names the default preferences file after the package
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
