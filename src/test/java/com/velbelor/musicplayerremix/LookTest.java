/*
 * Drives the app's look through its screens under Robolectric and checks the results in the app's
 * shared preferences and on its views. Each test launches a screen and picks an entry of the
 * colour-settings popup through choose(). It then answers the dialog, activity result or share
 * intent that the entry leads to. pickBright() presses a colour into the picker dialog, and
 * image() puts a PNG into the media store so that wallpaper choices have a real Uri to point at.
 * Several choices finish the screen and start it again, so those tests rebuild the screen from the
 * started intent before checking its new state.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

// Colours and wallpaper, chosen through the main menu's colour settings and restored.
@RunWith(RobolectricTestRunner.class)
public class LookTest {

	private Player p;
	/**
	 * The application object of the player, cast so the tests can reach its preference store and
	 * its colour and wallpaper getters.
	 */
	private MusicPlayerRemix app;

	@Before
	public void setUp() throws Exception {
		p = new Player().library(null).service();
		app = (MusicPlayerRemix) p.app;
	}

	/**
	 * Returns the store the app itself writes to, so each assert reads exactly what the app saved.
	 */
	private SharedPreferences prefs() {
		return app.m_prefs;
	}

	// the brightest, fullest colour of the picker's hue: a touch beyond the top right corner of
	// its saturation/brightness square
	static void pickBright(AlertDialog picker) {
		View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		long t = SystemClock.uptimeMillis();
		// The point lies 10 pixels right of the square's width and 10 above its top. The test
		// below requires saturation and brightness both within 0.01 of 1, so the picker must clamp
		// this point to the corner. Down and up share one timestamp: a tap with no move in
		// between.
		square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, square.getWidth() + 10, -10, 0));
		square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, square.getWidth() + 10, -10, 0));
	}

	// a choice from the colour settings button of the main menu
	private static void choose(Activity a, int itemId) {
		a.findViewById(R.id.rlColorSettings).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup is never drawn. The listener the app registered is called directly with the
		// menu item of the given id, which runs the app's handling of that entry.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		Player.idle();
	}

	// an image in the device's media store
	private Uri image(String name) throws Exception {
		File pic = new File(app.getFilesDir(), name);
		// A black 90 by 160 image, written as real PNG bytes so that code decoding the wallpaper
		// gets a valid file.
		ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "png", pic);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, pic.getPath());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The row's data column points at the file just written. The returned content Uri is what
		// the tests expect to find stored as the wallpaper.
		return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void backgroundColourIsPickedAndTheDefaultComesBack() {
		MainActivity main = p.launch();
		choose(main, R.id.menu_change_background_color);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		pickBright(picker);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();

		// With nothing stored, the default 0 converts to saturation and value 0, so the asserts
		// below fail unless the OK button saved a colour.
		int picked = prefs().getInt("backgroundColor", 0);
		float[] hsv = new float[3];
		Color.colorToHSV(picked, hsv);
		assertEquals(1f, hsv[1], 0.01f);
		assertEquals(1f, hsv[2], 0.01f);
		assertEquals(picked, app.getBackgroundColor());

		// Restoring must overwrite both the saved preference and the colour the app reports.
		choose(main, R.id.menu_restore_default_colors);
		assertEquals(app.getDefaultAppBackgroundColor(), prefs().getInt("backgroundColor", 0));
		assertEquals(app.getDefaultAppBackgroundColor(), app.getBackgroundColor());
	}

	@Test
	public void aPickedImageBecomesTheWallpaperAfterTheScreenRestarts() throws Exception {
		Uri beach = image("beach.png");
		ComponentName gallery = new ComponentName("device.gallery", "device.gallery.Pick");
		IntentFilter f = new IntentFilter(Intent.ACTION_PICK);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType("image/*");
		// Registers a gallery activity that answers ACTION_PICK for image types, so the pick
		// intent sent by the wallpaper entry has an activity to resolve to.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, f);

		MainActivity main = p.launch();
		// Removed from the queue of started intents so it is not mistaken for a later one.
		shadowOf(main).getNextStartedActivity(); // the first-run tutorial
		choose(main, R.id.menu_assign_wallpaper);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(100, pick.requestCode);

		// Replies as the gallery would, handing back the media-store Uri. The reply names the pick
		// intent, so it arrives under the request code checked above.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(beach));
		Player.idle();
		assertEquals(beach.toString(), prefs().getString("wallpaperUri", null));
		// The defaults of true here and null above make these checks fail when the app writes
		// nothing.
		assertFalse(prefs().getBoolean("matchAlbumArtColor", true));
		assertTrue(main.isFinishing());

		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// setup() runs the whole create, start and resume sequence, so the relaunched screen loads
		// the new wallpaper as it would after a real restart.
		Robolectric.buildActivity(MainActivity.class, restart).setup();
		Player.idle();
		assertNotNull(app.getAppWallpaper());
		// The default of true means the flag must be stored as false once the relaunched screen
		// has run.
		assertFalse(prefs().getBoolean("forceRecreateWallpaper", true));
	}

	@Test
	public void aSharedImageBecomesTheWallpaperAndTheDefaultComesBack() throws Exception {
		Uri beach = image("beach.png");
		// The share carries a plain file Uri, yet the check below expects the media-store Uri of
		// the same file. So the value stored is the image's media-store entry, found from its
		// path.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.getFilesDir(), "beach.png")));
		send.setClassName(app, MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, send).setup().get();
		Player.idle();

		assertEquals(beach.toString(), prefs().getString("wallpaperUri", null));
		assertFalse(prefs().getBoolean("matchAlbumArtColor", true));
		assertNotNull(app.getAppWallpaper());
		assertEquals(main.getString(R.string.set_wallpaper_msg), ShadowToast.getTextOfLatestToast());

		choose(main, R.id.menu_restore_default_wallpaper);
		// Restoring stores the Uri of the packaged default drawable instead of clearing the
		// preference.
		assertEquals("android.resource://com.velbelor.musicplayerremix/drawable/default_wallpaper", prefs().getString("wallpaperUri", null));

		// a gallery shares the image by its media-store Uri
		send.putExtra(Intent.EXTRA_STREAM, beach);
		// Relaunching with the same intent, now holding the content Uri, must store that Uri
		// unchanged.
		Robolectric.buildActivity(MainActivity.class, send).setup();
		Player.idle();
		assertEquals(beach.toString(), prefs().getString("wallpaperUri", null));
	}
	@Test
	public void aBrowsingScreenShowsTheWallpaper() {
		// A browsing screen hosts the same colour-settings button, so choose() works on it as
		// well.
		PrefsRBFActivity hub = Robolectric.buildActivity(PrefsRBFActivity.class).setup().get();
		Player.idle();
		choose(hub, R.id.menu_restore_default_wallpaper);
		assertEquals(hub.getString(R.string.set_wallpaper_msg), ShadowToast.getTextOfLatestToast());
		// A non-null background shows the wallpaper was applied to the container with this id.
		assertNotNull(hub.findViewById(R.id.remixContainer).getBackground());
	}

	@Test
	public void systemWallpaperAlbumArtColourAndWidgetChoices() {
		PrefsRBFActivity hub = Robolectric.buildActivity(PrefsRBFActivity.class).setup().get();
		Player.idle();
		choose(hub, R.id.menu_assign_sys_wallpaper);
		// Choosing the system wallpaper also turns album-art colour matching off.
		assertTrue(prefs().getBoolean("useSysWallpaper", false));
		assertFalse(prefs().getBoolean("matchAlbumArtColor", true));
		// the screen comes back with the theme that shows the system wallpaper
		assertTrue(hub.isFinishing());
		Intent restart = shadowOf(hub).getNextStartedActivity();
		PrefsRBFActivity again = Robolectric.buildActivity(PrefsRBFActivity.class, restart).setup().get();
		Player.idle();
		// The rebuilt screen's window must carry the flag that lets the system wallpaper show
		// behind it.
		assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);

		choose(again, R.id.menu_match_album_art);
		assertTrue(prefs().getBoolean("matchAlbumArtColor", false));

		choose(again, R.id.menu_configure_widget);
		// The widget entry only starts another activity; the test checks which class it targets.
		assertEquals(WidgetConfigRBFActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
