package com.velbelor.musicplayerremix;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Developer keys for the YouTube player and the YouTube Data API. No real key is kept in the
 * source: each is read from the default preferences ("youTubePlayerDevKey", "youTubeDataDevKey"),
 * and a placeholder is returned while none is set, like LastFM.ApiKey.
 */
public class DevKeys {

	public static String getYouTubePlayerDevKey(Context context) {
		return getKey(context, "youTubePlayerDevKey", "YOUR_YOUTUBE_PLAYER_DEV_KEY");
	}

	public static String getYouTubeDataDevKey(Context context) {
		return getKey(context, "youTubeDataDevKey", "YOUR_YOUTUBE_DATA_DEV_KEY");
	}

	private static String getKey(Context context, String prefName, String placeholder) {
		try {
			String key = PreferenceManager.getDefaultSharedPreferences(context).getString(prefName, placeholder);
			return (key == null || key.trim().length() == 0) ? placeholder : key.trim();
		} catch(Exception e) {
			return placeholder;
		}
	}
}
