/*
 * Each test launches the main screen through the Player helper under one failure condition: the
 * media service cannot be bound, or the library folder is empty while the service is available.
 * confirm then checks the newest alert dialog's title, presses its positive button and lets Player
 * idle, after which the screen must be finishing.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;

// The player home when the service can't be had, and when there is nothing to play.
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	/**
	 * Reads the most recent dialog, so it must run after launch; Player.idle() runs the click's
	 * follow-up before callers check isFinishing.
	 */
	private static void confirm(MainActivity main, int title) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
	}

	@Test
	public void aServiceThatCannotBeBoundClosesTheScreen() throws Exception {
		Player p = new Player().library(null);
		// Robolectric makes binding to this component fail.
		shadowOf(p.app).declareComponentUnbindable(new ComponentName(p.app, MediaService.class));
		MainActivity main = p.launch();
		confirm(main, R.string.service_dead_title);
		assertTrue(main.isFinishing());
	}

	@Test
	public void anEmptyLibraryOffersToAddSongsAndClosesTheScreen() throws Exception {
		// A newly created temporary directory holds no files, so the library has nothing to queue.
		Player p = new Player().library(Files.createTempDirectory("empty").toFile()).service();
		MainActivity main = p.launch();
		confirm(main, R.string.no_song_queued);
		assertTrue(main.isFinishing());
	}
}
