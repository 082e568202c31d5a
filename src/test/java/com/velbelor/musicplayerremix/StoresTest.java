/*
 * Exercises the app's content providers (the now-playing queue, composers, faves, bookmarks,
 * cached scrobbles and song plays) through the Robolectric application's ContentResolver, the way
 * the screens call them. Small helpers build rows (song, insert) and read them back (queueSongIds,
 * rowIdOf, query), and each test then checks the order, count or values it gets. The exact counts
 * asserted hold only if each test starts with empty stores.
 */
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

	/**
	 * The album and artist ids are offset from the song id so that the three never coincide; for
	 * example, song(7) gives album 107 and artist 207.
	 */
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

	/**
	 * Reads the queue in the sort order that MusicUtils.getLastSelectedSortOrder returns, keeping
	 * column 1 (the song id) of each row, so the asserted order is the order the screens would
	 * show.
	 */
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

	/**
	 * Returns the queue row's own _id for a song, which reorderNowPlayingList takes. It assumes
	 * exactly one row matches, since getLong on an empty cursor would throw.
	 */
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
			rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_ALBUMID, si.albumId);
			rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_ARTISTID, si.artistId);
			// Sort orders 0, 1 and 2 queue songs 1, 2 and 3 in that order.
			rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, i);
		}
		assertEquals(3, context.getContentResolver().bulkInsert(NowplayingContentProvider.CONTENT_URI, rows));

		// play next: the new songs go right after the playing song 1
		NowplayingContentProvider.addToQueue(context, new SongInfo[] { song(7), song(8) }, 1);
		assertEquals(List.of(1L, 7L, 8L, 2L, 3L), queueSongIds());

		// drag the last row to the top
		NowplayingContentProvider.reorderNowPlayingList(context, rowIdOf(3), 4, 0);
		// Moving position 4 to position 0 in [1, 7, 8, 2, 3] puts song 3 first and shifts the rest
		// down one.
		assertEquals(List.of(3L, 1L, 7L, 8L, 2L), queueSongIds());

		// Removal goes by song id, not row id, and the remaining rows keep their relative order.
		NowplayingContentProvider.removeFromQueue(context, 7);
		assertEquals(List.of(3L, 1L, 8L, 2L), queueSongIds());
	}

	@Test
	public void composersStoreInsertsAndQueries() {
		ContentValues values = new ContentValues();
		values.put("ComposerName", "Bach");
		context.getContentResolver().insert(ComposersContentProvider.CONTENT_URI, values);
		// put replaces the earlier ComposerName, so the second insert carries only "Arne".
		values.put("ComposerName", "Arne");
		context.getContentResolver().insert(ComposersContentProvider.CONTENT_URI, values);

		Cursor c = context.getContentResolver().query(ComposersContentProvider.CONTENT_URI, ComposersTable.availableColumns, null, null, "ComposerName ASC");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Arne", c.getString(c.getColumnIndexOrThrow("ComposerName")));
		c.close();
	}

	private Cursor query(android.net.Uri uri, String[] projection, String selection, String sortOrder) {
		return context.getContentResolver().query(uri, projection, selection, null, sortOrder);
	}

	private android.net.Uri insert(android.net.Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Keys and values alternate, and every value is stored as its String.valueOf text, so
			// ("SortOrder", 1) becomes "1". An odd number of arguments throws
			// ArrayIndexOutOfBoundsException.
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return context.getContentResolver().insert(uri, values);
	}

	@Test
	public void favesListNewestFirstAndDeleteOne() {
		insert(FavesContentProvider.CONTENT_URI, "FaveType", "Song", "FaveIdJSON", "{}", "FaveTitle", "Old", "FaveSubtitle", "a", "SortOrder", 1);
		android.net.Uri newer = insert(FavesContentProvider.CONTENT_URI, "FaveType", "Album", "FaveIdJSON", "{}", "FaveTitle", "New", "FaveSubtitle", "b", "SortOrder", 2);

		Cursor c = query(FavesContentProvider.CONTENT_URI, FavesTable.availableColumns, null, "SortOrder DESC");
		c.moveToFirst();
		assertEquals("New", c.getString(c.getColumnIndexOrThrow("FaveTitle")));
		c.close();

		// The new row's _id is the last path segment of the URI returned by insert, so exactly one
		// row should be deleted.
		assertEquals(1, context.getContentResolver().delete(FavesContentProvider.CONTENT_URI, "_id = " + newer.getLastPathSegment(), null));
		c = query(FavesContentProvider.CONTENT_URI, FavesTable.availableColumns, null, "SortOrder DESC");
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void bookmarksRunTheBookmarkListsRawSelect() {
		insert(BookmarksContentProvider.CONTENT_URI, "BookmarkSongName", "Beta", "BookmarkAlbumName", "Al", "BookmarkArtistName", "Ar", "BookmarkSongPos", 5000, "BookmarkTitle", "0:05", "BookmarkSubtitle", " ");
		insert(BookmarksContentProvider.CONTENT_URI, "BookmarkSongName", "Beta", "BookmarkAlbumName", "Al", "BookmarkArtistName", "Ar", "BookmarkSongPos", 1000, "BookmarkTitle", "0:01", "BookmarkSubtitle", " ");
		insert(BookmarksContentProvider.CONTENT_URI, "BookmarkSongName", "Alpha", "BookmarkAlbumName", "Al", "BookmarkArtistName", "Ar", "BookmarkSongPos", 2000, "BookmarkTitle", "0:02", "BookmarkSubtitle", " ");

		// one row per bookmarked song, as BookmarkListFragment asks for it
		Cursor c = query(BookmarksContentProvider.CONTENT_URI, null,
				"SELECT DISTINCT BookmarkSongName As _id, BookmarkSongName, BookmarkAlbumName, BookmarkArtistName FROM tblBookmarks ORDER BY BookmarkSongName ASC", null);
		// The whole raw SELECT is passed as the selection. The two Beta bookmarks give identical
		// DISTINCT rows, so three inserts yield two rows, and Alpha sorts first.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Alpha", c.getString(c.getColumnIndexOrThrow("_id")));
		c.close();

		// one song's bookmarks in song order, as the bookmarks dialog asks for them
		c = query(BookmarksContentProvider.CONTENT_URI, BookmarksTable.availableColumns, "BookmarkSongName = 'Beta'", "BookmarkSongPos ASC");
		c.moveToFirst();
		// Beta's positions 5000 and 1000 sorted ascending put 1000 first.
		assertEquals(1000, c.getLong(c.getColumnIndexOrThrow("BookmarkSongPos")));
		c.close();
	}

	@Test
	public void cachedScrobblesOldestFirstAndDeleteAll() {
		insert(CachedScrobblesContentProvider.CONTENT_URI, "SongName", "S2", "ArtistName", "A", "Timestamp", 200);
		insert(CachedScrobblesContentProvider.CONTENT_URI, "SongName", "S1", "ArtistName", "A", "Timestamp", 100);

		Cursor c = query(CachedScrobblesContentProvider.CONTENT_URI, new String[] { "Timestamp", "_id" }, null, "Timestamp ASC");
		c.moveToFirst();
		// S1 was inserted second, but its timestamp 100 sorts ahead of 200.
		assertEquals(100, c.getLong(0));
		c.close();

		// A null selection deletes every row, so the count equals both inserts.
		assertEquals(2, context.getContentResolver().delete(CachedScrobblesContentProvider.CONTENT_URI, null, null));
	}

	@Test
	public void songplaysFoundBySong() {
		insert(SongplaysContentProvider.CONTENT_URI, "SongId", 7, "AlbumId", 1, "ArtistId", 2, "SongName", "S", "AlbumName", "Al", "ArtistName", "Ar", "LastPlayDate", 1700000000, "PlayCount", 3);
		insert(SongplaysContentProvider.CONTENT_URI, "SongId", 8, "AlbumId", 1, "ArtistId", 2, "SongName", "T", "AlbumName", "Al", "ArtistName", "Ar", "LastPlayDate", 1700000001, "PlayCount", 9);

		Cursor c = query(SongplaysContentProvider.CONTENT_URI, new String[] { "PlayCount", "SongId", "LastPlayDate" }, "SongId = 7", "LastPlayDate DESC");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Only the SongId 7 row matches, so its PlayCount of 3 is returned rather than song 8's 9.
		assertEquals(3, c.getLong(0));
		c.close();
	}
}
