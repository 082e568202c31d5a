/*
 * Handles the JSON reply to one Last.fm request, chosen by the method string given at
 * construction: "authenticate", "nowplaying", "scrobble" or "decachescrobbles". handleResult makes
 * two passes: the first pulls a session key or an error message out of the reply, and the second
 * acts on the method. Depending on the method, it stores the key in the application's preferences
 * and requests a backup, shows a toast, logs a warning, or clears the cached scrobbles. When a
 * scrobble gets no reply, cacheScrobble stores it in CachedScrobblesContentProvider.
 */
package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

public class LastfmJSONTask extends JSONAsyncTask {

	// for debugging
	private final static boolean m_INFO = true;
	/**
	 * These gate the warning and error logs; the decachescrobbles delete failure is logged with
	 * Log.w under m_ERROR.
	 */
	private final static boolean m_WARNING = true;
	private final static boolean m_ERROR = true;
	
	private Context context;
	private ProgressDialog progressDialog;
	private String method;
	private String scrobbleArtistName;
	private String scrobbleSongName;
	/**
	 * The artist, song and timestamp are only read by cacheScrobble, so they matter only for the
	 * "scrobble" method.
	 */
	private long scrobbleTimestamp;
	
	/**
	 * progressDialog may be null; only the "authenticate" path dismisses it.
	 */
	public LastfmJSONTask(Context context, String method, String scrobbleArtistName, String scrobbleSongName, long scrobbleTimestamp, ProgressDialog progressDialog)
	{
		this.context = context;
		this.method = method;
		this.scrobbleArtistName = scrobbleArtistName;
		this.scrobbleSongName = scrobbleSongName;
		this.scrobbleTimestamp = scrobbleTimestamp;
		this.progressDialog = progressDialog;	
	}
	
	@Override
	public void handleResult(JSONObject jsonObject)
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:LastfmJSONTask handleResult", "method = " + method + ", scrobbleArtistName = " + scrobbleArtistName + ", scrobbleSongName = " + scrobbleSongName);
		
		// Both stay null unless the first pass sets them, and the second pass branches on their
		// values.
		String sessionKey = null;
		String errMsg =  null;
		
		try
		{
			if (jsonObject != null)
			{
				// An error reply takes precedence, so no session is read even if one is present;
				// errMsg stays null when the error carries no message.
				if (jsonObject.has("error"))
				{
					if (jsonObject.has("message"))
					{
						errMsg = jsonObject.getString("message");
					}
				}
				else
				{
					if (method == "authenticate") 
					{
						if (jsonObject.has("session"))
						{
							JSONObject session = jsonObject.getJSONObject("session");
							
							if (session != null)
							{
								if (m_INFO) Log.i("com.velbelor.musicplayerremix:LastfmJSONTask handleResult", "session is NOT null");
	
								// getString throws if "key" is absent; the catch below then leaves
								// sessionKey null, and the failure toast is shown.
								sessionKey = session.getString("key");
							}							
						}
					}
					else if (method == "nowplaying") {
						
					}
					else if (method == "scrobble") {
						
					}
				}
			}
		}
		catch (Exception e) {
            //just log them
            Log.e("com.velbelor.musicplayerremix:ERROR in LastfmJSONTask handleResult 1", e.getMessage(), e );
        }
		
		// The second pass still runs after an exception in the first, using whatever values were
		// set before it.
		try
		{	
			if (method == "authenticate")
			{
				if (sessionKey != null)
				{
					if (!sessionKey.equals(""))
					{
						// Casts context to Activity and its application to MusicPlayerRemix; a
						// failed cast is caught below and the key is not saved. commit() writes
						// synchronously before the backup request.
						SharedPreferences.Editor ed = (((MusicPlayerRemix)((Activity)context).getApplication()).m_prefs).edit();
						ed.putString("lastfmSessionKey", sessionKey);
						ed.commit();
												
						Utilities.requestBackup(context);
					}
					else
					{
						Toast.makeText(context, R.string.lastfm_authentication_failed, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// The server's message is shown if it is non-empty; otherwise the generic
					// authentication failure string is used.
					if (errMsg != null)
					{
						if (!errMsg.equals(""))
						{
							Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
						}		
						else
						{
							Toast.makeText(context, R.string.lastfm_authentication_failed, Toast.LENGTH_LONG).show();
						}					
					}
					else
					{
						Toast.makeText(context, R.string.lastfm_authentication_failed, Toast.LENGTH_LONG).show();
					}
				}

				// The dialog is dismissed after every authenticate outcome unless an exception is
				// thrown before this point.
				if (progressDialog != null)
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					progressDialog = null;
				}				
			}
			else if (method == "nowplaying") {
				if (errMsg != null)
				{
					if (errMsg != "")
					{
						if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LastfmJSONTask handleResult nowplaying", errMsg);
					}
				}
			}
			else if (method == "scrobble") {
				// Only a null reply counts as no response and is cached for retry; an error reply
				// is just logged and the scrobble is not kept.
				if (jsonObject == null)
				{
					//scrobble failed, so cache it for a later retry
					cacheScrobble();
				}
				else if (errMsg != null)
				{
					if (errMsg != "")
					{
						if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LastfmJSONTask handleResult scrobble", errMsg);
					}
				}
				
			}	
			else if (method == "decachescrobbles")
			{
				// Any non-null reply, even an error, deletes every cached row, because the
				// selection is null.
				if (jsonObject != null)
				{
					int numRowsDeleted = context.getContentResolver().delete(CachedScrobblesContentProvider.CONTENT_URI, null, null);
					
					if (numRowsDeleted <= 0)
					{
						if (m_ERROR) Log.w("com.velbelor.musicplayerremix:ERROR in LastfmJSONTask handleResult decachescrobbles", "Unable to delete cached scrobbles");
					}
				}
			}
		}
		catch (Exception e) {
            //just log them
            Log.e("com.velbelor.musicplayerremix:ERROR in LastfmJSONTask handleResult 2", e.getMessage(), e );
        }
           
		return;
	}
	
	private void cacheScrobble()
	{
		try
		{
			// A value of -1 means no row needs dropping.
			long cachedScrobbleId = -1;
			Cursor cursor = null;
			
			String[] projection = new String[] {"_id", "Timestamp"};
			// Sorting by ascending Timestamp puts the oldest cached scrobble first, so moveToFirst
			// picks it. For example, if scrobbleMaxBatchSize() returns 50 and 50 rows are cached,
			// the oldest is deleted and the new one inserted, keeping 50.
			String sortOrder = "Timestamp ASC";
			cursor = context.getContentResolver().query(CachedScrobblesContentProvider.CONTENT_URI, projection, null, null, sortOrder);		
			if (cursor != null)
			{
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:LastfmJSONTask cacheScrobble", "cursor.getCount() = " + cursor.getCount());
				// cache is full, so the oldest scrobble gets dropped
				if (cursor.getCount() >= LastFM.scrobbleMaxBatchSize())
				{
					cursor.moveToFirst();
					cachedScrobbleId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				}
				
				if (!cursor.isClosed())
				{
					cursor.close();
				}
			}
			else
			{
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:LastfmJSONTask cacheScrobble", "cursor is null");
			}
			
			if (cachedScrobbleId != -1)
			{
				// The _id was read as a long, so the concatenation forms a plain numeric
				// condition.
				String whereStr = "_id = " + cachedScrobbleId;
				
				//numRows should always be 1
				int numRows = context.getContentResolver().delete(CachedScrobblesContentProvider.CONTENT_URI, whereStr, null);
				if (numRows <= 0)
				{
					if (m_WARNING) Log.w("com.velbelor.musicplayerremix:ERROR in LastfmJSONTask cacheScrobble", "Unable to delete extra cached scrobbles");
				}
			}
			
			ContentValues cachedScrobbleContentValues = new ContentValues();
			cachedScrobbleContentValues.put("ArtistName", scrobbleArtistName);
			cachedScrobbleContentValues.put("SongName", scrobbleSongName);
			cachedScrobbleContentValues.put("Timestamp", Long.valueOf(scrobbleTimestamp));
			
			// The insert runs even if the delete above removed nothing.
			Uri newScrobbledSongUri = context.getContentResolver().insert(CachedScrobblesContentProvider.CONTENT_URI, cachedScrobbleContentValues);
			if (newScrobbledSongUri != null)		
			{
		    	if (m_INFO) Log.i("com.velbelor.musicplayerremix:LastfmJSONTask cacheScrobble", "cached scrobble successfully");
			}
			else {
				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:ERROR in LastfmJSONTask cacheScrobble", "Unable to cache scrobble");
			}
		}
		catch (Exception e )
		{
            //just log them
            Log.e("com.velbelor.musicplayerremix:ERROR in LastfmJSONTask cacheScrobble", e.getMessage(), e );		
		}
	}
}
