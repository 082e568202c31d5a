/*
 * Stand-in for the device's media store, the system provider behind content://media that
 * android.provider.MediaStore talks to. On a device the system fills it by scanning storage;
 * Robolectric has none, so this one is filled by scanFolder/scan, which walk a folder for audio
 * files (mp3, m4a, ogg, flac, wav) and read their tags with jaudiotagger.
 *
 * It keeps SQLite tables of songs, genres, playlists and images in a database file in the
 * context's databases folder. Albums and artists are views grouped over the songs, so they always
 * agree with them; album_id and artist_id are given out when a song is written, one per distinct
 * artist name and one per distinct album name + album artist (the song's folder when it has no
 * album artist, as a device files them). Missing artist and album are MediaStore.UNKNOWN_STRING,
 * a missing title is the file name. Selections, arguments, projections, sort orders (also
 * "RANDOM()") and a "limit" query parameter go straight to SQLite.
 *
 * Served, on any volume name (external, internal, ...):
 *   audio/media, audio/media/#         _id, _data, _display_name, _size, mime_type, title,
 *       title_key, artist, artist_key, album, album_key, album_artist, composer, year, track
 *       (disc * 1000 + track), duration (ms), date_added, date_modified (s), artist_id, album_id,
 *       is_music, bookmark. Query, insert (a "genre" value files the song under that genre, an
 *       "album_art" path becomes its album's art when it has none), update, delete.
 *   audio/albums, audio/albums/#       _id, album, album_key, artist, album_art (a file path or
 *       null), minyear, maxyear, first_year, last_year, numsongs, number_of_songs.
 *   audio/artists/#/albums             the same for the artist's albums, + number_of_songs_for_artist.
 *   audio/artists, audio/artists/#     _id, artist, artist_key, number_of_albums, number_of_tracks.
 *   audio/genres, audio/genres/#       _id, name. Query, insert, update, delete.
 *   audio/genres/#/members             the media columns (_id is the song's) + audio_id, genre_id.
 *       Insert (audio_id), delete.
 *   audio/playlists, audio/playlists/# _id, name, _data, date_added, date_modified. Query,
 *       insert (name), update (rename), delete.
 *   audio/playlists/#/members[/#]      _id (of the member row), audio_id, playlist_id, play_order
 *       + the media columns of the song. Query, insert and bulkInsert (audio_id, play_order; the
 *       play order defaults to the end), update, delete. An update of members/FROM?move=true
 *       with play_order TO is what MediaStore.Audio.Playlists.Members.moveItem sends: FROM and TO
 *       are positions in play order, and it moves the row there as the device does.
 *   audio/albumart/#                   openFile of the album's art file; delete.
 *   audio/albumart                     insert (album_id, _data: the album's art file), as apps set an
 *       album's art; it replaces the album's art.
 *   images/media, images/media/#       _id, _data, _display_name, _size, mime_type, title,
 *       date_added, date_modified; openFile. audio/media/# opens the song file. (Under Robolectric
 *       on Java 17, closing the ParcelFileDescriptor needs --add-opens java.base/java.io=ALL-UNNAMED.)
 *   call "scan_file" (arg: a path)    what MediaScannerConnection.scanFile sends: the file's row is
 *       read again from its tags (its _id and date_added stay), a new file is added; gives its URI.
 * Removing a song takes it out of its genres (a genre left empty goes) and playlists; removing a
 * playlist removes its members. Writes call notifyChange on the written URI; cursors watch
 * content://media/<volume>, so every list hears every write.
 *
 * Registering: Robolectric is test scope, so this class does not register itself. A test or the
 * start does either
 *     Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
 * or
 *     ShadowContentResolver.registerProviderInternal("media", MediaStoreProvider.create(context));
 * and then MediaStoreProvider.scanFolder(context, folder) (through the registered provider), or
 * provider.scan(folder) on the instance. SampleSongs.makeSampleSongs(folder) writes a few tagged
 * MP3s to scan.
 */
package devicemedia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

public class MediaStoreProvider extends ContentProvider {

	public static final String AUTHORITY = "media";
	public static final String DATABASE_NAME = "devicemedia.db";
	private static final String TAG = "devicemedia.MediaStoreProvider";
	private static final String UNKNOWN = MediaStore.UNKNOWN_STRING;

	private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
			ARTIST_ALBUMS = 7, GENRES = 8, GENRE_ID = 9, GENRE_MEMBERS = 10, PLAYLISTS = 11, PLAYLIST_ID = 12,
			PLAYLIST_MEMBERS = 13, PLAYLIST_MEMBER_ID = 14, ALBUMART_ID = 15, IMAGES = 16, IMAGE_ID = 17, ALBUMART = 18;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String[] paths = { "audio/media", "audio/media/#", "audio/albums", "audio/albums/#", "audio/artists", "audio/artists/#",
				"audio/artists/#/albums", "audio/genres", "audio/genres/#", "audio/genres/#/members", "audio/playlists",
				"audio/playlists/#", "audio/playlists/#/members", "audio/playlists/#/members/#", "audio/albumart/#",
				"images/media", "images/media/#", "audio/albumart" };
		for (int i = 0; i < paths.length; i++) {
			MATCHER.addURI(AUTHORITY, "*/" + paths[i], i + 1);
		}
	}

	// the song columns other than _id, shared by the song table and the playlist members view
	private static final String MEDIA_COLUMNS = "_data, _display_name, _size, mime_type, title, title_key, artist, artist_key, "
			+ "album, album_key, album_artist, composer, year, track, duration, date_added, date_modified, artist_id, album_id, "
			+ "is_music, bookmark";
	// gives a written song its artist_id and album_id
	private static final String SET_IDS = "INSERT OR IGNORE INTO artist_ids (name) VALUES (new.artist); "
			+ "INSERT OR IGNORE INTO album_ids (name, artist) VALUES (new.album, COALESCE(new.album_artist, rtrim(new._data, replace(new._data, '/', '')))); "
			+ "UPDATE audio SET artist_id = (SELECT _id FROM artist_ids WHERE name = new.artist), "
			+ "album_id = (SELECT _id FROM album_ids WHERE name = new.album AND artist = COALESCE(new.album_artist, rtrim(new._data, replace(new._data, '/', '')))) "
			+ "WHERE _id = new._id; ";
	private static final String[] SCHEMA = {
		"CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, _size INTEGER, "
			+ "mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_key TEXT, album TEXT, album_key TEXT, "
			+ "album_artist TEXT, composer TEXT, year INTEGER, track INTEGER, duration INTEGER, date_added INTEGER, "
			+ "date_modified INTEGER, artist_id INTEGER, album_id INTEGER, is_music INTEGER DEFAULT 1, bookmark INTEGER)",
		"CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
		"CREATE TABLE album_ids (_id INTEGER PRIMARY KEY, name TEXT, artist TEXT, UNIQUE (name, artist))",
		"CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
		"CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
		"CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER, UNIQUE (audio_id, genre_id))",
		"CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)",
		"CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)",
		"CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, _size INTEGER, "
			+ "mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER)",
		"CREATE TRIGGER audio_inserted AFTER INSERT ON audio BEGIN " + SET_IDS + "END",
		"CREATE TRIGGER audio_renamed AFTER UPDATE OF artist, album, album_artist ON audio BEGIN " + SET_IDS + "END",
		"CREATE TRIGGER audio_deleted AFTER DELETE ON audio BEGIN "
			+ "DELETE FROM audio_genres_map WHERE audio_id = old._id; DELETE FROM audio_playlists_map WHERE audio_id = old._id; "
			+ "DELETE FROM genres WHERE _id NOT IN (SELECT genre_id FROM audio_genres_map); END",
		"CREATE TRIGGER playlist_deleted AFTER DELETE ON playlists BEGIN DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
		"CREATE VIEW albums AS SELECT audio.album_id AS _id, album, album_key, MAX(COALESCE(album_artist, artist)) AS artist, "
			+ "album_art._data AS album_art, MIN(year) AS minyear, MAX(year) AS maxyear, MIN(year) AS first_year, "
			+ "MAX(year) AS last_year, COUNT(*) AS numsongs, COUNT(*) AS number_of_songs "
			+ "FROM audio LEFT JOIN album_art ON album_art.album_id = audio.album_id GROUP BY audio.album_id",
		"CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, COUNT(DISTINCT album_id) AS number_of_albums, "
			+ "COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id",
		"CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, m.genre_id AS genre_id "
			+ "FROM audio JOIN audio_genres_map m ON m.audio_id = audio._id",
		"CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id, m.playlist_id AS playlist_id, "
			+ "m.play_order AS play_order, " + MEDIA_COLUMNS + " FROM audio_playlists_map m JOIN audio ON audio._id = m.audio_id",
	};

	// held so that the level set on it stays (java.util.logging keeps loggers weakly)
	private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

	private SQLiteOpenHelper m_helper;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : SCHEMA) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// a provider attached to the context for "media", ready to be registered by the caller
	public static MediaStoreProvider create(Context context) {
		MediaStoreProvider provider = new MediaStoreProvider();
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		info.exported = true;
		provider.attachInfo(context, info);
		return provider;
	}

	@Override
	public boolean onCreate() {
		m_helper = new Helper(getContext());
		return true;
	}

	// the table or view a URI reads, and the rows of it that the URI names ({table, where})
	private static String[] target(Uri uri) {
		int code = MATCHER.match(uri);
		List<String> segments = uri.getPathSegments();
		long id = code == UriMatcher.NO_MATCH || segments.size() < 4 ? 0 : Long.parseLong(segments.get(3));
		String last = uri.getLastPathSegment();
		switch (code) {
			case AUDIO: return new String[] { "audio", null };
			case AUDIO_ID: return new String[] { "audio", "_id = " + id };
			case ALBUMS: return new String[] { "albums", null };
			case ALBUM_ID: return new String[] { "albums", "_id = " + id };
			case ARTISTS: return new String[] { "artists", null };
			case ARTIST_ID: return new String[] { "artists", "_id = " + id };
			case ARTIST_ALBUMS: return new String[] { "(SELECT albums.*, COUNT(*) AS number_of_songs_for_artist FROM albums "
					+ "JOIN audio ON audio.album_id = albums._id WHERE audio.artist_id = " + id + " GROUP BY albums._id)", null };
			case GENRES: return new String[] { "genres", null };
			case GENRE_ID: return new String[] { "genres", "_id = " + id };
			case GENRE_MEMBERS: return new String[] { "genre_members", "genre_id = " + id };
			case PLAYLISTS: return new String[] { "playlists", null };
			case PLAYLIST_ID: return new String[] { "playlists", "_id = " + id };
			case PLAYLIST_MEMBERS: return new String[] { "playlist_members", "playlist_id = " + id };
			case PLAYLIST_MEMBER_ID: return new String[] { "playlist_members", "playlist_id = " + id + " AND _id = " + Long.parseLong(last) };
			case IMAGES: return new String[] { "images", null };
			case IMAGE_ID: return new String[] { "images", "_id = " + id };
			default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String and(String where, String selection) {
		if (selection == null || selection.trim().length() == 0) {
			return where;
		}
		return where == null ? selection : where + " AND (" + selection + ")";
	}

	private Uri volume(Uri uri) {
		return Uri.parse("content://" + AUTHORITY + "/" + uri.getPathSegments().get(0));
	}

	private void notify(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(t[0]);
		Cursor c = qb.query(m_helper.getReadableDatabase(), projection, and(t[1], selection), selectionArgs, null, null,
				sortOrder, uri.getQueryParameter("limit"));
		c.setNotificationUri(getContext().getContentResolver(), volume(uri));
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = m_helper.getWritableDatabase();
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		int code = MATCHER.match(uri);
		long id;
		long now = System.currentTimeMillis() / 1000;
		switch (code) {
			case AUDIO:
				id = putSong(db, 0, v);
				break;
			case GENRES:
				// a name that is there already gives that genre
				id = db.insertWithOnConflict("genres", null, v, SQLiteDatabase.CONFLICT_IGNORE);
				if (id <= 0) {
					id = DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(_id), -1) FROM genres WHERE name = ?", new String[] { v.getAsString("name") });
				}
				break;
			case GENRE_MEMBERS:
				v.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
				id = db.insertWithOnConflict("audio_genres_map", null, v, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case PLAYLISTS:
				putIfMissing(v, "date_added", now);
				putIfMissing(v, "date_modified", now);
				id = db.insert("playlists", null, v);
				break;
			case PLAYLIST_MEMBERS:
				long playlistId = Long.parseLong(uri.getPathSegments().get(3));
				v.put("playlist_id", playlistId);
				if (!v.containsKey("play_order")) {
					v.put("play_order", DatabaseUtils.longForQuery(db,
							"SELECT COALESCE(MAX(play_order) + 1, 0) FROM audio_playlists_map WHERE playlist_id = " + playlistId, null));
				}
				id = db.insert("audio_playlists_map", null, v);
				break;
			case IMAGES:
				id = db.insert("images", null, v);
				break;
			case ALBUMART:
				id = db.insertWithOnConflict("album_art", null, v, SQLiteDatabase.CONFLICT_REPLACE);
				break;
			default:
				throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		if (id <= 0) {
			return null;
		}
		Uri newUri = ContentUris.withAppendedId(uri, id);
		notify(uri);
		return newUri;
	}

	// writes the song row of id (a new row when id is 0) and returns its id: a "genre" value files
	// it under that genre only, an "album_art" path becomes its album's art when it has none
	private long putSong(SQLiteDatabase db, long id, ContentValues v) {
		long now = System.currentTimeMillis() / 1000;
		String genre = v.getAsString("genre");
		String art = v.getAsString("album_art");
		v.remove("genre");
		v.remove("album_art");
		String path = v.getAsString("_data");
		String name = path == null ? null : new File(path).getName();
		putIfMissing(v, "_display_name", name);
		putIfMissing(v, "title", name == null ? UNKNOWN : name.replaceFirst("\\.[^.]*$", ""));
		putIfMissing(v, "artist", UNKNOWN);
		putIfMissing(v, "album", UNKNOWN);
		putIfMissing(v, "date_added", now);
		putIfMissing(v, "date_modified", now);
		putKeys(v);
		if (id > 0) {
			// a rescan keeps the row's _id and date_added
			v.remove("date_added");
			db.update("audio", v, "_id = " + id, null);
			db.execSQL("DELETE FROM audio_genres_map WHERE audio_id = " + id);
			db.execSQL("DELETE FROM genres WHERE _id NOT IN (SELECT genre_id FROM audio_genres_map) AND name IS NOT ?", new Object[] { genre });
		} else {
			id = db.insert("audio", null, v);
		}
		if (id > 0 && genre != null && genre.length() > 0) {
			db.execSQL("INSERT OR IGNORE INTO genres (name) VALUES (?)", new Object[] { genre });
			db.execSQL("INSERT OR IGNORE INTO audio_genres_map (audio_id, genre_id) SELECT ?, _id FROM genres WHERE name = ?",
					new Object[] { id, genre });
		}
		if (id > 0 && art != null) {
			db.execSQL("INSERT OR IGNORE INTO album_art (album_id, _data) SELECT album_id, ? FROM audio WHERE _id = ?",
					new Object[] { art, id });
		}
		return id;
	}

	// MediaScannerConnection.scanFile asks this ("scan_file", MediaStore.scanFile): the file's row
	// is read again from the file, a file not in the store is added; the song's URI is returned
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		File f = new File(arg);
		String mime = mimeType(f.getName());
		Uri uri = null;
		if (mime != null && f.isFile()) {
			SQLiteDatabase db = m_helper.getWritableDatabase();
			long id = DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(_id), 0) FROM audio WHERE _data = ?", new String[] { f.getAbsolutePath() });
			id = putSong(db, id, readSong(f, mime));
			uri = id > 0 ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id) : null;
			notify(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = m_helper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues v : values) {
				if (insert(uri, v) != null) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	// the rows a write may touch, as a WHERE over the written table, and that table
	private static String[] writeTarget(Uri uri, String selection) {
		if (MATCHER.match(uri) == ALBUMART_ID) {
			return new String[] { "album_art", and("album_id = " + ContentUris.parseId(uri), selection) };
		}
		String[] t = target(uri);
		switch (MATCHER.match(uri)) {
			case AUDIO: case AUDIO_ID: case GENRES: case GENRE_ID: case PLAYLISTS: case PLAYLIST_ID: case IMAGES: case IMAGE_ID:
				return new String[] { t[0], and(t[1], selection) };
			case GENRE_MEMBERS:
				return new String[] { "audio_genres_map", t[1] + " AND audio_id IN (SELECT audio_id FROM genre_members WHERE "
						+ and(t[1], selection) + ")" };
			case PLAYLIST_MEMBERS: case PLAYLIST_MEMBER_ID:
				return new String[] { "audio_playlists_map", "_id IN (SELECT _id FROM playlist_members WHERE " + and(t[1], selection) + ")" };
			default:
				throw new UnsupportedOperationException("Read-only URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = m_helper.getWritableDatabase();
		int count;
		if (MATCHER.match(uri) == PLAYLIST_MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
			List<String> segments = uri.getPathSegments();
			count = move(db, Long.parseLong(segments.get(3)), Integer.parseInt(segments.get(5)), values.getAsInteger("play_order"));
			uri = ContentUris.withAppendedId(volume(uri).buildUpon().appendEncodedPath("audio/playlists").build(),
					Long.parseLong(segments.get(3)));
		} else {
			String[] w = writeTarget(uri, selection);
			ContentValues v = new ContentValues(values);
			putKeys(v);
			if (w[0].equals("playlists")) {
				putIfMissing(v, "date_modified", System.currentTimeMillis() / 1000);
			}
			count = db.update(w[0], v, w[1], selectionArgs);
		}
		if (count > 0) {
			notify(uri);
		}
		return count;
	}

	// moves the playlist row at position from (in play order) to position to, shifting those between
	private static int move(SQLiteDatabase db, long playlistId, int from, int to) {
		Cursor c = db.rawQuery("SELECT play_order FROM audio_playlists_map WHERE playlist_id = " + playlistId + " ORDER BY play_order", null);
		try {
			if (from == to || from < 0 || to < 0 || from >= c.getCount() || to >= c.getCount()) {
				return 0;
			}
			c.moveToPosition(from);
			int fromOrder = c.getInt(0);
			c.moveToPosition(to);
			int toOrder = c.getInt(0);
			String rows = " AND playlist_id = " + playlistId;
			db.beginTransaction();
			try {
				db.execSQL("UPDATE audio_playlists_map SET play_order = -1 WHERE play_order = " + fromOrder + rows);
				if (from < to) {
					db.execSQL("UPDATE audio_playlists_map SET play_order = play_order - 1 WHERE play_order <= " + toOrder
							+ " AND play_order > " + fromOrder + rows);
				} else {
					db.execSQL("UPDATE audio_playlists_map SET play_order = play_order + 1 WHERE play_order >= " + toOrder
							+ " AND play_order < " + fromOrder + rows);
				}
				db.execSQL("UPDATE audio_playlists_map SET play_order = " + toOrder + " WHERE play_order = -1" + rows);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return Math.abs(to - from) + 1;
		} finally {
			c.close();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] w = writeTarget(uri, selection);
		int count = m_helper.getWritableDatabase().delete(w[0], w[1], selectionArgs);
		if (count > 0) {
			notify(uri);
		}
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = null;
		int code = MATCHER.match(uri);
		if (code == ALBUMART_ID || code == AUDIO_ID || code == IMAGE_ID) {
			String table = code == ALBUMART_ID ? "album_art WHERE album_id = " : code == AUDIO_ID ? "audio WHERE _id = " : "images WHERE _id = ";
			Cursor c = m_helper.getReadableDatabase().rawQuery("SELECT _data FROM " + table + ContentUris.parseId(uri), null);
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		if (path == null) {
			throw new FileNotFoundException("No file for " + uri);
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	private static void putIfMissing(ContentValues v, String key, Object value) {
		if (v.get(key) == null || "".equals(v.get(key))) {
			v.remove(key);
			if (value instanceof Long) {
				v.put(key, (Long) value);
			} else {
				v.put(key, (String) value);
			}
		}
	}

	// the sort keys of the names being written
	private static void putKeys(ContentValues v) {
		for (String name : new String[] { "title", "artist", "album" }) {
			if (v.containsKey(name)) {
				v.put(name + "_key", keyFor(v.getAsString(name)));
			}
		}
	}

	// like the device's keys: case and a leading article or punctuation do not count; unknown sorts first
	public static String keyFor(String name) {
		if (name == null) {
			return null;
		}
		if (name.equals(UNKNOWN)) {
			return "\001";
		}
		String key = name.trim().toLowerCase(Locale.ROOT);
		for (String article : new String[] { "the ", "an ", "a " }) {
			if (key.startsWith(article)) {
				key = key.substring(article.length());
				break;
			}
		}
		return key.replaceAll("[\\[\\]()\"'.,?!]", "").trim();
	}

	// Scanning

	// scans the folder into the provider registered for "media" in this context
	public static int scanFolder(Context context, File folder) {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
		if (client == null) {
			throw new IllegalStateException("No provider registered for content://media");
		}
		try {
			return ((MediaStoreProvider) client.getLocalContentProvider()).scan(folder);
		} finally {
			client.close();
		}
	}

	// adds every audio file under the folder that is not in the store yet; returns how many
	public int scan(File folder) {
		TAGGER_LOG.setLevel(Level.WARNING);
		int count = 0;
		File[] files = folder.listFiles();
		if (files == null) {
			return 0;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				count += scan(f);
				continue;
			}
			String mime = mimeType(f.getName());
			if (mime == null || DatabaseUtils.longForQuery(m_helper.getReadableDatabase(),
					"SELECT COUNT(*) FROM audio WHERE _data = ?", new String[] { f.getAbsolutePath() }) > 0) {
				continue;
			}
			if (insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, readSong(f, mime)) != null) {
				count++;
			}
		}
		return count;
	}

	private static String mimeType(String fileName) {
		String name = fileName.toLowerCase(Locale.ROOT);
		String[][] types = { { ".mp3", "audio/mpeg" }, { ".m4a", "audio/mp4" }, { ".ogg", "audio/ogg" }, { ".flac", "audio/flac" },
				{ ".wav", "audio/x-wav" } };
		for (String[] t : types) {
			if (name.endsWith(t[0])) {
				return t[1];
			}
		}
		return null;
	}

	// the song row of an audio file, from its tags and header; what cannot be read stays unset
	private ContentValues readSong(File f, String mime) {
		ContentValues v = new ContentValues();
		v.put("_data", f.getAbsolutePath());
		v.put("_size", f.length());
		v.put("mime_type", mime);
		v.put("date_added", f.lastModified() / 1000);
		v.put("date_modified", f.lastModified() / 1000);
		v.put("is_music", 1);
		try {
			AudioFile audio = AudioFileIO.read(f);
			v.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
			Tag tag = audio.getTag();
			if (tag == null) {
				return v;
			}
			v.put("title", field(tag, FieldKey.TITLE));
			v.put("artist", field(tag, FieldKey.ARTIST));
			v.put("album", field(tag, FieldKey.ALBUM));
			v.put("album_artist", field(tag, FieldKey.ALBUM_ARTIST));
			v.put("composer", field(tag, FieldKey.COMPOSER));
			int year = leadingNumber(field(tag, FieldKey.YEAR));
			if (year > 0) {
				v.put("year", year);
			}
			int track = leadingNumber(field(tag, FieldKey.TRACK));
			if (track > 0) {
				v.put("track", leadingNumber(field(tag, FieldKey.DISC_NO)) * 1000 + track);
			}
			String genre = field(tag, FieldKey.GENRE);
			if (genre != null && genre.matches("\\(?\\d+\\)?")) {
				genre = GenreTypes.getInstanceOf().getValueForId(leadingNumber(genre.replace("(", "")));
			}
			v.put("genre", genre);
			Artwork art = tag.getFirstArtwork();
			if (art != null && art.getBinaryData() != null) {
				String album = v.getAsString("album") + "\n" + (v.getAsString("album_artist") != null ? v.getAsString("album_artist")
						: v.getAsString("artist"));
				File dir = new File(getContext().getCacheDir(), "albumthumbs");
				File file = new File(dir, Integer.toHexString(album.hashCode()) + ("image/png".equals(art.getMimeType()) ? ".png" : ".jpg"));
				if (!file.exists()) {
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(art.getBinaryData());
					out.close();
				}
				v.put("album_art", file.getAbsolutePath());
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot read the tags of " + f + ": " + e);
		}
		return v;
	}

	// a tag field, or null when it is empty or the format has no such field
	private static String field(Tag tag, FieldKey key) {
		try {
			String value = tag.getFirst(key);
			return value == null || value.trim().length() == 0 ? null : value.trim();
		} catch (Exception e) {
			return null;
		}
	}

	private static int leadingNumber(String s) {
		int n = 0;
		for (int i = 0; s != null && i < s.length() && Character.isDigit(s.charAt(i)) && n < 100000; i++) {
			n = n * 10 + (s.charAt(i) - '0');
		}
		return n;
	}
}
