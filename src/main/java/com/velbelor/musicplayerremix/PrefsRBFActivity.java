package com.velbelor.musicplayerremix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings hub: a list of the settings screens, each row opening its screen
 *
 */
public class PrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	/**
	 * The row titles of the settings list, in the order shown.
	 */
	private static final int[] PREFS_TITLES = new int[] {
		R.string.prefs_hub_sleep_timer,
		R.string.prefs_hub_lyrics,
		R.string.prefs_hub_miniplayer,
		R.string.prefs_hub_gestures,
		R.string.prefs_hub_shuffleall,
		R.string.prefs_hub_lockscreen,
		R.string.prefs_hub_notification,
		R.string.prefs_hub_lastfm,
		R.string.prefs_hub_cast,
		R.string.prefs_hub_albumart,
		R.string.prefs_hub_widgets,
		R.string.prefs_hub_misc
	};

	/**
	 * The settings screen each row opens, at the same position as its title.
	 */
	private static final Class<?>[] PREFS_SCREENS = new Class<?>[] {
		TimersPrefsRBFActivity.class,
		LyricsPrefsRBFActivity.class,
		MiniPlayerPrefsRBFActivity.class,
		GesturesPrefsRBFActivity.class,
		ShuffleallPrefsRBFActivity.class,
		LockScreenPrefsRBFActivity.class,
		NotificationPrefsRBFActivity.class,
		LastfmPrefsRBFActivity.class,
		CastPrefsRBFActivity.class,
		AlbumartPrefsRBFActivity.class,
		WidgetConfigRBFActivity.class,
		MiscPrefsRBFActivity.class
	};

	/**
	 * The settings list
	 */
	private ListView m_lvPrefs;

	/**
	 * The settings list adapter.
	 */
	private SimpleAdapter m_prefsAdapter;

	/**
	 * The on-click listener for the settings list.
	 */
	public AdapterView.OnItemClickListener PrefsItemClickListener = new AdapterView.OnItemClickListener()
	{
		// While the main menu is open a tap only closes it; no settings screen is opened.
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		{
			if (m_sdMainMenu.isOpened())
			{
				m_sdMainMenu.animateClose();
			}
			else
			{
				try
				{
					Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "PrefsItemClickListener", "prefs list item click detected, position = " + position);

					// The hub stays below the settings screen, so going back returns to the list.
					startActivity(new Intent(PrefsRBFActivity.this, PREFS_SCREENS[position]));
				}
				catch (Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "PrefsItemClickListener onItemClick", ex.getMessage(), ex);
				}
			}
		}
	};

	/** Called when the activity is first created */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			int contentLayoutId = R.layout.activity_prefs_rbf;
			int regularTheme = R.style.Theme_MusicPlayerRemix;
			int useSysWallpaperTheme = R.style.Theme_MusicPlayerRemix_Wallpaper;

			completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		}
		catch (Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", ex.getMessage(), ex);
		}
	}

	/**
	 * Complete the creation of the activity by finishing whatever was not done as part of the onCreate method call
	 *
	 * @param savedInstanceState the instance state from the onCreate method
	 * @param contentLayoutId the id of the layout to use for this activity's content
	 * @param regularTheme the regular theme to use for this activity
	 * @param useSysWallpaperTheme the special theme to use for this activity when the user
	 * specifies to use the system's wallpaper as this activity's wallpaper
	 */
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
	{
		// let the superclass complete the activity creation
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

		m_lvPrefs = (ListView)findViewById(R.id.lv_prefsList);

		// Each map gives one row; its "txtPrefsItem" key is bound through from/to to the TextView
		// with the same id.
		List<Map<String, ?>> prefsData = getPrefsData();

		final String [] from = new String[] { "txtPrefsItem" };
		final int [] to = new int[] { R.id.txtPrefsItem };
		m_prefsAdapter = new SimpleAdapter(PrefsRBFActivity.this, prefsData, R.layout.prefsitem, from, to);
		m_lvPrefs.setAdapter(m_prefsAdapter);

		// setup list item click listener
		m_lvPrefs.setOnItemClickListener(PrefsItemClickListener);
	}

	/**
	 * Save the current state of this activity.
	 * @param outState the save state given by the system
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Nothing to do here when the media service is ready
	 */
	@Override
	public void mediaServiceReady()
	{
	}

	/**
	 * The settings list is static, so there is nothing to update
	 */
	@Override
	public void updateList()
	{
	}

	/**
	 * Get the data needed to display the items in the settings list adapter
	 *
	 * @return List<Map<String, ?>> one row per settings screen, in the order of PREFS_SCREENS
	 */
	private List<Map<String, ?>> getPrefsData()
	{
		List<Map<String, ?>> contents = new ArrayList<Map<String, ?>>();

		for (int titleResId : PREFS_TITLES)
		{
			Map<String, Object> prefsItem = new HashMap<String, Object>();
			prefsItem.put("txtPrefsItem", getResources().getString(titleResId));
			contents.add(prefsItem);
		}

		return contents;
	}
}
