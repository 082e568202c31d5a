/*
 * Shows and saves the shuffle-all preferences: a setting chosen among six radio buttons and stored
 * as an integer 0 to 5, plus optional minimum and maximum durations kept as text.
 * completeActivityCreation loads each stored value into its control and then relies on the
 * listeners. The listeners write every change straight back to the application's shared
 * preferences with apply() and ask Utilities for a backup. Durations are saved on each edit
 * without any checks. Only onPause compares them, and it clears both when the minimum exceeds the
 * maximum.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import org.apache.commons.lang3.math.NumberUtils;

public class ShuffleallPrefsRBFActivity extends RemixBrowsingFragmentActivity {

	// EditText controls
	private EditText m_etShuffleallMinDuration;
	private EditText m_etShuffleallMaxDuration;
	
	// RadioButton controls
	private RadioButton m_radShuffleallShakeDisabled;
	private RadioButton m_radShuffleallShakeAppOpen;
	private RadioButton m_radShuffleallShakeMiniplayer;
	private RadioButton m_radShuffleallShakeAppOpenMiniplayer;
	private RadioButton m_radShuffleallShakeDisplayOn;
	private RadioButton m_radShuffleallShakeAlways;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			int contentLayout = R.layout.activity_shuffleall_prefs;
			int contentNoWallpaperTheme = R.style.RemixLightThemeNoWallpaper;
			int contentWallpaperTheme = R.style.RemixLightThemeUseWallpaper;

			// Complete activity creation
			completeActivityCreation(savedInstanceState, contentLayout, contentNoWallpaperTheme, contentWallpaperTheme);
		} catch (Exception ex) {
			// A failure anywhere in creation is logged here and not rethrown.
			Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", ex.getMessage(), ex);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayout, int contentNoWallpaperTheme, int contentWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, contentLayout, contentNoWallpaperTheme, contentWallpaperTheme);

		// The lookups come after the super call, which receives the content layout, because
		// findViewById only finds views in a layout that is already set.
		m_radShuffleallShakeDisabled = (RadioButton) findViewById(R.id.radShuffleallShakeDisabled);
		m_radShuffleallShakeAppOpen = (RadioButton) findViewById(R.id.radShuffleallShakeAppOpen);
		m_radShuffleallShakeMiniplayer = (RadioButton) findViewById(R.id.radShuffleallShakeMiniplayer);
		m_radShuffleallShakeAppOpenMiniplayer = (RadioButton) findViewById(R.id.radShuffleallShakeAppOpenMiniplayer);
		m_radShuffleallShakeDisplayOn = (RadioButton) findViewById(R.id.radShuffleallShakeDisplayOn);
		m_radShuffleallShakeAlways = (RadioButton) findViewById(R.id.radShuffleallShakeAlways);

		// Listeners are attached before the stored value is restored, so the setChecked(true)
		// below fires the matching listener. That listener writes the same number back and
		// requests a backup each time the screen opens.
		m_radShuffleallShakeDisabled.setOnCheckedChangeListener(ShakeDisabledChangeListener);
		m_radShuffleallShakeAppOpen.setOnCheckedChangeListener(ShakeAppOpenChangeListener);
		m_radShuffleallShakeMiniplayer.setOnCheckedChangeListener(ShakeMiniplayerChangeListener);
		m_radShuffleallShakeAppOpenMiniplayer.setOnCheckedChangeListener(ShakeAppOpenMiniplayerChangeListener);
		m_radShuffleallShakeDisplayOn.setOnCheckedChangeListener(ShakeDisplayOnChangeListener);
		m_radShuffleallShakeAlways.setOnCheckedChangeListener(ShakeAlwaysChangeListener);
		
		// Example: a stored 3 checks AppOpenMiniplayer, and a missing key gives the default 0,
		// which checks Disabled. A value outside 0 to 5 leaves every button unchecked and writes
		// nothing.
		int nShuffleallShakeSetting = ((MusicPlayerRemix) this.getApplication()).m_prefs.getInt("shuffleallShakeSetting", 0);
		if (nShuffleallShakeSetting == 0) {
			m_radShuffleallShakeDisabled.setChecked(true);
		} else
		if (nShuffleallShakeSetting == 1) {
			m_radShuffleallShakeAppOpen.setChecked(true);
		} else
		if (nShuffleallShakeSetting == 2) {
			m_radShuffleallShakeMiniplayer.setChecked(true);
		} else
		if (nShuffleallShakeSetting == 3) {
			m_radShuffleallShakeAppOpenMiniplayer.setChecked(true);
		} else
		if (nShuffleallShakeSetting == 4) {
			m_radShuffleallShakeDisplayOn.setChecked(true);
		} else
		if (nShuffleallShakeSetting == 5) {
			m_radShuffleallShakeAlways.setChecked(true);
		}
		
		// Retrieve EditText controls
		m_etShuffleallMinDuration = (EditText) findViewById(R.id.etShuffleallMinDuration);
		// The text is set before the watcher is added, so loading the saved values does not
		// trigger a save.
		m_etShuffleallMinDuration.setText(((MusicPlayerRemix) this.getApplication()).m_prefs.getString("shuffleallMinDuration", "")); 
		m_etShuffleallMinDuration.addTextChangedListener(MinDurationTextChangeListener);
		m_etShuffleallMaxDuration = (EditText) findViewById(R.id.etShuffleallMaxDuration);
		m_etShuffleallMaxDuration.setText(((MusicPlayerRemix) this.getApplication()).m_prefs.getString("shuffleallMaxDuration", "")); 
		m_etShuffleallMaxDuration.addTextChangedListener(MaxDurationTextChangeListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds no state of its own; the settings survive through the shared preferences that the
		// listeners write.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Passing true runs the min/max comparison, which typing alone never does, so the check
		// happens each time the screen leaves the foreground.
		updateMinMaxDurations(true);
	}

	/**
	 * These fields are initialized when the object is built, before onCreate. The bodies read the
	 * EditText fields only when text changes, by which time those fields are set.
	 */
	TextWatcher MinDurationTextChangeListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			try {
				// Saves both fields on every edit without comparing them, so a pair such as
				// minimum 10 and maximum 5 stays stored until onPause checks it.
				updateMinMaxDurations(false);
			} catch (Exception ex) {
				Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " MinDurationTextChangeListener", ex.getMessage(), ex);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	TextWatcher MaxDurationTextChangeListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			try {
				updateMinMaxDurations(false);
			} catch (Exception ex) {
				Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " MaxDurationTextChangeListener", ex.getMessage(), ex);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Trims both fields, stores them under shuffleallMinDuration and shuffleallMaxDuration, and
	 * then requests a backup. With bCheckMinMax true, it first clears both fields when each passes
	 * isNumber and the minimum exceeds the maximum.
	 */
	private void updateMinMaxDurations(boolean bCheckMinMax) {
		try {
			if (bCheckMinMax) {
				// Example: min 10 and max 5 give 10 > 5, so both are cleared and the toast shows.
				// Min 5 with max empty fails the second isNumber test and both are kept.
				// Short-circuit && means Integer.valueOf runs only after both isNumber tests pass.
				if (NumberUtils.isNumber(m_etShuffleallMinDuration.getText().toString().trim()) &&
					NumberUtils.isNumber(m_etShuffleallMaxDuration.getText().toString().trim()) &&
					Integer.valueOf(m_etShuffleallMinDuration.getText().toString().trim()) > Integer.valueOf(m_etShuffleallMaxDuration.getText().toString().trim())) {
					// Each setText fires that field's TextWatcher, which saves the current pair
					// before this method continues; the write below then stores two empty strings.
					m_etShuffleallMinDuration.setText("");
					m_etShuffleallMaxDuration.setText("");
					Toast.makeText(m_currentContext, R.string.Error_shuffleall_minimum_cannot_be_larger, Toast.LENGTH_LONG).show();
				}
			}
			
			// apply() writes asynchronously, and each save here is followed by its own backup
			// request.
			SharedPreferences.Editor edPrefs = ((MusicPlayerRemix) this.getApplication()).m_prefs.edit();
			edPrefs.putString("shuffleallMinDuration", m_etShuffleallMinDuration.getText().toString().trim());
			edPrefs.putString("shuffleallMaxDuration", m_etShuffleallMaxDuration.getText().toString().trim());
			edPrefs.apply();
			
			// Backup
			Utilities.requestBackup(m_currentContext);
		} catch (Exception ex) {
			// An exception skips the remaining writes for this call and is only logged.
			Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " updateMinMaxDurations", ex.getMessage(), ex);
		}
	}

	/**
	 * Each listener stores its own number only when its button becomes checked. The callback for a
	 * button being unchecked stores nothing, so the most recently checked button's value is the
	 * one kept.
	 */
	CompoundButton.OnCheckedChangeListener ShakeDisabledChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				Log.i("com.velbelor.musicplayerremix" + ":" + m_currentContext.getClass().getSimpleName() + " ShakeDisabledChangeListener", "isChecked = " + isChecked);

				// setChecked with the state the button already has does not notify listeners
				// again, so this call does not recurse.
				m_radShuffleallShakeDisabled.setChecked(isChecked);

				if (isChecked) {
			    	SharedPreferences.Editor edPrefs = ((MusicPlayerRemix) ShuffleallPrefsRBFActivity.this.getApplication()).m_prefs.edit();
					edPrefs.putInt("shuffleallShakeSetting", 0);
					edPrefs.apply();
					
					// Backup
					Utilities.requestBackup(m_currentContext);
				}
			} catch (Exception ex) {
				Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeDisabledChangeListener", ex.getMessage(), ex);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener ShakeAppOpenChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				Log.i("com.velbelor.musicplayerremix" + ":" + m_currentContext.getClass().getSimpleName() + " ShakeAppOpenChangeListener", "isChecked = " + isChecked);

				m_radShuffleallShakeAppOpen.setChecked(isChecked);

				if (isChecked) {
			    	SharedPreferences.Editor edPrefs = ((MusicPlayerRemix) ShuffleallPrefsRBFActivity.this.getApplication()).m_prefs.edit();
					edPrefs.putInt("shuffleallShakeSetting", 1);
					edPrefs.apply();
					
					// Backup
					Utilities.requestBackup(m_currentContext);
				}
			} catch (Exception ex) {
				Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeAppOpenChangeListener", ex.getMessage(), ex);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener ShakeMiniplayerChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				Log.i("com.velbelor.musicplayerremix" + ":" + m_currentContext.getClass().getSimpleName() + " ShakeMiniplayerChangeListener", "isChecked = " + isChecked);

				m_radShuffleallShakeMiniplayer.setChecked(isChecked);

				if (isChecked) {
			    	SharedPreferences.Editor edPrefs = ((MusicPlayerRemix) ShuffleallPrefsRBFActivity.this.getApplication()).m_prefs.edit();
					edPrefs.putInt("shuffleallShakeSetting", 2);
					edPrefs.apply();
					
					// Backup
					Utilities.requestBackup(m_currentContext);
				}
			} catch (Exception ex) {
				Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeMiniplayerChangeListener", ex.getMessage(), ex);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener ShakeAppOpenMiniplayerChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				Log.i("com.velbelor.musicplayerremix" + ":" + m_currentContext.getClass().getSimpleName() + " ShakeAppOpenMiniplayerChangeListener", "isChecked = " + isChecked);

				m_radShuffleallShakeAppOpenMiniplayer.setChecked(isChecked);

				if (isChecked) {
			    	SharedPreferences.Editor edPrefs = ((MusicPlayerRemix) ShuffleallPrefsRBFActivity.this.getApplication()).m_prefs.edit();
					edPrefs.putInt("shuffleallShakeSetting", 3);
					edPrefs.apply();
					
					// Backup
					Utilities.requestBackup(m_currentContext);
				}
			} catch (Exception ex) {
				Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeAppOpenMiniplayerChangeListener", ex.getMessage(), ex);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener ShakeDisplayOnChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				Log.i("com.velbelor.musicplayerremix" + ":" + m_currentContext.getClass().getSimpleName() + " ShakeDisplayOnChangeListener", "isChecked = " + isChecked);

				m_radShuffleallShakeDisplayOn.setChecked(isChecked);

				if (isChecked) {
			    	SharedPreferences.Editor edPrefs = ((MusicPlayerRemix) ShuffleallPrefsRBFActivity.this.getApplication()).m_prefs.edit();
					edPrefs.putInt("shuffleallShakeSetting", 4);
					edPrefs.apply();
					
					// Backup
					Utilities.requestBackup(m_currentContext);
				}
			} catch (Exception ex) {
				Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeDisplayOnChangeListener", ex.getMessage(), ex);
			}
		}
	};

	/**
	 * Stores 5, the highest value that completeActivityCreation maps back to a button.
	 */
	CompoundButton.OnCheckedChangeListener ShakeAlwaysChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				Log.i("com.velbelor.musicplayerremix" + ":" + m_currentContext.getClass().getSimpleName() + " ShakeAlwaysChangeListener", "isChecked = " + isChecked);

				m_radShuffleallShakeAlways.setChecked(isChecked);

				if (isChecked) {
			    	SharedPreferences.Editor edPrefs = ((MusicPlayerRemix) ShuffleallPrefsRBFActivity.this.getApplication()).m_prefs.edit();
					edPrefs.putInt("shuffleallShakeSetting", 5);
					edPrefs.apply();
					
					// Backup
					Utilities.requestBackup(m_currentContext);
				}
			} catch (Exception ex) {
				Log.e("com.velbelor.musicplayerremix" + ":" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeAlwaysChangeListener", ex.getMessage(), ex);
			}
		}
	};

	/**
	 * Both base callbacks are overridden with empty bodies, so this screen reacts to neither.
	 */
	@Override
	public void mediaServiceReady() {
	}

	@Override
	public void updateList() {
	}

}
