package com.velbelor.musicplayerremix;

import java.util.HashMap;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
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

	public static void playAll(Context context, Cursor cursor, Object unused) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void playAllClearIds(Context context, SongInfo[] list, int position, long seekPos, boolean forceShuffle, boolean singleList, Object unused) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void playAllClearIds(Context context, SongInfo[] list, int position, int seekPos, boolean forceShuffle, boolean singleList) {
		playAllClearIds(context, list, position, (long) seekPos, forceShuffle, singleList, null);
	}

	public static boolean playPlaylist(Context context, long playlistId, boolean shuffle, String sortOrder, int position, Object unused) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void addToPlaylist(Context context, SongInfo[] list, long playlistId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void addToCurrentPlaylist(Context context, SongInfo[] list, Object unused) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static long getPlaylistIdByName(Context context, String name) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void addPlaylist(Context context, String name) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void renamePlaylist(Context context, long playlistId, String name) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static int deletePlaylist(Context context, long playlistId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Cursor getPlaylists(Context context) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Cursor getPlaylistSongInfo(Context context, long playlistId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void reorderPlaylistSongs(Context context, long playlistId, int fromPlayOrder, int toPlayOrder) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void deleteSongFromPlaylist(Context context, long songId, long playlistId, int playOrder, Handler handler) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getSongListForPlaylist(Context context, long playlistId, String sortOrder) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getAlbumSongsById(Context context, long albumId, String sortOrder) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getAlbumSongsByName(Context context, String albumName, String artistName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getArtistSongsById(Context context, long artistId, String sortOrder) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getArtistSongsByName(Context context, String artistName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getGenreSongsById(Context context, long genreId, String sortOrder) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getComposerSongsByName(Context context, String composerName, String sortOrder) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getSongByName(Context context, String songName, String albumName, String artistName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getNewSongs(Context context, long sinceDateAdded) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static SongInfo[] getSongListForAlbum(Context context, Long albumId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static long getArtistIdByName(Context context, String artistName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static long getGenreIdByName(Context context, String genreName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Cursor getAlbumInfoByAlbumId(Context context, long albumId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Cursor getArtistInfoByArtistId(Context context, long artistId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Cursor getSongDataById(Context context, Long songId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Cursor getSongDataByPath(Context context, String path, boolean unused) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Cursor getSongDataBySongInfo(Context context, SongInfo songInfo) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static String getSongPathById(Context context, long songId) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Uri getImageDataByPath(Context context, String path, boolean unused) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static void deleteTracks(Context context, long[] songIds) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Bitmap getArtwork(Context context, boolean unused, long songId, long albumId, int w, int h) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Bitmap getArtwork(Context context, boolean unused, long songId, long albumId, int w, int h, boolean allowDefault) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Bitmap getThumbnail(Context context, Uri uri, int w, int h) {
		throw new UnsupportedOperationException("not written yet");
	}

	public static Bitmap getDefaultArtwork(Context context, boolean unused, int w, int h) {
		throw new UnsupportedOperationException("not written yet");
	}

}
