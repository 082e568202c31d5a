package com.velbelor.musicplayerremix;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

/*
 * The home-screen widget: the playing song and artist over previous, play/pause and next. Its look
 * is what WidgetConfigRBFActivity stores (widgetColorWithoutOpacity, widgetOpacityPercentage,
 * enableWidgetDarkTextControls). MediaService redraws every widget on each change of song or play
 * state and when the look changes (updateWidgets); the buttons send MediaService its command
 * intents, and the song opens the player.
 */
public class RemixWidgetProvider extends AppWidgetProvider {

	private static boolean m_ERROR = true;

	// the text and controls shades: dark on a light widget colour, light otherwise
	private static final int DARK_SHADE = 0xFF303030;
	private static final int LIGHT_SHADE = 0xFFFFFFFF;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// a new widget shows the service's song when the service is up
		String trackName = null;
		String artistName = null;
		boolean playing = false;
		IMediaService service = ((MusicPlayerRemix) context.getApplicationContext()).getMediaService();
		if (service != null) {
			try {
				trackName = service.getTrackName();
				artistName = service.getArtistName();
				playing = service.isPlaying();
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in RemixWidgetProvider onUpdate", e.getMessage(), e);
			}
		}
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, trackName, artistName, playing));
	}

	// redraws every widget of this provider
	public static void update(Context context, String trackName, String artistName, boolean playing) {
		try {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, RemixWidgetProvider.class));
			if (ids != null && ids.length > 0) {
				manager.updateAppWidget(ids, buildViews(context, trackName, artistName, playing));
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in RemixWidgetProvider update", e.getMessage(), e);
		}
	}

	private static RemoteViews buildViews(Context context, String trackName, String artistName, boolean playing) {
		// the file of MusicPlayerRemix.m_prefs; the defaults are WidgetConfigRBFActivity's
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int color = Utilities.createColorWithOpacity(prefs.getInt("widgetColorWithoutOpacity", 0), prefs.getInt("widgetOpacityPercentage", 77));
		int shade = prefs.getBoolean("enableWidgetDarkTextControls", false) ? DARK_SHADE : LIGHT_SHADE;

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_remix);
		views.setInt(R.id.widget_root, "setBackgroundColor", color);
		views.setTextViewText(R.id.widget_tvSongName, (trackName != null) ? trackName : context.getString(R.string.app_name));
		views.setTextViewText(R.id.widget_tvArtistName, (artistName != null) ? artistName : "");
		views.setTextColor(R.id.widget_tvSongName, shade);
		views.setTextColor(R.id.widget_tvArtistName, shade);
		views.setImageViewResource(R.id.widget_ivPlayPause, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		int[] controls = { R.id.widget_ivPrev, R.id.widget_ivPlayPause, R.id.widget_ivNext };
		String[] commands = { "previous", "togglepause", "next" };
		for (int i = 0; i < controls.length; i++) {
			views.setInt(controls[i], "setColorFilter", shade);
			views.setOnClickPendingIntent(controls[i], MediaService.commandIntent(context, commands[i]));
		}
		Intent player = new Intent("com.velbelor.musicplayerremix.PLAYBACK_VIEWER");
		player.setClass(context, MainActivity.class);
		player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		views.setOnClickPendingIntent(R.id.widget_llSongInfo, PendingIntent.getActivity(context, 0, player, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return views;
	}
}
