package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

// The equalizer screen as a user opens it from the main menu: band levels, presets and the knobs.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class SoundTest {

	private MusicPlayerRemix app;
	private EqualizerRBFActivity eq;

	@Before
	public void openEqualizer() throws Exception {
		// a spinner tells of a new selection on its next layout, and only when it changed, as on
		// a device (Robolectric's own tells of every setSelection at once)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Player p = new Player().library(null).service();
		MainActivity main = p.launch();
		app = (MusicPlayerRemix) p.app;
		// effects turned off earlier: the screen asks to turn them on again, on the service's session
		app.m_SpecialPrefs.edit().putBoolean("musicEffectsDisabled", true).commit();
		main.findViewById(R.id.rlEqualizer).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		eq = Robolectric.buildActivity(EqualizerRBFActivity.class, intent).setup().get();
		Player.idle();
		// the screen sets itself up when the service tells of the song (metachanged), which the
		// service sends when the song changes
		eq.findViewById(R.id.rlNext).performClick();
		Player.idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(eq.getString(R.string.dialog_message_enable_music_effects), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Player.idle();
	}

	@After
	public void spinnersAsRobolectricHasThem() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	// a finger put down on the view at the first point, moved through the others and lifted
	private static void drag(View v, float[]... points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = (i == 0) ? MotionEvent.ACTION_DOWN : (i == points.length - 1) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0));
		}
		Player.idle();
	}

	// a point on a circle around the view's centre, at the angle clockwise from the top
	private static float[] around(View v, double degrees) {
		double r = Math.min(v.getWidth(), v.getHeight()) / 3.0;
		return new float[] { (float) (v.getWidth() / 2.0 + r * Math.sin(Math.toRadians(degrees))),
				(float) (v.getHeight() / 2.0 - r * Math.cos(Math.toRadians(degrees))) };
	}

	@Test
	public void bandLevelAndPresetAreSavedAndApplied() throws Exception {
		eq.findViewById(R.id.tbtnEnableEqualizer).performClick();
		assertTrue(app.m_prefs.getBoolean("enableEqualizer", false));
		assertTrue(app.m_mediaEqualizer.getEnabled());

		// band 2 pushed from the bottom to the top: +15 dB
		View band = eq.findViewById(R.id.sbEqualizer2);
		drag(band, new float[] { band.getWidth() / 2f, band.getHeight() - 1 }, new float[] { band.getWidth() / 2f, band.getHeight() / 2f },
				new float[] { band.getWidth() / 2f, 0 });
		assertEquals("+15", ((TextView) eq.findViewById(R.id.tvEqualizer2Level)).getText().toString());
		assertEquals(1500, app.m_prefs.getInt("eqLevel2", 0));
		assertEquals(1500, app.m_mediaEqualizer.getBandLevel((short) 2));
		assertEquals(-1, app.m_prefs.getInt("eqPreset", 0));

		// the device's preset "Rock" (spinner row 2, after Custom and Flat)
		Spinner presets = (Spinner) eq.findViewById(R.id.spnPresets);
		assertEquals("Rock", presets.getAdapter().getItem(2));
		presets.setSelection(2);
		Player.idle();
		assertEquals(1, app.m_prefs.getInt("eqPreset", -1));
		assertEquals(1, app.m_mediaEqualizer.getCurrentPreset());
		assertTrue(app.m_mediaEqualizer.getEnabled());
	}

	// a fresh equalizer shows and keeps the engine's levels, so turning it on changes nothing
	@Test
	public void aFreshEqualizerKeepsTheEnginesLevels() throws Exception {
		assertEquals("0", ((TextView) eq.findViewById(R.id.tvEqualizer0Level)).getText().toString());
		assertEquals(0, app.m_prefs.getInt("eqLevel4", -1));
		eq.findViewById(R.id.tbtnEnableEqualizer).performClick();
		assertEquals(0, app.m_mediaEqualizer.getBandLevel((short) 4));
	}

	// The knob runs from 220 degrees (strength 0) through the top (500) to 140 (1000); turned past
	// its ends it stops there, so the strength never leaves 0..1000.
	@Test
	public void knobStopsAtItsEndsSoStrengthStaysInRange() throws Exception {
		View knob = eq.findViewById(R.id.rkvBassBoost);
		drag(knob, around(knob, 220), around(knob, 270), around(knob, 320), around(knob, 0), around(knob, 40), around(knob, 90),
				around(knob, 140), around(knob, 180), around(knob, 200));
		assertEquals(1000, app.m_prefs.getInt("bassBoostStrength", 0));
		assertEquals(1000, app.m_mediaBassBoost.getRoundedStrength());
		assertTrue(app.m_mediaBassBoost.getEnabled());

		drag(knob, around(knob, 200), around(knob, 140), around(knob, 90), around(knob, 0), around(knob, 270), around(knob, 220),
				around(knob, 180));
		assertEquals(0, app.m_prefs.getInt("bassBoostStrength", -1));
		assertFalse(app.m_mediaBassBoost.getEnabled());
	}
}
