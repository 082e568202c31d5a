package com.velbelor.musicplayerremix;

import java.util.Random;

import android.app.Service;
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

	private int mNotificationHeight = 0;
	private Thread mComposerThread = null;
	private AudioManager mAudioManager;

	private final IBinder mBinder = new ServiceStub();

	@Override
	public void onCreate() {
		super.onCreate();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setServiceRunning(true);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		setServiceRunning(false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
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
					if (mIsPlaying) pause(); else play();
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

	private void handleWearCommand(String command) {
		throw new UnsupportedOperationException("not written yet");
	}

	private void notifyChange(String what) {
		Intent i = new Intent(what);
		i.putExtra("id", mAudioId);
		i.putExtra("artist", mArtistName);
		i.putExtra("album", mAlbumName);
		i.putExtra("track", mTrackName);
		i.putExtra("playing", mIsPlaying);
		sendBroadcast(i);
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
					mPlayPos = -1;
					stop();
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
		if (mPath != null) {
			try {
				mPlayer = new MediaPlayer();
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
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MediaService openCurrent", "cannot open " + mPath, e);
				releasePlayer();
			}
		}
		notifyChange(META_CHANGED);
	}

	private void loadCurrentRow(long audioId) {
		clearCurrent();
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATA },
					MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(audioId) }, null);
			if (c != null && c.moveToFirst()) {
				mAudioId = audioId;
				mTrackName = c.getString(1);
				mAlbumName = c.getString(2);
				mArtistName = c.getString(3);
				mAlbumId = c.getLong(4);
				mArtistId = c.getLong(5);
				mPath = c.getString(6);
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
	}

	private void releasePlayer() {
		if (mPlayer != null) {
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
			if (mPlayer != null && mPlayerPrepared && !mIsPlaying) {
				mPlayer.start();
				mIsPlaying = true;
				notifyChange(PLAYSTATE_CHANGED);
			}
		}
	}

	public void pause() {
		synchronized (this) {
			if (mPlayer != null && mIsPlaying) {
				mPlayer.pause();
				mIsPlaying = false;
				notifyChange(PLAYSTATE_CHANGED);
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
				// the end of the queue: stop at its last song
				stop();
				seekTo(0);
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

	public long position() {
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
		if (mPlayer != null && mPlayerPrepared) {
			if (pos < 0) pos = 0;
			if (pos > mPlayer.getDuration()) pos = mPlayer.getDuration();
			mPlayer.seekTo((int) pos);
		}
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
		public boolean isPlaying() { return mIsPlaying; }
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
		public long getBookmark() { throw new UnsupportedOperationException("not written yet"); }
		public void refreshBookmarks() { throw new UnsupportedOperationException("not written yet"); }
		public void updateCursor() { throw new UnsupportedOperationException("not written yet"); }
		public void updateAlbumArt(boolean force) { throw new UnsupportedOperationException("not written yet"); }
		public void setNotificationHeight(int height) { mNotificationHeight = height; }
		public boolean isComposerThreadAlive() { return mComposerThread != null && mComposerThread.isAlive(); }
		public void mediaSessionToggle(boolean enable) { throw new UnsupportedOperationException("not written yet"); }
		public void miniplayerLockScreenToggle(boolean enable) { throw new UnsupportedOperationException("not written yet"); }
		public void miniplayerOnlyWhilePlayingToggle(boolean enable) { throw new UnsupportedOperationException("not written yet"); }
		public void updateWidgets() { throw new UnsupportedOperationException("not written yet"); }
		public void castMusic(String fullPath, boolean autoplay, long position) { throw new UnsupportedOperationException("not written yet"); }
		public void stopCastReceiverConnection() { throw new UnsupportedOperationException("not written yet"); }
		public void notifyPlayStateChange() { notifyChange(PLAYSTATE_CHANGED); }
		public void trackEnded() { MediaService.this.trackEnded(); }
	}

}
