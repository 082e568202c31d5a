package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

// Editing a song's tags from its row in the now-playing list (row options, "Edit music tags").
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

	private MainActivity main;
	private ListView queue;

	@Before
	public void launch() throws Exception {
		main = new Player().library(null).service().launch();
		queue = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list)).getListView();
	}

	// opens the tag editor of the queue's row
	private AlertDialog editTags(int row) {
		queue.getAdapter().getView(row, null, queue).findViewById(R.id.rlNowPlayingItemOptions).performClick();
		Player.idle();
		DialogFragment options = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogfragment_moreoptions");
		ListView rows = ((AlertDialog) options.getDialog()).getListView();
		assertEquals(main.getString(R.string.edit_music_tags), ((java.util.Map<?, ?>) rows.getAdapter().getItem(12)).get("txtMoreOptionsItem"));
		rows.performItemClick(null, 12, 12);
		Player.idle();
		DialogFragment tags = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogfragment_musictags");
		return (AlertDialog) tags.getDialog();
	}

	// the media-store id of the song in the queue's row (the row's own id is the queue store's)
	private long songId(int row) {
		Cursor c = (Cursor) queue.getAdapter().getItem(row);
		return c.getLong(c.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID));
	}

	private String rowTitle(int row) {
		return ((TextView) queue.getAdapter().getView(row, null, queue).findViewById(R.id.txtNowPlayingSongName)).getText().toString();
	}

	private static String text(AlertDialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	@Test
	public void editedTagsAreWrittenAndShownInTheQueue() throws Exception {
		String path = MusicUtils.getSongPathById(main, songId(1));
		Tag before = AudioFileIO.read(new File(path)).getTag();
		AlertDialog d = editTags(1);
		assertEquals(before.getFirst(FieldKey.TITLE), text(d, R.id.etMusictagsTitle));
		assertEquals(before.getFirst(FieldKey.ALBUM), text(d, R.id.etMusictagsAlbum));
		assertEquals(before.getFirst(FieldKey.ARTIST), text(d, R.id.etMusictagsArtist));

		((EditText) d.findViewById(R.id.etMusictagsTitle)).setText("New Title");
		((EditText) d.findViewById(R.id.etMusictagsArtist)).setText("New Artist");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Player.idle();

		Tag after = AudioFileIO.read(new File(path)).getTag();
		assertEquals("New Title", after.getFirst(FieldKey.TITLE));
		assertEquals("New Artist", after.getFirst(FieldKey.ARTIST));
		assertEquals(before.getFirst(FieldKey.ALBUM), after.getFirst(FieldKey.ALBUM));
		assertEquals("New Title", rowTitle(1));
	}

	// the media scanner reads the edited file again, so the player shows the playing song's new title
	@Test
	public void aTagEditOfThePlayingSongIsRescannedIntoThePlayer() throws Exception {
		// paused, so that the song is still the current one when the scan is done
		MusicUtils.sService.pause();
		AlertDialog d = editTags(MusicUtils.sService.getQueuePosition());
		((EditText) d.findViewById(R.id.etMusictagsTitle)).setText("New Title");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OnlineTest.waitFor(() -> ((TextView) main.findViewById(R.id.tvSongName)).getText().toString().contains("New Title"));
	}

	// bookmarks go by the song's names: the renamed playing song no longer shows the old name's ticks
	@Test
	public void aRenamedPlayingSongDropsTheOldNamesBookmarkTicks() throws Exception {
		IMediaService s = MusicUtils.sService;
		s.pause();
		main.saveBookmark(main, s.getTrackName(), s.getAlbumName(), s.getArtistName(), 500);
		Player.idle();
		assertEquals(1, main.m_bookmarkSongPositions.length);
		AlertDialog d = editTags(s.getQueuePosition());
		((EditText) d.findViewById(R.id.etMusictagsTitle)).setText("New Title");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OnlineTest.waitFor(() -> ((TextView) main.findViewById(R.id.tvSongName)).getText().toString().contains("New Title")
				&& main.m_bookmarkSongPositions.length == 0);
	}

	// a song given another artist stays in its album, which a device files under the song's folder
	@Test
	public void aSongGivenAnotherArtistStaysInItsAlbum() throws Exception {
		int row = 0;
		while (!rowTitle(row).equals("Paper Boats")) row++;
		long id = songId(row);
		AlertDialog d = editTags(row);
		((EditText) d.findViewById(R.id.etMusictagsArtist)).setText("New Artist");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OnlineTest.waitFor(() -> {
			Cursor c = MusicUtils.getSongDataById(main, id);
			c.moveToFirst();
			String artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			c.close();
			return artist.equals("New Artist");
		});
		AlbumsRBFActivity albums = BrowseTest.menu(main, 2);
		ListView list = ((ListFragment) albums.getSupportFragmentManager().findFragmentById(R.id.frgAlbumList)).getListView();
		assertEquals(Arrays.asList("Desert Songs", "First Light", "Signals"), BrowseTest.rows(list, R.id.txtAlbumNameItem));
	}

	// a song whose file is gone keeps its names, and the user is told
	@Test
	public void tagsThatCannotBeWrittenLeaveTheQueueAsItWas() throws Exception {
		String title = rowTitle(2);
		assertTrue(new File(MusicUtils.getSongPathById(main, songId(2))).delete());
		AlertDialog d = editTags(2);
		((EditText) d.findViewById(R.id.etMusictagsTitle)).setText("New Title");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Player.idle();

		assertEquals(main.getString(R.string.musictags_error_saving), ShadowToast.getTextOfLatestToast());
		assertEquals(title, rowTitle(2));
	}
}
