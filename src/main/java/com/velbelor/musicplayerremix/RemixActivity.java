package com.velbelor.musicplayerremix;

import java.io.File;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/*
 * The root of every screen of the player. It keeps the screen that is in front in the static
 * m_currentContext, makes the app-level preferences exist before any subclass reads them, and
 * names the app's storage folder (always ending with a separator). It also shows the state of the
 * playlist multi-add mode and holds the keep-screen-on switch used while karaoke records.
 */
public abstract class RemixActivity extends FragmentActivity {

	public static Context m_currentContext = null;

	public String m_appStoragePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_currentContext = this;

		((MusicPlayerRemix)getApplication()).createPrefs(this);
		((MusicPlayerRemix)getApplication()).createSpecialPrefs(this);

		File storageDir = getExternalFilesDir(null);
		if (storageDir == null) {
			storageDir = getFilesDir();
		}
		m_appStoragePath = storageDir.getAbsolutePath() + File.separator;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// the field is shared by all screens, so the screen coming to the front takes it back
		m_currentContext = this;

		super.onResume();
	}

	/**
	 * Shows the playlist that multi-add mode adds to in the multi-add bar, where the layout has
	 * one. The add handlers and a resumed screen pass force to refresh the bar; a tap on the bar's
	 * title passes false and also gets the information as a toast.
	 */
	public void displayPlaylistMultiAddInfo(boolean force) {
		MusicPlayerRemix app = (MusicPlayerRemix)getApplication();

		if (app.getPlaylistMultiAddId() < 0) {
			return;
		}

		String info = getResources().getString(R.string.labelPlaylistMultiAdd) + " \"" + app.getPlaylistMultiAddName() + "\"";

		TextView tvPlaylistMultiAdd = (TextView) findViewById(R.id.textViewPlaylistMultiAdd);
		if (tvPlaylistMultiAdd != null) {
			tvPlaylistMultiAdd.setText(info);
		}

		if (!force) {
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}

		app.setPlaylistMultiAddInfoDisplayed(true);
	}

	// keeps the screen on while keepOn is true, and lets it sleep again after
	public void updateScreenOnSetting(boolean keepOn) {
		if (keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

}
