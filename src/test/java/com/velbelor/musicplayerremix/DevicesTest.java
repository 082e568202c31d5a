/*
 * Runs the casting and watch flows under Robolectric with the Devices.PROPERTY system property
 * set. setUp builds a Player with a library and a media service, then gives the app's shadow
 * WifiManager a connection. Each test then launches MainActivity from that Player and works the
 * cast button, the media service or the wearable listener. Cast tests poll the remote player's
 * MediaStatus through state() and move the shadow main looper or system clock forward to advance
 * playback. Watch tests read the service intents queued on the shadow application and hand them to
 * MediaService.onStartCommand themselves.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import devicestandins.Devices;
import devicestandins.WatchStandIn;

// What needs a device this machine lacks: casting to a Chromecast and the watch, run with
// the device stand-ins switched on (Play services, one Chromecast, one paired watch).
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	/**
	 * Built fresh in setUp for every test; the tests use its app, its service and its launch()
	 * method.
	 */
	private Player p;

	@Before
	public void setUp() throws Exception {
		// Set before the Player is built so that everything built in it sees the property;
		// tearDown clears it again so it does not leak into other test classes.
		System.setProperty(Devices.PROPERTY, "true");
		p = new Player().library(null).service();
		// the Chromecast fetches the song from this device's Wi-Fi address, here this machine's loopback
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		// The WifiInfo is put on the very WifiManager the app returns, so app code that asks for
		// the connection info gets this address.
		shadowOf((WifiManager) p.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void tearDown() {
		// Runs after every test, including ones that fail, because a JUnit @After method always
		// runs.
		System.clearProperty(Devices.PROPERTY);
	}

	/**
	 * Returns -1 when the remote player has no MediaStatus yet, for example before any media is
	 * loaded, so polling lambdas can compare it with the player-state constants without a null
	 * check.
	 */
	private int state(MusicPlayerRemix app) {
		MediaStatus status = app.mRemoteMediaPlayer.getMediaStatus();
		return status == null ? -1 : status.getPlayerState();
	}

	@Test
	public void castPlaysTheSongOnTheChromecastUntilStopped() throws Exception {
		MainActivity main = p.launch();
		MusicPlayerRemix app = (MusicPlayerRemix) p.app;
		MediaRouteButton cast = (MediaRouteButton) main.findViewById(R.id.mediaRouteButton);
		assertEquals(View.VISIBLE, cast.getVisibility());

		// The first click on the route button opens a chooser dialog, and item 0 picks the first
		// route listed.
		cast.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Polls rather than asserting at once, because the remote player only reports PLAYING
		// after its load has finished.
		OnlineTest.waitFor(() -> state(app) == MediaStatus.PLAYER_STATE_PLAYING);
		assertTrue(app.isCasting());
		// The title the receiver holds must equal the local service's track name, showing that the
		// song playing on the phone is the one sent.
		assertEquals(MusicUtils.sService.getTrackName(), app.mRemoteMediaPlayer.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));

		// play/pause and Next work on the Chromecast's player while casting
		main.findViewById(R.id.rlPlayPauseContainer).performClick();
		// Drains pending main-looper work so the pause has reached the remote player before its
		// state is read.
		Player.idle();
		assertEquals(MediaStatus.PLAYER_STATE_PAUSED, state(app));
		// Next loads a new item on the receiver, so the test waits for PLAYING again instead of
		// only idling.
		main.findViewById(R.id.rlNext).performClick();
		OnlineTest.waitFor(() -> state(app) == MediaStatus.PLAYER_STATE_PLAYING);
		// The local service still reports playing while the sound comes from the receiver.
		assertTrue(MusicUtils.sService.isPlaying());
		assertEquals(MusicUtils.sService.getTrackName(), app.mRemoteMediaPlayer.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
		// the receiver read the song it fetched from the phone
		long duration = MusicUtils.sService.duration();
		// The third argument is a tolerance of 100 ms between the service's duration and the
		// stream duration.
		assertEquals(duration, app.mRemoteMediaPlayer.getStreamDuration(), 100);

		// halfway through the user stops casting, and the phone takes the song up there
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration / 2));
		// Read before disconnecting, because the remote player is idle afterwards.
		long there = app.mRemoteMediaPlayer.getApproximateStreamPosition();
		assertTrue(there >= duration / 2);
		// While connected, clicking the route button opens the controller dialog instead of the
		// chooser, and its positive button ends the session.
		cast.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertFalse(app.isCasting());
		assertEquals(MediaStatus.PLAYER_STATE_IDLE, state(app));
		// Compares the local position with the remote position read above, allowing up to 100 ms
		// either way.
		assertEquals(there, MusicUtils.sService.position(false), 100);
	}

	// a song the Chromecast plays to its end is followed there by the next one, counted as played;
	// after the last one the queue stops, and the phone takes that song up from its start
	@Test
	public void castSongsPlayOnToTheEndOfTheQueue() throws Exception {
		MainActivity main = p.launch();
		MusicPlayerRemix app = (MusicPlayerRemix) p.app;
		MediaRouteButton cast = (MediaRouteButton) main.findViewById(R.id.mediaRouteButton);
		cast.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		OnlineTest.waitFor(() -> state(app) == MediaStatus.PLAYER_STATE_PLAYING);
		// the play/pause of the notification and the widgets pauses the Chromecast
		p.service.onStartCommand(new Intent(MediaService.SERVICECMD).putExtra("command", "togglepause"), 0, 1);
		Player.idle();
		assertEquals(MediaStatus.PLAYER_STATE_PAUSED, state(app));
		// Jumping to the second-to-last item leaves exactly one song after it. For a queue of 5,
		// last is 4 and the position set is 3; the first castSongEnds then moves to 4, and the
		// second ends the queue.
		int last = MusicUtils.sService.getQueue().length - 1;
		MusicUtils.sService.setQueuePosition(last - 1);
		// Setting the queue position starts playback on the receiver even though it was paused,
		// hence the wait for PLAYING.
		OnlineTest.waitFor(() -> state(app) == MediaStatus.PLAYER_STATE_PLAYING);

		castSongEnds(app);
		OnlineTest.waitFor(() -> state(app) == MediaStatus.PLAYER_STATE_PLAYING);
		assertEquals(last, MusicUtils.sService.getQueuePosition());
		assertEquals(MusicUtils.sService.getTrackName(), app.mRemoteMediaPlayer.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
		// Queries PlayCount by the audio id now playing; the row must exist and hold exactly 1.
		Cursor plays = p.app.getContentResolver().query(SongplaysContentProvider.CONTENT_URI, new String[] { "PlayCount" }, "SongId = " + MusicUtils.sService.getAudioId(), null, null);
		assertTrue(plays.moveToFirst());
		assertEquals(1, plays.getInt(0));
		plays.close();

		castSongEnds(app);
		// With no song after the last one, the remote player goes idle, the local service stops,
		// and the queue position stays on the last item.
		assertEquals(MediaStatus.PLAYER_STATE_IDLE, state(app));
		assertFalse(MusicUtils.sService.isPlaying());
		assertEquals(last, MusicUtils.sService.getQueuePosition());
		cast.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertFalse(app.isCasting());
		assertEquals(0, MusicUtils.sService.position(false));
	}

	// the Chromecast's song plays to its end, and what that sets off runs (a bounded number of tasks)
	private void castSongEnds(MusicPlayerRemix app) {
		// Advancing the system clock by the whole stream duration makes the remote player see the
		// song as over.
		ShadowSystemClock.advanceBy(Duration.ofMillis(app.mRemoteMediaPlayer.getStreamDuration()));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time, capped at 500, so tasks that keep posting more
		// work cannot hang the test; the assertion below fails if work is still left.
		for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
		assertTrue(looper.isIdle());
	}

	@Test
	public void castingTurnedOffInThePreferences() throws Exception {
		CastPrefsRBFActivity prefs = Robolectric.buildActivity(CastPrefsRBFActivity.class).setup().get();
		// A single click on the checkbox turns casting off.
		prefs.findViewById(R.id.chktvEnableChromecast).performClick();
		// The default passed is true, so reading false proves the click wrote the preference.
		assertFalse(((MusicPlayerRemix) p.app).m_prefs.getBoolean("castingEnabled", true));

		MainActivity main = p.launch();
		// A main screen launched after the change hides the route button entirely.
		assertEquals(View.GONE, main.findViewById(R.id.mediaRouteButton).getVisibility());
	}

	@Test
	public void watchCommandPlaysTheArtist() throws Exception {
		p.launch();
		// The listener service is created before the watch sends anything and is destroyed at the
		// end of the test.
		ServiceController<RemixWearableListenerService> listener = Robolectric.buildService(RemixWearableListenerService.class).create();
		ActivityController<WatchStandIn> watchController = Robolectric.buildActivity(WatchStandIn.class).setup();
		WatchStandIn watch = watchController.get();

		watch.words.setText("mira sol");
		// Clicking item 1 of the watch's command list sends the words typed into the field.
		shadowOf(watch.commands).performItemClick(1);
		Player.idle();
		// The watch screen opens WaitingActivity for a result as soon as it sends.
		assertEquals(WaitingActivity.class.getName(), shadowOf(watch).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Play services starts MediaService with the command, as the listener asked
		Intent command = shadowOf(p.app).getNextStartedService();
		while (command != null && !MediaService.WEARCMD.equals(command.getAction())) command = shadowOf(p.app).getNextStartedService();
		// Other services may have started before it, so the loop above skips to the first intent
		// with the WEARCMD action. The words typed arrive upper-cased after the chosen command's
		// verb.
		assertEquals("PLAY ARTIST MIRA SOL", command.getStringExtra("command"));
		// Delivered by hand, because the shadow application only records started services and does
		// not run them.
		p.service.onStartCommand(command, 0, 1);
		Player.idle();

		// The command replaces the queue, which ends up exactly two songs long.
		assertEquals(2, p.service.getQueue().length);
		assertEquals("Mira Sol", MusicUtils.sService.getArtistName());
		assertTrue(MusicUtils.sService.isPlaying());
		// The watch's status shows the reply sent back after the service ran the command.
		assertEquals("Done: PLAY ARTIST MIRA SOL", watch.status.getText().toString());
		// Destroying both controllers stops the watch screen and the listener at the end of the
		// test.
		watchController.destroy();
		listener.destroy();
	}

	// two watch commands that arrive before the first one's reply connects each reach the service
	@Test
	public void twoWatchCommandsInARowEachReachTheService() throws Exception {
		p.launch();
		ServiceController<RemixWearableListenerService> listener = Robolectric.buildService(RemixWearableListenerService.class).create();
		// Both messages are sent back to back with no idle in between, so the second arrives while
		// the first is still pending.
		listener.get().onMessageReceived(watchMessage("REMIX PLAY ARTIST MIRA SOL"));
		listener.get().onMessageReceived(watchMessage("REMIX SHUFFLE"));
		Player.idle();
		List<String> commands = new ArrayList<String>();
		// Drains every started service and keeps only the WEARCMD intents, in the order they were
		// started.
		for (Intent i; (i = shadowOf(p.app).getNextStartedService()) != null;) {
			if (MediaService.WEARCMD.equals(i.getAction())) commands.add(i.getStringExtra("command"));
		}
		// The REMIX prefix is gone from both commands, and their order is kept.
		assertEquals(List.of("PLAY ARTIST MIRA SOL", "SHUFFLE"), commands);
		listener.destroy();
	}

	/**
	 * Builds a MessageEvent with empty data that reports Wearable.WATCH_NODE as its source; only
	 * the path carries the command.
	 */
	private static MessageEvent watchMessage(final String path) {
		return new MessageEvent() {
			@Override
			public String getPath() {
				return path;
			}

			@Override
			public byte[] getData() {
				return new byte[0];
			}

			@Override
			public String getSourceNodeId() {
				return Wearable.WATCH_NODE;
			}
		};
	}

	// what the service does with each watch command it gets
	@Test
	public void watchCommandsQueueFaveShuffleAndSearch() throws Exception {
		p.launch();
		MediaService s = p.service;
		// PLAY ALBUM replaces the queue with the album's songs, leaving two entries here.
		s.onStartCommand(new Intent(MediaService.WEARCMD).putExtra("command", "PLAY ALBUM FIRST LIGHT"), 0, 1);
		Player.idle();
		assertEquals(2, s.getQueue().length);

		// Q and QUEUE both add to the end of the queue; together these two calls take it from 2
		// entries to 5.
		s.onStartCommand(new Intent(MediaService.WEARCMD).putExtra("command", "Q STATIC BLOOM"), 0, 1);
		s.onStartCommand(new Intent(MediaService.WEARCMD).putExtra("command", "QUEUE ALBUM DESERT SONGS"), 0, 1);
		Player.idle();
		assertEquals(5, s.getQueue().length);
		// The now-playing provider holds as many rows as the queue has entries.
		assertEquals(5, count(NowplayingContentProvider.CONTENT_URI));

		s.onStartCommand(new Intent(MediaService.WEARCMD).putExtra("command", "FAVORITE"), 0, 1);
		// Checked without an idle, so FAVORITE must write its single row synchronously.
		assertEquals(1, count(FavesContentProvider.CONTENT_URI));

		s.onStartCommand(new Intent(MediaService.WEARCMD).putExtra("command", "SHUFFLE"), 0, 1);
		Player.idle();
		// SHUFFLE reorders the queue but keeps all 5 entries.
		assertEquals(5, s.getQueue().length);

		s.onStartCommand(new Intent(MediaService.WEARCMD).putExtra("command", "SEARCH NIGHT"), 0, 1);
		// SEARCH starts an ACTION_SEARCH activity; the loop below skips any other activities
		// started earlier.
		Intent search = shadowOf(p.app).getNextStartedActivity();
		while (search != null && !Intent.ACTION_SEARCH.equals(search.getAction())) search = shadowOf(p.app).getNextStartedActivity();
		// The query keeps the upper case that the command text arrived in.
		assertEquals("NIGHT", search.getStringExtra(android.app.SearchManager.QUERY));

		// a name the library does not have changes nothing
		long[] queue = s.getQueue();
		s.onStartCommand(new Intent(MediaService.WEARCMD).putExtra("command", "PLAY ARTIST NOBODY"), 0, 1);
		assertEquals(queue.length, s.getQueue().length);
	}

	/**
	 * Counts every row of a provider, with no projection or selection, and closes the cursor
	 * before returning.
	 */
	private int count(android.net.Uri uri) {
		Cursor c = p.app.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
