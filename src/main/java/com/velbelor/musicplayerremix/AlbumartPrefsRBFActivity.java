/*
 * Settings screen for one album-art preference: a checkbox stored under "albumArtAlbumSource" in
 * the application's shared preferences, which defaults to true. onCreate passes the layout and two
 * themes to the inherited completeActivityCreation, and the override here then wires up the
 * checkbox. A click flips the checkbox, saves the new value and requests a backup.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class AlbumartPrefsRBFActivity extends RemixBrowsingFragmentActivity {
	private CheckedTextView m_chktvAlbumSource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			int contentViewLayoutId, regularTheme, useSysWallpaperTheme;
			contentViewLayoutId = R.layout.albumart_prefs_rbf;
			regularTheme = R.style.Theme_MusicPlayerRemix;
			useSysWallpaperTheme = R.style.Theme_MusicPlayerRemix_Wallpaper;
			// Any exception thrown during creation, including one from the checkbox setup, is
			// logged rather than rethrown.
			completeActivityCreation(savedInstanceState, contentViewLayoutId, regularTheme, useSysWallpaperTheme);
		} catch (Exception err) {
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", err.getMessage(), err);
		}
	}
	
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		// do initializations specific to this activity class
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		
		// The parent's setup runs first, so findViewById must come after it to find this layout's
		// checkbox.
		m_chktvAlbumSource = (CheckedTextView) findViewById(R.id.chktvAlbumSource);
		// true is used when the preference has never been saved.
		m_chktvAlbumSource.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("albumArtAlbumSource", true));
		m_chktvAlbumSource.setOnClickListener(AlbumSourceClickListener);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void updateList() {
		// do nothing, inherited updateList() must be declared but does nothing
	}

	public void mediaServiceReady() {
		// do nothing
	}
     
    /**
     * As a field initializer, this listener exists before onCreate runs, so
     * completeActivityCreation can attach it.
     */
    View.OnClickListener AlbumSourceClickListener = new View.OnClickListener() {
		public void onClick(View view) {	
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " AlbumSourceClickListener", "toggling auto play");
				boolean albumSource;
				// CheckedTextView does not toggle itself on click, so the new state is computed
				// from the old one and set by hand.
				albumSource = !m_chktvAlbumSource.isChecked();
				m_chktvAlbumSource.setChecked(albumSource);
				
				// save prefs so that this is remembered the next time music player remix is started
				SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                prefsEditor.putBoolean("albumArtAlbumSource", albumSource);
                // apply commits the change in memory right away and writes it to disk in the
                // background, without blocking the click handler.
                prefsEditor.apply();
				
				Utilities.requestBackup(m_currentContext);
			} catch (Exception err) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " AlbumSourceClickListener", err.getMessage(), err);
			}
		}
     };
}
