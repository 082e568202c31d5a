/*
 * Drives each search entry point of the app against the library that Player prepares: a typed
 * query, a voice "play ..." request, a picked suggestion and a file opened from elsewhere. Each
 * test hands an intent to SearchActivity, or to the home screen through home(), and lets the
 * looper run. It then checks one of two things: the service queue, read back as comma-joined
 * titles by queue(), or the screen the activity started next, which started() or
 * getNextStartedActivity pops. Result lists fill off the main thread, so tests that read them poll
 * with await() or loaded() first.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

// Searching the library by text, by voice ("play ...") and from a suggestion or another app's file.
@RunWith(RobolectricTestRunner.class)
public class ListsSearchTest {

	/**
	 * Set up anew before each test; search() and home() use its app context and controller.
	 */
	private Player p;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		// The builder calls run in this order before launch() returns the home screen, which later
		// serves as the context for library lookups.
		p = new Player().library(null).service();
		main = p.launch();
	}

	// SearchActivity as the system starts it: it binds to the player, then handles the intent
	private SearchActivity search(Intent intent) {
		// The intents built by the tests carry only an action, so the explicit class name is what
		// routes them to SearchActivity in the app's package.
		intent.setClassName(p.app, SearchActivity.class.getName());
		// setup() takes the activity through create, start and resume, so the intent has been
		// handled by the time it returns.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Runs the work the lifecycle posted, such as the binding and what follows it, before the
		// caller inspects the queue.
		Player.idle();
		return search;
	}

	/**
	 * The extra key chooses whether the value is read as an artist, an album or a free query; a
	 * null focus stands for a request that names no media type.
	 */
	private static Intent playFromSearch(String focus, String extra, String value) {
		return new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(MediaStore.EXTRA_MEDIA_FOCUS, focus).putExtra(extra, value);
	}

	// opens the screen the activity started last
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T started(Activity from) throws Exception {
		// The shadow pops the intent it recorded, so a second call gives the next started activity
		// rather than the same one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, and the caller's type parameter only casts
		// it, so a mismatch fails where the result is assigned.
		T screen = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		Player.idle();
		return screen;
	}

	/**
	 * Looks only at the activity's top-level fragments and returns the list of the first instance
	 * of that class, or null if none is attached.
	 */
	private static <T extends ListFragment> ListView list(SearchresultsRBFActivity results, Class<T> cls) {
		for (Fragment f : results.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return ((ListFragment) f).getListView();
		}
		return null;
	}

	// the lists load off the main thread: waits until the condition holds (or 5 s pass)
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms give the 5 s bound; a timeout returns quietly, so the
		// caller's assertion reports it.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			Player.idle();
		}
	}

	/**
	 * All five flags must be set; until the last list finishes, the screen cannot yet know that
	 * every tab is empty.
	 */
	private static void loaded(SearchresultsRBFActivity results) throws InterruptedException {
		await(() -> results.m_songListLoaded && results.m_albumListLoaded && results.m_artistListLoaded
				&& results.m_genreListLoaded && results.m_composerListLoaded);
	}

	/**
	 * Joins titles with ", " in queue order, e.g. two queued ids give "Long Road, Night Market";
	 * an empty queue gives "".
	 */
	private static String queue() throws Exception {
		StringBuilder names = new StringBuilder();
		for (long id : MusicUtils.sService.getQueue()) {
			Cursor c = MusicUtils.getSongDataById(RemixActivity.m_currentContext, id);
			c.moveToFirst();
			names.append(names.length() == 0 ? "" : ", ").append(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
			c.close();
		}
		return names.toString();
	}

	private long songId(String title) {
		// Takes the first song whose title matches.
		return MusicUtils.getSongByName(main, title, null, null)[0].songId;
	}

	@Test
	public void searchByTextShowsTheResultsAndATapPlaysASong() throws Exception {
		// The trailing space in the query is expected to be trimmed, because the header checked at
		// the end reads 'Night'.
		SearchActivity search = search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "night "));
		// The search screen only dispatches the query and finishes itself.
		assertTrue(search.isFinishing());
		SearchresultsRBFActivity results = started(search);
		ListView songs = list(results, SearchSongListFragment.class);
		await(() -> songs.getAdapter().getCount() > 0);
		assertEquals(1, songs.getAdapter().getCount());
		// the row's menu plays it next
		int playing = MusicUtils.sService.getQueuePosition();
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.rlSongItemOptions).performClick();
		Player.idle();
		AlertDialog options = (AlertDialog) ((DialogFragment) results.getSupportFragmentManager().findFragmentByTag("dialogfragment_moreoptions")).getDialog();
		// The first entry of the row's options dialog puts the song right after the one playing.
		options.getListView().performItemClick(null, 0, 0);
		Player.idle();
		assertEquals("Night Market", queue().split(", ")[playing + 1]);

		// A plain tap on the row replaces the whole queue with this single song and starts
		// playback.
		songs.performItemClick(null, 0, songs.getAdapter().getItemId(0));
		Player.idle();
		assertEquals("Night Market", queue());
		assertTrue(MusicUtils.sService.isPlaying());
		// the title names the tab shown, which the lists' loading order picks
		assertEquals("'Night' " + results.mResultsTabHost.getCurrentTabTag(), ((TextView) results.findViewById(R.id.header_big_tv1)).getText().toString());
	}

	@Test
	public void aSearchThatFindsNothingSaysSo() throws Exception {
		// Nothing in the prepared library matches "zebra", so every list loads empty.
		SearchresultsRBFActivity results = started(search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra")));
		loaded(results);
		assertEquals(View.VISIBLE, results.findViewById(R.id.tvNoSearchResults).getVisibility());
		assertEquals("Nothing in the library matches this search.", ((TextView) results.findViewById(R.id.tvNoSearchResults)).getText().toString());
		// The tab host is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, results.findViewById(R.id.searchResultTabHost).getVisibility());
	}

	@Test
	public void aVoiceSearchPlaysWhatItNames() throws Exception {
		// An artist focus plays all of that artist's songs, in the order checked here.
		SearchActivity search = search(playFromSearch("vnd.android.cursor.item/artist", MediaStore.EXTRA_MEDIA_ARTIST, "Mira Sol"));
		assertTrue(search.isFinishing());
		assertEquals("Long Road, Night Market", queue());

		// With both the album and the artist extras set, only that artist's album of that name is
		// played.
		search(playFromSearch("vnd.android.cursor.item/album", MediaStore.EXTRA_MEDIA_ALBUM, "First Light")
				.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, "The Quiet Hours"));
		assertEquals("Morning Light, Paper Boats", queue());

		// a free query is tried as a playlist, then as a genre
		MusicUtils.addPlaylist(main, "Drive");
		MusicUtils.addToPlaylist(main, MusicUtils.getSongByName(main, "Static Bloom", null, null), MusicUtils.getPlaylistIdByName(main, "Drive"));
		search(playFromSearch("vnd.android.cursor.item/*", SearchManager.QUERY, "Drive"));
		assertEquals("Static Bloom", queue());
		// an unstructured "play ..." carries no focus: taken as any
		search(playFromSearch(null, SearchManager.QUERY, "Folk"));
		assertEquals("Long Road, Night Market", queue());
	}

	@Test
	public void aVoiceSearchThatNamesNothingShowsTheResultsScreen() throws Exception {
		// "paper" names no item that can be played whole, so the search falls back to the results
		// screen and passes the text as "query".
		SearchActivity search = search(playFromSearch("vnd.android.cursor.item/*", SearchManager.QUERY, "paper"));
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchresultsRBFActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("paper", results.getStringExtra("query"));
	}

	@Test
	public void aSuggestionOrAFileFromAnotherAppPlaysTheSong() throws Exception {
		long id = songId("Paper Boats");
		// A suggestion whose data is a media item URI plays that single song; the query extra
		// comes along but does not change the choice.
		search(new Intent("com.velbelor.musicplayerremix.SEARCHSELECTED", Uri.parse("content://media/external/audio/media/" + id))
				.putExtra(SearchManager.QUERY, "paper"));
		assertEquals("Paper Boats", queue());

		// a copy the media store does not know is found by its tags
		String path = MusicUtils.getSongPathById(main, songId("Static Bloom"));
		// The copy sits in a fresh temporary folder under a new file name, so only its tags can
		// tie it to a library song.
		File copy = new File(Files.createTempDirectory("download").toFile(), "bloom.mp3");
		// REPLACE_EXISTING keeps the copy from failing if the file is already there.
		Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		search(new Intent(Intent.ACTION_VIEW, Uri.fromFile(copy)));
		assertEquals("Static Bloom", queue());
	}

	@Test
	public void theHomeScreenHandedASuggestionOrAFilePlaysIt() throws Exception {
		Player.dropStickyQueueChanged();
		// "itemType" tells the home screen how to read the URI; here it is a single song.
		home(new Intent("com.velbelor.musicplayerremix.SEARCHSELECTED", Uri.parse("content://media/external/audio/media/" + songId("Paper Boats")))
				.putExtra("itemType", "Song"));
		assertEquals("Paper Boats", queue());
		// an album is played whole
		Player.dropStickyQueueChanged();
		// The album id is taken from "Long Road", so the whole album it belongs to is expected in
		// the queue.
		home(new Intent("com.velbelor.musicplayerremix.SEARCHSELECTED",
				Uri.parse("content://media/external/audio/albums/" + MusicUtils.getSongByName(main, "Long Road", null, null)[0].albumId))
				.putExtra("itemType", "Album"));
		assertEquals("Long Road, Night Market", queue());
		// a file is opened as the last queue change reaches the screen
		home(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(MusicUtils.getSongPathById(main, songId("Static Bloom"))))));
		assertEquals("Static Bloom", queue());
		assertTrue(MusicUtils.sService.isPlaying());
	}

	// the home screen is on top (single top), so it takes the intent itself
	private void home(Intent intent) {
		// Android delivers onNewIntent to a paused activity, so the controller pauses the screen
		// before handing over the intent and resumes it afterwards.
		p.controller.pause();
		p.controller.newIntent(intent.setClass(p.app, MainActivity.class));
		p.controller.resume();
		Player.idle();
	}

	@Test
	public void anAlbumSuggestionOpensTheAlbumAndWithMultiAddOnASongGoesToThePlaylist() throws Exception {
		// A suggestion for an album opens the album's screen instead of playing it.
		SearchActivity search = search(new Intent("com.velbelor.musicplayerremix.SEARCHSELECTED",
				Uri.parse("content://media/external/audio/albums/" + MusicUtils.getSongByName(main, "Long Road", null, null)[0].albumId))
				.putExtra(SearchManager.QUERY, "desert"));
		Intent album = shadowOf(search).getNextStartedActivity();
		assertEquals(AlbumsongsRBFActivity.class.getName(), album.getComponent().getClassName());
		// "Desert Songs" is the album of "Long Road", whose album id built the URI.
		assertEquals("Desert Songs", album.getStringExtra("albumName"));

		MusicUtils.addPlaylist(main, "Later");
		long playlistId = MusicUtils.getPlaylistIdByName(main, "Later");
		MusicPlayerRemix app = (MusicPlayerRemix) p.app;
		// Multi-add mode is set on the application by both the playlist id and its name; while it
		// is on, a picked song goes to that playlist.
		app.setPlaylistMultiAddId(playlistId);
		app.setPlaylistMultiAddName("Later");
		// A snapshot of the queue, to show below that the suggestion did not touch it.
		String before = queue();
		search(new Intent("com.velbelor.musicplayerremix.SEARCHSELECTED", Uri.parse("content://media/external/audio/media/" + songId("Long Road")))
				.putExtra(SearchManager.QUERY, "long"));
		assertEquals(before, queue());
		assertEquals("Long Road", MusicUtils.getSongListForPlaylist(main, playlistId, null)[0].songName);
	}

	@Test
	public void theOtherResultTabsOpenTheAlbumArtistGenreAndComposer() throws Exception {
		ContentValues composer = new ContentValues();
		composer.put("ComposerName", "Tom Reyes");
		// The row is inserted through ComposersContentProvider so that the composer tab has a name
		// for the query to match.
		p.app.getContentResolver().insert(ComposersContentProvider.CONTENT_URI, composer);
		// The one-letter query "o" is broad enough to fill every tab that is tapped below.
		SearchresultsRBFActivity results = started(search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "o")));
		// Tabs 1 to 4 hold the album, artist, genre and composer lists.
		assertEquals("Desert Songs", tap(results, 1, SearchAlbumListFragment.class, AlbumsongsRBFActivity.class).getStringExtra("albumName"));
		assertEquals("Kilo Nine", tap(results, 2, SearchArtistListFragment.class, ArtistdetailsRBFActivity.class).getStringExtra("artistName"));
		assertEquals("Electronic", tap(results, 3, SearchGenreListFragment.class, GenredetailsRBFActivity.class).getStringExtra("genreName"));
		assertEquals("Tom Reyes", tap(results, 4, SearchComposerListFragment.class, ComposersongsRBFActivity.class).getStringExtra("composerName"));
	}

	// shows the tab, taps the first row of its list and gives the screen that starts
	private static Intent tap(SearchresultsRBFActivity results, int tab, Class<? extends ListFragment> cls, Class<? extends Activity> screen) throws InterruptedException {
		// The looper must run after the tab switch so that the tab's fragment is attached before
		// list() looks for it.
		results.mResultsTabHost.setCurrentTab(tab);
		Player.idle();
		ListView list = list(results, cls);
		await(() -> list.getAdapter().getCount() > 0);
		// The adapter's id for the row is passed on, so a click handler that reads the id sees the
		// real one.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Player.idle();
		// The result list's click starts the detail screen; its intent is popped here to check its
		// target class and its extras.
		Intent intent = shadowOf(results).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
