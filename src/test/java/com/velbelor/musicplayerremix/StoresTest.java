package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

// The app's own stores, through the statics and the queries that the screens use.
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static SongInfo song(long id) {
		SongInfo si = new SongInfo();
		si.songId = id;
		si.albumId = 100 + id;
		si.artistId = 200 + id;
		si.songName = "Song " + id;
		si.albumName = "Album " + id;
		si.artistName = "Artist " + id;
		return si;
	}

	private List<Long> queueSongIds() {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = context.getContentResolver().query(NowplayingContentProvider.CONTENT_URI,
				new String[] { NowplayingTable.COLUMN_ID, NowplayingTable.COLUMN_NOWPLAYING_SONG_ID },
				null, null, MusicUtils.getLastSelectedSortOrder(context));
		while (c.moveToNext()) {
			ids.add(c.getLong(1));
		}
		c.close();
		return ids;
	}

	private long rowIdOf(long songId) {
		Cursor c = context.getContentResolver().query(NowplayingContentProvider.CONTENT_URI, new String[] { NowplayingTable.COLUMN_ID },
				NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = " + songId, null, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	@Test
	public void nowPlayingQueueAddsReordersAndRemoves() {
		ContentValues[] rows = new ContentValues[3];
		for (int i = 0; i < rows.length; i++) {
			SongInfo si = song(i + 1);
			rows[i] = new ContentValues();
			rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID, si.songId);
			rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_TITLE, si.songName);
			rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_ALBUM, si.albumName);
			rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_ARTIST, si.artistName);
			rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, i);
		}
		assertEquals(3, context.getContentResolver().bulkInsert(NowplayingContentProvider.CONTENT_URI, rows));

		// play next: the new songs go right after the playing song 1
		NowplayingContentProvider.addToQueue(context, new SongInfo[] { song(7), song(8) }, 1);
		assertEquals(List.of(1L, 7L, 8L, 2L, 3L), queueSongIds());

		// drag the last row to the top
		NowplayingContentProvider.reorderNowPlayingList(context, rowIdOf(3), 4, 0);
		assertEquals(List.of(3L, 1L, 7L, 8L, 2L), queueSongIds());

		NowplayingContentProvider.removeFromQueue(context, 7);
		assertEquals(List.of(3L, 1L, 8L, 2L), queueSongIds());
	}

	@Test
	public void composersStoreInsertsAndQueries() {
		ContentValues values = new ContentValues();
		values.put("ComposerName", "Bach");
		context.getContentResolver().insert(ComposersContentProvider.CONTENT_URI, values);
		values.put("ComposerName", "Arne");
		context.getContentResolver().insert(ComposersContentProvider.CONTENT_URI, values);

		Cursor c = context.getContentResolver().query(ComposersContentProvider.CONTENT_URI, ComposersTable.availableColumns, null, null, "ComposerName ASC");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Arne", c.getString(c.getColumnIndexOrThrow("ComposerName")));
		c.close();
	}
}
