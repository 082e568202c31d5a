/*
 * Robolectric tests that drive the library screens through the same views a user touches, then
 * check titles, order, the player's queue and the intent extras that result. A fresh player home
 * is built before each test; static helpers click menu rows, buttons, dialog rows and list rows,
 * then settle the main thread and the loaders before anything is read. A screen that a click
 * starts is only recorded on the starting activity's shadow, so started() builds it from that
 * intent, and each test walks home, list, then detail in that order. Queue and play state are read
 * through the static MusicUtils.sService.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TextView;

// The library as a user browses it: the screens the main menu opens, their sort and display
// choices, and the detail screens a tap leads to.
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * The player home the launch returns; menu(int) and the preset and tab tests act on it
	 * directly.
	 */
	private MainActivity main;

	/**
	 * Runs before each test, so every test begins on a newly built home from the Player fixture
	 * chain, with the started-activity list emptied by the loop below.
	 */
	@Before
	public void launch() throws Exception {
		main = new Player().library(null).service().launch();
		// leaves aside the tutorial the first launch opens
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
	}

	// lets the screen settle: the lists' loaders query on a pool thread and hand their cursors to
	// the main thread, so this runs the main thread until the pool has nothing left to do
	static void idle() {
		// Each helper here that clicks or starts something ends with this call, so an assertion
		// never reads a list before its loader has delivered; rows, shows and queue only read and
		// do not settle.
		Player.idle();
	}

	// picks a screen in the main menu of the player home and opens it
	private <T extends Activity> T menu(int row) throws Exception {
		// main is a MainActivity, so the row is used as the list position unchanged.
		return menu(main, row);
	}

	// picks a screen in the main menu of a screen (below the Back row off the player home) and
	// opens it
	static <T extends Activity> T menu(Activity from, int row) throws Exception {
		ListView menu = (ListView) from.findViewById(R.id.lvMainMenu);
		// Off the home, position 0 is the Back row, so the row is shifted by one: row 2 opens the
		// albums screen at position 3 on a list screen but at position 2 on the home.
		int position = (from instanceof MainActivity) ? row : row + 1;
		// The item id comes from the adapter, so the click listener receives the id a real tap
		// would; the view argument is null.
		menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
		idle();
		// The cast to T is unchecked, so the caller's declared type must match the screen that row
		// opens, or a ClassCastException follows at the caller's assignment.
		return started(from);
	}

	// opens the screen the activity started last
	@SuppressWarnings("unchecked")
	static <T extends Activity> T started(Activity from) throws Exception {
		// Takes the next recorded intent off the shadow's list, so each started screen is consumed
		// once; if the click started nothing this is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is resolved by name from the intent's component, and setup runs the activity
		// through resume and makes it visible, so its views exist and its loaders have begun
		// before idle lets them finish.
		T screen = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		idle();
		return screen;
	}

	// a tap on a row, as a list delivers it (the adapter's cursor is moved to the row first)
	static void tap(AbsListView list, int position) throws Exception {
		// The same null-view click as menu, with the adapter's id for that position, so a handler
		// that looks the row up by id finds it.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	/**
	 * The id must exist in the activity's layout, or findViewById returns null and the click
	 * throws.
	 */
	static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		idle();
	}

	// picks a row of the option dialog shown under that tag
	static void choose(FragmentActivity a, String tag, int which) throws Exception {
		// The dialog is reached through the DialogFragment the screen added under that tag, so the
		// button that shows it must have been clicked first; which is then used as both position
		// and id, so 1 picks the second row.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		dialog.getListView().performItemClick(null, which, which);
		idle();
	}

	// taps the options button of a row
	static void options(AbsListView list, int position, int buttonId) throws Exception {
		// Builds a fresh row view from the adapter instead of using one on screen, so the button
		// carries the listener the adapter binds for that position even if the list has not laid
		// the row out, as with a grid that is not shown.
		list.getAdapter().getView(position, null, list).findViewById(buttonId).performClick();
		idle();
	}

	// the text that each row of the list shows in the view of that id
	static List<String> rows(AbsListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Each row is built anew with no convertView, so the texts are what the adapter binds now,
		// rows off screen included, and they come back in adapter order, which the sort assertions
		// compare against.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	static boolean shows(Activity a, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// the titles of the songs queued in the player
	static String queue() throws Exception {
		StringBuilder names = new StringBuilder();
		for (long id : MusicUtils.sService.getQueue()) {
			// Each queued id is looked up through RemixActivity.m_currentContext rather than
			// through any activity held by the test.
			Cursor c = MusicUtils.getSongDataById(RemixActivity.m_currentContext, id);
			c.moveToFirst();
			// Titles are joined with ", " and nothing before the first, so a two-song queue reads
			// "Paper Boats, Morning Light" and an empty one reads ""; tests split on the same
			// separator to count entries.
			names.append(names.length() == 0 ? "" : ", ").append(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
			c.close();
		}
		return names.toString();
	}

	// waits for the player's composer scan to fill the composers store
	static void waitForComposers() throws Exception {
		// Polls at most 500 times with a 10 ms sleep, about five seconds, stopping early once the
		// scan thread has ended; after the limit it goes on, and the test's own assertions then
		// show whether the store filled.
		for (int i = 0; i < 500 && MusicUtils.sService.isComposerThreadAlive(); i++) {
			Thread.sleep(10);
		}
		idle();
	}

	@Test
	public void songsListSortsSwitchesToGridAndATapPlaysTheSong() throws Exception {
		// Row 1 of the home menu opens the songs screen; the first check is the default order, by
		// title for these five songs.
		SongsRBFActivity songs = menu(1);
		ListView list = ((ListFragment) songs.getSupportFragmentManager().findFragmentById(R.id.songsListFragment)).getListView();
		assertEquals(Arrays.asList("Long Road", "Morning Light", "Night Market", "Paper Boats", "Static Bloom"), rows(list, R.id.txtSongNameItem));

		// Sort option 1 puts the last title first, as the next check shows.
		click(songs, R.id.rlSortOrder);
		choose(songs, "dialogfragment_sortoptions", 1);
		assertEquals("Static Bloom", rows(list, R.id.txtSongNameItem).get(0));

		// Display option 1 shows the grid, so the tap below goes to m_gvSongsList.
		click(songs, R.id.rlDisplayView);
		choose(songs, "dialogfragment_displayoptions", 1);
		assertTrue(shows(songs, R.id.songsGridView));

		// In the reversed order, position 1 is Paper Boats; the tap leaves it as the only queued
		// song and starts playing.
		tap(songs.m_gvSongsList, 1);
		assertEquals("Paper Boats", queue());
		assertTrue(MusicUtils.sService.isPlaying());
	}

	// turning the screen recreates it; the retained sort dialog comes back and still sorts
	@Test
	public void theSortDialogOfTheSongsListStaysOpenAndWorksWhenTheScreenTurns() throws Exception {
		// Does by hand what menu does, so the test keeps the ActivityController that recreate
		// needs.
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
		idle();
		ActivityController<SongsRBFActivity> screen = Robolectric.buildActivity(SongsRBFActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();
		click(screen.get(), R.id.rlSortOrder);

		// recreate destroys and rebuilds the activity; screen.get then returns the new instance,
		// so fragments and lists are looked up again below instead of reusing the old ones.
		screen.recreate();
		idle();
		SongsRBFActivity songs = screen.get();
		assertTrue(((DialogFragment) songs.getSupportFragmentManager().findFragmentByTag("dialogfragment_sortoptions")).getDialog().isShowing());
		choose(songs, "dialogfragment_sortoptions", 1);
		ListView list = ((ListFragment) songs.getSupportFragmentManager().findFragmentById(R.id.songsListFragment)).getListView();
		assertEquals("Static Bloom", rows(list, R.id.txtSongNameItem).get(0));
	}

	private File file(String title) {
		// Finds the file behind a title through the DATA column; the title must be present, and
		// only the first matching row is used.
		Cursor c = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.TITLE + " = ?", new String[] { title }, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		return file;
	}

	// the art a song row shows once its loader is done
	private static int artColour(ListView list, int position) throws Exception {
		// A fresh row view starts the art load; waitFor blocks until the drawable has become a
		// bitmap.
		ImageView art = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.imgAlbumArtThumbnail);
		OnlineTest.waitFor(() -> art.getDrawable() instanceof BitmapDrawable);
		// Only the top-left pixel is read, and the mask drops the alpha byte, so an opaque
		// 0xFF3060C0 compares equal to 0x3060c0.
		return ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF;
	}

	@Test
	public void theAlbumArtSettingShowsTheAlbumsArtOrTheSongsOwn() throws Exception {
		// Paper Boats gets orange art of its own in its tags; its album First Light has blue art
		AudioFile paperBoats = AudioFileIO.read(file("Paper Boats"));
		// The artwork copied in is the first artwork of another song's file, and commit writes the
		// tags to disk before any screen has loaded them.
		Tag tag = paperBoats.getTag();
		tag.deleteArtworkField();
		tag.setField(AudioFileIO.read(file("Long Road")).getTag().getFirstArtwork());
		paperBoats.commit();

		SongsRBFActivity songs = menu(1);
		ListView list = ((ListFragment) songs.getSupportFragmentManager().findFragmentById(R.id.songsListFragment)).getListView();
		// Position 3 in the default order is Paper Boats; with the setting as launched it shows
		// the album's art.
		assertEquals(0x3060c0, artColour(list, 3));

		// The settings screen is built directly rather than through the menu; one click flips the
		// art source, and reopening songs from the songs screen (row 1, shifted past Back)
		// rebuilds the list with the new setting.
		AlbumartPrefsRBFActivity prefs = Robolectric.buildActivity(AlbumartPrefsRBFActivity.class).setup().get();
		click(prefs, R.id.chktvAlbumSource);
		songs = menu(songs, 1);
		list = ((ListFragment) songs.getSupportFragmentManager().findFragmentById(R.id.songsListFragment)).getListView();
		assertEquals(0xd08020, artColour(list, 3));
	}

	@Test
	public void albumsListSortsSwitchesToGridAndATapOpensTheAlbum() throws Exception {
		AlbumsRBFActivity albums = menu(2);
		ListView list = ((ListFragment) albums.getSupportFragmentManager().findFragmentById(R.id.frgAlbumList)).getListView();
		assertEquals(Arrays.asList("Desert Songs", "First Light", "Signals"), rows(list, R.id.txtAlbumNameItem));

		click(albums, R.id.rlSortOrder);
		choose(albums, "dialogfragment_sortoptions", 1);
		// Option 1 reverses the album names; option 3 gives back the default order for these three
		// albums.
		assertEquals(Arrays.asList("Signals", "First Light", "Desert Songs"), rows(list, R.id.txtAlbumNameItem));
		click(albums, R.id.rlSortOrder);
		choose(albums, "dialogfragment_sortoptions", 3);
		assertEquals(Arrays.asList("Desert Songs", "First Light", "Signals"), rows(list, R.id.txtAlbumNameItem));

		click(albums, R.id.rlDisplayView);
		choose(albums, "dialogfragment_displayoptions", 1);
		assertTrue(shows(albums, R.id.gvAlbumsList));
		// The grid's second cell shows that album's artist, which the intent below must also
		// carry.
		assertEquals("The Quiet Hours", rows(albums.m_gvAlbumsList, R.id.txtArtistNameItem).get(1));

		// The test reads the intent the tap recorded and does not build the album screen.
		tap(albums.m_gvAlbumsList, 1);
		Intent open = shadowOf(albums).getNextStartedActivity();
		assertEquals(AlbumsongsRBFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("First Light", open.getStringExtra("albumName"));
		assertEquals("The Quiet Hours", open.getStringExtra("artistName"));
	}

	@Test
	public void artistsListSortsSwitchesToGridAndATapOpensTheArtist() throws Exception {
		ArtistsRBFActivity artists = menu(3);
		ListView list = ((ListFragment) artists.getSupportFragmentManager().findFragmentById(R.id.frgArtistList)).getListView();
		assertEquals(Arrays.asList("Kilo Nine", "Mira Sol", "The Quiet Hours"), rows(list, R.id.txtArtistNameItem));
		// The second artist's info line counts its songs and albums in exactly the format
		// asserted.
		assertEquals("2 songs, 1 albums", rows(list, R.id.txtArtistInfoItem).get(1));

		click(artists, R.id.rlSortOrder);
		choose(artists, "dialogfragment_sortoptions", 1);
		assertEquals(Arrays.asList("The Quiet Hours", "Mira Sol", "Kilo Nine"), rows(list, R.id.txtArtistNameItem));
		click(artists, R.id.rlSortOrder);
		choose(artists, "dialogfragment_sortoptions", 3);
		// Option 3 gives an order that differs from both name orders, as the list shows.
		assertEquals(Arrays.asList("Mira Sol", "The Quiet Hours", "Kilo Nine"), rows(list, R.id.txtArtistNameItem));

		click(artists, R.id.rlDisplayView);
		choose(artists, "dialogfragment_displayoptions", 1);
		assertTrue(shows(artists, R.id.gvArtistsList));

		// Position 2 is taken in the order sort option 3 left, not the default one, which is why
		// the extra names the artist listed third there.
		tap(artists.m_gvArtistsList, 2);
		Intent open = shadowOf(artists).getNextStartedActivity();
		assertEquals(ArtistdetailsRBFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Kilo Nine", open.getStringExtra("artistName"));
	}

	@Test
	public void genresListSortsSwitchesToGridAndATapOpensTheGenre() throws Exception {
		GenresRBFActivity genres = menu(4);
		ListView list = ((ListFragment) genres.getSupportFragmentManager().findFragmentById(R.id.frgGenreList)).getListView();
		assertEquals(Arrays.asList("Electronic", "Folk", "Rock"), rows(list, R.id.txtGenreNameItem));

		click(genres, R.id.rlSortOrder);
		choose(genres, "dialogfragment_sortoptions", 1);
		assertEquals(Arrays.asList("Rock", "Folk", "Electronic"), rows(list, R.id.txtGenreNameItem));

		click(genres, R.id.rlDisplayView);
		choose(genres, "dialogfragment_displayoptions", 1);
		assertTrue(shows(genres, R.id.gvList));

		tap(genres.m_gvGenresList, 1);
		Intent open = shadowOf(genres).getNextStartedActivity();
		assertEquals(GenredetailsRBFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Folk", open.getStringExtra("genreName"));
	}

	@Test
	public void aGenreRowReusedForAGenreWithoutSongsDropsTheEarlierCount() throws Exception {
		ContentValues jazz = new ContentValues();
		jazz.put(MediaStore.Audio.Genres.NAME, "Jazz");
		// The inserted genre has no songs and sorts between Folk and Rock.
		main.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, jazz);
		GenresRBFActivity genres = menu(4);
		ListView list = ((ListFragment) genres.getSupportFragmentManager().findFragmentById(R.id.frgGenreList)).getListView();
		assertEquals(Arrays.asList("Electronic", "Folk", "Jazz", "Rock"), rows(list, R.id.txtGenreNameItem));

		// Runs AsyncTasks inline, so each row's count task finishes within getView and the idle
		// that follows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		View row = list.getAdapter().getView(0, null, list);
		idle();
		assertEquals("1 song", ((TextView) row.findViewById(R.id.txtGenreInfoItem)).getText().toString());
		// Passing the same row as convertView rebinds it for the songless genre at position 2; its
		// info text must be cleared rather than keep "1 song" from position 0.
		list.getAdapter().getView(2, row, list);
		idle();
		assertEquals("", ((TextView) row.findViewById(R.id.txtGenreInfoItem)).getText().toString());
	}

	@Test
	public void composersListSortsSwitchesToGridAndATapOpensTheComposer() throws Exception {
		// Composers come from a background scan, so the store is filled before the list opens.
		waitForComposers();
		ComposersRBFActivity composers = menu(5);
		ListView list = ((ListFragment) composers.getSupportFragmentManager().findFragmentById(R.id.composerslistfragment)).getListView();
		assertEquals(Arrays.asList("Ann Lee", "Tom Reyes"), rows(list, R.id.txtComposerNameItem));

		click(composers, R.id.rlSortOrder);
		choose(composers, "dialogfragment_sortoptions", 1);
		assertEquals(Arrays.asList("Tom Reyes", "Ann Lee"), rows(list, R.id.txtComposerNameItem));

		click(composers, R.id.rlDisplayView);
		choose(composers, "dialogfragment_displayoptions", 1);
		assertTrue(shows(composers, R.id.composerslist));

		// Position 0 is taken in the reversed order, so the extra names the composer that was
		// listed last by default.
		tap(composers.m_gvComposersList, 0);
		Intent open = shadowOf(composers).getNextStartedActivity();
		assertEquals(ComposersongsRBFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Tom Reyes", open.getStringExtra("composerName"));
	}

	@Test
	public void albumDetailListsTheSongsInTrackOrderAndPlaysFromTheTappedOne() throws Exception {
		AlbumsRBFActivity albums = menu(2);
		// Position 1 in the default album order is the album whose songs are checked next.
		tap(((ListFragment) albums.getSupportFragmentManager().findFragmentById(R.id.frgAlbumList)).getListView(), 1);
		AlbumsongsRBFActivity album = started(albums);
		ListView list = album.getFragmentRef().getListView();
		assertEquals(Arrays.asList("Morning Light", "Paper Boats"), rows(list, R.id.txtArtistsongNameItem));

		click(album, R.id.rlSortOrder);
		// On this screen option 3 reverses the two songs.
		choose(album, "dialogfragment_sortoptions", 3);
		assertEquals(Arrays.asList("Paper Boats", "Morning Light"), rows(list, R.id.txtArtistsongNameItem));

		// Tapping position 1 queues the whole list in its shown order and starts at the tapped
		// song, so both titles are queued and the position is 1.
		tap(list, 1);
		assertEquals("Paper Boats, Morning Light", queue());
		assertEquals(1, MusicUtils.sService.getQueuePosition());

		// Play All starts the same list again at position 0.
		click(album, R.id.rlPlayAll);
		assertEquals(0, MusicUtils.sService.getQueuePosition());
		// Queue All puts the album, in track order, after the playing song
		click(album, R.id.rlQueueAll);
		// With Paper Boats playing at position 0, inserting the album's two songs in track order
		// after it yields the four titles asserted, the earlier second entry now last.
		assertEquals("Paper Boats, Morning Light, Paper Boats, Morning Light", queue());
	}

	@Test
	public void artistDetailListsSortsAndShowsSongsAndAlbumsAndOpensAnAlbum() throws Exception {
		ArtistsRBFActivity artists = menu(3);
		// Position 1 in the default artist order; its songs tab lists two songs.
		tap(((ListFragment) artists.getSupportFragmentManager().findFragmentById(R.id.frgArtistList)).getListView(), 1);
		ArtistdetailsRBFActivity artist = started(artists);
		ListView songs = artist.getArtistsongFragmentRef().getListView();
		assertEquals(Arrays.asList("Long Road", "Night Market"), rows(songs, R.id.txtArtistsongNameItem));
		click(artist, R.id.rlSortOrder);
		choose(artist, "dialogfragment_sortoptions", 1);
		assertEquals(Arrays.asList("Night Market", "Long Road"), rows(songs, R.id.txtArtistsongNameItem));
		click(artist, R.id.rlDisplayView);
		choose(artist, "dialogfragment_displayoptions", 1);
		assertTrue(shows(artist, R.id.tab2GridView));
		// On the songs tab's grid, position 1 plays the shown list from its second song.
		tap((AbsListView) artist.findViewById(R.id.tab2GridView), 1);
		assertEquals("Night Market, Long Road", queue());
		assertEquals(1, MusicUtils.sService.getQueuePosition());

		((TabHost) artist.findViewById(R.id.artistdetails_tabhost)).setCurrentTab(1);
		idle();
		click(artist, R.id.rlDisplayView);
		choose(artist, "dialogfragment_displayoptions", 1);
		AbsListView albums = (AbsListView) artist.findViewById(R.id.tab1GridView);
		assertTrue(shows(artist, R.id.tab1GridView));
		assertEquals(Arrays.asList("Desert Songs"), rows(albums, R.id.txtArtistalbumGridNameItem));
		assertEquals("2 songs", rows(albums, R.id.txtArtistalbumGridNumSongsItem).get(0));
		tap(albums, 0);
		Intent open = shadowOf(artist).getNextStartedActivity();
		assertEquals(AlbumsongsRBFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Desert Songs", open.getStringExtra("albumName"));
	}

	@Test
	public void anArtistsAlbumSortLeavesTheOrderItsSongsPlayIn() throws Exception {
		ArtistsRBFActivity artists = menu(3);
		tap(((ListFragment) artists.getSupportFragmentManager().findFragmentById(R.id.frgArtistList)).getListView(), 1);
		ArtistdetailsRBFActivity artist = started(artists);
		TabHost tabs = (TabHost) artist.findViewById(R.id.artistdetails_tabhost);
		tabs.setCurrentTab(1);
		idle();
		click(artist, R.id.rlSortOrder);
		// Sort option 2 is picked on the albums tab only; the songs tab is then checked to keep
		// the order its songs play in.
		choose(artist, "dialogfragment_sortoptions", 2);
		tabs.setCurrentTab(0);
		idle();
		// Tapping the first song still queues the songs in the default order, so the album sort
		// has not carried over.
		tap(artist.getArtistsongFragmentRef().getListView(), 0);
		assertEquals("Long Road, Night Market", queue());
	}

	@Test
	public void genreDetailListsSortsAndShowsSongsAndAlbumsAndPlaysTheGenre() throws Exception {
		GenresRBFActivity genres = menu(4);
		tap(((ListFragment) genres.getSupportFragmentManager().findFragmentById(R.id.frgGenreList)).getListView(), 1);
		GenredetailsRBFActivity genre = started(genres);
		ListView songs = genre.getGenresongFragmentRef().getListView();
		assertEquals(Arrays.asList("Long Road", "Night Market"), rows(songs, R.id.txtGenresongNameItem));
		click(genre, R.id.rlSortOrder);
		// On this screen option 2 reverses the genre's two songs.
		choose(genre, "dialogfragment_sortoptions", 2);
		assertEquals(Arrays.asList("Night Market", "Long Road"), rows(songs, R.id.txtGenresongNameItem));
		click(genre, R.id.rlDisplayView);
		choose(genre, "dialogfragment_displayoptions", 1);
		assertTrue(shows(genre, R.id.gvbrowse_gv_grid));
		tap((AbsListView) genre.findViewById(R.id.gvbrowse_gv_grid), 1);
		assertEquals("Night Market, Long Road", queue());
		assertEquals(1, MusicUtils.sService.getQueuePosition());

		((TabHost) genre.findViewById(R.id.rbf_topTabHost)).setCurrentTab(1);
		idle();
		click(genre, R.id.rlDisplayView);
		choose(genre, "dialogfragment_displayoptions", 1);
		AbsListView albums = (AbsListView) genre.findViewById(R.id.genrealbums_grid_view);
		assertTrue(shows(genre, R.id.genrealbums_grid_view));
		assertEquals(Arrays.asList("Desert Songs"), rows(albums, R.id.txtArtistalbumGridNameItem));
		assertEquals("2 songs", rows(albums, R.id.txtArtistalbumGridNumSongsItem).get(0));
		tap(albums, 0);
		Intent open = shadowOf(genre).getNextStartedActivity();
		assertEquals(AlbumsongsRBFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Desert Songs", open.getStringExtra("albumName"));
		// From the album cell's own options, option 1 leaves the queue holding exactly that
		// album's songs, in track order.
		options(albums, 0, R.id.rlArtistalbumGridItemOptions);
		choose(genre, "dialogfragment_moreoptions", 1);
		assertEquals("Long Road, Night Market", queue());
	}

	@Test
	public void composerDetailListsTheSongsSortsAndPlaysThem() throws Exception {
		waitForComposers();
		ComposersRBFActivity composers = menu(5);
		tap(((ListFragment) composers.getSupportFragmentManager().findFragmentById(R.id.composerslistfragment)).getListView(), 0);
		ComposersongsRBFActivity composer = started(composers);
		ListView songs = composer.getFragmentRef().getListView();
		assertEquals(Arrays.asList("Morning Light", "Paper Boats"), rows(songs, R.id.txtGenresongNameItem));

		click(composer, R.id.rlSortOrder);
		// The dialog's title is read through its shadow.
		assertEquals("Sort by", shadowOf((AlertDialog) ((DialogFragment) composer.getSupportFragmentManager().findFragmentByTag("dialogfragment_sortoptions")).getDialog()).getTitle().toString());
		choose(composer, "dialogfragment_sortoptions", 1);
		assertEquals(Arrays.asList("Paper Boats", "Morning Light"), rows(songs, R.id.txtGenresongNameItem));
		click(composer, R.id.rlDisplayView);
		choose(composer, "dialogfragment_displayoptions", 1);
		assertTrue(shows(composer, R.id.gv));

		tap((AbsListView) composer.findViewById(R.id.gv), 1);
		assertEquals("Paper Boats, Morning Light", queue());
		assertEquals(1, MusicUtils.sService.getQueuePosition());
		// Shuffle All queues both songs in an order the test does not fix, so only the count is
		// checked.
		click(composer, R.id.rlShuffleAll);
		assertEquals(2, MusicUtils.sService.getQueue().length);
	}

	@Test
	public void itemMenusPlayAnAlbumAndShuffleAComposer() throws Exception {
		AlbumsRBFActivity albums = menu(2);
		// The albums grid is not shown here, but options builds the cell from the grid's adapter,
		// so its button works all the same.
		options(albums.m_gvAlbumsList, 1, R.id.rlAlbumItemOptions);
		choose(albums, "dialogfragment_moreoptions", 1);
		assertEquals("Morning Light, Paper Boats", queue());
		assertTrue(MusicUtils.sService.isPlaying());

		waitForComposers();
		ComposersRBFActivity composers = menu(albums, 5);
		options(composers.m_gvComposersList, 0, R.id.rlComposerItemOptions);
		// Option 2 shuffles, so the check below ignores order and checks count and membership.
		choose(composers, "dialogfragment_moreoptions", 2);
		List<String> shuffled = Arrays.asList(queue().split(", "));
		assertEquals(2, shuffled.size());
		assertTrue(shuffled.containsAll(Arrays.asList("Morning Light", "Paper Boats")));
	}

	@Test
	public void playNextFromAGenresMenuQueuesItsSongsAfterThePlayingOne() throws Exception {
		// The queue length and playing position are read before, so the insert can be located
		// against them.
		long[] before = MusicUtils.sService.getQueue();
		int playing = MusicUtils.sService.getQueuePosition();
		GenresRBFActivity genres = menu(4);
		options(genres.m_gvGenresList, 1, R.id.rlGenreItemOptions);
		choose(genres, "dialogfragment_moreoptions", 0);
		List<String> queued = Arrays.asList(queue().split(", "));
		assertEquals(before.length + 2, queued.size());
		// With the song at position p playing, the genre's two songs must sit at p + 1 and p + 2,
		// and the queue grows by two.
		assertEquals(Arrays.asList("Long Road", "Night Market"), queued.subList(playing + 1, playing + 3));
	}

	@Test
	public void aSongsMenuOpensItsAlbumAndItsArtist() throws Exception {
		SongsRBFActivity songs = menu(1);
		options(songs.m_gvSongsList, 3, R.id.rlSongItemOptions);
		choose(songs, "dialogfragment_moreoptions", 4);
		AlbumsongsRBFActivity album = started(songs);
		assertEquals("First Light", ((TextView) album.findViewById(R.id.tvBrowseTitle)).getText().toString());

		options(album.getFragmentRef().getListView(), 0, R.id.rlArtistsongItemOptions);
		choose(album, "dialogfragment_moreoptions", 4);
		ArtistdetailsRBFActivity artist = started(album);
		assertEquals(Arrays.asList("Morning Light", "Paper Boats"), rows(artist.getArtistsongFragmentRef().getListView(), R.id.txtArtistsongNameItem));
	}

	@Test
	public void deleteFileFromASongsMenuAfterConfirming() throws Exception {
		SongsRBFActivity songs = menu(1);
		// The path is read before deleting, since afterwards the store no longer has the row;
		// position 4 is the last title in the default order.
		String path = MusicUtils.getSongPathById(songs, songs.m_songsAdapter.getItemId(4));
		options(songs.m_gvSongsList, 4, R.id.rlSongItemOptions);
		// Option 12 of the song menu asks for confirmation, so the dialog's positive button is
		// pressed before checking the file and the list.
		choose(songs, "dialogfragment_moreoptions", 12);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(path).exists());
		assertEquals(Arrays.asList("Long Road", "Morning Light", "Night Market", "Paper Boats"), rows(songs.m_gvSongsList, R.id.txtSongNameItem));
		assertEquals(4, MusicUtils.sService.getQueue().length);
	}

	@Test
	public void presetButtonsActOnThePlayingSong() throws Exception {
		// Preset 0 shows the playlists dialog, which is checked by its fragment tag.
		click(main, R.id.rl_presetOption0);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialogfragment_playlists") != null);

		// Preset 3 starts the lyrics screen for the playing track, named in the intent extra.
		click(main, R.id.rl_presetOption3);
		Intent lyrics = shadowOf(main).getNextStartedActivity();
		assertEquals(LyricsRBFActivity.class.getName(), lyrics.getComponent().getClassName());
		assertEquals(MusicUtils.sService.getTrackName(), lyrics.getStringExtra("songName"));
	}

	@Test
	public void moreOptionsListsTheExtraOptionsForThePlayingSong() throws Exception {
		click(main, R.id.rl_moreOptions);
		// the first time, the instructions come first
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		choose(main, "dialogfragment_moreoptions", 1);
		Intent artist = shadowOf(main).getNextStartedActivity();
		assertEquals(ArtistdetailsRBFActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals(MusicUtils.sService.getArtistName(), artist.getStringExtra("artistName"));
	}

	@Test
	public void aLongPressSwapsAPresetWithAnExtraOption() throws Exception {
		// performLongClick returns whether the long press was handled, so this also checks that a
		// listener is set.
		assertTrue(main.findViewById(R.id.rl_presetOption1).performLongClick());
		idle();
		// Extra option 0 is swapped into preset 1, so clicking that preset now opens the playing
		// song's album.
		choose(main, "dialogfragment_moreoptions", 0);
		click(main, R.id.rl_presetOption1);
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumsongsRBFActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(MusicUtils.sService.getAlbumName(), album.getStringExtra("albumName"));
		// the faves option now sits where view album was
		assertEquals(2, ((MusicPlayerRemix) main.getApplication()).m_prefs.getInt("extraOption0CmdId", 0));
	}

	@Test
	public void sortOrderAndViewAreKeptForEachList() throws Exception {
		// The albums screen gets sort option 2 and the grid; the songs screen opened next must
		// still show its own list and default order.
		AlbumsRBFActivity albums = menu(2);
		click(albums, R.id.rlSortOrder);
		choose(albums, "dialogfragment_sortoptions", 2);
		click(albums, R.id.rlDisplayView);
		choose(albums, "dialogfragment_displayoptions", 1);

		SongsRBFActivity songs = menu(albums, 1);
		ListView songList = ((ListFragment) songs.getSupportFragmentManager().findFragmentById(R.id.songsListFragment)).getListView();
		assertTrue(shows(songs, R.id.songsListFragment));
		assertEquals("Long Road", rows(songList, R.id.txtSongNameItem).get(0));

		// Reopening albums from the songs screen must bring back the grid and the option 2 order
		// chosen earlier.
		albums = menu(songs, 2);
		assertTrue(shows(albums, R.id.gvAlbumsList));
		assertEquals(Arrays.asList("Signals", "First Light", "Desert Songs"), rows(albums.m_gvAlbumsList, R.id.txtAlbumNameItem));
	}

	@Test
	public void aLongPressedTabOpensFirstNextTime() throws Exception {
		((TabHost) main.findViewById(R.id.thQuickMenuTabHost)).getTabWidget().getChildAt(1).performLongClick();
		idle();
		AlbumsRBFActivity albums = menu(2);
		assertEquals("playlists", ((TabHost) albums.findViewById(R.id.thQuickMenuTabHost)).getCurrentTabTag());

		tap(albums.m_gvAlbumsList, 0);
		AlbumsongsRBFActivity album = started(albums);
		TabHost tabs = (TabHost) album.findViewById(R.id.album_details_tabhost);
		assertEquals(0, tabs.getCurrentTab());
		// The same on the album screen: after the long press, a newly opened album screen starts
		// on that second tab instead of tab 0.
		tabs.getTabWidget().getChildAt(1).performLongClick();
		idle();

		tap(albums.m_gvAlbumsList, 0);
		album = started(albums);
		assertEquals("albumwiki", ((TabHost) album.findViewById(R.id.album_details_tabhost)).getCurrentTabTag());
	}

	@Test
	public void inMultiAddModeATapAddsToThePlaylistInsteadOfPlaying() throws Exception {
		MusicPlayerRemix app = (MusicPlayerRemix) main.getApplication();
		MusicUtils.addPlaylist(app, "Mix");
		long mix = MusicUtils.getPlaylistIdByName(app, "Mix");
		// With a playlist set for multi-add, taps add songs to it instead of opening a screen or
		// changing the queue.
		app.setPlaylistMultiAddId(mix);
		String queued = queue();

		AlbumsRBFActivity albums = menu(2);
		// The album at position 1 adds its two songs and the artist at position 0 adds one, giving
		// the three titles asserted below.
		tap(albums.m_gvAlbumsList, 1);
		ArtistsRBFActivity artists = menu(albums, 3);
		tap(artists.m_gvArtistsList, 0);
		assertEquals(null, shadowOf(artists).getNextStartedActivity());

		List<String> added = new ArrayList<String>();
		for (SongInfo song : MusicUtils.getSongListForPlaylist(app, mix, null)) {
			added.add(song.songName);
		}
		assertEquals(Arrays.asList("Morning Light", "Paper Boats", "Static Bloom"), added);
		assertEquals(queued, queue());
	}

	@Test
	public void theFastScrollIndexFollowsTheSortOrder() throws Exception {
		ArtistsRBFActivity artists = menu(3);
		SectionIndexer index = artists.m_artistsAdapter;
		// In the default artist order the "K" section starts at position 0; after the reversing
		// sort it starts at position 2, so the index is rebuilt from the new order.
		assertEquals(0, index.getPositionForSection(Arrays.asList(index.getSections()).indexOf("K")));
		click(artists, R.id.rlSortOrder);
		choose(artists, "dialogfragment_sortoptions", 1);
		index = artists.m_artistsAdapter;
		assertEquals(2, index.getPositionForSection(Arrays.asList(index.getSections()).indexOf("K")));

		AlbumsRBFActivity albums = menu(artists, 2);
		click(albums, R.id.rlSortOrder);
		// Album sort option 2 turns the sections into years, newest first, and the second year's
		// section starts at position 1.
		choose(albums, "dialogfragment_sortoptions", 2);
		index = albums.m_albumsAdapter;
		assertEquals(Arrays.asList("2010", "2001", "1998"), Arrays.asList(index.getSections()));
		assertEquals(1, index.getPositionForSection(1));
	}
}
