/*
 * Exercises the lyrics screen of the playing song under Robolectric: where its text comes from,
 * how downloaded text is cached, pinch zoom and the shake reaction during karaoke recording.
 * launch() makes AsyncTask work run synchronously, installs the simulated device sensors and
 * starts the main screen, then records the path of the playing song. stopRecording() undoes the
 * sensor setup after every test. openLyrics() follows the preset button's started intent into a
 * newly built lyrics screen. The helpers read or write lyrics in the song's tag or in the file
 * beside it, while pinch() and twoFingers() build a multi-touch gesture by hand.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

// The lyrics screen of the playing song, opened with the home screen's Lyrics preset button.
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

	private Player p;
	private MainActivity main;
	/**
	 * Path of the song the service is playing once the main screen has launched; the tag and
	 * lyrics-file helpers all work on this file.
	 */
	private String songPath;

	@Before
	public void launch() throws Exception {
		// background work of the screens runs at once, its results on the next idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		p = new Player().library(null).service();
		DeviceSensors.install(p.app);
		main = p.launch();
		songPath = MusicUtils.sService.getPath();
	}

	@After
	public void stopRecording() {
		// Runs after every test, including those that never start a karaoke take.
		DeviceSensors.stopRecorder(p.app);
	}

	private LyricsRBFActivity openLyrics() {
		main.findViewById(R.id.rl_presetOption3).performClick();
		// Robolectric does not open the started screen by itself, so the intent is read back and
		// built into an activity. Each call therefore returns a new screen instance.
		Intent intent = shadowOf(main).getNextStartedActivity();
		LyricsRBFActivity lyrics = Robolectric.buildActivity(LyricsRBFActivity.class, intent).setup().get();
		Player.idle();
		return lyrics;
	}

	private static String shown(LyricsRBFActivity lyrics) {
		// Trimmed, so the trailing newline in the file written by the first test does not affect
		// the comparison.
		return ((TextView) lyrics.findViewById(R.id.lyricstext)).getText().toString().trim();
	}

	// <artist>__<song>_lyrics.txt beside the song, names percent-encoded
	private File lyricsFile() throws Exception {
		URLParamEncoder enc = new URLParamEncoder();
		return new File(new File(songPath).getParentFile(),
				enc.encode(MusicUtils.sService.getArtistName()) + "__" + enc.encode(MusicUtils.sService.getTrackName()) + "_lyrics.txt");
	}

	private void setTagLyrics(String words) throws Exception {
		AudioFile audio = AudioFileIO.read(new File(songPath));
		// commit() writes the changed tag back into the song file.
		audio.getTag().setField(FieldKey.LYRICS, words);
		audio.commit();
	}

	private String tagLyrics() throws Exception {
		// Reads the file afresh, so it sees what the app wrote.
		return AudioFileIO.read(new File(songPath)).getTag().getFirst(FieldKey.LYRICS);
	}

	@Test
	public void lyricsFileBesideTheSongIsShownAndPinchZooms() throws Exception {
		// Written before the screen opens, so the file is there on first load.
		Files.write(lyricsFile().toPath(), "First line\nSecond line\n".getBytes(StandardCharsets.UTF_8));
		LyricsRBFActivity lyrics = openLyrics();
		assertEquals(MusicUtils.sService.getTrackName(), ((TextView) lyrics.findViewById(R.id.songTitle)).getText().toString());
		assertEquals("First line\nSecond line", shown(lyrics));

		// two fingers moving apart enlarge the text, up to 32 at most
		float before = ((MusicPlayerRemix) p.app).m_prefs.getFloat("lyricsTextSize", 17F);
		// The finger gap grows from 100 to 400 pixels, a fourfold spread. The assert accepts any
		// growth up to 32.
		pinch(lyrics, 50, 200);
		float after = ((MusicPlayerRemix) p.app).m_prefs.getFloat("lyricsTextSize", 17F);
		assertTrue(after > before && after <= 32);
	}

	@Test
	public void withoutAFileTheLyricsTagIsShown() throws Exception {
		setTagLyrics("Words from the tag");
		// No file is present, so the text shown can only have come from the tag.
		assertTrue(!lyricsFile().exists());
		assertEquals("Words from the tag", shown(openLyrics()));
	}

	// downloaded lyrics are kept in the song's tag (setting 1, the default), a file beside the
	// song (2) or nowhere (0); the download itself is not made here: the tag has lyrics to show
	@Test
	public void downloadedLyricsAreCachedAsTheSettingSays() throws Exception {
		setTagLyrics("Old words");
		LyricsRBFActivity lyrics = openLyrics();
		// Passed as a download (true). With the default setting, the tag then holds the text with
		// each <br /> turned into a newline.
		lyrics.displayLyrics("Sung<br />words", true);
		assertEquals("Sung\nwords", tagLyrics());

		((MusicPlayerRemix) p.app).m_prefs.edit().putInt("lyricCachingSetting", 2).commit();
		lyrics = openLyrics();
		lyrics.displayLyrics("Other<br />words", true);
		assertEquals("Other\nwords", new String(Files.readAllBytes(lyricsFile().toPath()), StandardCharsets.UTF_8));
		// Setting 2 writes only the file; the tag keeps the words from the first step.
		assertEquals("Sung\nwords", tagLyrics());

		((MusicPlayerRemix) p.app).m_prefs.edit().putInt("lyricCachingSetting", 0).commit();
		// The delete also proves that the previous step created the file.
		assertTrue(lyricsFile().delete());
		lyrics = openLyrics();
		lyrics.displayLyrics("Third<br />words", true);
		// Setting 0 leaves the file absent and the tag unchanged.
		assertTrue(!lyricsFile().exists());
		assertEquals("Sung\nwords", tagLyrics());
	}

	// a shake while a karaoke take records drops the humpty image down the screen
	@Test
	public void shakeWhileRecordingShowsHumpty() throws Exception {
		setTagLyrics("Words");
		LyricsRBFActivity lyrics = openLyrics();
		View humpty = lyrics.findViewById(R.id.iv_humpty);
		DeviceSensors.shake(lyrics);
		// With no take running, a shake leaves the image hidden.
		assertEquals(View.GONE, humpty.getVisibility());

		// Starts a karaoke take, after which the same shake must show the image.
		lyrics.findViewById(R.id.rl_karaokeoff).performClick();
		Player.idle();
		DeviceSensors.shake(lyrics);
		assertEquals(View.VISIBLE, humpty.getVisibility());
	}

	private static void pinch(LyricsRBFActivity lyrics, float from, float to) {
		View text = lyrics.findViewById(R.id.lyricstext);
		long t = SystemClock.uptimeMillis();
		float y = 100;
		// The first finger lands where pointer 0 of twoFingers sits: 160 minus the starting
		// half-gap.
		lyrics.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - from, y, 0));
		// Pointer index 1 is packed into the action's index bits to signal that the second finger
		// went down.
		lyrics.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, y));
		for (int i = 1; i <= 5; i++) {
			// Five steps move the half-gap in a straight line: from 50 to 200 they are 80, 110,
			// 140, 170 and 200, 10 ms after the second finger lands and then every 20 ms.
			lyrics.dispatchTouchEvent(twoFingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y));
		}
		lyrics.dispatchTouchEvent(twoFingers(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to, y));
		// The last finger lifts where pointer 0 ended: 160 minus 200, which is -40 in the pinch
		// above.
		lyrics.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 160 - to, y, 0));
		Player.idle();
	}

	// two fingers the given distance either side of x = 160
	private static MotionEvent twoFingers(long down, long time, int action, float half, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0 and 1 stay the same in every event, so the gesture is tracked as one
			// pair of fingers.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits left of 160 and pointer 1 right of it, so the gap between them is
			// twice half.
			coords[i].x = (i == 0) ? 160 - half : 160 + half;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Builds a two-pointer event with no meta or button state and an x and y precision of 1.
		return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
