package com.velbelor.musicplayerremix;

import java.util.Random;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeSet;

import org.apache.commons.lang3.math.NumberUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/*
 * The playback engine of the player. It holds the queue of song ids and the position in it, plays
 * the current song with a MediaPlayer, and tells the screens of every change with the broadcasts
 * metachanged, playstatechanged and queuechanged. The screens reach it through the IMediaService
 * binder that onBind hands out; SleepTimerReceiver and RemixWearableListenerService send it
 * commands as intents.
 */
public class MediaService extends Service {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public static final String SERVICECMD = "com.velbelor.musicplayerremix.musicservicecommand";
	public static final String WEARCMD = "com.velbelor.musicplayerremix.musicservicecommand.wearcommand";
	public static final String META_CHANGED = "com.android.music.metachanged";
	public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	public static final String QUEUE_CHANGED = "com.android.music.queuechanged";

	public static final int SHUFFLE_NONE = 0;
	public static final int SHUFFLE_NORMAL = 1;
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_ALL = 2;

	// enqueue actions
	public static final int NEXT = 2;
	public static final int LAST = 3;

	private MediaPlayer mPlayer = null;
	private boolean mPlayerPrepared = false;
	private boolean mIsPlaying = false;
	private long[] mPlayList = new long[0];
	private int mPlayPos = -1;
	private int mShuffleMode = SHUFFLE_NONE;
	private int mRepeatMode = REPEAT_NONE;
	private final Random mRandom = new Random();

	// the current song's row of the media store
	private long mAudioId = -1;
	private long mAlbumId = -1;
	private long mArtistId = -1;
	private String mTrackName = null;
	private String mAlbumName = null;
	private String mArtistName = null;
	private String mPath = null;
	// the song the Chromecast was given last, null while nothing is cast
	private String mCastPath = null;
	// where the player left the current song last time (ms), from the media store's bookmark column
	private long mBookmark = 0;

	private int mNotificationHeight = 0;
	private Thread mComposerThread = null;
	private AudioManager mAudioManager;

	// background duties: notifications, lock screen, mini player, widgets, shake, composers
	private static final int NOTIFICATION_ID = 1;
	private static final int NUPLAY_NOTIFICATION_ID = 2;
	private static final String NOTIFICATION_CHANNEL = "remixplayback";
	private SharedPreferences mPrefs;
	// a screen of the app is bound, that is the app is open
	private boolean mBound = false;
	private boolean mScreenOn = true;
	// the current song's play was counted in the song plays store
	private boolean mPlayCounted = false;
	// every player plays on this session, so the audio effects made on it stay
	private int mAudioSessionId = 0;
	// the song whose art MusicPlayerRemix holds, its own or its album's (-2: none read yet)
	private long mArtSongId = -2;
	private MediaSession mMediaSession = null;
	private WindowManager mWindowManager;
	private OverlayView mMiniplayerStrip = null;
	private View mMiniplayerPanel = null;
	private boolean mMiniplayerOnLockScreen = false;
	private SensorManager mSensorManager;
	private ShakeEventListener mShakeListener = null;
	private int mNuplayCount = 0;
	private int mLibraryCount = -1;
	private boolean mDutiesStopped = false;

	private final IBinder mBinder = new ServiceStub();

	@Override
	public void onCreate() {
		super.onCreate();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setServiceRunning(true);
		startDuties();
		// the play state is sticky from the start, so a screen's registerReceiver returns it
		notifyChange(PLAYSTATE_CHANGED);
	}

	@Override
	public void onDestroy() {
		stopDuties();
		releasePlayer();
		setServiceRunning(false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		appShown(true);
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		appShown(true);
	}

	// the last screen of the app has gone
	@Override
	public boolean onUnbind(Intent intent) {
		appShown(false);
		stopIfIdle();
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:MediaService onStartCommand", "action = " + action + ", command = " + cmd);

			if (SERVICECMD.equals(action) && cmd != null) {
				if (cmd.equals("pause")) {
					pause();
					String sleepTimerMsg = intent.getStringExtra("sleepTimerMsg");
					if (sleepTimerMsg != null) {
						Toast.makeText(this, sleepTimerMsg, Toast.LENGTH_LONG).show();
					}
				}
				else if (cmd.equals("play")) {
					play();
				}
				else if (cmd.equals("togglepause")) {
					// while casting, the Chromecast's player tells whether it plays
					if (isPlaying()) pause(); else play();
				}
				else if (cmd.equals("next")) {
					next(true);
				}
				else if (cmd.equals("previous")) {
					prev();
				}
				else if (cmd.equals("stop")) {
					stop();
				}
			}
			else if (WEARCMD.equals(action) && cmd != null) {
				handleWearCommand(cmd);
			}
		}
		return START_STICKY;
	}

	// the special pref that SleepTimerReceiver reads before it sends a pause
	private void setServiceRunning(boolean running) {
		SharedPreferences special_remix_prefs = getSharedPreferences(getPackageName() + "_special_prefs", 0);
		special_remix_prefs.edit().putBoolean("mediaServiceRunning", running).apply();
	}

	// a command said on the watch, as RemixWearableListenerService passes it on (in capitals):
	// SHUFFLE, PLAY ARTIST x, QUEUE ARTIST x, PLAY ALBUM x, QUEUE ALBUM x, FAVORITE, PLAY x (a
	// song), QUEUE x (also QUE x, Q x) and SEARCH x; names are matched without regard to case.
	// Play replaces the queue and plays it, queue puts the songs after the playing one.
	private void handleWearCommand(String command) {
		try {
			String cmd = command.trim().toUpperCase(java.util.Locale.US);
			// command, the songs it names (the words said go in for ?), their order, what to do
			String[][] forms = {
				{ "SHUFFLE", MediaStore.Audio.Media.IS_MUSIC + " = 1", "RANDOM()", "play" },
				{ "PLAY ARTIST ", MediaStore.Audio.Media.ARTIST + " LIKE ?", MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK, "play" },
				{ "QUEUE ARTIST ", MediaStore.Audio.Media.ARTIST + " LIKE ?", MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK, "queue" },
				{ "PLAY ALBUM ", MediaStore.Audio.Media.ALBUM + " LIKE ?", MediaStore.Audio.Media.TRACK, "play" },
				{ "QUEUE ALBUM ", MediaStore.Audio.Media.ALBUM + " LIKE ?", MediaStore.Audio.Media.TRACK, "queue" },
				{ "FAVORITE", null, null, "fave" },
				{ "PLAY ", MediaStore.Audio.Media.TITLE + " LIKE ?", MediaStore.Audio.Media.TITLE_KEY, "play" },
				{ "QUEUE ", MediaStore.Audio.Media.TITLE + " LIKE ?", MediaStore.Audio.Media.TITLE_KEY, "queue" },
				{ "QUE ", MediaStore.Audio.Media.TITLE + " LIKE ?", MediaStore.Audio.Media.TITLE_KEY, "queue" },
				{ "Q ", MediaStore.Audio.Media.TITLE + " LIKE ?", MediaStore.Audio.Media.TITLE_KEY, "queue" },
				{ "SEARCH ", null, null, "search" },
			};
			String[] form = null;
			String words = "";
			for (String[] f : forms) {
				if (cmd.startsWith(f[0]) || cmd.equals(f[0].trim())) {
					form = f;
					words = cmd.substring(Math.min(f[0].length(), cmd.length())).trim();
					break;
				}
			}
			if (form == null || (form[1] != null && form[1].contains("?") && words.length() == 0)) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MediaService handleWearCommand", "not a command: " + command);
				return;
			}
			if (form[3].equals("search")) {
				Intent search = new Intent(Intent.ACTION_SEARCH);
				search.setClass(this, SearchActivity.class);
				search.putExtra(android.app.SearchManager.QUERY, words);
				search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(search);
				return;
			}
			if (form[3].equals("fave")) {
				// the playing song becomes a fave, as saveFave keeps one
				if (mTrackName == null) {
					return;
				}
				int sortOrder = 0;
				Cursor faves = getContentResolver().query(FavesContentProvider.CONTENT_URI, new String[] { "SortOrder" }, null, null, "SortOrder DESC");
				if (faves != null) {
					if (faves.moveToFirst()) sortOrder = faves.getInt(0) + 1;
					faves.close();
				}
				ContentValues fave = new ContentValues();
				fave.put("FaveType", "Song");
				fave.put("FaveIdJSON", "{\"songName\":" + org.json.JSONObject.quote(mTrackName) + ",\"artistName\":" + org.json.JSONObject.quote(mArtistName)
						+ ",\"albumName\":" + org.json.JSONObject.quote(mAlbumName) + "}");
				fave.put("FaveTitle", mTrackName);
				fave.put("FaveSubtitle", mArtistName + " - " + mAlbumName);
				fave.put("SortOrder", sortOrder);
				getContentResolver().insert(FavesContentProvider.CONTENT_URI, fave);
				return;
			}
			Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID },
					form[1], form[1].contains("?") ? new String[] { words } : null, form[2]);
			SongInfo[] songs = new SongInfo[(c != null) ? c.getCount() : 0];
			for (int i = 0; c != null && c.moveToNext(); i++) {
				songs[i] = new SongInfo();
				songs[i].songId = c.getLong(0);
				songs[i].songName = c.getString(1);
				songs[i].albumName = c.getString(2);
				songs[i].artistName = c.getString(3);
				songs[i].albumId = c.getLong(4);
				songs[i].artistId = c.getLong(5);
			}
			if (c != null) c.close();
			if (songs.length == 0) {
				Toast.makeText(this, getString(R.string.wear_nothing_found, command), Toast.LENGTH_LONG).show();
				return;
			}
			long[] ids = new long[songs.length];
			for (int i = 0; i < songs.length; i++) {
				ids[i] = songs[i].songId;
			}
			if (form[3].equals("queue") && mPlayPos >= 0 && mAudioId >= 0) {
				// the now-playing store first, so that the queuechanged broadcast finds it filled
				NowplayingContentProvider.addToQueue(this, songs, mAudioId);
				enqueue(ids, NEXT);
			}
			else {
				getContentResolver().delete(NowplayingContentProvider.CONTENT_URI, null, null);
				ContentValues[] rows = new ContentValues[songs.length];
				for (int i = 0; i < songs.length; i++) {
					rows[i] = new ContentValues();
					rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID, songs[i].songId);
					rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_TITLE, songs[i].songName);
					rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_ALBUM, songs[i].albumName);
					rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_ARTIST, songs[i].artistName);
					rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_ALBUMID, songs[i].albumId);
					rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_ARTISTID, songs[i].artistId);
					rows[i].put(NowplayingTable.COLUMN_NOWPLAYING_SORTORDER, i);
				}
				getContentResolver().bulkInsert(NowplayingContentProvider.CONTENT_URI, rows);
				open(ids, 0);
				play();
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService handleWearCommand", "command = " + command, e);
		}
	}

	private void notifyChange(String what) {
		Intent i = new Intent(what);
		i.putExtra("id", mAudioId);
		i.putExtra("artist", mArtistName);
		i.putExtra("album", mAlbumName);
		i.putExtra("track", mTrackName);
		i.putExtra("playing", mIsPlaying);
		// sticky, so that a screen that registers for them learns the queue, the song and the
		// play state at once (RemixFragmentActivity's onServiceConnected relies on it)
		sendStickyBroadcast(i);
		updateDuties(what);
	}

	/*
	 * queue
	 */

	public void open(long[] list, int position) {
		synchronized (this) {
			mPlayList = (list == null) ? new long[0] : list.clone();
			if (mShuffleMode == SHUFFLE_NORMAL && position < 0 && mPlayList.length > 0) {
				position = mRandom.nextInt(mPlayList.length);
			}
			mPlayPos = (mPlayList.length == 0) ? -1 : Math.max(0, Math.min(position, mPlayList.length - 1));
			notifyChange(QUEUE_CHANGED);
			openCurrent();
		}
	}

	public void enqueue(long[] list, int action) {
		synchronized (this) {
			if (list == null || list.length == 0) {
				return;
			}
			int insertAt = (action == NEXT && mPlayPos >= 0) ? mPlayPos + 1 : mPlayList.length;
			long[] newList = new long[mPlayList.length + list.length];
			System.arraycopy(mPlayList, 0, newList, 0, insertAt);
			System.arraycopy(list, 0, newList, insertAt, list.length);
			System.arraycopy(mPlayList, insertAt, newList, insertAt + list.length, mPlayList.length - insertAt);
			mPlayList = newList;
			notifyChange(QUEUE_CHANGED);
			if (mPlayPos < 0) {
				mPlayPos = 0;
				openCurrent();
				play();
			}
		}
	}

	public int getQueuePosition() {
		synchronized (this) {
			return mPlayPos;
		}
	}

	public void setQueuePosition(int pos) {
		synchronized (this) {
			if (pos < 0 || pos >= mPlayList.length) {
				return;
			}
			mPlayPos = pos;
			openCurrent();
			play();
		}
	}

	public void moveQueueItem(int from, int to) {
		synchronized (this) {
			if (from < 0 || from >= mPlayList.length || to < 0 || to >= mPlayList.length || from == to) {
				return;
			}
			long moved = mPlayList[from];
			if (from < to) {
				System.arraycopy(mPlayList, from + 1, mPlayList, from, to - from);
			}
			else {
				System.arraycopy(mPlayList, to, mPlayList, to + 1, from - to);
			}
			mPlayList[to] = moved;
			// the current song keeps playing wherever it moves to
			if (mPlayPos == from) {
				mPlayPos = to;
			}
			else if (from < mPlayPos && mPlayPos <= to) {
				mPlayPos--;
			}
			else if (to <= mPlayPos && mPlayPos < from) {
				mPlayPos++;
			}
			notifyChange(QUEUE_CHANGED);
		}
	}

	// removes every occurrence of the song from the queue and gives how many were removed
	public int removeTrack(long id) {
		synchronized (this) {
			int removed = 0;
			boolean currentRemoved = false;
			long[] newList = new long[mPlayList.length];
			int newPos = mPlayPos;
			for (int i = 0; i < mPlayList.length; i++) {
				if (mPlayList[i] == id) {
					removed++;
					if (i < mPlayPos) {
						newPos--;
					}
					else if (i == mPlayPos) {
						currentRemoved = true;
					}
				}
				else {
					newList[i - removed] = mPlayList[i];
				}
			}
			if (removed == 0) {
				return 0;
			}
			long[] list = new long[mPlayList.length - removed];
			System.arraycopy(newList, 0, list, 0, list.length);
			mPlayList = list;
			mPlayPos = newPos;
			notifyChange(QUEUE_CHANGED);
			if (currentRemoved) {
				boolean wasPlaying = mIsPlaying;
				if (mPlayList.length == 0) {
					// nothing left: no song and no path, so the screens shuffle the library
					mPlayPos = -1;
					openCurrent();
				}
				else {
					if (mPlayPos >= mPlayList.length) {
						mPlayPos = 0;
					}
					openCurrent();
					if (wasPlaying) {
						play();
					}
				}
			}
			return removed;
		}
	}

	public long[] getQueue() {
		synchronized (this) {
			return mPlayList.clone();
		}
	}

	/*
	 * playback
	 */

	// loads the song at mPlayPos into the player and reads its row of the media store
	private void openCurrent() {
		releasePlayer();
		if (mPlayPos < 0 || mPlayPos >= mPlayList.length) {
			clearCurrent();
			notifyChange(META_CHANGED);
			return;
		}
		loadCurrentRow(mPlayList[mPlayPos]);
		mPlayCounted = false;
		updateAlbumArt(false);
		if (mPath != null) {
			try {
				mPlayer = new MediaPlayer();
				if (mAudioSessionId != 0) {
					mPlayer.setAudioSessionId(mAudioSessionId);
				}
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(mPath);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						trackEnded();
					}
				});
				mPlayer.prepare();
				mPlayerPrepared = true;
				if (mAudioSessionId == 0) {
					mAudioSessionId = mPlayer.getAudioSessionId();
					createAudioEffects();
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService openCurrent", "cannot open " + mPath, e);
				releasePlayer();
			}
		}
		notifyChange(META_CHANGED);
		sendBookmarks();
	}

	private void loadCurrentRow(long audioId) {
		clearCurrent();
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.BOOKMARK },
					MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(audioId) }, null);
			if (c != null && c.moveToFirst()) {
				mAudioId = audioId;
				mTrackName = c.getString(1);
				mAlbumName = c.getString(2);
				mArtistName = c.getString(3);
				mAlbumId = c.getLong(4);
				mArtistId = c.getLong(5);
				mPath = c.getString(6);
				mBookmark = c.getLong(7);
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService loadCurrentRow", e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
	}

	private void clearCurrent() {
		mAudioId = -1;
		mAlbumId = -1;
		mArtistId = -1;
		mTrackName = null;
		mAlbumName = null;
		mArtistName = null;
		mPath = null;
		mBookmark = 0;
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			storeResumePosition();
			// the song being left is scrobbled when it played long enough
			LastFM.songPlayed(this, mArtistName, mTrackName, position(), duration());
			try {
				mPlayer.release();
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService releasePlayer", e.getMessage(), e);
			}
			mPlayer = null;
		}
		mPlayerPrepared = false;
		if (mIsPlaying) {
			mIsPlaying = false;
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	public void play() {
		synchronized (this) {
			if (mPlayer == null && mPlayPos >= 0) {
				openCurrent();
			}
			MusicPlayerRemix app = castingApp();
			if (app != null) {
				// while casting, the Chromecast plays the song: on where it is, or from the start
				if (castingCurrent()) app.mRemoteMediaPlayer.play(app.mApiClient);
				else ((ServiceStub) mBinder).castMusic(mPath, true, 0);
				countPlay();
				LastFM.songStarted(this, mArtistName, mTrackName);
				return;
			}
			if (mPlayer != null && mPlayerPrepared && !mIsPlaying) {
				mPlayer.start();
				mIsPlaying = true;
				countPlay();
				LastFM.songStarted(this, mArtistName, mTrackName);
				notifyChange(PLAYSTATE_CHANGED);
			}
		}
	}

	public void pause() {
		synchronized (this) {
			if (castingCurrent()) {
				castingApp().mRemoteMediaPlayer.pause(castingApp().mApiClient);
			}
			else if (mPlayer != null && mIsPlaying) {
				mPlayer.pause();
				mIsPlaying = false;
				notifyChange(PLAYSTATE_CHANGED);
				stopIfIdle();
			}
		}
	}

	public void stop() {
		synchronized (this) {
			releasePlayer();
		}
	}

	// to the next song; force moves on even in repeat-one mode (a user's Next)
	public void next(boolean force) {
		synchronized (this) {
			if (mPlayList.length == 0) {
				return;
			}
			if (!force && mRepeatMode == REPEAT_CURRENT) {
				// the same song again
			}
			else if (mShuffleMode == SHUFFLE_NORMAL && mPlayList.length > 1) {
				int pos;
				do {
					pos = mRandom.nextInt(mPlayList.length);
				} while (pos == mPlayPos);
				mPlayPos = pos;
			}
			else if (mPlayPos + 1 < mPlayList.length) {
				mPlayPos++;
			}
			else if (mRepeatMode == REPEAT_ALL || force) {
				mPlayPos = 0;
			}
			else {
				// the end of the queue: stop at its last song (one the Chromecast played is over
				// there, so a play casts it again)
				stop();
				mCastPath = null;
				seekTo(0);
				stopIfIdle();
				return;
			}
			openCurrent();
			play();
		}
	}

	// to the previous song, or to the start of this one after its first seconds
	public void prev() {
		synchronized (this) {
			if (mPlayList.length == 0) {
				return;
			}
			if (position() > 3000) {
				seekTo(0);
				return;
			}
			mPlayPos = (mPlayPos > 0) ? mPlayPos - 1 : mPlayList.length - 1;
			openCurrent();
			play();
		}
	}

	public void trackEnded() {
		next(false);
	}

	// whether the song plays, here or, while casting, on the Chromecast
	private boolean isPlaying() {
		if (!castingCurrent()) return mIsPlaying;
		com.google.android.gms.cast.MediaStatus status = castingApp().mRemoteMediaPlayer.getMediaStatus();
		return status != null && status.getPlayerState() == com.google.android.gms.cast.MediaStatus.PLAYER_STATE_PLAYING;
	}

	// the app while a Chromecast plays its songs, else null
	private MusicPlayerRemix castingApp() {
		MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
		return app.isCasting() ? app : null;
	}

	// whether the Chromecast has this song, so play, pause, seek and the position are its own
	private boolean castingCurrent() {
		return castingApp() != null && mPath != null && mPath.equals(mCastPath);
	}

	public long position() {
		if (castingCurrent()) {
			return castingApp().mRemoteMediaPlayer.getApproximateStreamPosition();
		}
		if (mPlayer != null && mPlayerPrepared) {
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}

	public long duration() {
		if (mPlayer != null && mPlayerPrepared) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	public void seekTo(long pos) {
		if (mPlayer == null && mPlayPos >= 0) {
			openCurrent();
		}
		if (castingCurrent()) {
			castingApp().mRemoteMediaPlayer.seek(castingApp().mApiClient, pos);
		}
		else if (mPlayer != null && mPlayerPrepared) {
			if (pos < 0) pos = 0;
			if (pos > mPlayer.getDuration()) pos = mPlayer.getDuration();
			mPlayer.seekTo((int) pos);
		}
		updateMediaSession();
	}

	public void setShuffleMode(int shufflemode) {
		synchronized (this) {
			mShuffleMode = shufflemode;
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	public void setRepeatMode(int repeatmode) {
		synchronized (this) {
			mRepeatMode = repeatmode;
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	/*
	 * bookmarks
	 */

	// keeps where the player leaves the current song in its media store row (BOOKMARK), so that
	// "resume last position" finds it when the song is loaded again; 0 once it played to its end
	private void storeResumePosition() {
		if (!mPlayerPrepared || mAudioId < 0) {
			return;
		}
		try {
			long pos = mPlayer.getCurrentPosition();
			if (pos >= mPlayer.getDuration()) {
				pos = 0;
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.BOOKMARK, pos);
			getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAudioId), values, null, null);
			mBookmark = pos;
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService storeResumePosition", e.getMessage(), e);
		}
	}

	// tells the screens the current song's bookmarks (ids, positions in ms and their titles) in
	// position order; the screens draw them on the scrubber and list them in the bookmarks dialog
	private void sendBookmarks() {
		int[] ids = new int[0];
		long[] positions = new long[0];
		String[] titles = new String[0];
		Cursor c = null;
		try {
			if (mTrackName != null) {
				c = getContentResolver().query(BookmarksContentProvider.CONTENT_URI, new String[] { "_id", "BookmarkSongPos", "BookmarkTitle" },
						"BookmarkSongName = ? AND BookmarkAlbumName = ? AND BookmarkArtistName = ?",
						new String[] { mTrackName, String.valueOf(mAlbumName), String.valueOf(mArtistName) }, "BookmarkSongPos ASC");
				if (c != null) {
					ids = new int[c.getCount()];
					positions = new long[c.getCount()];
					titles = new String[c.getCount()];
					for (int i = 0; c.moveToNext(); i++) {
						ids[i] = c.getInt(0);
						positions[i] = c.getLong(1);
						titles[i] = c.getString(2);
					}
				}
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService sendBookmarks", e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
		Intent i = new Intent("com.velbelor.musicplayerremix.bookmarkschanged");
		i.putExtra("bookmarkIds", ids);
		i.putExtra("bookmarkSongPositions", positions);
		i.putExtra("bookmarkSongPositionStrs", titles);
		// sticky, so that a screen opened later gets the current song's bookmarks when it registers
		sendStickyBroadcast(i);
	}

	/*
	 * Background duties. Whatever shows the song or the play state outside the screens follows
	 * each change (updateDuties): the notification, the media session of the lock screen, the
	 * home-screen widgets and the mini player. The rest reads the preferences of the settings
	 * screens: shake to shuffle, NuPlay, the composers store, the song plays store.
	 */

	private void startDuties() {
		// the file of MusicPlayerRemix.m_prefs, which the settings screens write
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPrefs.registerOnSharedPreferenceChangeListener(mPrefsListener);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screen.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, screen);
		getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mLibraryObserver);
		if (mPrefs.getBoolean("lockScreenBasicControls2", true)) {
			mediaSessionToggle(true);
		}
		libraryChanged();
		updateShakeListener();
	}

	private void stopDuties() {
		mDutiesStopped = true;
		mPrefs.unregisterOnSharedPreferenceChangeListener(mPrefsListener);
		unregisterReceiver(mScreenReceiver);
		getContentResolver().unregisterContentObserver(mLibraryObserver);
		updateShakeListener();
		hideMiniplayer();
		updateMiniplayer();
		// the queue goes with the service: the widgets show no song, as without the service
		RemixWidgetProvider.update(this, null, null, false);
		if (mMediaSession != null) {
			mMediaSession.release();
			mMediaSession = null;
		}
		stopForeground(true);
	}

	private void updateDuties(String what) {
		if (mPrefs == null || mDutiesStopped) {
			return;
		}
		if (!QUEUE_CHANGED.equals(what)) {
			updateNotification();
			updateMediaSession();
			updateWidgets();
		}
		updateMiniplayer();
	}

	// a screen of the app came or the last one went: the mini player stands in while it is closed
	private void appShown(boolean shown) {
		mBound = shown;
		if (shown) {
			hideMiniplayer();
		}
		updateMiniplayer();
	}

	// not kept always on (alwaysEnableMusicService), the service ends once nothing plays and no
	// screen is open
	private void stopIfIdle() {
		if (!mIsPlaying && !mBound && mPrefs != null && !mPrefs.getBoolean("alwaysEnableMusicService", true)) {
			stopSelf();
		}
	}

	private final SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (key == null) {
				return;
			}
			if (key.equals("shuffleallShakeSetting")) {
				updateShakeListener();
			}
			else if (key.equals("enableMiniplayer") || key.startsWith("miniplayerWidth") || key.startsWith("miniplayerPosition") || key.startsWith("miniplayerDetectionSize")) {
				updateMiniplayer();
			}
			else if (key.equals("enableExpandableNotification") || key.equals("alwaysEnableMusicService")) {
				updateNotification();
				stopIfIdle();
			}
			else if (key.equals("enableNuplay") || key.equals("lastNewSongDateAdded")) {
				checkNewSongs();
			}
		}
	};

	// the lock-screen mini player (lockScreenMiniplayerControls) opens as the screen goes off
	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
			if (!mScreenOn && mPrefs.getBoolean("lockScreenMiniplayerControls", false)
					&& (mIsPlaying || !mPrefs.getBoolean("lockScreenMiniplayerOnlyWhilePlaying", true))) {
				showMiniplayer(true);
			}
			updateShakeListener();
		}
	};

	private final ContentObserver mLibraryObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			libraryChanged();
		}
	};

	// the library is read again when its number of songs changes: new songs for NuPlay, composers
	// for their store
	private void libraryChanged() {
		int count = -1;
		Cursor c = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID }, null, null, null);
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		if (count != mLibraryCount) {
			mLibraryCount = count;
			checkNewSongs();
			startComposerThread();
		}
	}

	/*
	 * song plays, album art, audio effects
	 */

	// one more play of the current song in the song plays store (the main screen's play statistics)
	private void countPlay() {
		if (mPlayCounted || mAudioId < 0) {
			return;
		}
		mPlayCounted = true;
		Cursor c = null;
		try {
			ContentValues values = new ContentValues();
			values.put("AlbumId", mAlbumId);
			values.put("ArtistId", mArtistId);
			values.put("SongName", nameOf(mTrackName));
			values.put("AlbumName", nameOf(mAlbumName));
			values.put("ArtistName", nameOf(mArtistName));
			values.put("LastPlayDate", System.currentTimeMillis() / 1000);
			c = getContentResolver().query(SongplaysContentProvider.CONTENT_URI, new String[] { "_id", "PlayCount" }, "SongId = " + mAudioId, null, null);
			if (c != null && c.moveToFirst()) {
				values.put("PlayCount", c.getLong(1) + 1);
				getContentResolver().update(ContentUris.withAppendedId(SongplaysContentProvider.CONTENT_URI, c.getLong(0)), values, null, null);
			}
			else {
				values.put("SongId", mAudioId);
				values.put("PlayCount", 1);
				getContentResolver().insert(SongplaysContentProvider.CONTENT_URI, values);
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService countPlay", e.getMessage(), e);
		} finally {
			if (c != null) c.close();
		}
	}

	private static String nameOf(String name) {
		return (name != null) ? name : MediaStore.UNKNOWN_STRING;
	}

	// the current song's art (force: read again even for the album already shown) goes to
	// MusicPlayerRemix, the screens and the file the player shows first on its next start
	private void updateAlbumArt(boolean force) {
		if (!force && mAudioId == mArtSongId) {
			return;
		}
		mArtSongId = mAudioId;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int size = Math.min(dm.widthPixels, dm.heightPixels);
		Bitmap art = (mAudioId >= 0) ? MusicUtils.getArtwork(this, true, mAudioId, -1, size, size) : null;
		((MusicPlayerRemix) getApplication()).setCurrentAlbumArt(art);
		if (art != null) {
			try {
				File dir = new File(getCacheDir(), ".musicplayerremix");
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(dir, "remix_cached_album_art.jpg"));
				art.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService updateAlbumArt", e.getMessage(), e);
			}
		}
		sendBroadcast(new Intent("com.velbelor.musicplayerremix.albumartchanged"));
	}

	// a rescan of the current song's file: its row is read again while the player plays on
	private void updateCursor() {
		synchronized (this) {
			if (mPlayPos < 0 || mPlayPos >= mPlayList.length) {
				return;
			}
			loadCurrentRow(mPlayList[mPlayPos]);
			notifyChange(META_CHANGED);
			// bookmarks go by the song's names, which the rescan may have changed
			sendBookmarks();
		}
		startComposerThread();
	}

	// the equalizer, bass boost and virtualizer, as EqualizerRBFActivity set them, on the players' session
	private void createAudioEffects() {
		MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
		app.createPrefs(this);
		app.createSpecialPrefs(this);
		app.createEqualizer(0, mAudioSessionId);
		app.setEqualizerLevels();
		app.createBassBoost(0, mAudioSessionId);
		app.createVirtualizer(0, mAudioSessionId);
	}

	/*
	 * notifications
	 */

	// opens the player on the song that plays, closing the screens above it as the in-app "Back" does
	static PendingIntent playerIntent(Context context) {
		Intent i = new Intent("com.velbelor.musicplayerremix.PLAYBACK_VIEWER");
		i.setClass(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	// a command of the service command channel (previous, togglepause, next, ...) for a button
	static PendingIntent commandIntent(Context context, String command) {
		Intent i = new Intent(SERVICECMD);
		i.setClass(context, MediaService.class);
		i.putExtra("command", command);
		// a request code of its own for each command, or they would share one extra
		return PendingIntent.getService(context, command.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private Notification.Builder notificationBuilder() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW));
			return new Notification.Builder(this, NOTIFICATION_CHANNEL);
		}
		return new Notification.Builder(this);
	}

	// the song's notification keeps the service in the foreground while it plays, and while it is
	// paused too when the service is kept always on
	private void updateNotification() {
		if (mPrefs == null || mDutiesStopped) {
			return;
		}
		if (mAudioId < 0 || (!mIsPlaying && !mPrefs.getBoolean("alwaysEnableMusicService", true))) {
			stopForeground(true);
			return;
		}
		Notification.Builder b = notificationBuilder();
		b.setSmallIcon(R.drawable.ic_action_play);
		b.setContentTitle(mTrackName);
		b.setContentText(mArtistName + " - " + mAlbumName);
		b.setContentIntent(playerIntent(this));
		b.setOngoing(mIsPlaying);
		Bitmap art = ((MusicPlayerRemix) getApplication()).getCurrentAlbumArt();
		if (art != null) {
			// the screens give the height of a notification (setNotificationHeight)
			int height = (mNotificationHeight > 0) ? mNotificationHeight : art.getHeight();
			b.setLargeIcon(Bitmap.createScaledBitmap(art, height, height, true));
		}
		// expanded, the notification has the controls
		boolean expandable = mPrefs.getBoolean("enableExpandableNotification", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
		if (expandable) {
			b.addAction(android.R.drawable.ic_media_previous, getString(R.string.service_previous), commandIntent(this, "previous"));
			if (mIsPlaying) {
				b.addAction(android.R.drawable.ic_media_pause, getString(R.string.service_pause), commandIntent(this, "togglepause"));
			}
			else {
				b.addAction(android.R.drawable.ic_media_play, getString(R.string.service_play), commandIntent(this, "togglepause"));
			}
			b.addAction(android.R.drawable.ic_media_next, getString(R.string.service_next), commandIntent(this, "next"));
		}
		// with the media session, the lock screen shows the song and the controls
		if (mMediaSession != null) {
			Notification.MediaStyle style = new Notification.MediaStyle();
			style.setMediaSession(mMediaSession.getSessionToken());
			if (expandable) {
				style.setShowActionsInCompactView(1);
			}
			b.setStyle(style);
		}
		try {
			startForeground(NOTIFICATION_ID, b.build());
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService updateNotification", e.getMessage(), e);
		}
	}

	// NuPlay (enableNuplay): a notification of the songs added since the new songs last played; it
	// starts the player with NEWSONGS_VIEWER, which plays them and moves lastNewSongDateAdded on
	private void checkNewSongs() {
		if (!mPrefs.contains("lastNewSongDateAdded")) {
			// the songs there on the first start are not new
			mPrefs.edit().putLong("lastNewSongDateAdded", System.currentTimeMillis() / 1000).apply();
			return;
		}
		int count = 0;
		if (mPrefs.getBoolean("enableNuplay", true)) {
			SongInfo[] songs = MusicUtils.getNewSongs(this, mPrefs.getLong("lastNewSongDateAdded", 0));
			count = (songs != null) ? songs.length : 0;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (count == 0) {
			nm.cancel(NUPLAY_NOTIFICATION_ID);
		}
		else if (count != mNuplayCount) {
			Intent i = new Intent("com.velbelor.musicplayerremix.NEWSONGS_VIEWER");
			i.setClass(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Notification.Builder b = notificationBuilder();
			b.setSmallIcon(R.drawable.ic_action_play);
			b.setContentTitle(getResources().getQuantityString(R.plurals.service_nuplay_new_songs, count, count));
			b.setContentText(getString(R.string.service_nuplay_tap_to_play));
			b.setContentIntent(PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			b.setAutoCancel(true);
			nm.notify(NUPLAY_NOTIFICATION_ID, b.build());
		}
		mNuplayCount = count;
	}

	/*
	 * lock screen, widgets
	 */

	// lock-screen controls and media buttons (lockScreenBasicControls2): a media session that
	// tells the song and the play state
	private void mediaSessionToggle(boolean enable) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		if (enable && mMediaSession == null) {
			mMediaSession = new MediaSession(this, "MusicPlayerRemix");
			mMediaSession.setCallback(new MediaSession.Callback() {
				@Override
				public void onPlay() { play(); }
				@Override
				public void onPause() { pause(); }
				@Override
				public void onSkipToNext() { next(true); }
				@Override
				public void onSkipToPrevious() { prev(); }
				@Override
				public void onSeekTo(long pos) { seekTo(pos); }
			});
			mMediaSession.setActive(true);
			updateMediaSession();
		}
		else if (!enable && mMediaSession != null) {
			mMediaSession.release();
			mMediaSession = null;
		}
		updateNotification();
	}

	private void updateMediaSession() {
		if (mMediaSession == null) {
			return;
		}
		MediaMetadata.Builder meta = new MediaMetadata.Builder();
		meta.putString(MediaMetadata.METADATA_KEY_TITLE, mTrackName);
		meta.putString(MediaMetadata.METADATA_KEY_ARTIST, mArtistName);
		meta.putString(MediaMetadata.METADATA_KEY_ALBUM, mAlbumName);
		meta.putLong(MediaMetadata.METADATA_KEY_DURATION, duration());
		Bitmap art = ((MusicPlayerRemix) getApplication()).getCurrentAlbumArt();
		if (art != null) {
			meta.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art);
		}
		mMediaSession.setMetadata(meta.build());
		PlaybackState.Builder state = new PlaybackState.Builder();
		state.setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
				| PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SEEK_TO);
		state.setState(mIsPlaying ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position(), 1.0f);
		mMediaSession.setPlaybackState(state.build());
	}

	private void updateWidgets() {
		RemixWidgetProvider.update(this, mTrackName, mArtistName, mIsPlaying);
	}

	/*
	 * The mini player (enableMiniplayer). While the app is closed and songs are queued, a strip
	 * along the bottom edge (miniplayerWidth % of the screen wide, miniplayerPosition % from the
	 * left, miniplayerDetectionSize dp high) opens a panel with the controls, the queue and the
	 * playlists. A song or playlist chosen there plays and closes the panel, as does a touch
	 * outside it; a swipe on a queue row does what GesturesPrefsRBFActivity set.
	 */

	private void updateMiniplayer() {
		boolean strip = !mDutiesStopped && !mBound && mMiniplayerPanel == null && mPlayList.length > 0 && mPrefs.getBoolean("enableMiniplayer", true);
		if (strip && mMiniplayerStrip == null) {
			mMiniplayerStrip = new OverlayView(this);
			mMiniplayerStrip.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						showMiniplayer(false);
					}
					return true;
				}
			});
			addOverlay(mMiniplayerStrip, stripParams());
		}
		else if (strip) {
			try {
				mWindowManager.updateViewLayout(mMiniplayerStrip, stripParams());
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService updateMiniplayer", e.getMessage(), e);
			}
		}
		else if (mMiniplayerStrip != null) {
			removeOverlay(mMiniplayerStrip);
			mMiniplayerStrip = null;
		}
		if (mMiniplayerPanel != null) {
			ListView queue = (ListView) mMiniplayerPanel.findViewById(R.id.lvMiniplayerNowPlaying);
			((SimpleNPOverlayAdapter) queue.getAdapter()).changeCursor(queueCursor());
			((ImageView) mMiniplayerPanel.findViewById(R.id.ivMiniplayerPlayPause)).setImageResource(mIsPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
		updateShakeListener();
	}

	private WindowManager.LayoutParams stripParams() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = overlayParams(dm.widthPixels * mPrefs.getInt("miniplayerWidth", 100) / 100,
				(int) (mPrefs.getInt("miniplayerDetectionSize", 15) * dm.density + 0.5f));
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.x = dm.widthPixels * mPrefs.getInt("miniplayerPosition", 0) / 100;
		return lp;
	}

	@SuppressWarnings("deprecation")
	private static WindowManager.LayoutParams overlayParams(int width, int height) {
		int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		return new WindowManager.LayoutParams(width, height, type, 0, PixelFormat.TRANSLUCENT);
	}

	// the window may be refused (no overlay permission): the mini player then does not show
	private boolean addOverlay(View view, WindowManager.LayoutParams lp) {
		try {
			mWindowManager.addView(view, lp);
			return true;
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService addOverlay", e.getMessage(), e);
			return false;
		}
	}

	private void removeOverlay(View view) {
		try {
			mWindowManager.removeView(view);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService removeOverlay", e.getMessage(), e);
		}
	}

	private Cursor queueCursor() {
		return MusicUtils.query(this, NowplayingContentProvider.CONTENT_URI, NowplayingTable.availableColumns, null, null, MusicUtils.getLastSelectedSortOrder(this));
	}

	@SuppressWarnings("deprecation")
	private void showMiniplayer(boolean lockScreen) {
		if (mMiniplayerPanel != null || mPlayList.length == 0) {
			return;
		}
		View panel = LayoutInflater.from(this).inflate(R.layout.miniplayer_overlay, null);

		final ListView queue = (ListView) panel.findViewById(R.id.lvMiniplayerNowPlaying);
		queue.setAdapter(new SimpleNPOverlayAdapter(this, R.layout.listitem_nowplaying_overlay, queueCursor(), new String[0], new int[0], 0));
		queue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the queue rows are in queue order
				setQueuePosition(position);
				hideMiniplayer();
			}
		});
		final GestureDetector swipe = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY) || !mPrefs.getBoolean("enableMiniplayerSwipe", true)) {
					return false;
				}
				int position = queue.pointToPosition((int) e1.getX(), (int) e1.getY());
				if (position == AdapterView.INVALID_POSITION) {
					return false;
				}
				miniplayerSwipe((Cursor) queue.getItemAtPosition(position), velocityX > 0);
				return true;
			}
		});
		queue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return swipe.onTouchEvent(event);
			}
		});

		ListView playlists = (ListView) panel.findViewById(R.id.lvMiniplayerPlaylists);
		playlists.setAdapter(new SimplePlaylistsOverlayAdapter(this, R.layout.listitem_playlist_overlay, MusicUtils.getPlaylists(this), new String[0], new int[0], 0,
				((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor()));
		playlists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final long playlistId = id;
				playThroughMusicUtils(new Runnable() {
					public void run() {
						MusicUtils.playPlaylist(MediaService.this, playlistId, false, MediaStore.Audio.Playlists.Members.PLAY_ORDER, -1, null);
					}
				});
				hideMiniplayer();
			}
		});

		panel.findViewById(R.id.ivMiniplayerPrev).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { prev(); }
		});
		panel.findViewById(R.id.ivMiniplayerPlayPause).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { if (isPlaying()) pause(); else play(); }
		});
		panel.findViewById(R.id.ivMiniplayerNext).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { next(true); }
		});
		panel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					hideMiniplayer();
					return true;
				}
				return false;
			}
		});

		WindowManager.LayoutParams lp = overlayParams(WindowManager.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels * 2 / 3);
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		if (lockScreen) {
			lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		}
		lp.gravity = Gravity.BOTTOM;
		if (addOverlay(panel, lp)) {
			mMiniplayerPanel = panel;
			mMiniplayerOnLockScreen = lockScreen;
			updateMiniplayer();
		}
	}

	private void hideMiniplayer() {
		if (mMiniplayerPanel == null) {
			return;
		}
		View panel = mMiniplayerPanel;
		mMiniplayerPanel = null;
		mMiniplayerOnLockScreen = false;
		removeOverlay(panel);
		((SimpleNPOverlayAdapter) ((ListView) panel.findViewById(R.id.lvMiniplayerNowPlaying)).getAdapter()).changeCursor(null);
		((SimplePlaylistsOverlayAdapter) ((ListView) panel.findViewById(R.id.lvMiniplayerPlaylists)).getAdapter()).changeCursor(null);
		updateMiniplayer();
	}

	// a swipe on a queue row, right or left, does what GesturesPrefsRBFActivity set for the mini
	// player: 0 removes the song from the queue, 1 plays it next (as on the now playing list)
	private void miniplayerSwipe(Cursor row, boolean right) {
		int action = right ? mPrefs.getInt("miniplayerSwipeRightAction", 0) : mPrefs.getInt("miniplayerSwipeLeftAction", 1);
		SongInfo song = new SongInfo();
		song.songId = row.getLong(row.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_SONG_ID));
		song.albumId = row.getLong(row.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_ALBUMID));
		song.artistId = row.getLong(row.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_ARTISTID));
		song.songName = row.getString(row.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_TITLE));
		song.albumName = row.getString(row.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_ALBUM));
		song.artistName = row.getString(row.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYING_ARTIST));
		if (action != 0 && action != 1) {
			return;
		}
		if (removeTrack(song.songId) > 0) {
			NowplayingContentProvider.removeFromQueue(this, song.songId);
		}
		if (action == 1) {
			enqueue(new long[] { song.songId }, NEXT);
			NowplayingContentProvider.addToQueue(this, new SongInfo[] { song }, mAudioId);
		}
		updateMiniplayer();
	}

	// MusicUtils plays lists through the service that the screens bound; the service's own duties
	// (shake, mini player) play them the same way, through its own binder
	private void playThroughMusicUtils(Runnable play) {
		IMediaService bound = MusicUtils.sService;
		MusicUtils.sService = (IMediaService) mBinder;
		try {
			play.run();
		} finally {
			MusicUtils.sService = bound;
		}
	}

	/*
	 * shake to shuffle, composers
	 */

	// shuffleallShakeSetting: 0 never, 1 while the app is open, 2 while the mini player shows,
	// 3 in either case, 4 while the display is on, 5 always
	private void updateShakeListener() {
		if (mSensorManager == null) {
			return;
		}
		int setting = mPrefs.getInt("shuffleallShakeSetting", 0);
		boolean miniplayer = mMiniplayerStrip != null || mMiniplayerPanel != null;
		boolean listen = !mDutiesStopped && ((setting == 1 && mBound) || (setting == 2 && miniplayer) || (setting == 3 && (mBound || miniplayer))
				|| (setting == 4 && mScreenOn) || setting == 5);
		if (listen && mShakeListener == null) {
			Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer == null) {
				return;
			}
			mShakeListener = new ShakeEventListener();
			mShakeListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
				@Override
				public void onShake() {
					shuffleAll();
				}
			});
			mSensorManager.registerListener(mShakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		else if (!listen && mShakeListener != null) {
			mSensorManager.unregisterListener(mShakeListener);
			mShakeListener = null;
		}
	}

	// the main menu's Shuffle All: the library within the shuffle-all length limits (minutes), in
	// random order
	private void shuffleAll() {
		String where = MediaStore.Audio.Media.IS_MUSIC + " = 1";
		int minDuration = NumberUtils.toInt(mPrefs.getString("shuffleallMinDuration", "").trim(), -1);
		int maxDuration = NumberUtils.toInt(mPrefs.getString("shuffleallMaxDuration", "").trim(), -1);
		if (minDuration >= 0) {
			where += " AND " + MediaStore.Audio.Media.DURATION + " > " + (minDuration * 60 * 1000);
		}
		if (maxDuration >= 0) {
			where += " AND " + MediaStore.Audio.Media.DURATION + " < " + (maxDuration * 60 * 1000);
		}
		final Cursor c = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicUtils.m_uiBindFrom, where, null, "RANDOM()");
		if (c != null) {
			playThroughMusicUtils(new Runnable() {
				public void run() {
					MusicUtils.playAll(MediaService.this, c, null);
				}
			});
			c.close();
		}
	}

	// the composers store (ComposersContentProvider) gets the composers of the media store's songs
	private void startComposerThread() {
		if (mComposerThread != null && mComposerThread.isAlive()) {
			return;
		}
		mComposerThread = new Thread(new Runnable() {
			public void run() {
				fillComposers(getContentResolver());
			}
		}, "composer thread");
		mComposerThread.start();
	}

	private static void fillComposers(ContentResolver resolver) {
		try {
			TreeSet<String> composers = new TreeSet<String>();
			Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.COMPOSER },
					MediaStore.Audio.Media.IS_MUSIC + " = 1 AND " + MediaStore.Audio.Media.COMPOSER + " IS NOT NULL", null, null);
			if (c == null) {
				return;
			}
			while (c.moveToNext()) {
				if (c.getString(0).trim().length() > 0) {
					composers.add(c.getString(0));
				}
			}
			c.close();
			// rows of composers gone (and second rows of one) are deleted, the new ones added
			c = resolver.query(ComposersContentProvider.CONTENT_URI, new String[] { "_id", "ComposerName" }, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					if (!composers.remove(c.getString(1))) {
						resolver.delete(ComposersContentProvider.CONTENT_URI, "_id = " + c.getLong(0), null);
					}
				}
				c.close();
			}
			for (String name : composers) {
				ContentValues values = new ContentValues();
				values.put("ComposerName", name);
				resolver.insert(ComposersContentProvider.CONTENT_URI, values);
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService fillComposers", e.getMessage(), e);
		}
	}

	/*
	 * The binder handed to the screens. The service runs in the app's process, so this object is
	 * what IMediaService.Stub.asInterface gives them.
	 */
	private class ServiceStub extends IMediaService.Stub {

		public void openFile(String path) {
			long id = -1;
			Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
					MediaStore.Audio.Media.DATA + " = ?", new String[] { path }, null);
			if (c != null) {
				if (c.moveToFirst()) id = c.getLong(0);
				c.close();
			}
			if (id >= 0) MediaService.this.open(new long[] { id }, 0);
		}
		public void open(long[] list, int position) { MediaService.this.open(list, position); }
		public void enqueue(long[] list, int action) { MediaService.this.enqueue(list, action); }
		public void play() { MediaService.this.play(); }
		public void pause() { MediaService.this.pause(); }
		public void stop() { MediaService.this.stop(); }
		public void next() { MediaService.this.next(true); }
		public void prev() { MediaService.this.prev(); }
		public boolean isPlaying() { return MediaService.this.isPlaying(); }
		public long position(boolean castReconnect) { return MediaService.this.position(); }
		public void seek(long pos) { seekTo(pos); }
		public long duration() { return MediaService.this.duration(); }
		public long getAudioId() { return mAudioId; }
		public long getAlbumId() { return mAlbumId; }
		public long getArtistId() { return mArtistId; }
		public String getTrackName() { return mTrackName; }
		public String getAlbumName() { return mAlbumName; }
		public String getArtistName() { return mArtistName; }
		public String getPath() { return mPath; }
		public String getFullPath() { return mPath; }
		public long[] getQueue() { return MediaService.this.getQueue(); }
		public int getQueuePosition() { return MediaService.this.getQueuePosition(); }
		public void setQueuePosition(int index) { MediaService.this.setQueuePosition(index); }
		public void moveQueueItem(int from, int to) { MediaService.this.moveQueueItem(from, to); }
		public int removeTrack(long id) { return MediaService.this.removeTrack(id); }
		public int getShuffleMode() { return mShuffleMode; }
		public void setShuffleMode(int shufflemode) { MediaService.this.setShuffleMode(shufflemode); }
		public int getRepeatMode() { return mRepeatMode; }
		public void setRepeatMode(int repeatmode) { MediaService.this.setRepeatMode(repeatmode); }
		public int getVolume() { return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); }
		public void setVolume(int volume) { mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); }
		public int getStreamMaxVolume() { return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); }
		public int getAudioSessionId() { return (mPlayer != null) ? mPlayer.getAudioSessionId() : 0; }
		public long getBookmark() { return mBookmark; }
		public void refreshBookmarks() { sendBookmarks(); }
		public void updateCursor() { MediaService.this.updateCursor(); }
		public void updateAlbumArt(boolean force) { MediaService.this.updateAlbumArt(force); updateNotification(); updateMediaSession(); }
		public void setNotificationHeight(int height) { mNotificationHeight = height; updateNotification(); }
		public boolean isComposerThreadAlive() { return mComposerThread != null && mComposerThread.isAlive(); }
		public void mediaSessionToggle(boolean enable) { MediaService.this.mediaSessionToggle(enable); }
		// the prefs screen has stored the choice; a lock-screen mini player it no longer allows goes
		public void miniplayerLockScreenToggle(boolean enable) { if (!enable && mMiniplayerOnLockScreen) hideMiniplayer(); }
		public void miniplayerOnlyWhilePlayingToggle(boolean enable) { if (enable && !mIsPlaying && mMiniplayerOnLockScreen) hideMiniplayer(); }
		public void updateWidgets() { MediaService.this.updateWidgets(); }
		// the server of the song being cast: FileServer hands the song's file to the Chromecast
		private FileServer mCastFileServer = null;
		// casts the song: FileServer serves its file at this device's Wi-Fi address, and the
		// receiver's remote player (MusicPlayerRemix.mRemoteMediaPlayer, over mApiClient) loads it
		// from there and plays it from position (ms) when autoplay
		public void castMusic(String fullPath, boolean autoplay, long position) {
			try {
				MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
				if (fullPath == null || app.mRemoteMediaPlayer == null || app.mApiClient == null || !app.mApiClient.isConnected()) {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:MediaService castMusic", "not casting - fullPath = " + fullPath);
					return;
				}
				if (mCastFileServer != null) {
					mCastFileServer.stop();
				}
				String mimeType = Utilities.getMimeType(fullPath);
				mCastFileServer = new FileServer(fullPath, mimeType, 0);
				mCastPath = fullPath;
				mCastFileServer.start();
				String url = "http://" + Utilities.getMyIpAddress(MediaService.this) + ":" + mCastFileServer.getListeningPort() + "/"
						+ android.net.Uri.encode(new File(fullPath).getName());
				boolean current = fullPath.equals(mPath);
				com.google.android.gms.cast.MediaMetadata metadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
				metadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, current ? mTrackName : new File(fullPath).getName());
				if (current) {
					metadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_ARTIST, mArtistName);
					metadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_ALBUM_TITLE, mAlbumName);
				}
				com.google.android.gms.cast.MediaInfo mediaInfo = new com.google.android.gms.cast.MediaInfo.Builder(url)
						.setContentType(mimeType)
						.setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
						.setMetadata(metadata)
						.build();
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MediaService castMusic", "casting " + url + " from " + position);
				app.mRemoteMediaPlayer.load(app.mApiClient, mediaInfo, autoplay, position);
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService castMusic", e.getMessage(), e);
			}
		}
		// ends casting: the receiver stops and is closed, the connection and the file server go,
		// and this device's player takes the song up where the receiver left it
		public void stopCastReceiverConnection() {
			try {
				MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
				long castPosition = -1;
				if (app.mApiClient != null && app.mApiClient.isConnected()) {
					if (app.mRemoteMediaPlayer != null) {
						if (app.mRemoteMediaPlayer.getMediaStatus() != null) {
							// where the receiver is in the song, when it is the current song
							castPosition = castingCurrent() ? app.mRemoteMediaPlayer.getApproximateStreamPosition() : -1;
							app.mRemoteMediaPlayer.stop(app.mApiClient);
						}
						com.google.android.gms.cast.Cast.CastApi.removeMessageReceivedCallbacks(app.mApiClient, app.mRemoteMediaPlayer.getNamespace());
					}
					com.google.android.gms.cast.Cast.CastApi.stopApplication(app.mApiClient);
					app.mApiClient.disconnect();
				}
				app.mApiClient = null;
				app.mCastWaitingToPlay = false;
				mCastPath = null;
				if (mCastFileServer != null) {
					mCastFileServer.stop();
					mCastFileServer = null;
				}
				if (castPosition >= 0) {
					seekTo(castPosition);
				}
				notifyChange(PLAYSTATE_CHANGED);
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService stopCastReceiverConnection", e.getMessage(), e);
			}
		}
		public void notifyPlayStateChange() { notifyChange(PLAYSTATE_CHANGED); }
		public void trackEnded() { MediaService.this.trackEnded(); }
	}

}
