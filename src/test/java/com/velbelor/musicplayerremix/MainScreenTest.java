/*
 * Drives MainActivity through a Player built over the sample library, with MediaService bound, and
 * checks the service's queue, play state and the screen after taps, list clicks, menu options and
 * lifecycle steps. The @Before method builds a fresh Player and launches the activity for every
 * test. Most steps end with Player.idle, so main-looper messages and the list loaders' threads
 * have finished before the asserts read state. The tests read the service through
 * MusicUtils.sService as well as the Player's own service field.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;

// The player home as a user starts and plays it.
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The Player whose sample library holds the five songs that the queue-length assertions count
	 * on.
	 */
	private Player p;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		// library(null) fills the media store from newly made sample songs. service() must come
		// before launch, so that the activity's bindService already finds the service's binder.
		p = new Player().library(null).service();
		main = p.launch();
	}

	/**
	 * Clicks the view, then drains the looper and loader threads, so the service and list have
	 * caught up before the next assert.
	 */
	private void tap(int id) {
		main.findViewById(id).performClick();
		Player.idle();
	}

	// a seven-inch screen of 3.5 x 5.5 inches counts as a tablet
	@Test
	@Config(qualifiers = "w560dp-h880dp-mdpi")
	public void aSevenInchScreenIsATablet() {
		assertTrue(Utilities.isTablet(main));
	}

	@Test
	public void launchShufflesTheLibraryAndShowsTheSong() throws Exception {
		// Launch alone must have queued the whole library and started playback. A positive
		// duration shows that a file was opened with the length library() gave ShadowMediaPlayer.
		assertEquals(5, p.service.getQueue().length);
		assertTrue(p.service.duration() > 0);
		assertTrue(MusicUtils.sService.isPlaying());
		// contains rather than equals lets the view's text carry more than the bare track name.
		assertTrue(p.text(R.id.tvSongName).contains(MusicUtils.sService.getTrackName()));
	}

	// the service's play state is sticky from its start, so the receiver goes with a pause
	@Test
	public void theStatusReceiverIsDroppedOverAPauseAndRegisteredOnceOnResume() {
		// The count is read right after onPause, so the unregister has to happen within the pause
		// itself.
		p.controller.pause();
		assertEquals(0, statusReceivers());
		p.controller.resume();
		Player.idle();
		// Exactly one: a second registration on resume would make the count 2.
		assertEquals(1, statusReceivers());
	}

	private long statusReceivers() {
		// Counts only the registered wrappers whose receiver is the activity's own
		// mStatusListener, so the app's other receivers do not change the result.
		return shadowOf(p.app).getRegisteredReceivers().stream().filter(w -> w.getBroadcastReceiver() == main.mStatusListener).count();
	}

	@Test
	public void playPauseNextPrevAndSeek() throws Exception {
		IMediaService s = MusicUtils.sService;
		// The toggle is checked against the starting state, so the test holds whether launch left
		// the song playing or paused.
		boolean playing = s.isPlaying();
		tap(R.id.rlPlayPauseContainer);
		assertEquals(!playing, s.isPlaying());

		int pos = s.getQueuePosition();
		tap(R.id.rlNext);
		// Wraps with % 5: from the last of the five songs, at position 4, next is expected to
		// reach position 0.
		assertEquals((pos + 1) % 5, s.getQueuePosition());
		tap(R.id.rlPrev);
		// Prev right after next must go back to pos, not restart the song at pos + 1.
		assertEquals(pos, s.getQueuePosition());

		// the scrubber runs 0..1000 over the song; the sample songs last about two seconds
		SeekBar scrubber = (SeekBar) main.findViewById(R.id.sbScrubber);
		// Calls the listener as a user drag would, with fromUser true. 500 of 1000 is half, so a
		// 2000 ms song should land near 1000 ms, within 100 ms.
		shadowOf(scrubber).getOnSeekBarChangeListener().onProgressChanged(scrubber, 500, true);
		Player.idle();
		assertEquals(s.duration() / 2, s.position(false), 100);

		// a long press on play/pause shows the fine-tuning buttons, with a tip the first time
		main.findViewById(R.id.rlPlayPauseContainer).performLongClick();
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.llFineTunedControls).getVisibility());
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// five seconds on is past the end of the song, so the next one plays
		tap(R.id.rlNext5sec);
		// The song moves on by one from pos, the same expectation as the earlier next.
		assertEquals((pos + 1) % 5, s.getQueuePosition());
	}

	@Test
	public void shuffleAndRepeatCycle() throws Exception {
		IMediaService s = MusicUtils.sService;
		// Only a change is asserted, not which mode the toggle goes to.
		int shuffle = s.getShuffleMode();
		tap(R.id.rlShuffleToggle);
		assertNotEquals(shuffle, s.getShuffleMode());

		// Both modes are fixed first, so the repeat cycle starts from a known state: from 0 the
		// taps must give 2, then 1, then 0 again.
		s.setShuffleMode(1);
		s.setRepeatMode(0);
		tap(R.id.rlRepeatToggle);
		assertEquals(2, s.getRepeatMode());
		tap(R.id.rlRepeatToggle);
		assertEquals(1, s.getRepeatMode());
		// Reaching repeat mode 1 is expected to turn shuffle from 1 to 0.
		assertEquals(0, s.getShuffleMode());
		tap(R.id.rlRepeatToggle);
		assertEquals(0, s.getRepeatMode());
	}

	@Test
	public void nowPlayingListShowsTheQueueAndATapPlaysThatSong() throws Exception {
		ListFragment lf = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list);
		ListView list = lf.getListView();
		assertEquals(5, list.getAdapter().getCount());
		// The view is null, and the id is the adapter's own id for row 3, as a real click would
		// pass.
		list.performItemClick(null, 3, list.getAdapter().getItemId(3));
		Player.idle();
		// Row index 3 must become queue position 3, so the list rows and the queue order match one
		// to one.
		assertEquals(3, MusicUtils.sService.getQueuePosition());
		assertFalse(MusicUtils.sService.getPath() == null);
	}

	@Test
	public void aSongQueuedTwiceThenRemovedLeavesTheListInStepForADrag() throws Exception {
		IMediaService s = MusicUtils.sService;
		long twice = s.getQueue()[2];
		// the third song to play next as well, so it is queued twice, then out of the queue
		main.optionSelector(main.OPTION_CMD_PLAY_NEXT, twice, "", "", "", -1, -1, null, -1, null, -1, -1);
		Player.idle();
		main.optionSelector(main.OPTION_CMD_REMOVEQUEUE, twice, null, null, null, -1, -1, null, -1, null, -1, -1);
		Player.idle();
		// the list's drop of the third row on the first
		main.NowPlayingItemOnDrop.drop(2, 0);
		Player.idle();
		// Row-for-row equality: the list's song ids must match the service queue in order.
		assertArrayEquals(s.getQueue(), rows());
	}

	@Test
	public void playNextWhileTheSecondCopyOfASongPlaysGoesAfterThatCopyInTheList() throws Exception {
		IMediaService s = MusicUtils.sService;
		long[] q = s.getQueue();
		// the third song to play next as well, and then its second copy playing
		main.optionSelector(main.OPTION_CMD_PLAY_NEXT, q[2], "", "", "", -1, -1, null, -1, null, -1, -1);
		Player.idle();
		s.setQueuePosition(3);
		Player.idle();
		main.optionSelector(main.OPTION_CMD_PLAY_NEXT, q[4], "", "", "", -1, -1, null, -1, null, -1, -1);
		Player.idle();
		// The new entry has to sit at the same list index the service gave it.
		assertArrayEquals(s.getQueue(), rows());
	}

	// the song ids of the now-playing list's rows
	private long[] rows() {
		ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list)).getListView();
		long[] rows = new long[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Each adapter item is a cursor placed on that row. getColumnIndexOrThrow fails the
			// test if the song-id column is missing.
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			rows[i] = row.getLong(row.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID));
		}
		return rows;
	}

	@Test
	public void menuKeyOpensTheMainMenuAndBackClosesItFirst() throws Exception {
		// Only the key release is sent, so the menu must open on onKeyUp.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The 400 ms of real time passes before the looper is drained, so work timed against the
		// clock is due when it runs.
		Thread.sleep(400);
		Player.idle();
		assertTrue(main.m_sdMainMenu.isOpened());

		main.onBackPressed();
		Thread.sleep(400);
		Player.idle();
		assertFalse(main.m_sdMainMenu.isOpened());
		// Back with the menu open must close only the menu and leave the activity running.
		assertFalse(main.isFinishing());
	}

	@Test
	public void tappingTheTimeShowsTheTotalInsteadOfTheRemaining() throws Exception {
		// The starting value is read, so the test holds either way. False is only the default for
		// an unset key.
		boolean total = ((MusicPlayerRemix) p.app).m_prefs.getBoolean("displayTotalTime", false);
		tap(R.id.tvTimeRemaining);
		assertEquals(!total, ((MusicPlayerRemix) p.app).m_prefs.getBoolean("displayTotalTime", false));
	}

	@Test
	public void shuffleAllFromTheMainMenuQueuesTheWholeLibraryAgain() throws Exception {
		long[] before = MusicUtils.sService.getQueue();
		// This leaves four songs, so a later count of five proves shuffle-all refilled the queue.
		MusicUtils.sService.removeTrack(before[0]);
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		// Row 0 of the main menu is the entry clicked here.
		menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
		Player.idle();
		assertEquals(5, MusicUtils.sService.getQueue().length);
	}

	@Test
	public void removingTheOnlyQueuedSongLeavesNoSongSoTheLibraryIsShuffledAgain() throws Exception {
		IMediaService s = MusicUtils.sService;
		SongInfo[] only = MusicUtils.getSongByName(main, s.getTrackName(), null, null);
		// Index 0 of a one-song array replaces the queue with just that song.
		MusicUtils.playAllClearIds(main, only, 0, -1, false, false, null);
		Player.idle();
		main.optionSelector(main.OPTION_CMD_REMOVEQUEUE, only[0].songId, null, null, null, -1, -1, null, -1, null, -1, -1);
		Player.idle();
		// With the only entry removed, all five songs must be queued again, and the position must
		// point at the playing song's id.
		assertEquals(5, s.getQueue().length);
		assertEquals(s.getQueue()[s.getQueuePosition()], s.getAudioId());
	}

	@Test
	public void theNewSongsNoticeTappedWhileTheHomeScreenIsOpenPlaysTheNewSongs() throws Exception {
		IMediaService s = MusicUtils.sService;
		// The queue is narrowed to one song, so a count of five afterwards shows that the new
		// songs were queued.
		s.open(new long[] { s.getQueue()[0] }, 0);
		// every song is new since this time
		((MusicPlayerRemix) p.app).m_prefs.edit().putLong("lastNewSongDateAdded", 0).commit();
		Player.dropStickyQueueChanged();
		// the home screen is on top, so it takes the notice's intent itself
		p.controller.pause();
		p.controller.newIntent(new Intent("com.velbelor.musicplayerremix.NEWSONGS_VIEWER").setClass(p.app, MainActivity.class));
		p.controller.resume();
		Player.idle();
		assertEquals(5, s.getQueue().length);
	}
}
