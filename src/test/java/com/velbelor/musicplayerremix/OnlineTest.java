/*
 * Exercises the player's network features against local servers that OnlineStandIns runs over
 * sample data: share text, lyrics lookup and its retries, the YouTube list, the wiki page,
 * album-art search and apply, and Last.fm login and scrobbling. setUp writes the data to a temp
 * folder, starts the servers and points OnlineHost.PROPERTY at them before the Player launches.
 * tearDown puts the old property value back and stops the servers. Results show up only after
 * background work, so the tests poll with waitFor. server.requests() and server.lastfm() show what
 * the app asked for and what it sent.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import onlinestandins.OnlineStandIns;
import onlinestandins.SampleOnlineData;

// What reaches outside (lyrics, share, YouTube, wiki, album art, Last.fm), run against the
// stand-in servers on this machine (onlinestandins), to which the app's setting points it.
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * Temp folder with the sample data, which noNetwork reuses for its short-lived server.
	 */
	private File data;
	private OnlineStandIns server;
	private Player p;
	private MainActivity main;
	/**
	 * The property's value before the test, or null if it was unset, restored in tearDown.
	 */
	private String host;

	@Before
	public void setUp() throws Exception {
		data = Files.createTempDirectory("online").toFile();
		SampleOnlineData.makeSampleData(data);
		server = new OnlineStandIns(data).startFor(120000);
		host = System.getProperty(OnlineHost.PROPERTY);
		// Set before launch, so the app's first requests already go to the local servers.
		System.setProperty(OnlineHost.PROPERTY, server.baseUrl());
		p = new Player().library(null).service();
		main = p.launch();
	}

	@After
	public void tearDown() {
		// clearProperty is used when there was no value, since System.setProperty throws on a null
		// value.
		if (host == null) System.clearProperty(OnlineHost.PROPERTY); else System.setProperty(OnlineHost.PROPERTY, host);
		server.stop();
	}

	// the app pointed at a host that does not answer, as without a network
	private void noNetwork() throws Exception {
		// Starts a server only to learn an address, then stops it, so later requests go to a port
		// where nothing answers.
		OnlineStandIns gone = new OnlineStandIns(data).startFor(1000);
		String address = gone.baseUrl();
		gone.stop();
		System.setProperty(OnlineHost.PROPERTY, address);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// A 15 s wall-clock budget. The condition is checked first, so a condition already met
		// returns at once; otherwise each round sleeps 20 ms and then runs the main-looper work
		// that background threads have posted.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	// the song of that title becomes the playing one
	private long play(String title) throws Exception {
		// Takes the first song getSongByName returns for the title.
		long id = MusicUtils.getSongByName(p.app, title, "", "")[0].songId;
		long[] queue = MusicUtils.sService.getQueue();
		for (int i = 0; i < queue.length; i++) {
			// With no match nothing moves; with several matches the last one wins, since each
			// match overwrites the position.
			if (queue[i] == id) MusicUtils.sService.setQueuePosition(i);
		}
		Player.idle();
		return id;
	}

	// what the option menus do with an option for the playing song
	private void option(int option) throws Exception {
		IMediaService s = MusicUtils.sService;
		// Passes the playing song's id, names and album and artist ids as the menus would, with
		// the remaining parameters left at null or -1.
		main.optionSelector(option, s.getAudioId(), s.getTrackName(), s.getAlbumName(), s.getArtistName(), s.getAlbumId(), s.getArtistId(), null, -1, null, -1, -1);
		Player.idle();
	}

	private Intent started(String action) {
		// Pops the app's started-activity stack until an intent matches by action or by component
		// class name. Every intent skipped on the way is consumed and lost to later calls.
		for (Intent i; (i = shadowOf(p.app).getNextStartedActivity()) != null;) {
			if (action.equals(i.getAction()) || action.equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
		}
		return null;
	}

	private LyricsRBFActivity lyricsOfPlayingSong() throws Exception {
		// Robolectric only records startActivity, so the lyrics screen is built here from the
		// captured intent.
		main.findViewById(R.id.rl_presetOption3).performClick();
		Player.idle();
		return Robolectric.buildActivity(LyricsRBFActivity.class, started(LyricsRBFActivity.class.getName())).setup().get();
	}

	// plays Morning Light and opens its lyrics screen with the song and artist named as given
	private LyricsRBFActivity lyricsOfMorningLightAs(String songName, String artistName) throws Exception {
		// Builds the lyrics screen directly with names of the test's choosing, so retries on
		// altered names can be checked. The -1L values are stored as long extras.
		Intent intent = new Intent(p.app, LyricsRBFActivity.class).putExtra("songId", play("Morning Light")).putExtra("songName", songName)
				.putExtra("albumName", "First Light").putExtra("artistName", artistName).putExtra("albumId", -1L).putExtra("artistId", -1L);
		return Robolectric.buildActivity(LyricsRBFActivity.class, intent).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private LastfmPrefsRBFActivity login(String user, String password) throws Exception {
		LastfmPrefsRBFActivity prefs = Robolectric.buildActivity(LastfmPrefsRBFActivity.class).setup().get();
		((EditText) prefs.findViewById(R.id.etLastfmUsername)).setText(user);
		((EditText) prefs.findViewById(R.id.etLastfmPassword)).setText(password);
		prefs.findViewById(R.id.btnLastfmLogin).performClick();
		// Waits until the latest dialog, the login progress, is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return prefs;
	}

	private DialogFragment dialog(String tag) {
		// Finds the fragment by tag in the activity's support manager; returns null until it has
		// been shown.
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void shareAddsTheSongsYouTubeLink() throws Exception {
		ComponentName target = new ComponentName("com.example.share", "com.example.share.Share");
		// Registers an activity for text/plain ACTION_SEND, so the share intent has a target to
		// resolve to.
		shadowOf(p.app.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(p.app.getPackageManager()).addIntentFilterForActivity(target, filter);
		play("Morning Light");

		main.findViewById(R.id.rl_presetOption4).performClick();
		Intent[] share = new Intent[1];
		// The one-element array lets the lambda hand back the intent it found, since lambdas can
		// only capture effectively final locals.
		waitFor(() -> (share[0] = started(Intent.ACTION_SEND)) != null);
		assertEquals("\u266b #NowPlaying \"Morning Light\" by The Quiet Hours on #MusicPlayerRemix youtu.be/qh-morning1 \u266b",
				share[0].getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void lyricsAreDownloadedForTheSong() throws Exception {
		play("Morning Light");
		LyricsRBFActivity lyrics = lyricsOfPlayingSong();
		waitFor(() -> text(lyrics, R.id.lyricstext).contains("Morning light, take your time"));
		// The request log shows the lyrics path as artist:song, with the spaces kept as sent.
		assertTrue(server.requests().contains("lyrics.wikia.com/The Quiet Hours:Morning Light"));
	}

	@Test
	public void lyricsSearchedByHandWithOtherNames() throws Exception {
		play("Night Market");
		LyricsRBFActivity lyrics = lyricsOfPlayingSong();
		// Read from resources, so the check follows the app's language.
		String notFound = p.app.getString(R.string.LP_Message_LyricsNotFound_PartOne);
		waitFor(() -> text(lyrics, R.id.lyricstext).contains(notFound));

		LyricssearchDialogFragment search = new LyricssearchDialogFragment();
		search.newInstance(lyrics, p.app.getString(R.string.header_lyricssearch));
		search.show(lyrics.getSupportFragmentManager(), "dialogfragment_lyricssearch");
		Player.idle();
		AlertDialog d = (AlertDialog) search.getDialog();
		((EditText) d.findViewById(R.id.etFilterSongName)).setText("Long Road");
		// The positive button runs the search with the edited song name.
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(lyrics, R.id.lyricstext).contains("It's a long road home"));
	}

	@Test
	public void anHourLongVideoShowsItsHours() throws Exception {
		play("Night Market");
		option(8);
		ListView videos = (ListView) dialog("dialogfragment_youtubeplayer").getView().findViewById(R.id.lvYouTubeVideos);
		waitFor(() -> videos.getAdapter() != null);
		// 1 h 2 min 5 s, which is 3725 s, is shown with an hours part. Compare 5:12 in the next
		// test, which has none.
		assertEquals("1:02:05", ((Map<?, ?>) videos.getAdapter().getItem(0)).get("txtYouTubeVideoDuration"));
	}

	@Test
	public void youTubeListsTheSongsVideosAndFallsBackToASearch() throws Exception {
		play("Morning Light");
		option(8);
		DialogFragment youtube = dialog("dialogfragment_youtubeplayer");
		ListView videos = (ListView) youtube.getView().findViewById(R.id.lvYouTubeVideos);
		waitFor(() -> videos.getAdapter() != null);
		// The adapter's items are maps keyed by the row views' names, and this song has two
		// videos.
		assertEquals(2, videos.getAdapter().getCount());
		assertEquals("The Quiet Hours - Morning Light (Live)", ((Map<?, ?>) videos.getAdapter().getItem(1)).get("txtYouTubeItem"));
		assertEquals("5:12", ((Map<?, ?>) videos.getAdapter().getItem(1)).get("txtYouTubeVideoDuration"));
		// The row's thumbnail has to be a decoded Bitmap, not a URL.
		assertTrue(((Map<?, ?>) videos.getAdapter().getItem(0)).get("imgYouTubeItem") instanceof Bitmap);
		assertEquals("qh-morning1", main.m_youTubeVideoId);

		// the player stand-in has no YouTube app: the user turns the inline player off and searches
		Player.idle();
		AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
		missing.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		Player.idle();
		// The setting is kept in the default preferences file, named after the package plus
		// "_preferences".
		assertFalse(p.app.getSharedPreferences(p.app.getPackageName() + "_preferences", 0).getBoolean("inlineYoutubeEnabled", true));
		// The search query is the artist and the song joined by a space.
		assertEquals("The Quiet Hours Morning Light", started(Intent.ACTION_SEARCH).getStringExtra("query"));
	}

	@Test
	public void wikiLoadsTheSongsPage() throws Exception {
		play("Morning Light");
		option(9);
		WebView web = (WebView) dialog("dialogfragment_songwiki").getDialog().findViewById(R.id.webWiki);
		String url = shadowOf(web).getLastLoadedUrl();
		// Each name gets %20 inside it and a + between artist and song. The real host becomes the
		// first path segment under the local base URL.
		assertEquals(server.baseUrl() + "/en.wikipedia.org/wiki/Special:Search?search=The%20Quiet%20Hours+Morning%20Light", url);
		// what the page shows there: the search goes on to the song's article
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("Morning Light is a song by The Quiet Hours"));
	}

	@Test
	public void albumArtIsChosenAndBecomesTheAlbumsArt() throws Exception {
		long songId = play("Morning Light");
		long albumId = MusicUtils.sService.getAlbumId();
		option(15);
		// Option 15 is expected to open the dialog tagged dialogfragment_albumarts once its search
		// is done.
		waitFor(() -> dialog("dialogfragment_albumarts") != null);
		ListView choices = ((AlertDialog) dialog("dialogfragment_albumarts").getDialog()).getListView();
		assertEquals(2, choices.getAdapter().getCount());
		assertEquals("300x300", ((Map<?, ?>) choices.getAdapter().getItem(0)).get("txtAlbumartSize"));

		// Clicks row 0, the 300x300 choice.
		shadowOf(choices).performItemClick(0);
		File chosen = new File(data, "images/first_light_the_quiet_hours.png");
		waitFor(() -> {
			// Polls the media store until the album's art path names an albumart file of the same
			// byte length as the chosen image. The selection is built by joining the album id into
			// the string.
			Cursor c = p.app.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM_ART },
					MediaStore.Audio.Albums._ID + " = " + albumId, null, null);
			c.moveToFirst();
			String art = c.getString(0);
			c.close();
			return art != null && art.contains("albumart") && Files.readAllBytes(new File(art).toPath()).length == chosen.length();
		});
		// both songs of the album carry it in their tags
		assertEquals(300, SongTag.getAlbumArt(p.app, songId).getWidth());
		assertEquals(300, SongTag.getAlbumArt(p.app, MusicUtils.getSongByName(p.app, "Paper Boats", "", "")[0].songId).getWidth());
	}

	@Test
	public void lastfmLoginGivesASession() throws Exception {
		LastfmPrefsRBFActivity prefs = login(SampleOnlineData.LASTFM_USER, SampleOnlineData.LASTFM_PASSWORD);
		// The key must be 32 characters long; the empty default means no key was stored.
		assertEquals(32, ((MusicPlayerRemix) p.app).m_prefs.getString("lastfmSessionKey", "").length());
		assertEquals(android.view.View.VISIBLE, prefs.findViewById(R.id.llLastfmLoggedIn).getVisibility());
	}

	@Test
	public void playedSongsAreScrobbled() throws Exception {
		login(SampleOnlineData.LASTFM_USER, SampleOnlineData.LASTFM_PASSWORD);
		((MusicPlayerRemix) p.app).m_prefs.edit().putBoolean("scrobblingEnabled", true).commit();
		play("Morning Light");
		// nowPlaying gives "artist - title" for the user's latest now-playing call.
		waitFor(() -> "The Quiet Hours - Morning Light".equals(server.lastfm().nowPlaying(SampleOnlineData.LASTFM_USER)));

		// played to its end, the song is scrobbled as the next one starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MusicUtils.sService.duration() + 100));
		waitFor(() -> server.lastfm().scrobbles(SampleOnlineData.LASTFM_USER).contains("The Quiet Hours - Morning Light"));
	}

	/*
	 * rules and error paths
	 */

	@Test
	public void lyricsRetriesCapitaliseTheSongThenTellNotFound() throws Exception {
		// a song tagged in small letters is found by the retry that capitalises it
		LyricsRBFActivity lyrics = lyricsOfMorningLightAs("morning light", "the quiet hours");
		waitFor(() -> text(lyrics, R.id.lyricstext).contains("Morning light, take your time"));
		// A request with the artist capitalised and the song still lowercase was made along the
		// way.
		assertTrue(server.requests().contains("lyrics.wikia.com/The Quiet Hours:morning light"));

		// an unknown song: the retries run, then the not-found text shows
		play("Static Bloom");
		LyricsRBFActivity unknown = lyricsOfPlayingSong();
		String notFound = p.app.getString(R.string.LP_Message_LyricsNotFound_PartOne);
		waitFor(() -> text(unknown, R.id.lyricstext).contains(notFound));
		// startsWith counts every variant of the path. At least three means the retries ran before
		// the not-found text appeared.
		long asked = server.requests().stream().filter(r -> r.startsWith("lyrics.wikia.com/Kilo Nine:Static Bloom")).count();
		assertTrue("asked " + asked + " times", asked >= 3);
	}

	// a bracketed part right after the song name is dropped by a retry, the whole name kept
	@Test
	public void lyricsRetryDropsABracketedPartAfterTheName() throws Exception {
		LyricsRBFActivity lyrics = lyricsOfMorningLightAs("Morning Light(Live)", "The Quiet Hours");
		waitFor(() -> text(lyrics, R.id.lyricstext).contains("Morning light, take your time"));
	}

	@Test
	public void withoutNetworkLyricsAreNotFoundAndTheShareHasNoLink() throws Exception {
		ComponentName target = new ComponentName("com.example.share", "com.example.share.Share");
		shadowOf(p.app.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(p.app.getPackageManager()).addIntentFilterForActivity(target, filter);
		// The address is switched only after launch, so the song and lyrics requests are the ones
		// that fail.
		noNetwork();
		play("Morning Light");

		LyricsRBFActivity lyrics = lyricsOfPlayingSong();
		String notFound = p.app.getString(R.string.LP_Message_LyricsNotFound_PartOne);
		waitFor(() -> text(lyrics, R.id.lyricstext).contains(notFound));

		main.findViewById(R.id.rl_presetOption4).performClick();
		Intent[] share = new Intent[1];
		waitFor(() -> (share[0] = started(Intent.ACTION_SEND)) != null);
		assertFalse(share[0].getStringExtra(Intent.EXTRA_TEXT).contains("youtu.be"));
		// The log is empty, so not even launch reached the servers.
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void albumArtSearchWithoutResultsIsEditedAndRunAgain() throws Exception {
		play("Static Bloom");
		option(15);
		waitFor(() -> dialog("dialogfragment_albumartsearch") != null);
		AlertDialog again = (AlertDialog) dialog("dialogfragment_albumartsearch").getDialog();
		// No choices dialog: the first search found nothing, so the search dialog is shown for
		// editing instead.
		assertNull(dialog("dialogfragment_albumarts"));
		((EditText) shadowOf(again).getView()).setText("Mira Sol Desert Songs");
		again.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog("dialogfragment_albumarts") != null);
		// the wide banner is no album art: only the square image is offered
		assertEquals(1, ((AlertDialog) dialog("dialogfragment_albumarts").getDialog()).getListView().getAdapter().getCount());
	}

	@Test
	public void aCancelledLastfmLoginStoresNoSession() throws Exception {
		List<Runnable> request = new ArrayList<Runnable>();
		// Collects AsyncTask work in a list instead of running it, so the cancel comes before any
		// answer. Running the collected work afterwards delivers the late answer.
		ShadowPausedAsyncTask.overrideExecutor(request::add);
		LastfmPrefsRBFActivity prefs = Robolectric.buildActivity(LastfmPrefsRBFActivity.class).setup().get();
		((EditText) prefs.findViewById(R.id.etLastfmUsername)).setText(SampleOnlineData.LASTFM_USER);
		((EditText) prefs.findViewById(R.id.etLastfmPassword)).setText(SampleOnlineData.LASTFM_PASSWORD);
		prefs.findViewById(R.id.btnLastfmLogin).performClick();
		// back on the progress dialog while Last.fm has not answered yet
		ShadowDialog.getLatestDialog().cancel();
		Player.idle();
		request.forEach(Runnable::run);
		Player.idle();
		assertEquals("", ((MusicPlayerRemix) p.app).m_prefs.getString("lastfmSessionKey", ""));
		LastfmPrefsRBFActivity again = Robolectric.buildActivity(LastfmPrefsRBFActivity.class).setup().get();
		// A freshly opened screen shows the account form again, so no session was kept.
		assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.llLastfmAccountInfo).getVisibility());
	}

	@Test
	public void wrongLastfmPasswordIsRefused() throws Exception {
		LastfmPrefsRBFActivity prefs = login(SampleOnlineData.LASTFM_USER, "not-the-password");
		assertEquals("", ((MusicPlayerRemix) p.app).m_prefs.getString("lastfmSessionKey", ""));
		assertEquals(android.view.View.VISIBLE, prefs.findViewById(R.id.llLastfmAccountInfo).getVisibility());
	}

	@Test
	public void scrobblesWaitInTheCacheWhileLastfmCannotBeReached() throws Exception {
		login(SampleOnlineData.LASTFM_USER, SampleOnlineData.LASTFM_PASSWORD);
		((MusicPlayerRemix) p.app).m_prefs.edit().putBoolean("scrobblingEnabled", true).commit();
		// The live address is kept so it can be restored later.
		String lastfm = System.getProperty(OnlineHost.PROPERTY);
		noNetwork();
		// the song playing since the start is left before it counts, so only Long Road is scrobbled
		MusicUtils.sService.seek(0);
		Player.idle();
		play("Long Road");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MusicUtils.sService.duration() + 100));
		// The failed scrobble must be waiting as one row in the cached-scrobbles provider.
		waitFor(() -> cachedScrobbles() == 1);

		// reachable again: the next scrobble gets through, and the cached one is sent after it
		System.setProperty(OnlineHost.PROPERTY, lastfm);
		play("Night Market");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MusicUtils.sService.duration() + 100));
		// Both scrobbles must have arrived and the cache must be empty again.
		waitFor(() -> server.lastfm().scrobbles(SampleOnlineData.LASTFM_USER).size() == 2 && cachedScrobbles() == 0);
		assertEquals("Mira Sol - Long Road", server.lastfm().scrobbles(SampleOnlineData.LASTFM_USER).get(1));
	}

	private int cachedScrobbles() {
		// Counts the provider's rows, each one a cached scrobble.
		Cursor c = p.app.getContentResolver().query(CachedScrobblesContentProvider.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	// a YouTube dialog closed before its search ends shows no error
	@Test
	public void closingYouTubeBeforeItsSearchEndsShowsNoError() throws Exception {
		play("Morning Light");
		option(8);
		DialogFragment youtube = dialog("dialogfragment_youtubeplayer");
		ListView videos = (ListView) youtube.getView().findViewById(R.id.lvYouTubeVideos);
		// The toast count is taken before dismissing, so an error toast from the late search would
		// raise it.
		int toasts = ShadowToast.shownToastCount();
		youtube.dismiss();
		Player.idle();
		// Waits for the search to finish and fill the list even though the dialog is gone.
		waitFor(() -> videos.getAdapter() != null);
		Player.idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
