/*
 * Opens the settings hub and each settings screen as Robolectric activities over a Player with the
 * sample library. The tests operate checkboxes, radio buttons, spinners, sliders, text fields and
 * buttons, then check both the stored value in the app's m_prefs and the state of the controls.
 * open builds and sets up a screen, drains work with Player.idle, then reads m_prefs, so prefs is
 * usable only after open or after the direct assignment in the shuffle test. Only the hub test and
 * the lock-screen test bind MediaService.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

// The settings hub and the settings screens, each control kind storing its setting.
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	private Player p;
	/**
	 * The app's m_prefs, where every screen here stores its settings.
	 */
	private SharedPreferences prefs;

	// the player's service is not started unless a test starts it
	@Before
	public void setUp() throws Exception {
		p = new Player().library(null);
	}

	private <T extends Activity> T open(Class<T> cls) {
		T a = Robolectric.buildActivity(cls).setup().get();
		Player.idle();
		// Taken after the screen is set up.
		prefs = ((MusicPlayerRemix) p.app).m_prefs;
		return a;
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		Player.idle();
	}

	@Test
	public void hubOpensEachSettingsScreen() {
		MainActivity main = p.service().launch();
		shadowOf(main).getNextStartedActivity(); // the first-run tutorial
		main.findViewById(R.id.rlPreferences).performClick();
		PrefsRBFActivity hub = HelpTest.follow(main, PrefsRBFActivity.class);

		Class<?>[] screens = { TimersPrefsRBFActivity.class, LyricsPrefsRBFActivity.class, MiniPlayerPrefsRBFActivity.class,
				GesturesPrefsRBFActivity.class, ShuffleallPrefsRBFActivity.class, LockScreenPrefsRBFActivity.class,
				NotificationPrefsRBFActivity.class, LastfmPrefsRBFActivity.class, CastPrefsRBFActivity.class,
				AlbumartPrefsRBFActivity.class, WidgetConfigRBFActivity.class, MiscPrefsRBFActivity.class };
		// a control each screen sets up from its stored setting
		int[] controls = { R.id.pref_sleep_timer_checkbox, R.id.radLyricCachingEmbedded, R.id.miniplayer_prefs_chktv_enable_miniplayer,
				R.id.chkEnableNPSwipe, R.id.radShuffleallShakeDisabled, R.id.chktvBasicControls,
				R.id.notifPrefs_chktv_alwaysEnableMusicService, R.id.chktvScrobblingEnabled, R.id.chktvEnableChromecast,
				R.id.chktvAlbumSource, R.id.widgetConfig_chktvDarkTextControls, R.id.misc_prefs_chktv_auto_play };
		// The expected checked state of each control on a fresh install, by index. screens,
		// controls and shown must keep the same length and the same order as the hub's list.
		boolean[] shown = { false, true, true, true, true, true, true, false, true, true, false, false };

		ListView list = (ListView) hub.findViewById(R.id.lv_prefsList);
		// The hub must list exactly as many rows as there are screens; row i opens screens[i].
		assertEquals(screens.length, list.getCount());
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, list.getAdapter().getItemId(i));
			Player.idle();
			@SuppressWarnings("unchecked")
			Activity screen = HelpTest.follow(hub, (Class<Activity>) screens[i]);
			// The class name labels the failing index in the message.
			assertEquals(screens[i].getSimpleName(), shown[i], ((Checkable) screen.findViewById(controls[i])).isChecked());
		}
	}

	@Test
	public void aCheckboxStoresItsSettingAndAsksForABackup() {
		MiscPrefsRBFActivity misc = open(MiscPrefsRBFActivity.class);
		BackupManager backup = new BackupManager(p.app);
		// Counts taken before and after the tap show that one tap asked for exactly one backup.
		int backups = shadowOf(backup).getDataChangedCount();
		tap(misc, R.id.misc_prefs_chktv_auto_play);
		// The default of false here means that true can only come from a stored value.
		assertTrue(prefs.getBoolean("autoPlay", false));
		assertTrue(((CheckedTextView) misc.findViewById(R.id.misc_prefs_chktv_auto_play)).isChecked());
		assertEquals(backups + 1, shadowOf(backup).getDataChangedCount());
		tap(misc, R.id.misc_prefs_chktv_auto_play);
		// The default of true here proves that false was stored, not the key removed.
		assertFalse(prefs.getBoolean("autoPlay", true));
	}

	@Test
	public void lockScreenSwitchesAreStoredWhileThePlayerRuns() {
		p.service();
		LockScreenPrefsRBFActivity lock = open(LockScreenPrefsRBFActivity.class);
		tap(lock, R.id.chktvBasicControls);
		tap(lock, R.id.chktvMiniplayerControls);
		// Read with default true: false shows the first tap stored false, so basic controls
		// started checked, matching the hub test.
		assertFalse(prefs.getBoolean("lockScreenBasicControls2", true));
		assertTrue(prefs.getBoolean("lockScreenMiniplayerControls", false));
	}

	@Test
	public void aRadioChoiceIsStored() {
		LyricsPrefsRBFActivity lyrics = open(LyricsPrefsRBFActivity.class);
		tap(lyrics, R.id.radLyricCachingFile);
		assertEquals(2, prefs.getInt("lyricCachingSetting", -1));
		assertFalse(((RadioButton) lyrics.findViewById(R.id.radLyricCachingEmbedded)).isChecked());
		tap(lyrics, R.id.radLyricCachingDisabled);
		assertEquals(0, prefs.getInt("lyricCachingSetting", -1));
	}

	@Test
	public void swipeActionsAreStoredAndFollowTheirSwitch() {
		GesturesPrefsRBFActivity gestures = open(GesturesPrefsRBFActivity.class);
		Spinner right = (Spinner) gestures.findViewById(R.id.spinnerPlaylistSwipeRightAction);
		right.setSelection(2);
		// Idle lets the spinner's selection listener run before the stored value is read.
		Player.idle();
		assertEquals(2, prefs.getInt("playlistSwipeRightAction", -1));

		tap(gestures, R.id.chkEnablePlaylistSwipe);
		assertFalse(prefs.getBoolean("enablePlaylistSwipe", true));
		// Only the playlist spinners follow the playlist switch; the now-playing swipe spinner
		// stays enabled.
		assertFalse(right.isEnabled());
		assertTrue(gestures.findViewById(R.id.spinnerNPSwipeRightAction).isEnabled());
	}

	@Test
	public void miniPlayerSlidersAreStoredAndShown() {
		MiniPlayerPrefsRBFActivity mini = open(MiniPlayerPrefsRBFActivity.class);
		SeekBar detection = (SeekBar) mini.findViewById(R.id.miniplayer_prefs_sb_miniplayer_detection_size);
		detection.setProgress(20);
		// Slider progress 20 must store 25, not 20, and the label shows that stored value with dp.
		assertEquals(25, prefs.getInt("miniplayerDetectionSize", -1));
		assertEquals("25dp", ((TextView) mini.findViewById(R.id.miniplayer_prefs_tv_miniplayer_detection_size)).getText().toString());
		((SeekBar) mini.findViewById(R.id.miniplayer_prefs_sb_miniplayer_width)).setProgress(50);
		assertEquals(50, prefs.getInt("miniplayerWidth", -1));
		// Width 50 sets the preview overlay to half the screen's width.
		assertEquals(mini.m_utilities.getScreenWidth() / 2, mini.findViewById(R.id.miniplayer_prefs_overlay).getLayoutParams().width);

		tap(mini, R.id.miniplayer_prefs_chktv_enable_miniplayer);
		assertFalse(prefs.getBoolean("enableMiniplayer", true));
		assertFalse(detection.isEnabled());
	}

	@Test
	public void shuffleAllShakeAndDurationsAreStoredAndAMinimumAboveTheMaximumIsRefused() {
		// The controller is kept so the test can pause and resume, since the duration fields are
		// saved on pause.
		ActivityController<ShuffleallPrefsRBFActivity> c = Robolectric.buildActivity(ShuffleallPrefsRBFActivity.class).setup();
		ShuffleallPrefsRBFActivity shuffle = c.get();
		prefs = ((MusicPlayerRemix) p.app).m_prefs;
		tap(shuffle, R.id.radShuffleallShakeAlways);
		// The always choice stores 5.
		assertEquals(5, prefs.getInt("shuffleallShakeSetting", -1));

		EditText min = (EditText) shuffle.findViewById(R.id.etShuffleallMinDuration);
		EditText max = (EditText) shuffle.findViewById(R.id.etShuffleallMaxDuration);
		// The spaces around the number are trimmed before storing, so " 2 " becomes "2".
		min.setText(" 2 ");
		max.setText("6");
		c.pause();
		assertEquals("2", prefs.getString("shuffleallMinDuration", null));
		assertEquals("6", prefs.getString("shuffleallMaxDuration", null));

		c.resume();
		// A minimum of 9 above the maximum of 6 clears both stored values to empty strings and
		// shows the error toast.
		min.setText("9");
		c.pause();
		assertEquals("", prefs.getString("shuffleallMinDuration", null));
		assertEquals("", prefs.getString("shuffleallMaxDuration", null));
		assertEquals(shuffle.getString(R.string.Error_shuffleall_minimum_cannot_be_larger), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sleepTimerMinutesAreStoredAndItsAlarmIsSetAndCancelled() {
		TimersPrefsRBFActivity timers = open(TimersPrefsRBFActivity.class);
		tap(timers, R.id.pref_sleep_timer_increase_container);
		// Two decreases from 40 give 20, so with equal steps each step is 10 minutes and the start
		// is 30.
		assertEquals(40, prefs.getInt("sleepTimerSetting", -1));
		tap(timers, R.id.pref_sleep_timer_decrease_container);
		tap(timers, R.id.pref_sleep_timer_decrease_container);
		assertEquals(20, prefs.getInt("sleepTimerSetting", -1));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) p.app.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		tap(timers, R.id.pref_sleep_timer_checkbox);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 20 minutes is 1,200,000 ms from now, with 2 s of slack for the time the tap takes.
		assertEquals(now + 20 * 60 * 1000, alarm.getTriggerAtMs(), 2000);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertNotNull(((MusicPlayerRemix) p.app).getSleepTimerIntent());
		assertEquals(View.VISIBLE, timers.findViewById(R.id.pref_sleep_timer_value_container).getVisibility());
		assertEquals("20:00", ((TextView) timers.findViewById(R.id.pref_sleep_timer_value)).getText().toString());

		tap(timers, R.id.pref_sleep_timer_checkbox);
		// Unchecking cancels the alarm and clears the intent the app kept for it.
		assertNull(alarms.getNextScheduledAlarm());
		assertNull(((MusicPlayerRemix) p.app).getSleepTimerIntent());
	}

	@Test
	public void lastfmScrobblingSwitchIsStoredAndLogoutClearsTheAccount() {
		// Writes to the default preferences file before the screen opens, so it starts logged in
		// with scrobbling on.
		p.app.getSharedPreferences(p.app.getPackageName() + "_preferences", 0).edit()
				.putString("lastfmSessionKey", "a-session").putBoolean("scrobblingEnabled", true).commit();
		LastfmPrefsRBFActivity lastfm = open(LastfmPrefsRBFActivity.class);
		assertEquals(View.VISIBLE, lastfm.findViewById(R.id.llLastfmLoggedIn).getVisibility());
		tap(lastfm, R.id.chktvScrobblingEnabled);
		assertFalse(prefs.getBoolean("scrobblingEnabled", true));
		// The second tap turns scrobbling back on, so logout is seen turning it off.
		tap(lastfm, R.id.chktvScrobblingEnabled);

		tap(lastfm, R.id.btnLastfmLogout);
		assertEquals("", prefs.getString("lastfmSessionKey", null));
		assertFalse(prefs.getBoolean("scrobblingEnabled", true));
		assertEquals(View.VISIBLE, lastfm.findViewById(R.id.llLastfmAccountInfo).getVisibility());
	}

	@Test
	public void widgetLookIsStoredAndRestored() {
		WidgetConfigRBFActivity widgets = open(WidgetConfigRBFActivity.class);
		((SeekBar) widgets.findViewById(R.id.widgetConfig_sbWidgetOpacity)).setProgress(50);
		// Opacity progress 50 is stored as 50.
		assertEquals(50, prefs.getInt("widgetOpacityPercentage", -1));
		tap(widgets, R.id.widgetConfig_chktvDarkTextControls);
		assertTrue(prefs.getBoolean("enableWidgetDarkTextControls", false));

		tap(widgets, R.id.widgetConfig_rlWidgetColorContainer);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		LookTest.pickBright(picker);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		// the widget's default colour is black, so the brightest of its hue is red
		assertEquals(0xFFFF0000, prefs.getInt("widgetColorWithoutOpacity", 0));

		tap(widgets, R.id.widgetConfig_btnRestoreDefaults);
		// Restore writes colour 0, opacity 77 and dark text off. The -1 and true defaults prove
		// the values were written, not removed.
		assertEquals(0, prefs.getInt("widgetColorWithoutOpacity", -1));
		assertEquals(77, prefs.getInt("widgetOpacityPercentage", -1));
		assertFalse(prefs.getBoolean("enableWidgetDarkTextControls", true));
	}
}
