package com.velbelor.musicplayerremix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

/*
 * Static helpers of the player: the binding to MediaService, the media-store queries that build
 * song lists, the playlists, playback of lists, artwork and time strings.
 */
public class MusicUtils {

	private static boolean m_ERROR = true;

	// the service of the latest binding; getCurrentPos reads the queue position from it
	public static IMediaService sService = null;
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	// the audio-media projection used with query and playAll
	public static String[] m_uiBindFrom = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION };

	public static class ServiceToken {
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	// wraps the caller's connection so that the static service handle follows the binding
	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			sService = IMediaService.Stub.asInterface(service);
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			sService = null;
		}
	}

	// starts MediaService and binds the caller to it; null when the binding fails
	public static ServiceToken bindToService(Context context, ServiceConnection callback) {
		ContextWrapper cw = new ContextWrapper(context);
		cw.startService(new Intent(cw, MediaService.class));
		ServiceBinder sb = new ServiceBinder(callback);
		if (cw.bindService(new Intent(cw, MediaService.class), sb, 0)) {
			sConnectionMap.put(cw, sb);
			return new ServiceToken(cw);
		}
		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:MusicUtils bindToService", "failed to bind to service");
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			return;
		}
		ServiceBinder sb = sConnectionMap.remove(token.mWrappedContext);
		if (sb != null) {
			token.mWrappedContext.unbindService(sb);
		}
		if (sConnectionMap.isEmpty()) {
			sService = null;
		}
	}

	// the index of the current song in the queue, or -1 without a service
	public static long getCurrentPos() {
		try {
			if (sService != null) {
				return sService.getQueuePosition();
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils getCurrentPos", e.getMessage(), e);
		}
		return -1;
	}

	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils query", e.getMessage(), e);
			return null;
		}
	}

	// the sort order of the now-playing store: the queue order
	public static String getLastSelectedSortOrder(Context context) {
		return NowplayingTable.COLUMN_NOWPLAYING_SORTORDER + " ASC";
	}

	// "m:ss" below an hour, "h:mm:ss" from an hour on
	public static String makeTimeString(Context context, long secs) {
		if (secs < 0) {
			secs = 0;
		}
		long hours = secs / 3600;
		long mins = (secs / 60) % 60;
		long s = secs % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, mins, s);
		}
		return String.format("%d:%02d", mins, s);
	}

	/*
	 * Playback of lists
	 */

	// queues every row of an audio cursor (the m_uiBindFrom columns) in cursor order and plays from
	// the first; the cursor is left open for the caller
	public static void playAll(Context context, Cursor cursor, Object unused) {
		try {
			if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
				return;
			}
			SongInfo[] list = new SongInfo[cursor.getCount()];
			int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			cursor.moveToPosition(-1);
			int i = 0;
			while (cursor.moveToNext() && i < list.length) {
				list[i] = new SongInfo();
				list[i].songId = cursor.getLong(idCol);
				list[i].albumId = getLong(cursor, MediaStore.Audio.Media.ALBUM_ID);
				list[i].artistId = getLong(cursor, MediaStore.Audio.Media.ARTIST_ID);
				list[i].songName = getName(cursor, MediaStore.Audio.Media.TITLE);
				list[i].albumName = getName(cursor, MediaStore.Audio.Media.ALBUM);
				list[i].artistName = getName(cursor, MediaStore.Audio.Media.ARTIST);
				i++;
			}
			replaceQueue(context, list, 0, -1, false);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils playAll", e.getMessage(), e);
		}
	}

	// replaces the queue with the list and plays it from position (a random song when forceShuffle
	// turns shuffle on), then seeks to seekPos ms unless it is -1
	public static void playAllClearIds(Context context, SongInfo[] list, int position, long seekPos, boolean forceShuffle, boolean singleList, Object unused) {
		replaceQueue(context, list, position, seekPos, forceShuffle);
	}

	public static void playAllClearIds(Context context, SongInfo[] list, int position, int seekPos, boolean forceShuffle, boolean singleList) {
		playAllClearIds(context, list, position, (long) seekPos, forceShuffle, singleList, null);
	}

	// plays the playlist's songs in sortOrder from position (-1: the first, or a random one in
	// shuffle mode); false when it is empty or cannot be played
	public static boolean playPlaylist(Context context, long playlistId, boolean shuffle, String sortOrder, int position, Object unused) {
		SongInfo[] list = getSongListForPlaylist(context, playlistId, sortOrder);
		if (list == null || list.length <= 0) {
			return false;
		}
		return replaceQueue(context, list, position, -1, shuffle);
	}

	// the service queue and the now-playing store both become the list; true when it plays
	private static boolean replaceQueue(Context context, SongInfo[] list, int position, long seekPos, boolean forceShuffle) {
		try {
			if (list == null || list.length <= 0) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils replaceQueue", "no songs to play");
				return false;
			}
			if (sService == null) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils replaceQueue", "no media service");
				return false;
			}
			long[] ids = new long[list.length];
			for (int i = 0; i < list.length; i++) {
				ids[i] = list[i].songId;
			}
			// the store first, so that the queuechanged broadcast finds it filled
			setNowPlayingRows(context, list);
			if (forceShuffle) {
				sService.setShuffleMode(MediaService.SHUFFLE_NORMAL);
				// repeating one song does not go with shuffle (as toggleShuffle has it)
				if (sService.getRepeatMode() == MediaService.REPEAT_CURRENT) {
					sService.setRepeatMode(MediaService.REPEAT_ALL);
				}
				// with shuffle on, the service starts a -1 position at a random song
				position = -1;
			}
			else if (position < 0 || position >= ids.length) {
				position = (position < 0 && sService.getShuffleMode() != MediaService.SHUFFLE_NONE) ? -1 : 0;
			}
			sService.open(ids, position);
			if (seekPos != -1) {
				sService.seek(seekPos);
			}
			sService.play();
			return true;
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils replaceQueue", e.getMessage(), e);
			return false;
		}
	}

	// the now-playing store gets one row per song, sort order 0..n-1 as in the queue
	private static void setNowPlayingRows(Context context, SongInfo[] list) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(NowplayingContentProvider.CONTENT_URI, null, null);
		ContentValues[] values = new ContentValues[list.length];
		for (int i = 0; i < list.length; i++) {
			values[i] = new ContentValues();
			values[i].put(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID, list[i].songId);
			values[i].put(NowplayingTable.COLUMN_NOWPLAYING_TITLE, nameOrUnknown(list[i].songName));
			values[i].put(NowplayingTable.COLUMN_NOWPLAYING_ALBUM, nameOrUnknown(list[i].albumName));
			values[i].put(NowplayingTable.COLUMN_NOWPLAYING_ARTIST, nameOrUnknown(list[i].artistName));
			values[i].put(NowplayingTable.COLUMN_NOWPLAYING_ALBUMID, list[i].albumId);
			values[i].put(NowplayingTable.COLUMN_NOWPLAYING_ARTISTID, list[i].artistId);
			values[i].put(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, i);
		}
		resolver.bulkInsert(NowplayingContentProvider.CONTENT_URI, values);
	}

	// puts the songs after the playing one in the service queue; the callers update the
	// now-playing store with NowplayingContentProvider.addToQueue
	public static void addToCurrentPlaylist(Context context, SongInfo[] list, Object unused) {
		try {
			if (list == null || list.length <= 0 || sService == null) {
				return;
			}
			long[] ids = new long[list.length];
			for (int i = 0; i < list.length; i++) {
				ids[i] = list[i].songId;
			}
			sService.enqueue(ids, MediaService.NEXT);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils addToCurrentPlaylist", e.getMessage(), e);
		}
	}

	/*
	 * Playlists (MediaStore.Audio.Playlists; members in play_order)
	 */

	private static Uri playlistMembersUri(long playlistId) {
		return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
	}

	// appends the songs to the playlist after its last play_order
	public static void addToPlaylist(Context context, SongInfo[] list, long playlistId) {
		Cursor c = null;
		try {
			if (list == null || list.length <= 0 || playlistId < 0) {
				return;
			}
			Uri uri = playlistMembersUri(playlistId);
			int base = 0;
			c = context.getContentResolver().query(uri, new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER },
					null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
			if (c != null && c.moveToFirst()) {
				base = c.getInt(0) + 1;
			}
			ContentValues[] values = new ContentValues[list.length];
			for (int i = 0; i < list.length; i++) {
				values[i] = new ContentValues();
				values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, list[i].songId);
				values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
			}
			context.getContentResolver().bulkInsert(uri, values);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils addToPlaylist", e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
	}

	// the id of the playlist of that name (the newest if there are several), or -1
	public static long getPlaylistIdByName(Context context, String name) {
		if (name == null) {
			return -1;
		}
		return getLongValue(context, "getPlaylistIdByName", MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME + " = ?", new String[] { name }, MediaStore.Audio.Playlists._ID + " DESC");
	}

	public static void addPlaylist(Context context, String name) {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, name);
			context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils addPlaylist", e.getMessage(), e);
		}
	}

	public static void renamePlaylist(Context context, long playlistId, String name) {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, name);
			context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
					MediaStore.Audio.Playlists._ID + " = ?", new String[] { String.valueOf(playlistId) });
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils renamePlaylist", e.getMessage(), e);
		}
	}

	// deletes the playlist (its members go with it); the number of playlists deleted
	public static int deletePlaylist(Context context, long playlistId) {
		try {
			return context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					MediaStore.Audio.Playlists._ID + " = ?", new String[] { String.valueOf(playlistId) });
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils deletePlaylist", e.getMessage(), e);
			return 0;
		}
	}

	// _id and name of every playlist, by name
	public static Cursor getPlaylists(Context context) {
		return query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME }, null, null,
				MediaStore.Audio.Playlists.NAME + " ASC");
	}

	// the playlist's members in play order, with their durations (the adapters count and sum them)
	public static Cursor getPlaylistSongInfo(Context context, long playlistId) {
		return query(context, playlistMembersUri(playlistId),
				new String[] { MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Audio.Playlists.Members.TITLE,
				MediaStore.Audio.Playlists.Members.DURATION }, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
	}

	// moves the member at play_order fromPlayOrder to toPlayOrder, shifting the ones between
	public static void reorderPlaylistSongs(Context context, long playlistId, int fromPlayOrder, int toPlayOrder) {
		Cursor c = null;
		try {
			if (fromPlayOrder == toPlayOrder) {
				return;
			}
			// moveItem takes positions in play order, which need not equal the play_order values
			c = context.getContentResolver().query(playlistMembersUri(playlistId), new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER },
					null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
			int from = -1;
			int to = -1;
			while (c != null && c.moveToNext()) {
				int playOrder = c.getInt(0);
				if (from < 0 && playOrder == fromPlayOrder) from = c.getPosition();
				if (to < 0 && playOrder == toPlayOrder) to = c.getPosition();
			}
			if (from < 0 || to < 0) {
				throw new Exception("play order not in playlist " + playlistId + ": from " + fromPlayOrder + " to " + toPlayOrder);
			}
			MediaStore.Audio.Playlists.Members.moveItem(context.getContentResolver(), playlistId, from, to);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils reorderPlaylistSongs", e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
	}

	// removes the song at playOrder (every occurrence when playOrder is -1) from the playlist,
	// closes the gap in play_order and sends the handler a message with arg1 = rows removed
	public static void deleteSongFromPlaylist(Context context, long songId, long playlistId, int playOrder, Handler handler) {
		int rowsDeleted = 0;
		Cursor c = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = playlistMembersUri(playlistId);
			// the members before the delete, to know how far each later one moves up
			c = resolver.query(uri, new String[] { MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.AUDIO_ID,
					MediaStore.Audio.Playlists.Members.PLAY_ORDER }, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
			int count = (c != null) ? c.getCount() : 0;
			long[] memberIds = new long[count];
			long[] audioIds = new long[count];
			int[] orders = new int[count];
			for (int i = 0; i < count && c.moveToNext(); i++) {
				memberIds[i] = c.getLong(0);
				audioIds[i] = c.getLong(1);
				orders[i] = c.getInt(2);
			}
			if (c != null) {
				c.close();
				c = null;
			}
			if (playOrder < 0) {
				rowsDeleted = resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[] { String.valueOf(songId) });
			}
			else {
				rowsDeleted = resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? AND " + MediaStore.Audio.Playlists.Members.PLAY_ORDER + " = ?",
						new String[] { String.valueOf(songId), String.valueOf(playOrder) });
			}
			if (rowsDeleted > 0) {
				int removedBefore = 0;
				for (int i = 0; i < count; i++) {
					if (audioIds[i] == songId && (playOrder < 0 || orders[i] == playOrder)) {
						removedBefore++;
					}
					else if (removedBefore > 0) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, orders[i] - removedBefore);
						resolver.update(uri, values, MediaStore.Audio.Playlists.Members._ID + " = ?", new String[] { String.valueOf(memberIds[i]) });
					}
				}
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils deleteSongFromPlaylist", e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = rowsDeleted;
			handler.sendMessage(msg);
		}
	}

	/*
	 * Song lists
	 */

	// the songs of the playlist in sortOrder (null: play order)
	public static SongInfo[] getSongListForPlaylist(Context context, long playlistId, String sortOrder) {
		return getSongList(context, "getSongListForPlaylist", playlistMembersUri(playlistId), MediaStore.Audio.Playlists.Members.AUDIO_ID,
				null, null, (sortOrder != null) ? sortOrder : MediaStore.Audio.Playlists.Members.PLAY_ORDER);
	}

	// the album's songs in sortOrder (null: track order), as AlbumsongListFragment lists them
	public static SongInfo[] getAlbumSongsById(Context context, long albumId, String sortOrder) {
		return getSongList(context, "getAlbumSongsById", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[] { String.valueOf(albumId) },
				(sortOrder != null) ? sortOrder : MediaStore.Audio.Media.TRACK + " ASC");
	}

	// the songs of the album of that name by that artist (or album artist), in track order; null
	// when there are none, so that a search goes on to its other results
	public static SongInfo[] getAlbumSongsByName(Context context, String albumName, String artistName) {
		if (albumName == null || artistName == null) {
			return null;
		}
		SongInfo[] list = getSongList(context, "getAlbumSongsByName", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM + " = ? AND (" + MediaStore.Audio.Media.ARTIST + " = ? OR " + MediaStore.Audio.Media.ALBUM_ARTIST + " = ?)",
				new String[] { albumName, artistName, artistName }, MediaStore.Audio.Media.TRACK + " ASC");
		return (list != null && list.length > 0) ? list : null;
	}

	// the artist's songs in sortOrder (null: title), as ArtistsongListFragment lists them
	public static SongInfo[] getArtistSongsById(Context context, long artistId, String sortOrder) {
		return getSongList(context, "getArtistSongsById", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[] { String.valueOf(artistId) },
				(sortOrder != null) ? sortOrder : MediaStore.Audio.Media.TITLE_KEY);
	}

	public static SongInfo[] getArtistSongsByName(Context context, String artistName) {
		if (artistName == null) {
			return null;
		}
		return getSongList(context, "getArtistSongsByName", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST + " = ?", new String[] { artistName }, MediaStore.Audio.Media.TITLE_KEY);
	}

	// the genre's songs in sortOrder (null: title; "RANDOM()" shuffles)
	public static SongInfo[] getGenreSongsById(Context context, long genreId, String sortOrder) {
		return getSongList(context, "getGenreSongsById", MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
				MediaStore.Audio.Genres.Members.AUDIO_ID, null, null,
				(sortOrder != null) ? sortOrder : MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);
	}

	// the songs with that composer in sortOrder (null: title)
	public static SongInfo[] getComposerSongsByName(Context context, String composerName, String sortOrder) {
		if (composerName == null) {
			return null;
		}
		return getSongList(context, "getComposerSongsByName", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.COMPOSER + " = ?", new String[] { composerName },
				(sortOrder != null) ? sortOrder : MediaStore.Audio.Media.TITLE_KEY);
	}

	// the songs with that title, album and artist (an empty album or artist matches any); null
	// when there are none
	public static SongInfo[] getSongByName(Context context, String songName, String albumName, String artistName) {
		String[] sel = songNameSelection(songName, albumName, artistName);
		if (sel == null) {
			return null;
		}
		SongInfo[] list = getSongList(context, "getSongByName", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				sel[0], Arrays.copyOfRange(sel, 1, sel.length), MediaStore.Audio.Media._ID);
		return (list != null && list.length > 0) ? list : null;
	}

	// the music added after sinceDateAdded (seconds), newest first
	public static SongInfo[] getNewSongs(Context context, long sinceDateAdded) {
		return getSongList(context, "getNewSongs", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.IS_MUSIC + " = 1 AND " + MediaStore.Audio.Media.DATE_ADDED + " > ?",
				new String[] { String.valueOf(sinceDateAdded) }, MediaStore.Audio.Media.DATE_ADDED + " DESC, " + MediaStore.Audio.Media.TITLE_KEY);
	}

	// the album's songs in track order; null without an album id
	public static SongInfo[] getSongListForAlbum(Context context, Long albumId) {
		if (albumId == null) {
			return null;
		}
		return getAlbumSongsById(context, albumId.longValue(), MediaStore.Audio.Media.TRACK + " ASC");
	}

	// one SongInfo per row (an empty array when there are none); null on failure
	private static SongInfo[] getSongList(Context context, String method, Uri uri, String idColumn, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { idColumn, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST }, selection, selectionArgs, sortOrder);
			if (c == null) {
				return null;
			}
			SongInfo[] list = new SongInfo[c.getCount()];
			int i = 0;
			while (c.moveToNext() && i < list.length) {
				list[i] = new SongInfo();
				list[i].songId = c.getLong(0);
				list[i].albumId = c.getLong(1);
				list[i].artistId = c.getLong(2);
				list[i].songName = nameOrUnknown(c.getString(3));
				list[i].albumName = nameOrUnknown(c.getString(4));
				list[i].artistName = nameOrUnknown(c.getString(5));
				i++;
			}
			return list;
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils " + method, e.getMessage(), e);
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	// {selection, args...} matching title, album and artist; an empty album or artist is left out
	private static String[] songNameSelection(String songName, String albumName, String artistName) {
		if (songName == null || songName.length() == 0) {
			return null;
		}
		ArrayList<String> sel = new ArrayList<String>();
		String where = MediaStore.Audio.Media.TITLE + " = ?";
		sel.add(songName);
		if (albumName != null && albumName.length() > 0) {
			where += " AND " + MediaStore.Audio.Media.ALBUM + " = ?";
			sel.add(albumName);
		}
		if (artistName != null && artistName.length() > 0) {
			where += " AND " + MediaStore.Audio.Media.ARTIST + " = ?";
			sel.add(artistName);
		}
		sel.add(0, where);
		return sel.toArray(new String[sel.size()]);
	}

	// a name as the media store gives a missing one
	private static String nameOrUnknown(String name) {
		return (name != null) ? name : MediaStore.UNKNOWN_STRING;
	}

	private static long getLong(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return (index >= 0) ? c.getLong(index) : -1;
	}

	private static String getName(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return nameOrUnknown((index >= 0) ? c.getString(index) : null);
	}

	/*
	 * Ids and info
	 */

	public static long getArtistIdByName(Context context, String artistName) {
		if (artistName == null) {
			return -1;
		}
		return getLongValue(context, "getArtistIdByName", MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists._ID,
				MediaStore.Audio.Artists.ARTIST + " = ?", new String[] { artistName }, null);
	}

	public static long getGenreIdByName(Context context, String genreName) {
		if (genreName == null) {
			return -1;
		}
		return getLongValue(context, "getGenreIdByName", MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres._ID,
				MediaStore.Audio.Genres.NAME + " = ?", new String[] { genreName }, null);
	}

	// the column of the first row, or -1
	private static long getLongValue(Context context, String method, Uri uri, String column, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, sortOrder);
			if (c != null && c.moveToFirst()) {
				return c.getLong(0);
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils " + method, e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
		return -1;
	}

	// column 0 album, column 1 its artist (SearchActivity and FavesDialogFragment read them so)
	public static Cursor getAlbumInfoByAlbumId(Context context, long albumId) {
		return query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR },
				MediaStore.Audio.Albums._ID + " = ?", new String[] { String.valueOf(albumId) }, null);
	}

	// column 0 the artist's name
	public static Cursor getArtistInfoByArtistId(Context context, long artistId) {
		return query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
				MediaStore.Audio.Artists.NUMBER_OF_TRACKS },
				MediaStore.Audio.Artists._ID + " = ?", new String[] { String.valueOf(artistId) }, null);
	}

	// the columns read from a song's row
	private static final String[] SONG_DATA_COLUMNS = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA };

	public static Cursor getSongDataById(Context context, Long songId) {
		if (songId == null) {
			return null;
		}
		return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_DATA_COLUMNS,
				MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(songId) }, null);
	}

	// the song row of a file; null when the media store does not know the file, so that
	// SearchActivity tries the file's tags instead
	public static Cursor getSongDataByPath(Context context, String path, boolean unused) {
		if (path == null) {
			return null;
		}
		Cursor c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_DATA_COLUMNS,
				MediaStore.Audio.Media.DATA + " = ?", new String[] { path }, null);
		if (c != null && c.getCount() <= 0) {
			c.close();
			c = null;
		}
		return c;
	}

	// the song rows with the title, album and artist of songInfo
	public static Cursor getSongDataBySongInfo(Context context, SongInfo songInfo) {
		if (songInfo == null) {
			return null;
		}
		String[] sel = songNameSelection(songInfo.songName, songInfo.albumName, songInfo.artistName);
		if (sel == null) {
			return null;
		}
		return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_DATA_COLUMNS,
				sel[0], Arrays.copyOfRange(sel, 1, sel.length), MediaStore.Audio.Media._ID);
	}

	// the song's file path, or null
	public static String getSongPathById(Context context, long songId) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DATA },
					MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(songId) }, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils getSongPathById", e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
		return null;
	}

	// the media-store content Uri of the image file at path (or of a media-store image Uri's path), or null
	public static Uri getImageDataByPath(Context context, String path, boolean unused) {
		if (path == null) {
			return null;
		}
		// the path of a media-store image's own URI (/external/images/media/<id>) names its row
		boolean mediaPath = path.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath() + "/");
		long id = getLongValue(context, "getImageDataByPath", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID,
				(mediaPath ? MediaStore.Images.Media._ID : MediaStore.Images.Media.DATA) + " = ?", new String[] { mediaPath ? Uri.parse(path).getLastPathSegment() : path }, null);
		return (id >= 0) ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id) : null;
	}

	// takes the songs out of the queue and the now-playing store, then deletes their media rows
	// and files
	public static void deleteTracks(Context context, long[] songIds) {
		if (songIds == null) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		for (long songId : songIds) {
			try {
				String path = getSongPathById(context, songId);
				if (sService != null) {
					sService.removeTrack(songId);
				}
				if (isInNowPlaying(context, songId)) {
					NowplayingContentProvider.removeFromQueue(context, songId);
				}
				resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + " = ?",
						new String[] { String.valueOf(songId) });
				if (path != null) {
					File file = new File(path);
					if (file.exists() && !file.delete()) {
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils deleteTracks", "cannot delete " + path);
					}
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils deleteTracks", e.getMessage(), e);
			}
		}
	}

	private static boolean isInNowPlaying(Context context, long songId) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(NowplayingContentProvider.CONTENT_URI, new String[] { NowplayingTable.COLUMN_ID },
					NowplayingTable.COLUMN_NOWPLAYING_SONG_ID + " = ?", new String[] { String.valueOf(songId) }, null);
			return c != null && c.getCount() > 0;
		} finally {
			if (c != null) c.close();
		}
	}

	/*
	 * Artwork
	 */

	// the album's art, or the default artwork when there is none
	public static Bitmap getArtwork(Context context, boolean unused, long songId, long albumId, int w, int h) {
		return getArtwork(context, unused, songId, albumId, w, h, true);
	}

	// the album's art scaled to w x h (0: full size); albumId -1 takes the art in the song's own
	// tags, and then its album's art when the song has none; without art, the default artwork
	// when allowDefault, else null
	public static Bitmap getArtwork(Context context, boolean unused, long songId, long albumId, int w, int h, boolean allowDefault) {
		Bitmap bm = null;
		try {
			long artAlbumId = albumId;
			if (albumId < 0 && songId >= 0) {
				Bitmap tagArt = SongTag.getAlbumArt(context, songId);
				if (tagArt != null) {
					bm = scale(tagArt, w, h);
				}
				artAlbumId = getLongValue(context, "getArtwork", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(songId) }, null);
			}
			if (bm == null && artAlbumId >= 0) {
				bm = getAlbumArt(context, artAlbumId, w, h);
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils getArtwork", e.getMessage(), e);
		}
		if (bm == null && allowDefault) {
			bm = getDefaultArtwork(context, unused, w, h);
		}
		return bm;
	}

	// the album's art file (Albums.ALBUM_ART), else the store's album-art stream; null when none
	private static Bitmap getAlbumArt(Context context, long albumId, int w, int h) {
		Bitmap bm = null;
		Cursor c = null;
		String path = null;
		try {
			c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM_ART },
					MediaStore.Audio.Albums._ID + " = ?", new String[] { String.valueOf(albumId) }, null);
			if (c != null && c.moveToFirst()) {
				path = c.getString(0);
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils getAlbumArt", e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
		if (path != null) {
			bm = decodeScaled(context, null, path, w, h);
		}
		if (bm == null) {
			bm = decodeScaled(context, ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId), null, w, h);
		}
		return bm;
	}

	// an image scaled to w x h: "album_art/<album id>" (the adapters' relative form) is the album's
	// art; content and file Uris are read as they are; null when there is no image
	public static Bitmap getThumbnail(Context context, Uri uri, int w, int h) {
		if (uri == null) {
			return null;
		}
		try {
			String scheme = uri.getScheme();
			if (scheme == null) {
				return getAlbumArt(context, Long.parseLong(uri.getLastPathSegment()), w, h);
			}
			if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				return decodeScaled(context, null, uri.getPath(), w, h);
			}
			return decodeScaled(context, uri, null, w, h);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils getThumbnail", e.getMessage(), e);
			return null;
		}
	}

	// the app's album drawable standing in for missing art, scaled to w x h (0: its own size)
	public static Bitmap getDefaultArtwork(Context context, boolean unused, int w, int h) {
		try {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.albums);
			return (bm != null) ? scale(bm, w, h) : null;
		} catch (Throwable e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils getDefaultArtwork", e.getMessage(), e);
			return null;
		}
	}

	// decodes the file at path, or else the stream of uri, sampled down towards w x h and then
	// scaled to it; null when it is no image or cannot be read
	private static Bitmap decodeScaled(Context context, Uri uri, String path, int w, int h) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(context, uri, path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			if (w > 0 && h > 0) {
				while (opts.outWidth / (opts.inSampleSize * 2) >= w && opts.outHeight / (opts.inSampleSize * 2) >= h) {
					opts.inSampleSize *= 2;
				}
			}
			Bitmap bm = decode(context, uri, path, opts);
			return (bm != null) ? scale(bm, w, h) : null;
		} catch (OutOfMemoryError e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils decodeScaled", e.getMessage());
		} catch (FileNotFoundException e) {
			// no image there
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicUtils decodeScaled", e.getMessage());
		}
		return null;
	}

	private static Bitmap decode(Context context, Uri uri, String path, BitmapFactory.Options opts) throws IOException {
		if (path != null) {
			if (!new File(path).isFile()) {
				throw new FileNotFoundException(path);
			}
			return BitmapFactory.decodeFile(path, opts);
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	// bm at w x h (as it is when either is 0)
	private static Bitmap scale(Bitmap bm, int w, int h) {
		if (w <= 0 || h <= 0 || (bm.getWidth() == w && bm.getHeight() == h)) {
			return bm;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
		if (scaled != bm) {
			bm.recycle();
		}
		return scaled;
	}

}
