/*
 * Declares every call the screens make on the playback service, with Stub as the Binder that
 * carries them. The Stub constructor files the object under DESCRIPTOR, and asInterface looks that
 * key up on a binder to get the same object back. No calls are marshalled, so a binder from
 * another process has no local interface and asInterface returns null for it.
 */
package com.velbelor.musicplayerremix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/*
 * The remote API of MediaService, in the shape of an AIDL interface. The service runs in the
 * app's own process, so Stub.asInterface hands back the service's local binder itself.
 */
public interface IMediaService extends IInterface {

	public static abstract class Stub extends Binder implements IMediaService {

		/**
		 * The single key shared by attachInterface and queryLocalInterface; if the two differ,
		 * asInterface finds nothing.
		 */
		private static final String DESCRIPTOR = "com.velbelor.musicplayerremix.IMediaService";

		public Stub() {
			// Registers this object so that a later queryLocalInterface(DESCRIPTOR) on it returns
			// it.
			attachInterface(this, DESCRIPTOR);
		}

		public static IMediaService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Yields null for any binder with nothing attached under DESCRIPTOR.
			return (IMediaService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	void openFile(String path) throws RemoteException;
	void open(long[] list, int position) throws RemoteException;
	/**
	 * With action NEXT (2) and a current song, the ids go right after it; any other action, or an
	 * empty queue, appends them. Example: queue [a,b,c] at position 0, NEXT with [x] gives
	 * [a,x,b,c].
	 */
	void enqueue(long[] list, int action) throws RemoteException;
	void play() throws RemoteException;
	void pause() throws RemoteException;
	void stop() throws RemoteException;
	void next() throws RemoteException;
	void prev() throws RemoteException;
	boolean isPlaying() throws RemoteException;
	/**
	 * Milliseconds into the current song; the service's implementation ignores castReconnect.
	 */
	long position(boolean castReconnect) throws RemoteException;
	void seek(long pos) throws RemoteException;
	long duration() throws RemoteException;
	long getAudioId() throws RemoteException;
	long getAlbumId() throws RemoteException;
	long getArtistId() throws RemoteException;
	String getTrackName() throws RemoteException;
	String getAlbumName() throws RemoteException;
	String getArtistName() throws RemoteException;
	String getPath() throws RemoteException;
	String getFullPath() throws RemoteException;
	long[] getQueue() throws RemoteException;
	int getQueuePosition() throws RemoteException;
	void setQueuePosition(int index) throws RemoteException;
	void moveQueueItem(int from, int to) throws RemoteException;
	/**
	 * Removes every copy of the id and returns the count, 0 when it was absent.
	 */
	int removeTrack(long id) throws RemoteException;
	int getShuffleMode() throws RemoteException;
	void setShuffleMode(int shufflemode) throws RemoteException;
	int getRepeatMode() throws RemoteException;
	void setRepeatMode(int repeatmode) throws RemoteException;
	int getVolume() throws RemoteException;
	void setVolume(int volume) throws RemoteException;
	int getStreamMaxVolume() throws RemoteException;
	int getAudioSessionId() throws RemoteException;
	long getBookmark() throws RemoteException;
	void refreshBookmarks() throws RemoteException;
	void updateCursor() throws RemoteException;
	void updateAlbumArt(boolean force) throws RemoteException;
	void setNotificationHeight(int height) throws RemoteException;
	boolean isComposerThreadAlive() throws RemoteException;
	void mediaSessionToggle(boolean enable) throws RemoteException;
	void miniplayerLockScreenToggle(boolean enable) throws RemoteException;
	void miniplayerOnlyWhilePlayingToggle(boolean enable) throws RemoteException;
	void updateWidgets() throws RemoteException;
	void castMusic(String fullPath, boolean autoplay, long position) throws RemoteException;
	void stopCastReceiverConnection() throws RemoteException;
	void notifyPlayStateChange() throws RemoteException;
	void trackEnded() throws RemoteException;
}
