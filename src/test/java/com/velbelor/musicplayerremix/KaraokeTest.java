package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

// A karaoke take sung on the lyrics screen, then found on the Karaoke screen, played and deleted.
@RunWith(RobolectricTestRunner.class)
public class KaraokeTest {

	private Player p;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		p = new Player().library(null).service();
		DeviceSensors.install(p.app);
		// MediaPlayer can open a take (a file it is given by descriptor)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		main = p.launch();
	}

	@After
	public void stopRecording() {
		DeviceSensors.stopRecorder(p.app);
	}

	private static <T extends FragmentActivity> T next(FragmentActivity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T to = Robolectric.buildActivity(screen, intent).setup().get();
		Player.idle();
		return to;
	}

	// opens the playing song's lyrics screen, with lyrics in the tag so that it downloads nothing
	private LyricsRBFActivity lyricsFromTheTag() throws Exception {
		AudioFile audio = AudioFileIO.read(new File(MusicUtils.sService.getPath()));
		audio.getTag().setField(FieldKey.LYRICS, "La la la");
		audio.commit();
		main.findViewById(R.id.rl_presetOption3).performClick();
		return next(main, LyricsRBFActivity.class);
	}

	// the folder that holds the playing song's takes
	private static File takesFolder(String appStoragePath) throws Exception {
		URLParamEncoder enc = new URLParamEncoder();
		return new File(appStoragePath + "karaokes", enc.encode(MusicUtils.sService.getTrackName()) + "__"
				+ enc.encode(MusicUtils.sService.getArtistName()));
	}

	// opens the Karaoke screen from the main menu
	private static KaraokesRBFActivity karaokeScreen(FragmentActivity from) {
		ListView mainMenu = (ListView) from.findViewById(R.id.lvMainMenu);
		int karaokeRow = 0;
		while ((Integer) ((Map<?, ?>) mainMenu.getAdapter().getItem(karaokeRow)).get("cmdMainMenuItem") != 7) {
			karaokeRow++;
		}
		mainMenu.performItemClick(null, karaokeRow, karaokeRow);
		return next(from, KaraokesRBFActivity.class);
	}

	private static ListView dialogList(FragmentActivity screen, String tag) {
		DialogFragment f = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		return ((AlertDialog) f.getDialog()).getListView();
	}

	// a take that cannot start (its folder cannot be made) leaves the screen out of recording
	@Test
	public void aTakeThatCannotStartLeavesTheScreenOutOfRecording() throws Exception {
		LyricsRBFActivity lyrics = lyricsFromTheTag();
		// a file where the song's folder of takes goes
		assertTrue(takesFolder(lyrics.m_appStoragePath).createNewFile());

		lyrics.findViewById(R.id.rl_karaokeoff).performClick();
		Player.idle();
		assertEquals(null, ((MusicPlayerRemix) p.app).getAudioRecorder());
		assertEquals(View.VISIBLE, lyrics.findViewById(R.id.ll_karaokeoff).getVisibility());
		assertFalse(lyrics.findViewById(R.id.rl_karaokeon).getVisibility() == View.VISIBLE);
	}

	@Test
	public void takeIsRecordedListedPlayedAndDeleted() throws Exception {
		LyricsRBFActivity lyrics = lyricsFromTheTag();

		lyrics.findViewById(R.id.rl_karaokeoff).performClick();
		Player.idle();
		assertNotNull(((MusicPlayerRemix) p.app).getAudioRecorder());
		assertEquals(View.VISIBLE, lyrics.findViewById(R.id.rl_karaokeon).getVisibility());
		assertTrue((lyrics.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(MusicUtils.sService.isPlaying());
		Thread.sleep(700);
		lyrics.findViewById(R.id.rl_karaokeon).performClick();
		Player.idle();
		assertFalse(MusicUtils.sService.isPlaying());

		File songDir = takesFolder(lyrics.m_appStoragePath);
		File[] takes = songDir.listFiles();
		assertEquals(1, takes.length);
		RandomAccessFile wav = new RandomAccessFile(takes[0], "r");
		byte[] riff = new byte[4];
		wav.readFully(riff);
		assertEquals("RIFF", new String(riff, "US-ASCII"));
		wav.seek(40);
		int dataSize = Integer.reverseBytes(wav.readInt());
		assertTrue(dataSize > 0 && dataSize == takes[0].length() - 44);
		wav.close();
		// the stop opens the song's list of takes
		assertEquals(1, dialogList(lyrics, "dialogfragment_karaokelist").getCount());

		// main menu Karaoke: one row for the song, its takes, play the take
		KaraokesRBFActivity karaokes = karaokeScreen(lyrics);
		ListView songs = (ListView) karaokes.findViewById(R.id.listview_karaokes);
		assertEquals(1, songs.getAdapter().getCount());
		assertEquals(MusicUtils.sService.getTrackName(), ((Map<?, ?>) songs.getAdapter().getItem(0)).get("txtSongNameItem"));
		songs.performItemClick(null, 0, 0);
		Player.idle();
		dialogList(karaokes, "dialogfragment_karaokelist").performItemClick(null, 0, 0);
		Player.idle();
		DialogFragment details = (DialogFragment) karaokes.getSupportFragmentManager().findFragmentByTag("dialogfragment_karaokedetails");
		RelativeLayout playPause = (RelativeLayout) details.getDialog().findViewById(R.id.rlKaraokePlayPause);
		assertEquals(R.drawable.ic_action_pause, shadowOf(((ImageView) playPause.getChildAt(0)).getDrawable()).getCreatedFromResId());
		details.dismiss();

		// delete it: the file and its folder go, and the Karaoke screen shows it has none
		songs.performItemClick(null, 0, 0);
		Player.idle();
		ListView takeList = dialogList(karaokes, "dialogfragment_karaokelist");
		takeList.getAdapter().getView(0, null, takeList).findViewById(R.id.rlKaraokeItemDelete).performClick();
		Player.idle();
		assertFalse(takes[0].exists());
		assertFalse(songDir.exists());
		assertEquals(View.VISIBLE, karaokes.findViewById(R.id.txtKaraokesEmpty).getVisibility());
	}

	// takes of a song with a name in Cyrillic letters are listed under that name
	@Test
	public void aSongNamedInCyrillicIsListedWithItsTakes() throws Exception {
		URLParamEncoder enc = new URLParamEncoder();
		assertTrue(new File(main.m_appStoragePath + "karaokes", enc.encode("Песня") + "__" + enc.encode("Артист")).mkdirs());

		ListView songs = (ListView) karaokeScreen(main).findViewById(R.id.listview_karaokes);
		assertEquals(1, songs.getAdapter().getCount());
		assertEquals("Песня", ((Map<?, ?>) songs.getAdapter().getItem(0)).get("txtSongNameItem"));
		assertEquals("Артист", ((Map<?, ?>) songs.getAdapter().getItem(0)).get("txtArtistNameItem"));
	}

	// a stray file in a song's folder of takes leaves the takes after it listed
	@Test
	public void aStrayFileInTheTakesFolderLeavesTheTakesListed() throws Exception {
		File songDir = takesFolder(main.m_appStoragePath);
		songDir.mkdirs();
		// the stray name sorts ahead of the take
		new File(songDir, "copy__" + songDir.getName() + ".wav").createNewFile();
		new File(songDir, System.currentTimeMillis() + "__" + songDir.getName() + ".wav").createNewFile();

		KaraokesRBFActivity karaokes = karaokeScreen(main);
		((ListView) karaokes.findViewById(R.id.listview_karaokes)).performItemClick(null, 0, 0);
		Player.idle();
		ListView takes = dialogList(karaokes, "dialogfragment_karaokelist");
		assertEquals(1, takes.getCount());
		assertFalse(p.app.getString(R.string.noKaraokeFound).equals(((Map<?, ?>) takes.getAdapter().getItem(0)).get("txtKaraokeDateTime")));
	}
}
