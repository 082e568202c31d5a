/*
 * Settings screen for swipe gestures in three places: the now-playing view, the miniplayer and the
 * playlist. Each place has a check item that turns its swipes on or off, and two spinners that
 * pick the right-swipe and left-swipe actions. The spinners are enabled only while their check
 * item is ticked. completeActivityCreation reads each control's starting state from the
 * application's m_prefs and wires up the listeners below. Each listener writes its one key back
 * with apply() and then calls Utilities.requestBackup.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Spinner;

public class GesturesPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	// Controls
	private CheckedTextView m_chktvEnableNPSwipe;
	/**
	 * Like the other control fields, this is assigned in completeActivityCreation before its
	 * listener is attached, so the listeners below use every field without null checks.
	 */
	private CheckedTextView m_chktvEnableMiniplayerSwipe;
	private CheckedTextView m_chktvEnablePlaylistSwipe;
	private Spinner m_spinnerNPSwipeRightAction;
	private Spinner m_spinnerNPSwipeLeftAction;
	private Spinner m_spinnerMiniplayerRightAction;
	private Spinner m_spinnerMiniplayerLeftAction;
	private Spinner m_spinnerPlaylistRightAction;
	private Spinner m_spinnerPlaylistLeftAction;

	// Callback handlers
	View.OnClickListener EnableNPSwipeClickListener = new View.OnClickListener()
	{
		// Toggles now-playing swipes: it flips the check mark by hand, stores the new value under
		// enableNPSwipe, then enables or disables both now-playing spinners to match.
		@Override
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableNPSwipeClickListener", "EnableNPSwipeClickListener");
				// Takes the opposite of the current state, so ticked (true) gives false; the view
				// is updated and the same value saved, so the check mark and the stored preference
				// agree.
				boolean newVal = m_chktvEnableNPSwipe.isChecked() ? false : true;
				m_chktvEnableNPSwipe.setChecked(newVal);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putBoolean("enableNPSwipe", newVal);
				// apply() queues the write in the background rather than blocking the UI thread
				// the way commit() would; every preference change in this class is followed by
				// Utilities.requestBackup.
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);

				// isChecked() is read after setChecked, so the spinners follow the new value:
				// unticking disables both now-playing action spinners.
				m_spinnerNPSwipeRightAction.setEnabled(m_chktvEnableNPSwipe.isChecked());
				m_spinnerNPSwipeLeftAction.setEnabled(m_chktvEnableNPSwipe.isChecked());
				// Only the now-playing toggle calls refreshListGestures; the miniplayer and
				// playlist toggles stop after updating their spinners.
				refreshListGestures();
			}
			catch (Exception e)
			{
				// Failures are logged rather than rethrown; the tag uses the class name of
				// RemixActivity.m_currentContext, not necessarily this activity.
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableNPSwipeClickListener", e.getMessage(), e);
			}
		}
	};
	View.OnClickListener EnableMiniplayerSwipeClickListener = new View.OnClickListener()
	{
		// Same toggle pattern for the miniplayer, using the enableMiniplayerSwipe key and the two
		// miniplayer spinners.
		@Override
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableMiniplayerSwipeClickListener", "EnableMiniplayerSwipeClickListener");
				boolean newVal = m_chktvEnableMiniplayerSwipe.isChecked() ? false : true;
				m_chktvEnableMiniplayerSwipe.setChecked(newVal);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putBoolean("enableMiniplayerSwipe", newVal);
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);

				m_spinnerMiniplayerRightAction.setEnabled(m_chktvEnableMiniplayerSwipe.isChecked());
				m_spinnerMiniplayerLeftAction.setEnabled(m_chktvEnableMiniplayerSwipe.isChecked());
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableMiniplayerSwipeClickListener", e.getMessage(), e);
			}
		}
	};
	View.OnClickListener EnablePlaylistSwipeClickListener = new View.OnClickListener()
	{
		// Same toggle pattern for the playlist, using the enablePlaylistSwipe key and the two
		// playlist spinners.
		@Override
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnablePlaylistSwipeClickListener", "EnablePlaylistSwipeClickListener");
				boolean newVal = m_chktvEnablePlaylistSwipe.isChecked() ? false : true;
				m_chktvEnablePlaylistSwipe.setChecked(newVal);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putBoolean("enablePlaylistSwipe", newVal);
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);

				m_spinnerPlaylistRightAction.setEnabled(m_chktvEnablePlaylistSwipe.isChecked());
				m_spinnerPlaylistLeftAction.setEnabled(m_chktvEnablePlaylistSwipe.isChecked());
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnablePlaylistSwipeClickListener", e.getMessage(), e);
			}
		}
	};
	AdapterView.OnItemSelectedListener NPRightItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// Stores the spinner's zero-based position itself under npSwipeRightAction, so a saved
		// number only has meaning against the spinner's item order; reordering its entries changes
		// what stored values select.
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NPRightItemSelectedListener", "position = " + position);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putInt("npSwipeRightAction", position);
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " NPRightItemSelectedListener", e.getMessage(), e);
			}
		}
		// With no selection there is nothing to store, so the preference keeps its last value.
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{}
	};
	AdapterView.OnItemSelectedListener NPLeftItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// Stores the now-playing left-swipe position under npSwipeLeftAction, using the same
		// position scheme as the right-swipe listener.
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NPLeftItemSelectedListener", "position = " + position);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putInt("npSwipeLeftAction", position);
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " NPLeftItemSelectedListener", e.getMessage(), e);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{}
	};
	AdapterView.OnItemSelectedListener MiniplayerRightItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// Stores the miniplayer right-swipe position under miniplayerSwipeRightAction.
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " MiniplayerRightItemSelectedListener", "position = " + position);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putInt("miniplayerSwipeRightAction", position);
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " MiniplayerRightItemSelectedListener", e.getMessage(), e);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{}
	};
	AdapterView.OnItemSelectedListener MiniplayerLeftItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// Stores the miniplayer left-swipe position under miniplayerSwipeLeftAction.
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " MiniplayerLeftItemSelectedListener", "position = " + position);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putInt("miniplayerSwipeLeftAction", position);
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " MiniplayerLeftItemSelectedListener", e.getMessage(), e);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{}
	};
	AdapterView.OnItemSelectedListener PlaylistRightItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// Stores the playlist right-swipe position under playlistSwipeRightAction.
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistRightItemSelectedListener", "position = " + position);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putInt("playlistSwipeRightAction", position);
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistRightItemSelectedListener", e.getMessage(), e);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{}
	};
	AdapterView.OnItemSelectedListener PlaylistLeftItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// Stores the playlist left-swipe position under playlistSwipeLeftAction.
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistLeftItemSelectedListener", "position = " + position);
				SharedPreferences.Editor e = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				e.putInt("playlistSwipeLeftAction", position);
				e.apply();
				Utilities.requestBackup(RemixActivity.m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistLeftItemSelectedListener", e.getMessage(), e);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{}
	};


	/**
	 * Calls super.onCreate first, then hands three fixed values to completeActivityCreation, which
	 * builds the screen; any exception on the way is logged instead of propagating.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		try
		{
			super.onCreate(savedInstanceState);
			// Passed unchanged as the layout, regTheme and sysWallpaperTheme arguments of
			// completeActivityCreation.
			final int layout = 2130903075;
        	final int regTheme = 2131427350;
	        final int sysWallpaperTheme = 2131427349;

	        completeActivityCreation(savedInstanceState, layout, regTheme, sysWallpaperTheme);
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
    }

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, final int layout, final int regTheme, final int sysWallpaperTheme)
	{
		// The superclass receives the layout before the lookups below; if a widget is not found,
		// findViewById returns null and the next call on it throws, which onCreate catches and
		// logs.
		super.completeActivityCreation(savedInstanceState, layout, regTheme, sysWallpaperTheme);

		// Get references to widgets and initialize them if needed
		m_chktvEnableNPSwipe = (CheckedTextView)findViewById(R.id.chkEnableNPSwipe);
		// All three check items default to true when no preference is stored, so swipes start
		// enabled on first run.
		m_chktvEnableNPSwipe.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enableNPSwipe", true));
		m_chktvEnableNPSwipe.setOnClickListener(EnableNPSwipeClickListener);
		m_chktvEnableMiniplayerSwipe = (CheckedTextView)findViewById(R.id.chkEnableMiniplayerSwipe);
		m_chktvEnableMiniplayerSwipe.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enableMiniplayerSwipe", true));
		m_chktvEnableMiniplayerSwipe.setOnClickListener(EnableMiniplayerSwipeClickListener);
		m_chktvEnablePlaylistSwipe = (CheckedTextView)findViewById(R.id.chkEnablePlaylistSwipe);
		m_chktvEnablePlaylistSwipe.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enablePlaylistSwipe", true));
		m_chktvEnablePlaylistSwipe.setOnClickListener(EnablePlaylistSwipeClickListener);
		m_spinnerNPSwipeRightAction = (Spinner)findViewById(R.id.spinnerNPSwipeRightAction);
		// Each spinner's enabled state copies its check item, which is set just above, so the
		// check items must be initialised before their spinners.
		m_spinnerNPSwipeRightAction.setEnabled(m_chktvEnableNPSwipe.isChecked());
		// Right-swipe spinners default to position 0 and left-swipe spinners to position 1; for
		// example, with no stored npSwipeLeftAction the left spinner opens on its second entry.
		m_spinnerNPSwipeRightAction.setSelection(((MusicPlayerRemix)getApplication()).m_prefs.getInt("npSwipeRightAction", 0));
		// The listener is attached after setSelection, so the restored position is applied before
		// this handler is registered.
		m_spinnerNPSwipeRightAction.setOnItemSelectedListener(NPRightItemSelectedListener);
		m_spinnerNPSwipeLeftAction = (Spinner)findViewById(R.id.spinnerNPSwipeLeftAction);
		m_spinnerNPSwipeLeftAction.setEnabled(m_chktvEnableNPSwipe.isChecked());
		m_spinnerNPSwipeLeftAction.setSelection(((MusicPlayerRemix)getApplication()).m_prefs.getInt("npSwipeLeftAction", 1));
		m_spinnerNPSwipeLeftAction.setOnItemSelectedListener(NPLeftItemSelectedListener);
		m_spinnerMiniplayerRightAction = (Spinner)findViewById(R.id.spinnerMiniplayerSwipeRightAction);
		m_spinnerMiniplayerRightAction.setEnabled(m_chktvEnableMiniplayerSwipe.isChecked());
		m_spinnerMiniplayerRightAction.setSelection(((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerSwipeRightAction", 0));
		m_spinnerMiniplayerRightAction.setOnItemSelectedListener(MiniplayerRightItemSelectedListener);
		m_spinnerMiniplayerLeftAction = (Spinner)findViewById(R.id.spinnerMiniplayerSwipeLeftAction);
		m_spinnerMiniplayerLeftAction.setEnabled(m_chktvEnableMiniplayerSwipe.isChecked());
		m_spinnerMiniplayerLeftAction.setSelection(((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerSwipeLeftAction", 1));
		m_spinnerMiniplayerLeftAction.setOnItemSelectedListener(MiniplayerLeftItemSelectedListener);
		m_spinnerPlaylistRightAction = (Spinner)findViewById(R.id.spinnerPlaylistSwipeRightAction);
		m_spinnerPlaylistRightAction.setEnabled(m_chktvEnablePlaylistSwipe.isChecked());
		m_spinnerPlaylistRightAction.setSelection(((MusicPlayerRemix)getApplication()).m_prefs.getInt("playlistSwipeRightAction", 0));
		m_spinnerPlaylistRightAction.setOnItemSelectedListener(PlaylistRightItemSelectedListener);
		m_spinnerPlaylistLeftAction = (Spinner)findViewById(R.id.spinnerPlaylistSwipeLeftAction);
		m_spinnerPlaylistLeftAction.setEnabled(m_chktvEnablePlaylistSwipe.isChecked());
		m_spinnerPlaylistLeftAction.setSelection(((MusicPlayerRemix)getApplication()).m_prefs.getInt("playlistSwipeLeftAction", 1));
		m_spinnerPlaylistLeftAction.setOnItemSelectedListener(PlaylistLeftItemSelectedListener);
	}

	/**
	 * Only defers to the superclass; no extra state is saved because every control is re-read from
	 * preferences when the screen is created.
	 */
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
	{
        super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * This settings screen needs neither a list update nor a media-service hook, so both overrides
	 * stay empty.
	 */
	@Override
	public void updateList()
	{
		// Do nothing in this activity
	}

	@Override
	public void mediaServiceReady()
	{
		// Do nothing in this activity
	}

}
