/*
 * Tests MediaService's background duties by driving the app as a user would and reading the
 * results back through Robolectric's shadows of the notification, window, widget, alarm and sensor
 * managers and the app's content providers. Before every test, launch builds the player harness,
 * opens the main screen and keeps the service interface and preferences in fields that every test
 * and helper shares. Tests change settings either by tapping a preferences screen opened with open
 * or by writing preference keys directly. Every helper that causes work ends with Player.idle, so
 * posted work has run before the asserts read anything.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import devicemedia.SampleSongs;

// MediaService's background duties, with the player started as a user starts it.
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * Set afresh by launch before each test. The helpers reach the app, the service and the
	 * activity controller through this harness.
	 */
	private Player p;
	private MainActivity main;
	private IMediaService s;
	private SharedPreferences prefs;

	@Before
	public void launch() throws Exception {
		// The harness gets its library and service before launch. Tests expect a song already
		// playing and counted once as soon as this method returns.
		p = new Player().library(null).service();
		main = p.launch();
		// Read only after launch, because the tests call the service through this interface.
		s = MusicUtils.sService;
		// Tests write keys here to change settings without going through a screen.
		prefs = ((MusicPlayerRemix) p.app).m_prefs;
	}

	/**
	 * Idling after the click runs the work the click posted, so the caller's asserts see its
	 * effect.
	 */
	private static void tap(View v) {
		v.performClick();
		Player.idle();
	}

	/**
	 * setup() takes the screen through create, start and resume. The idle then runs whatever those
	 * steps posted, so the returned screen's views are ready to tap.
	 */
	private <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		Player.idle();
		return activity;
	}

	/**
	 * Id 1 is the player's own notification. It comes back null once the service has left the
	 * foreground.
	 */
	private Notification notification() {
		return shadowOf((NotificationManager) p.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/**
	 * Lists every view added through the service's window manager; the mini player's strip and
	 * panel are looked for among these.
	 */
	private List<View> overlays() {
		WindowManager wm = (WindowManager) p.service.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	// the mini player's strip among the windows, or null
	private View miniplayerStrip() {
		// The first OverlayView found is taken to be the strip.
		for (View v : overlays()) {
			if (v instanceof OverlayView) {
				return v;
			}
		}
		return null;
	}

	// the mini player's panel among the windows, or null
	private View miniplayerPanel() {
		// The panel has no type of its own to check, so it is recognised by the now-playing list
		// it holds.
		for (View v : overlays()) {
			if (v.findViewById(R.id.lvMiniplayerNowPlaying) != null) {
				return v;
			}
		}
		return null;
	}

	private long plays(long songId) {
		// Reads the song's row in the play statistics provider; a song that has never played has
		// no row and counts as 0.
		Cursor c = p.app.getContentResolver().query(SongplaysContentProvider.CONTENT_URI, new String[] { "PlayCount", "LastPlayDate" }, "SongId = " + songId, null, null);
		long count = c.moveToFirst() ? c.getLong(0) : 0;
		if (count > 0) {
			// LastPlayDate is compared in seconds (milliseconds / 1000), allowing 5 s either way,
			// so each counted play must also have stamped the time.
			assertEquals(System.currentTimeMillis() / 1000, c.getLong(1), 5);
		}
		c.close();
		return count;
	}

	@Test
	public void eachPlayIsCountedForThePlayStatistics() throws Exception {
		// Worked case: the first song starts at 1, Next gives the second song 1, and Prev brings
		// the first song to 2. Each play is counted, not each distinct song.
		long first = s.getAudioId();
		assertEquals(1, plays(first));
		tap(main.findViewById(R.id.rlNext));
		assertEquals(1, plays(s.getAudioId()));
		tap(main.findViewById(R.id.rlPrev));
		assertEquals(2, plays(first));

		// a tap on the song's area shows its statistics
		tap(main.findViewById(R.id.rl_topBackground));
		// The whole screen text is passed as the message, so a failure shows what was displayed
		// instead.
		assertTrue(p.screen(), p.screen().contains("2 plays"));
	}

	@Test
	public void theAudioEffectsAreMadeOnThePlayersSession() throws Exception {
		// The session is taken before the song changes so that it can be compared afterwards.
		int session = s.getAudioSessionId();
		Equalizer equalizer = ((MusicPlayerRemix) p.app).m_mediaEqualizer;
		assertNotNull(equalizer);
		assertNotNull(((MusicPlayerRemix) p.app).m_mediaBassBoost);
		assertNotNull(((MusicPlayerRemix) p.app).m_mediaVirtualizer);
		// the next song plays on the same session, so the effects stay on it
		tap(main.findViewById(R.id.rlNext));
		assertEquals(session, s.getAudioSessionId());
		// The app still holds the same equalizer after the song change; effects were not rebuilt
		// for the new song.
		assertEquals(equalizer, ((MusicPlayerRemix) p.app).m_mediaEqualizer);
	}

	@Test
	public void theNotificationShowsTheSongAndItsControls() throws Exception {
		Notification n = notification();
		assertEquals(s.getTrackName(), n.extras.getString(Notification.EXTRA_TITLE));
		// The expanded notification has three action buttons.
		assertEquals(3, n.actions.length);
		assertNotNull(n.getLargeIcon());

		NotificationPrefsRBFActivity screen = open(NotificationPrefsRBFActivity.class);
		tap(screen.findViewById(R.id.notifPrefs_chktv_enableExpandableNotification));
		// With the expandable option toggled off, the notification is rebuilt without any actions.
		assertNull(notification().actions);

		// not kept always on, the service leaves the foreground when the music pauses
		tap(screen.findViewById(R.id.notifPrefs_chktv_alwaysEnableMusicService));
		s.pause();
		assertNull(notification());
	}

	@Test
	public void notKeptOnTheServiceEndsWithTheQueueAndTheWidgetNamesNoSong() throws Exception {
		// The widget must exist before the service ends so that the final update reaches it.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(p.app));
		int id = widgets.createWidget(RemixWidgetProvider.class, R.layout.widget_remix);
		tap(open(NotificationPrefsRBFActivity.class).findViewById(R.id.notifPrefs_chktv_alwaysEnableMusicService));
		// Pausing and stopping the controller followed by onUnbind leaves the service with no
		// screen bound to it.
		p.controller.pause().stop();
		p.service.onUnbind(new Intent());
		// Moving to the last queue item and ending that track runs the queue out.
		s.setQueuePosition(s.getQueue().length - 1);
		s.trackEnded();
		assertTrue(shadowOf(p.service).isStoppedBySelf());
		// onDestroy is called by hand to run the service's teardown, which leaves the widget
		// showing the app's name instead of a song.
		p.service.onDestroy();
		assertEquals(p.app.getString(R.string.app_name), ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_tvSongName)).getText().toString());
	}

	@Test
	public void newSongsAreOfferedByNuPlay() throws Exception {
		// Id 2 carries the new-songs offer, and nothing is posted at start.
		assertNull(shadowOf((NotificationManager) p.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
		// songs added since the new songs last played
		prefs.edit().putLong("lastNewSongDateAdded", 0).commit();
		// The preference write alone is enough to make the notification appear. With the date at
		// 0, all five library songs count as new.
		Notification n = shadowOf((NotificationManager) p.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals("5 new songs", n.extras.getString(Notification.EXTRA_TITLE));
		// The saved intent is the one the notification's PendingIntent would deliver when tapped.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.velbelor.musicplayerremix.NEWSONGS_VIEWER", open.getAction());
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void lockScreenControlsFollowTheirSettings() throws Exception {
		assertNotNull(notification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
		LockScreenPrefsRBFActivity screen = open(LockScreenPrefsRBFActivity.class);
		tap(screen.findViewById(R.id.chktvBasicControls));
		assertNull(notification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));

		// the mini player shows as the screen goes off, and goes when it is turned off
		tap(screen.findViewById(R.id.chktvMiniplayerControls));
		p.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Player.idle();
		assertNotNull(miniplayerPanel());
		tap(screen.findViewById(R.id.chktvMiniplayerControls));
		assertNull(miniplayerPanel());
	}

	@Test
	public void theMiniplayerStandsInWhileTheAppIsClosed() throws Exception {
		assertNull(miniplayerStrip());
		// the last screen goes
		p.controller.pause().stop();
		p.service.onUnbind(new Intent());
		Player.idle();
		View strip = miniplayerStrip();

		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		View panel = miniplayerPanel();
		ListView queue = (ListView) panel.findViewById(R.id.lvMiniplayerNowPlaying);
		assertEquals(5, queue.getAdapter().getCount());
		queue.performItemClick(null, 3, queue.getItemIdAtPosition(3));
		assertEquals(3, s.getQueuePosition());
		assertNull(miniplayerPanel());
		assertNotNull(miniplayerStrip());
	}

	@Test
	public void theWidgetShowsTheSongInItsColoursAndSendsCommands() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(p.app));
		int id = widgets.createWidget(RemixWidgetProvider.class, R.layout.widget_remix);
		View w = widgets.getViewFor(id);
		TextView song = (TextView) w.findViewById(R.id.widget_tvSongName);
		assertEquals(s.getTrackName(), song.getText().toString());
		// The default widget background is a translucent black.
		assertEquals(0xC5000000, ((ColorDrawable) w.getBackground()).getColor());

		WidgetConfigRBFActivity screen = open(WidgetConfigRBFActivity.class);
		tap(screen.findViewById(R.id.widgetConfig_chktvDarkTextControls));
		w = widgets.getViewFor(id);
		// After the dark-text option, the song name is drawn in dark grey.
		assertEquals(0xFF303030, ((TextView) w.findViewById(R.id.widget_tvSongName)).getCurrentTextColor());

		tap(main.findViewById(R.id.rlNext));
		assertEquals(s.getTrackName(), ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_tvSongName)).getText().toString());

		// Clearing first makes the next started service the one the widget's button sends.
		shadowOf(p.app).clearStartedServices();
		widgets.getViewFor(id).findViewById(R.id.widget_ivPlayPause).performClick();
		Intent command = shadowOf(p.app).getNextStartedService();
		assertEquals(MediaService.SERVICECMD, command.getAction());
		assertEquals("togglepause", command.getStringExtra("command"));
	}

	@Test
	public void theSleepTimerPausesWithItsMessage() throws Exception {
		assertTrue(s.isPlaying());
		TimersPrefsRBFActivity screen = open(TimersPrefsRBFActivity.class);
		tap(screen.findViewById(R.id.pref_sleep_timer_checkbox));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) p.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();

		shadowOf(p.app).clearStartedServices();
		// The receiver is called directly with the alarm's intent, and the command it starts is
		// then handed to the service by hand.
		new SleepTimerReceiver().onReceive(p.app, shadowOf(alarm.operation).getSavedIntent());
		Intent command = shadowOf(p.app).getNextStartedService();
		p.service.onStartCommand(command, 0, 1);
		assertFalse(s.isPlaying());
		assertEquals(p.app.getString(R.string.remix_sleep_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShakeShufflesTheWholeLibrary() throws Exception {
		SensorManager sensors = (SensorManager) p.service.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The service can only listen for shakes once an accelerometer exists.
		shadowSensors.addSensor(accelerometer);
		ShuffleallPrefsRBFActivity screen = open(ShuffleallPrefsRBFActivity.class);
		tap(screen.findViewById(R.id.radShuffleallShakeAppOpen));

		// The queue is cut to one song, so a shuffle of the whole library shows up as a queue of
		// 5.
		s.open(new long[] { s.getAudioId() }, 0);
		assertEquals(1, s.getQueue().length);
		shake(shadowSensors, accelerometer);
		assertEquals(5, s.getQueue().length);
	}

	// three jolts, 150 ms apart
	private static void shake(ShadowSensorManager sensors, Sensor accelerometer) throws InterruptedException {
		// Each jolt reads 25 on the x axis. Events carry real timestamps from System.nanoTime, so
		// the sleeps space them in real time.
		for (int i = 0; i < 3; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 25f, 0f, 0f })
					.setTimestamp(System.nanoTime()).build());
			Thread.sleep(150);
		}
		Player.idle();
	}

	@Test
	public void theVolumeFollowsTheMainMenuSlider() throws Exception {
		SeekBar volume = (SeekBar) main.findViewById(R.id.sbVolumeControl);
		assertEquals(s.getStreamMaxVolume(), volume.getMax());
		// The listener is called as if the user moved the slider (fromUser true).
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
		assertEquals(3, s.getVolume());
	}

	@Test
	public void autoPlayPlaysTheQueueOnAFreshStart() throws Exception {
		s.pause();
		prefs.edit().putBoolean("autoPlay", true).commit();
		// Destroying the controller makes the next launch a fresh start, not a resume.
		p.controller.pause().stop().destroy();
		p.launch();
		assertTrue(s.isPlaying());
	}

	@Test
	public void theComposersStoreIsFilledFromTheTags() throws Exception {
		waitForComposers();
		assertEquals("[Ann Lee, Tom Reyes]", composers().toString());
	}

	private void waitForComposers() throws Exception {
		// The composer store is filled on a background thread. This polls up to 100 × 50 ms, 5 s
		// in all, then fails if the thread is still running.
		for (int i = 0; i < 100 && s.isComposerThreadAlive(); i++) {
			Thread.sleep(50);
		}
		assertFalse(s.isComposerThreadAlive());
	}

	private List<String> composers() {
		List<String> names = new ArrayList<String>();
		// Sorting by ComposerName keeps the list's string form stable for the comparison.
		Cursor c = p.app.getContentResolver().query(ComposersContentProvider.CONTENT_URI, new String[] { "ComposerName" }, null, null, "ComposerName");
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	@Test
	public void aRescanOfTheSongReadsItsRowAndArtAgain() throws Exception {
		// Static Bloom has no art
		MusicUtils.playAllClearIds(main, MusicUtils.getSongByName(main, "Static Bloom", "Signals", "Kilo Nine"), 0, -1, false, true, null);
		Player.idle();
		long id = s.getAudioId();
		String path = s.getPath();

		// the tag editor gives it a title and art, and the media scanner reads the file again
		AudioFile audio = AudioFileIO.read(new File(path));
		Artwork art = ArtworkFactory.getNew();
		art.setBinaryData(SampleSongs.solidPng(0x20a040));
		art.setMimeType("image/png");
		art.setPictureType(3);
		audio.getTag().setField(art);
		audio.commit();
		ContentValues title = new ContentValues();
		title.put("title", "Static Bloom (Remix)");
		p.app.getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), title, null, null);
		// Cleared so that only broadcasts sent after the rescan are searched below.
		shadowOf(p.app).clearBroadcastIntents();

		RemixMediaScannerConnectionClient client = new RemixMediaScannerConnectionClient(main, s, id, path, "audio/mpeg");
		// The client is given a connection before the scan result is delivered to it by hand.
		client.connection = new MediaScannerConnection(main, client);
		client.onScanCompleted(path, null);
		Player.idle();

		assertEquals("Static Bloom (Remix)", s.getTrackName());
		// The top-left pixel must match the PNG's colour with full alpha, from both the app's art
		// and the notification icon.
		assertEquals(0xFF20A040, ((MusicPlayerRemix) p.app).getCurrentAlbumArt().getPixel(0, 0));
		assertEquals(0xFF20A040, notification().getLargeIcon().getBitmap().getPixel(0, 0));
		boolean sent = false;
		for (Intent i : shadowOf(p.app).getBroadcastIntents()) {
			// Any broadcast with this action counts; its position among the others does not
			// matter.
			sent |= "com.velbelor.musicplayerremix.albumartchanged".equals(i.getAction());
		}
		assertTrue(sent);
		assertTrue(p.text(R.id.tvSongName).contains("Static Bloom (Remix)"));
	}

	/*
	 * rules the duties rest on
	 */

	@Test
	public void theWidgetColourTakesTheWholeOpacity() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(p.app));
		int id = widgets.createWidget(RemixWidgetProvider.class, R.layout.widget_remix);
		WidgetConfigRBFActivity screen = open(WidgetConfigRBFActivity.class);
		SeekBar opacity = (SeekBar) screen.findViewById(R.id.widgetConfig_sbWidgetOpacity);
		// the default black, fully opaque
		opacity.setProgress(100);
		assertEquals(0xFF000000, ((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor());
		// a colour as the colour picker stores it, half opaque
		prefs.edit().putInt("widgetColorWithoutOpacity", 0xFFFF0000).commit();
		opacity.setProgress(50);
		assertEquals(0x80FF0000, ((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor());
	}

	@Test
	public void aSwipeInTheMiniplayerRemovesOrPlaysNext() throws Exception {
		p.controller.pause().stop();
		p.service.onUnbind(new Intent());
		Player.idle();
		miniplayerStrip().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Player.idle();
		ListView queue = (ListView) miniplayerPanel().findViewById(R.id.lvMiniplayerNowPlaying);
		long[] before = s.getQueue();
		int current = s.getQueuePosition();
		// Five songs in the queue: from current 0, other is 2. Adding 2 modulo 5 never lands back
		// on the playing song.
		int other = (current + 2) % 5;

		// right: remove from the queue (miniplayerSwipeRightAction 0)
		fling(queue, other, 1);
		assertEquals(4, s.getQueue().length);
		assertEquals(4, queue.getAdapter().getCount());
		// left: play next (miniplayerSwipeLeftAction 1)
		int last = (s.getQueuePosition() + 2) % 4;
		long song = s.getQueue()[last];
		fling(queue, last, -1);
		assertEquals(song, s.getQueue()[s.getQueuePosition() + 1]);
		// Neither swipe changed the song that is playing.
		assertEquals(before[current], s.getAudioId());
	}

	// a fast horizontal swipe over the row (1 right, -1 left)
	private static void fling(ListView list, int row, int direction) {
		// Measuring and laying out the list at 480×600 creates the row views. A row's child index
		// is its position minus the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 600);
		View child = list.getChildAt(row - list.getFirstVisiblePosition());
		float y = child.getTop() + child.getHeight() / 2f;
		// A right swipe starts at 40 and ends at 440 (40 + 2 × 200); a left swipe starts at 440
		// and ends at 40. Both stay inside the 480-pixel width.
		float x = (direction > 0) ? 40 : 440;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + direction * 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + direction * 400, y, 0));
		Player.idle();
	}

	@Test
	public void aShakeKeepsToItsSettingAndTheLengthLimits() throws Exception {
		SensorManager sensors = (SensorManager) p.service.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// 0: off
		prefs.edit().putInt("shuffleallShakeSetting", 1).commit();
		prefs.edit().putInt("shuffleallShakeSetting", 0).commit();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// on, but no song is a minute long
		prefs.edit().putInt("shuffleallShakeSetting", 5).putString("shuffleallMinDuration", "1").commit();
		s.open(new long[] { s.getAudioId() }, 0);
		shake(shadowOf(sensors), accelerometer);
		assertEquals(1, s.getQueue().length);
	}

	@Test
	public void theComposersStoreFollowsTheLibrary() throws Exception {
		waitForComposers();
		// the only song of Tom Reyes goes
		MusicUtils.deleteTracks(main, new long[] { MusicUtils.getSongByName(main, "Long Road", "Desert Songs", "Mira Sol")[0].songId });
		Player.idle();
		// The store is updated again on the background thread, so its work has to finish before
		// the providers are read.
		waitForComposers();
		assertEquals("[Ann Lee]", composers().toString());
	}
}
