/*
 * Works the player home's lists the way a user would, against a library built anew for each test
 * by Player. Helpers switch the quick-menu tabs, find list fragments (including nested ones) and
 * dialog fragments by tag, and click rows or pick dialog entries. They also lay a list out and
 * feed it MotionEvents to drag or swipe rows. The outcome is read back mostly from the service
 * queue and the media store's playlists as comma-joined titles, and from rows where the view
 * itself is under test. After each action the looper is drained, and settle() polls wherever a
 * list refills off the main thread.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

// The queue, playlists, faves, bookmarks and autolists as a user works them from the player home.
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Set up anew before each test; p.app is used to reach the content resolver and the
	 * application.
	 */
	private Player p;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		// A fresh library, service and home screen for each test, so playlists, faves and
		// bookmarks start out empty.
		p = new Player().library(null).service();
		main = p.launch();
	}

	// the quick menu's tab (0 faves, 1 playlists, 2 autolists) and the list it shows
	private ListView quickMenu(int tab, Class<? extends ListFragment> list) {
		((TabHost) main.findViewById(R.id.thQuickMenuTabHost)).setCurrentTab(tab);
		// The looper runs so the fragment of the newly shown tab exists before it is looked up.
		Player.idle();
		return find(main.getSupportFragmentManager().getFragments(), list).getListView();
	}

	/**
	 * Searches depth first, checking each fragment and then its child fragments, and returns the
	 * first instance of the class; null entries are passed over.
	 */
	private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
		for (Fragment f : fragments) {
			if (cls.isInstance(f)) return cls.cast(f);
			T child = (f == null) ? null : find(f.getChildFragmentManager().getFragments(), cls);
			if (child != null) return child;
		}
		return null;
	}

	/**
	 * Reaches the AlertDialog behind a DialogFragment by its tag; if no fragment has that tag, the
	 * call throws a NullPointerException.
	 */
	private static AlertDialog dialog(FragmentActivity a, String tag) {
		return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void pick(AlertDialog d, int row) {
		ListView lv = d.getListView();
		// Passes the row's adapter id, so handlers that act on the id see the real value.
		lv.performItemClick(null, row, lv.getAdapter().getItemId(row));
		Player.idle();
	}

	private static void tapRow(ListView list, int row, int id) {
		// Builds a detached row with getView and clicks the child view, so the row's own listeners
		// run without the list being laid out.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
		Player.idle();
	}

	private static void tapItem(ListView list, int row) {
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		Player.idle();
	}

	// types the name into the playlist name dialog and presses OK
	private void name(String text) {
		// Advances the looper clock by 200 ms first, so delayed work that shows the name dialog
		// has run before it is looked up.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		AlertDialog d = dialog(main, "dialogfragment_playlistname");
		((EditText) d.findViewById(R.id.etPlaylistname)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
	}

	// the lists load off the main thread: waits until the value is the expected one (or 5 s pass)
	private static <T> T settle(Supplier<T> value, T expected) throws InterruptedException {
		T v = value.get();
		for (int i = 0; i < 500 && !expected.equals(v); i++) {
			Thread.sleep(10);
			Player.idle();
			v = value.get();
		}
		return v;
	}

	// the titles of the songs in the player's queue
	private static String queue() {
		// The checked RemoteException is wrapped because ListsTest::queue is also passed as a
		// Supplier, which cannot throw it.
		try {
			return titles(MusicUtils.sService.getQueue());
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * An empty array gives "", which is how an empty playlist is recognised.
	 */
	private static String titles(long[] ids) {
		StringBuilder names = new StringBuilder();
		for (long id : ids) {
			Cursor c = MusicUtils.getSongDataById(RemixActivity.m_currentContext, id);
			c.moveToFirst();
			names.append(names.length() == 0 ? "" : ", ").append(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
			c.close();
		}
		return names.toString();
	}

	// the titles of a playlist's songs in play order
	private String playlist(long playlistId) {
		// The ids are taken in the order getSongListForPlaylist returns them, which is the
		// playlist's play order.
		SongInfo[] songs = MusicUtils.getSongListForPlaylist(main, playlistId, null);
		long[] ids = new long[songs.length];
		for (int i = 0; i < ids.length; i++) ids[i] = songs[i].songId;
		return titles(ids);
	}

	// a playlist made as the media store keeps one, with these songs (by title) in this order
	private long makePlaylist(String name, String... songTitles) {
		MusicUtils.addPlaylist(main, name);
		long id = MusicUtils.getPlaylistIdByName(main, name);
		for (String title : songTitles) {
			// Hands on every song that getSongByName returns for the title.
			MusicUtils.addToPlaylist(main, MusicUtils.getSongByName(main, title, null, null), id);
		}
		return id;
	}

	// the queue row the player is on
	private ListView queueList() {
		// The now-playing list is a fragment with a fixed id on the home screen.
		return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list)).getListView();
	}

	// Long Road playing, then the two songs of The Quiet Hours queued after it, as "play next" does
	private ListView threeInQueue() throws Exception {
		play("Long Road");
		SongInfo[] next = MusicUtils.getArtistSongsByName(main, "The Quiet Hours");
		// The same songs go to the service queue and to NowplayingContentProvider, placed after
		// the playing track, so both getQueue() and the list's rows show them.
		MusicUtils.addToCurrentPlaylist(main, next, null);
		NowplayingContentProvider.addToQueue(main, next, MusicUtils.sService.getAudioId());
		Player.idle();
		return queueList();
	}

	// lays the list out on a phone-sized area so its rows can be touched
	private static void layout(ListView list) {
		// Without a measure and a layout, the list has no child views and getChildAt returns null;
		// 480 by 800 px with EXACTLY gives it a fixed phone-sized area.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private static void touch(ListView list, long down, long time, int action, float x, float y) {
		// Every event shares the same down time, and its event time is offset by the given
		// milliseconds; recycle hands the event back to the pool once dispatched.
		MotionEvent e = MotionEvent.obtain(down, down + time, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	// drags the row's handle (the view of that id) onto another row
	private static void drag(ListView list, int from, int to, int handleId) {
		layout(list);
		// Positions are offset by the first visible position, so both rows must be on screen after
		// layout.
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		View handle = row.findViewById(handleId);
		int[] listAt = new int[2];
		int[] handleAt = new int[2];
		list.getLocationInWindow(listAt);
		handle.getLocationInWindow(handleAt);
		// Window coordinates minus the list's give the handle's centre inside the list; e.g. a 40
		// by 40 handle at window (400, 130) in a list at (0, 50) gives x 420, y 100.
		float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
		float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		// The drag ends at the vertical centre of the target row.
		float toY = target.getTop() + target.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(list, down, 0, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves 20 ms apart cover the distance in equal steps, and the release at 220 ms lands
		// on the target.
		for (int i = 1; i <= 10; i++) {
			touch(list, down, i * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10);
		}
		touch(list, down, 220, MotionEvent.ACTION_UP, x, toY);
		Player.idle();
	}

	// swipes the row sideways across most of the list, to the right (1) or the left (-1)
	private static void swipe(ListView list, int position, int direction) {
		layout(list);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// Starting at 150 px for a right swipe or 330 px for a left one leaves room for the full
		// 250 px travel; the swipe ends at 400 or 80 px, more than half the 480 px width.
		float x = (direction > 0) ? 150 : 330;
		long down = SystemClock.uptimeMillis();
		touch(list, down, 0, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			// Each of the ten moves adds 25 px in the chosen direction and keeps y on the row's
			// centre.
			touch(list, down, i * 20, MotionEvent.ACTION_MOVE, x + direction * 25 * i, y);
		}
		touch(list, down, 220, MotionEvent.ACTION_UP, x + direction * 250, y);
		Player.idle();
	}

	private static String rowText(ListView list, int row, int id) {
		// Reads the text from a freshly built row, not from a laid-out child, so it reflects the
		// adapter's current data.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	// plays the song alone
	private void play(String title) {
		MusicUtils.playAllClearIds(main, MusicUtils.getSongByName(main, title, null, null), 0, -1, false, false, null);
		Player.idle();
	}

	// saves a bookmark of the song at pos as optSel 3 does
	private void saveBookmark(String title, long pos) {
		SongInfo song = MusicUtils.getSongByName(main, title, null, null)[0];
		// The name, album and artist come from the first song matching the title.
		main.saveBookmark(main, song.songName, song.albumName, song.artistName, pos);
	}

	private static long[] ids(SongInfo[] songs) {
		long[] ids = new long[songs.length];
		for (int i = 0; i < ids.length; i++) ids[i] = songs[i].songId;
		return ids;
	}

	private static String sorted(String titles) {
		// Sorting the titles makes the comparison ignore order, for queues that shuffle.
		String[] t = titles.split(", ");
		Arrays.sort(t);
		return String.join(", ", t);
	}

	private static String titlesOfRows(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Built from the adapter, so the rows can be compared with the service queue that
			// queue() reads.
			names.append(i == 0 ? "" : ", ").append(rowText(list, i, R.id.txtNowPlayingSongName));
		}
		return names.toString();
	}

	// opens the screen the activity started last
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T started(Activity from) throws Exception {
		// Pops the intent from the shadow's record, so each call returns the next started
		// activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent, and the caller's type parameter only casts it, so a
		// mismatch fails where the result is assigned.
		T screen = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		Player.idle();
		return screen;
	}

	@Test
	public void createRenameAndDeleteAPlaylist() throws Exception {
		ListView playlists = quickMenu(1, PlaylistsListFragment.class);
		main.findViewById(R.id.txtNewPlaylist).performClick();
		Player.idle();
		name("Road trip");
		// settle returns an Integer here, hence the cast to int for assertEquals.
		assertEquals(1, (int) settle(() -> playlists.getAdapter().getCount(), 1));
		assertEquals("Road trip", rowText(playlists, 0, R.id.txtPlaylistTitle));
		// The subtitle gives the song count and the total length, which are zero for a new
		// playlist.
		assertEquals("0 songs - 0:00", rowText(playlists, 0, R.id.txtPlaylistSubtitle));

		tapRow(playlists, 0, R.id.rlPlaylistItemOptions);
		// Entry 3 of the row's options renames the playlist; the name dialog opens filled in with
		// the current name.
		pick(dialog(main, "dialogfragment_moreoptions"), 3);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("Road trip", ((EditText) dialog(main, "dialogfragment_playlistname").findViewById(R.id.etPlaylistname)).getText().toString());
		name("Long drive");
		assertEquals("Long drive", settle(() -> rowText(playlists, 0, R.id.txtPlaylistTitle), "Long drive"));

		tapRow(playlists, 0, R.id.rlPlaylistItemOptions);
		// Entry 4 deletes, but only after the confirmation dialog's positive button is pressed.
		pick(dialog(main, "dialogfragment_moreoptions"), 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		assertEquals(0, (int) settle(() -> playlists.getAdapter().getCount(), 0));
		assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addTheQueuedSongToANewThenToAnExistingPlaylist() throws Exception {
		ListView queue = queueList();
		String first = rowText(queue, 0, R.id.txtNowPlayingSongName);
		String second = rowText(queue, 1, R.id.txtNowPlayingSongName);
		tapRow(queue, 0, R.id.rlNowPlayingItemOptions);
		// Entry 2 of a queue row's options leads to the playlist chooser.
		pick(dialog(main, "dialogfragment_moreoptions"), 2);
		ListView playlists = (ListView) dialog(main, "dialogfragment_playlists").findViewById(R.id.lvPlaylistDialog);
		// Row 0 of the chooser is always "New playlist", so the existing playlists start at row 1.
		assertEquals("New playlist", rowText(playlists, 0, R.id.txtPlaylistDialogTitle));
		tapItem(playlists, 0);
		// Naming the new playlist both creates it and adds the queued song to it in one step.
		name("Keepers");
		long id = MusicUtils.getPlaylistIdByName(main, "Keepers");
		assertEquals(first, playlist(id));

		tapRow(queue, 1, R.id.rlNowPlayingItemOptions);
		pick(dialog(main, "dialogfragment_moreoptions"), 2);
		playlists = (ListView) dialog(main, "dialogfragment_playlists").findViewById(R.id.lvPlaylistDialog);
		assertEquals("Keepers", rowText(playlists, 1, R.id.txtPlaylistDialogTitle));
		tapItem(playlists, 1);
		assertEquals(first + ", " + second, playlist(id));
	}

	@Test
	public void aPlaylistPlaysFromTheQuickMenuAndItsOptionsQueueIt() throws Exception {
		makePlaylist("Evening", "Long Road", "Paper Boats");
		ListView playlists = quickMenu(1, PlaylistsListFragment.class);
		assertEquals(1, (int) settle(() -> playlists.getAdapter().getCount(), 1));
		// Only the prefix is checked, since the total length depends on the library's files.
		assertTrue(rowText(playlists, 0, R.id.txtPlaylistSubtitle).startsWith("2 songs - 0:0"));
		tapItem(playlists, 0);
		assertEquals("Long Road, Paper Boats", queue());
		assertEquals("Long Road", MusicUtils.sService.getTrackName());

		// "add playlist to end" puts its songs after the playing one
		tapRow(playlists, 0, R.id.rlPlaylistItemOptions);
		pick(dialog(main, "dialogfragment_moreoptions"), 0);
		// "Long Road" is playing at index 0, so the playlist's two songs go in just after it: Long
		// Road, [Long Road, Paper Boats], Paper Boats.
		assertEquals("Long Road, Long Road, Paper Boats, Paper Boats", queue());
	}

	@Test
	public void multiAddModeAddsTappedSongsToThePlaylistInsteadOfPlayingThem() throws Exception {
		long id = makePlaylist("Collected");
		ListView playlists = quickMenu(1, PlaylistsListFragment.class);
		settle(() -> playlists.getAdapter().getCount(), 1);
		tapRow(playlists, 0, R.id.rlPlaylistItemOptions);
		// Entry 2 of the playlist's options turns on multi-add mode for it.
		pick(dialog(main, "dialogfragment_moreoptions"), 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPlaylistMultiAdd).getVisibility());
		assertEquals("Adding songs to \"Collected\"", ((TextView) main.findViewById(R.id.textViewPlaylistMultiAdd)).getText().toString());
		// the first time, the mode is explained
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ListView queue = queueList();
		int playing = MusicUtils.sService.getQueuePosition();
		String tapped = rowText(queue, 3, R.id.txtNowPlayingSongName);
		tapItem(queue, 3);
		// The same row is tapped twice and both taps are added, so a playlist can hold the same
		// song more than once.
		tapItem(queue, 3);
		assertEquals(tapped + ", " + tapped, playlist(id));
		// While the mode is on, a tap does not move playback.
		assertEquals(playing, MusicUtils.sService.getQueuePosition());

		main.findViewById(R.id.rlPlaylistMultiAddExit).performClick();
		Player.idle();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutPlaylistMultiAdd).getVisibility());
		tapItem(queue, 3);
		// After leaving the mode, the same tap plays the row, and the playlist stays as it was.
		assertEquals(3, MusicUtils.sService.getQueuePosition());
		assertEquals(tapped + ", " + tapped, playlist(id));
	}

	@Test
	public void editAPlaylistsSongs() throws Exception {
		long id = makePlaylist("Edit me", "Long Road", "Paper Boats", "Static Bloom", "Night Market");
		ListView playlists = quickMenu(1, PlaylistsListFragment.class);
		settle(() -> playlists.getAdapter().getCount(), 1);
		// The edit button opens the playlist's song screen.
		tapRow(playlists, 0, R.id.rlPlaylistItemEdit);
		PlaylistsongsRBFActivity edit = started(main);
		assertEquals("Edit me", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		ListView songs = find(edit.getSupportFragmentManager().getFragments(), PlaylistsongListFragment.class).getListView();
		// The list loads off the main thread, so the count is polled before the drag needs
		// laid-out rows.
		assertEquals(4, (int) settle(() -> songs.getAdapter().getCount(), 4));

		// drag the first song below the third
		drag(songs, 0, 2, R.id.imgDragHandle);
		// Dropping row 0 onto row 2 moves "Long Road" to index 2 and shifts the rows between it up
		// by one.
		assertEquals("Paper Boats, Static Bloom, Long Road, Night Market", playlist(id));
		// a swipe to the right removes the song, one to the left moves it to the top
		settle(() -> rowText(songs, 0, R.id.txt_playlistsong_name_item), "Paper Boats");
		// Row 1 is "Static Bloom" at this point.
		swipe(songs, 1, 1);
		assertEquals("Song removed from the playlist", ShadowToast.getTextOfLatestToast());
		assertEquals("Paper Boats, Long Road, Night Market", playlist(id));
		settle(() -> songs.getAdapter().getCount(), 3);
		// Row 2 is "Night Market", which goes to the top.
		swipe(songs, 2, -1);
		assertEquals("Night Market, Paper Boats, Long Road", playlist(id));

		// a tap plays the playlist from that song
		settle(() -> rowText(songs, 1, R.id.txt_playlistsong_name_item), "Paper Boats");
		tapItem(songs, 1);
		assertEquals("Night Market, Paper Boats, Long Road", queue());
		assertEquals("Paper Boats", MusicUtils.sService.getTrackName());
	}

	@Test
	public void favesAddListPlayAndRemove() throws Exception {
		String song = MusicUtils.sService.getTrackName();
		String album = MusicUtils.sService.getAlbumName();
		// The first preset button opens the faves chooser: entry 0 the playing song, entry 1 its
		// album.
		main.findViewById(R.id.rl_presetOption1).performClick();
		Player.idle();
		AlertDialog choose = dialog(main, "dialogfragment_faves");
		pick(choose, 0);
		assertEquals("\"" + song + "\" added to faves", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.rl_presetOption1).performClick();
		Player.idle();
		pick(dialog(main, "dialogfragment_faves"), 1);

		ListView faves = quickMenu(0, FavesListFragment.class);
		assertEquals(2, (int) settle(() -> faves.getAdapter().getCount(), 2));
		assertEquals(album, rowText(faves, 0, R.id.txtFaveTitle));
		// The album fave is listed above the song fave, even though the song was added first.
		assertEquals(song, rowText(faves, 1, R.id.txtFaveTitle));

		// the album fave plays the album, the song fave the song
		tapItem(faves, 0);
		// The album fave's songs are looked up by the album name together with the artist playing,
		// which is still the same song's artist.
		assertEquals(titles(ids(MusicUtils.getAlbumSongsByName(main, album, MusicUtils.sService.getArtistName()))), queue());
		tapItem(faves, 1);
		assertEquals(song, queue());

		tapRow(faves, 1, R.id.rlFaveItemOptions);
		// Entry 0 of a fave's options removes it; the album fave is left.
		pick(dialog(main, "dialogfragment_moreoptions"), 0);
		assertEquals(1, (int) settle(() -> faves.getAdapter().getCount(), 1));
		assertEquals(album, rowText(faves, 0, R.id.txtFaveTitle));
	}

	@Test
	public void bookmarksSaveListJumpAndDelete() throws Exception {
		IMediaService s = MusicUtils.sService;
		play("Night Market");
		s.pause();
		// Seeking while paused sets the position the bookmark will store.
		s.seek(1500);
		Player.idle();
		main.findViewById(R.id.rl_presetOption2).performClick();
		Player.idle();
		s.seek(700);
		Player.idle();
		main.findViewById(R.id.rl_presetOption2).performClick();
		Player.idle();
		// The positions are kept in ascending order whatever the save order: 1500 was saved first,
		// yet 700 comes first.
		assertArrayEquals(new long[] { 700, 1500 }, main.m_bookmarkSongPositions);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.rlBookmarkIndicators)).getChildCount());

		// the bookmarks of the playing song, after where it was left last time
		main.findViewById(R.id.rl_moreOptions).performClick();
		Player.idle();
		// Confirms the dialog that opens before the options, so that the options list can be
		// reached.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		pick(dialog(main, "dialogfragment_moreoptions"), 2);
		AlertDialog bookmarks = dialog(main, "dialogfragment_bookmarks");
		ListView rows = bookmarks.getListView();
		// Row 0 is the resume entry, and the bookmarks follow in ascending order.
		assertEquals("Resume last position (0:00)", rowText(rows, 0, R.id.txtBookmarkTitle));
		assertEquals("0:00", rowText(rows, 1, R.id.txtBookmarkTitle));
		// Times show whole seconds, truncated: 700 ms reads 0:00 and 1500 ms reads 0:01.
		assertEquals("0:01", rowText(rows, 2, R.id.txtBookmarkTitle));
		pick(bookmarks, 2);
		assertEquals(1500, s.position(false));

		main.findViewById(R.id.rl_moreOptions).performClick();
		Player.idle();
		pick(dialog(main, "dialogfragment_moreoptions"), 2);
		rows = dialog(main, "dialogfragment_bookmarks").getListView();
		// Deleting row 1, the 700 ms bookmark, leaves 1500; the dialog then holds the resume row
		// and one bookmark.
		tapRow(rows, 1, R.id.rlBookmarkItemDelete);
		assertArrayEquals(new long[] { 1500 }, main.m_bookmarkSongPositions);
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void theBookmarksScreenListsBookmarkedSongsAndPlaysOneFromItsBookmark() throws Exception {
		saveBookmark("Night Market", 1200);
		saveBookmark("Long Road", 300);
		saveBookmark("Long Road", 900);
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		// Main menu row 6 opens the bookmarks screen.
		tapItem(menu, 6);
		BookmarksRBFActivity screen = started(main);
		ListView songs = find(screen.getSupportFragmentManager().getFragments(), BookmarkListFragment.class).getListView();
		// One row per song, not per bookmark: three bookmarks over two songs give two rows, "Long
		// Road" first.
		assertEquals(2, (int) settle(() -> songs.getAdapter().getCount(), 2));
		assertEquals("Long Road", rowText(songs, 0, R.id.txtSongNameItem));
		assertEquals("Mira Sol - Desert Songs", rowText(songs, 0, R.id.txtArtistAlbumItem));

		tapItem(songs, 1);
		AlertDialog bookmarks = dialog(screen, "dialogfragment_bookmarks");
		// On this screen the dialog has no resume row, only the song's own bookmarks.
		assertEquals(1, bookmarks.getListView().getAdapter().getCount());
		pick(bookmarks, 0);
		assertEquals("Night Market", MusicUtils.sService.getTrackName());
		// The 100 ms tolerance allows for playback moving on after the seek.
		assertEquals(1200, MusicUtils.sService.position(false), 100);
	}

	@Test
	public void aBookmarkLeftAfterDeletingTheOneAboveItPlaysFromItsOwnPlace() throws Exception {
		saveBookmark("Long Road", 300);
		saveBookmark("Long Road", 900);
		tapItem((ListView) main.findViewById(R.id.lvMainMenu), 6);
		BookmarksRBFActivity screen = started(main);
		ListView songs = find(screen.getSupportFragmentManager().getFragments(), BookmarkListFragment.class).getListView();
		settle(() -> songs.getAdapter().getCount(), 1);
		tapItem(songs, 0);
		AlertDialog bookmarks = dialog(screen, "dialogfragment_bookmarks");
		// After the 300 ms bookmark is deleted, row 0 must be the 900 ms one, so the pick reads
		// the refreshed list rather than the old position.
		tapRow(bookmarks.getListView(), 0, R.id.rlBookmarkItemDelete);
		pick(bookmarks, 0);
		assertEquals("Long Road", MusicUtils.sService.getTrackName());
		assertEquals(900, MusicUtils.sService.position(false), 100);
	}

	@Test
	public void anAutolistPlaysTheSongsByThePlayingArtist() throws Exception {
		play("Night Market");
		ListView autolists = quickMenu(2, AutolistsListFragment.class);
		// Autolist row 1 is "Same artist"; the options dialog's row 0 names the artist it will
		// use.
		assertEquals("Same artist", rowText(autolists, 1, R.id.txtAutolistTitle));
		tapItem(autolists, 1);
		AlertDialog options = dialog(main, "dialogfragment_autolistoptions");
		assertEquals("Artist: Mira Sol", rowText(options.getListView(), 0, R.id.txtPlaylistoptionsItem));
		pick(options, 1);
		// Entry 1 plays the list; the queue fills off the main thread, hence the polling.
		assertEquals("Long Road, Night Market", settle(ListsTest::queue, "Long Road, Night Market"));
	}

	@Test
	public void theQueueReordersByDragAndARightSwipeRemovesASong() throws Exception {
		ListView queue = threeInQueue();
		assertEquals(3, (int) settle(() -> queue.getAdapter().getCount(), 3));
		String before = queue();

		// Dropping row 2 onto row 0 turns [a, b, c] into [c, a, b], in both the service queue and
		// the list.
		drag(queue, 2, 0, R.id.nowPlayingDragHandle);
		String[] q = before.split(", ");
		assertEquals(q[2] + ", " + q[0] + ", " + q[1], queue());
		assertEquals(q[2] + ", " + q[0] + ", " + q[1], settle(() -> titlesOfRows(queue), q[2] + ", " + q[0] + ", " + q[1]));

		// A right swipe on row 0 removes c, leaving [a, b].
		swipe(queue, 0, 1);
		assertEquals(q[0] + ", " + q[1], queue());
		assertEquals(q[0] + ", " + q[1], settle(() -> titlesOfRows(queue), q[0] + ", " + q[1]));
	}

	@Test
	public void thePlaylistScreenPlaysOrQueuesAllAndItsRowMenuRemovesASong() throws Exception {
		long id = makePlaylist("Short", "Static Bloom", "Long Road");
		play("Night Market");
		ListView playlists = quickMenu(1, PlaylistsListFragment.class);
		settle(() -> playlists.getAdapter().getCount(), 1);
		tapRow(playlists, 0, R.id.rlPlaylistItemEdit);
		PlaylistsongsRBFActivity edit = started(main);
		ListView songs = find(edit.getSupportFragmentManager().getFragments(), PlaylistsongListFragment.class).getListView();
		settle(() -> songs.getAdapter().getCount(), 2);

		// Queue all adds the playlist after the song already queued, while play all below replaces
		// the queue.
		edit.findViewById(R.id.rlQueueAll).performClick();
		Player.idle();
		assertEquals("Night Market, Static Bloom, Long Road", queue());
		edit.findViewById(R.id.rlPlayAll).performClick();
		Player.idle();
		assertEquals("Static Bloom, Long Road", queue());

		tapRow(songs, 1, R.id.rlPlaylistsongItemOptions);
		// Entry 0 of a song's options on this screen removes it from the playlist.
		pick(dialog(edit, "dialogfragment_moreoptions"), 0);
		assertEquals("Song removed from the playlist", ShadowToast.getTextOfLatestToast());
		assertEquals("Static Bloom", playlist(id));
		assertEquals(1, (int) settle(() -> songs.getAdapter().getCount(), 1));
	}

	/*
	 * Rules and branches the lists rest on
	 */

	@Test
	public void aPlaylistSortedByTitleHasNoDragHandlesAndIndexesEitherWay() throws Exception {
		makePlaylist("Sorted", "Static Bloom", "Long Road", "Paper Boats");
		ListView playlists = quickMenu(1, PlaylistsListFragment.class);
		settle(() -> playlists.getAdapter().getCount(), 1);
		tapRow(playlists, 0, R.id.rlPlaylistItemEdit);
		PlaylistsongsRBFActivity edit = started(main);
		ListView songs = find(edit.getSupportFragmentManager().getFragments(), PlaylistsongListFragment.class).getListView();
		settle(() -> songs.getAdapter().getCount(), 3);

		edit.findViewById(R.id.rlSortOrder).performClick();
		Player.idle();
		// Sort entry 2 is title A to Z, which puts "Long Road" first.
		pick(dialog(edit, "dialogfragment_sortoptions"), 2);
		assertEquals("Long Road", settle(() -> rowText(songs, 0, R.id.txt_playlistsong_name_item), "Long Road"));
		// Drag handles are hidden while a sort other than play order is active, since a drag would
		// not hold.
		assertEquals(View.GONE, songs.getAdapter().getView(0, null, songs).findViewById(R.id.imgDragHandle).getVisibility());
		// The section letters follow the sort's direction: "A" is at index 11 here, and "Z" at
		// index 1 after the Z to A sort.
		assertEquals("A", String.valueOf(edit.m_playlistsongsAdapter.getSections()[11]));

		edit.findViewById(R.id.rlSortOrder).performClick();
		Player.idle();
		pick(dialog(edit, "dialogfragment_sortoptions"), 3);
		assertEquals("Static Bloom", settle(() -> rowText(songs, 0, R.id.txt_playlistsong_name_item), "Static Bloom"));
		assertEquals("Z", String.valueOf(edit.m_playlistsongsAdapter.getSections()[1]));
		// In Z to A order "Static Bloom" is first, so section "S" starts at position 0.
		assertEquals(0, edit.m_playlistsongsAdapter.getPositionForSection(Arrays.asList(edit.m_playlistsongsAdapter.getSections()).indexOf("S")));
	}

	@Test
	public void aPlaylistNeedsANameAndANameGivenTwiceTakesTheSongsToTheNewestOfThem() throws Exception {
		ListView playlists = quickMenu(1, PlaylistsListFragment.class);
		main.findViewById(R.id.txtNewPlaylist).performClick();
		Player.idle();
		// An empty name is refused with a toast, and no playlist is made.
		name("");
		assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
		// The lookup gives -1 when no playlist has the name.
		assertEquals(-1, MusicUtils.getPlaylistIdByName(main, ""));

		long first = makePlaylist("Twice");
		ListView queue = queueList();
		tapRow(queue, 0, R.id.rlNowPlayingItemOptions);
		pick(dialog(main, "dialogfragment_moreoptions"), 2);
		tapItem((ListView) dialog(main, "dialogfragment_playlists").findViewById(R.id.lvPlaylistDialog), 0);
		// A second playlist named "Twice" is made through the chooser, and the song goes to the
		// new one.
		name("Twice");
		// A lookup by the shared name returns the newer of the two ids.
		long second = MusicUtils.getPlaylistIdByName(main, "Twice");
		assertTrue(second != first);
		assertEquals("", playlist(first));
		assertEquals(rowText(queue, 0, R.id.txtNowPlayingSongName), playlist(second));
		// Both playlists stay listed.
		assertEquals(2, (int) settle(() -> playlists.getAdapter().getCount(), 2));
	}

	@Test
	public void anEmptyPlaylistDoesNotPlayAndItsPlayOptionPlaysAFullOneAnyOrder() throws Exception {
		makePlaylist("Nothing yet");
		makePlaylist("Pair", "Long Road", "Static Bloom");
		ListView playlists = quickMenu(1, PlaylistsListFragment.class);
		settle(() -> playlists.getAdapter().getCount(), 2);
		String before = queue();
		// Row 0 is the empty playlist: tapping it shows an error dialog and leaves the queue as it
		// was.
		tapItem(playlists, 0);
		assertEquals("Error Details: The playlist could not be played. It may be empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(before, queue());

		tapRow(playlists, 1, R.id.rlPlaylistItemOptions);
		// Entry 1 plays the playlist in an order that is not fixed, so either order passes.
		pick(dialog(main, "dialogfragment_moreoptions"), 1);
		String played = queue();
		assertTrue(played.equals("Long Road, Static Bloom") || played.equals("Static Bloom, Long Road"));
	}

	@Test
	public void anArtistFavePlaysTheArtistAndItsOwnOptionsRemoveIt() throws Exception {
		play("Paper Boats");
		main.findViewById(R.id.rl_presetOption1).performClick();
		Player.idle();
		// Entry 2 of the faves chooser is the playing song's artist.
		pick(dialog(main, "dialogfragment_faves"), 2);
		ListView faves = quickMenu(0, FavesListFragment.class);
		settle(() -> faves.getAdapter().getCount(), 1);
		assertEquals("The Quiet Hours", rowText(faves, 0, R.id.txtFaveTitle));
		assertEquals("Artist", rowText(faves, 0, R.id.txtFaveSubtitle));
		tapItem(faves, 0);
		// The artist fave queues all of that artist's songs.
		assertEquals("Morning Light, Paper Boats", queue());

		tapRow(faves, 0, R.id.rlFaveItemOptions);
		pick(dialog(main, "dialogfragment_moreoptions"), 0);
		assertEquals(0, (int) settle(() -> faves.getAdapter().getCount(), 0));
	}

	@Test
	public void theSongIsResumedWhereThePlayerLeftItUnlessItPlayedToTheEnd() throws Exception {
		IMediaService s = MusicUtils.sService;
		play("Night Market");
		s.pause();
		s.seek(1200);
		Player.idle();
		play("Long Road");
		play("Night Market");
		// Switching songs keeps where the paused song was left, as its bookmark.
		assertEquals(1200, s.getBookmark());
		main.findViewById(R.id.rl_moreOptions).performClick();
		Player.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
		pick(dialog(main, "dialogfragment_moreoptions"), 2);
		AlertDialog bookmarks = dialog(main, "dialogfragment_bookmarks");
		// The resume row shows the kept position: 1200 ms reads 0:01.
		assertEquals("Resume last position (0:01)", rowText(bookmarks.getListView(), 0, R.id.txtBookmarkTitle));
		pick(bookmarks, 0);
		assertEquals(1200, s.position(false), 100);

		// played to its end, the song starts from the beginning next time
		s.play();
		// Three seconds of looper time let the song play to its end.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		play("Night Market");
		// Once a song has played to its end, its bookmark goes back to 0.
		assertEquals(0, s.getBookmark());
	}

	@Test
	public void aScreenOpenedLaterKnowsThePlayingSongsBookmarks() throws Exception {
		play("Night Market");
		MusicUtils.sService.pause();
		saveBookmark("Night Market", 800);
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		tapItem(menu, 6);
		BookmarksRBFActivity screen = started(main);
		ListView songs = find(screen.getSupportFragmentManager().getFragments(), BookmarkListFragment.class).getListView();
		settle(() -> songs.getAdapter().getCount(), 1);
		tapItem(songs, 0);
		AlertDialog bookmarks = dialog(screen, "dialogfragment_bookmarks");
		// Only the saved bookmark is listed here, with 800 ms shown as 0:00; there is no resume
		// row.
		assertEquals("0:00", rowText(bookmarks.getListView(), 0, R.id.txtBookmarkTitle));
		pick(bookmarks, 0);
		assertEquals(800, MusicUtils.sService.position(false), 100);
	}

	@Test
	public void theBookmarksScreenSortsZToAAndShowsAGrid() throws Exception {
		saveBookmark("Night Market", 1200);
		saveBookmark("Long Road", 300);
		saveBookmark("Static Bloom", 300);
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		tapItem(menu, 6);
		BookmarksRBFActivity screen = started(main);
		ListView songs = find(screen.getSupportFragmentManager().getFragments(), BookmarkListFragment.class).getListView();
		settle(() -> songs.getAdapter().getCount(), 3);
		// In the default A to Z order, row 0 falls under section "L".
		assertEquals("L", String.valueOf(screen.m_bookmarksAdapter.getSections()[screen.m_bookmarksAdapter.getSectionForPosition(0)]));

		screen.findViewById(R.id.rlSortOrder).performClick();
		Player.idle();
		// Sort entry 1 is Z to A, which moves "Long Road" down to position 2.
		pick(dialog(screen, "dialogfragment_sortoptions"), 1);
		assertEquals("Static Bloom", settle(() -> rowText(songs, 0, R.id.txtSongNameItem), "Static Bloom"));
		assertEquals(2, screen.m_bookmarksAdapter.getPositionForSection(Arrays.asList(screen.m_bookmarksAdapter.getSections()).indexOf("L")));

		screen.findViewById(R.id.rlDisplayView).performClick();
		Player.idle();
		// Display entry 1 swaps the list for a grid that holds the same rows in the same order.
		pick(dialog(screen, "dialogfragment_displayoptions"), 1);
		GridView grid = (GridView) screen.findViewById(R.id.gvBookmarksList);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(3, (int) settle(() -> grid.getAdapter().getCount(), 3));
		assertEquals("Night Market", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.txtSongNameItem)).getText().toString());
	}

	@Test
	public void aBookmarkedSongsOptionsAreTheSongsOwn() throws Exception {
		saveBookmark("Long Road", 300);
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		tapItem(menu, 6);
		BookmarksRBFActivity screen = started(main);
		ListView songs = find(screen.getSupportFragmentManager().getFragments(), BookmarkListFragment.class).getListView();
		settle(() -> songs.getAdapter().getCount(), 1);
		tapRow(songs, 0, R.id.rlSongItemOptions);
		// The options dialog is titled with the artist and the quoted song title.
		assertEquals("Mira Sol - \"Long Road\"", shadowOf(dialog(screen, "dialogfragment_moreoptions")).getTitle().toString());

		// a song that left the library keeps its bookmarks but has no options
		p.app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE + " = 'Long Road'", null);
		// The stale dialog is closed before the options are asked for again.
		dialog(screen, "dialogfragment_moreoptions").dismiss();
		Player.idle();
		tapRow(songs, 0, R.id.rlSongItemOptions);
		assertEquals("This song is no longer in the library", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autolistsShuffleQueueOrFileTheSongsAndSayWhenThereAreNone() throws Exception {
		play("Paper Boats");
		ListView autolists = quickMenu(2, AutolistsListFragment.class);
		// same album, shuffled
		tapItem(autolists, 3);
		pick(dialog(main, "dialogfragment_autolistoptions"), 2);
		assertEquals("Morning Light, Paper Boats", settle(() -> sorted(queue()), "Morning Light, Paper Boats"));
		// Shuffle mode 1 stays on afterwards, so it is set back to 0 before the ordered checks
		// below.
		assertEquals(1, MusicUtils.sService.getShuffleMode());
		// same genre, after the playing song
		MusicUtils.sService.setShuffleMode(0);
		play("Paper Boats");
		tapItem(autolists, 5);
		assertEquals("Genre: Rock", rowText(dialog(main, "dialogfragment_autolistoptions").getListView(), 0, R.id.txtPlaylistoptionsItem));
		// Option 3 inserts the genre's songs after the playing one, so "Paper Boats" appears
		// twice.
		pick(dialog(main, "dialogfragment_autolistoptions"), 3);
		assertEquals("Paper Boats, Morning Light, Paper Boats", settle(ListsTest::queue, "Paper Boats, Morning Light, Paper Boats"));
		// same track position, into a new playlist
		tapItem(autolists, 9);
		pick(dialog(main, "dialogfragment_autolistoptions"), 4);
		// The chooser appears after work off the main thread, so the poll waits for its fragment.
		settle(() -> main.getSupportFragmentManager().findFragmentByTag("dialogfragment_playlists") != null, true);
		tapItem((ListView) dialog(main, "dialogfragment_playlists").findViewById(R.id.lvPlaylistDialog), 0);
		name("Seconds");
		assertEquals("Night Market, Paper Boats", playlist(MusicUtils.getPlaylistIdByName(main, "Seconds")));

		// the playing song has no producer
		tapItem(autolists, 7);
		assertEquals("Producer: none", rowText(dialog(main, "dialogfragment_autolistoptions").getListView(), 0, R.id.txtPlaylistoptionsItem));
		pick(dialog(main, "dialogfragment_autolistoptions"), 1);
		// With no songs to play, only a toast appears.
		assertEquals("No songs for this autolist", settle(ShadowToast::getTextOfLatestToast, "No songs for this autolist"));
	}

	@Test
	public void aTagAutolistFindsTheSongsWhoseFilesShareTheTag() throws Exception {
		for (String title : new String[] { "Long Road", "Static Bloom" }) {
			// The tag is written into the files of two songs, and the producer autolist then finds
			// both.
			SongTag.setField(main, MusicUtils.getSongByName(main, title, null, null)[0].songId, FieldKey.PRODUCER, "Rae Mills");
		}
		play("Static Bloom");
		ListView autolists = quickMenu(2, AutolistsListFragment.class);
		tapItem(autolists, 7);
		assertEquals("Producer: Rae Mills", rowText(dialog(main, "dialogfragment_autolistoptions").getListView(), 0, R.id.txtPlaylistoptionsItem));
		pick(dialog(main, "dialogfragment_autolistoptions"), 1);
		assertEquals("Long Road, Static Bloom", settle(ListsTest::queue, "Long Road, Static Bloom"));
	}

	@Test
	public void aLeftSwipeOnTheQueueMakesTheSongPlayNext() throws Exception {
		ListView queue = threeInQueue();
		settle(() -> queue.getAdapter().getCount(), 3);
		String[] q = queue().split(", ");
		// A left swipe on row 2 moves c right after the playing a: [a, b, c] becomes [a, c, b].
		swipe(queue, 2, -1);
		assertEquals(q[0] + ", " + q[2] + ", " + q[1], queue());
		assertEquals(q[0] + ", " + q[2] + ", " + q[1], settle(() -> titlesOfRows(queue), q[0] + ", " + q[2] + ", " + q[1]));
	}
}
