package com.velbelor.musicplayerremix;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

/* MediaScannerConnectionClient that scans a single file and, once the scan
 * completes, refreshes the media service if the file is the current song
 */
public final class RemixMediaScannerConnectionClient implements
MediaScannerConnection.MediaScannerConnectionClient {
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	/**
	 * Must be assigned by the creator before connect(), since both callbacks call it without a
	 * null check.
	 */
	public MediaScannerConnection connection;
	private final String path;
	private final String mimeType;
	private final Context context;
	private final IMediaService mService;
	private final long songId;

	public RemixMediaScannerConnectionClient(Context ctx, IMediaService used, long id,         		
			String filePath, String fileType) {
		context = ctx;
		mService = used;
		songId = id;
		path = filePath;
		mimeType = fileType;
	}  

	@Override
	public void onMediaScannerConnected() {
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:RemixMediaScannerConnectionClient onMediaScannerConnected", "path = " + path);

		// The scan starts only once the scanner service is connected; calling scanFile earlier
		// would fail.
		connection.scanFile(path, mimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:RemixMediaScannerConnectionClient onScanCompleted", "path = " + path);

		// Disconnected first because each instance scans exactly one file.
		connection.disconnect();

		if(mService != null) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:RemixMediaScannerConnectionClient onScanCompleted", "mService.getAudioId() = " + mService.getAudioId() + ", songId = " + songId);

				/* check that this is the currently playing audio */
				if (mService.getAudioId() == songId) {
					/* refresh the cursor */
					mService.updateCursor();

					/* Update the album art because the artwork may have changed */
					mService.updateAlbumArt(true);

					// Only a direct subclass of RemixBrowsingFragmentActivity passes this check; a
					// deeper subclass or any other context is skipped, so the cast below cannot
					// fail.
					Class<?> activityClass = context.getClass();
					/* If it is a browsing activity */
					if (activityClass.getSuperclass() == RemixBrowsingFragmentActivity.class)
					{
						/* Refresh the listview */
						((RemixBrowsingFragmentActivity) context).updateList();
					}
				}
			} catch (RemoteException e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in com.velbelor.musicplayerremix:RemixMediaScannerConnectionClient onScanCompleted (RemoteException)", e.getMessage(), e);
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in com.velbelor.musicplayerremix:RemixMediaScannerConnectionClient onScanCompleted", e.getMessage(), e);
			}        			
		} else {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:RemixMediaScannerConnectionClient onScanCompleted", "mService is NULL");
		}
	}
}
