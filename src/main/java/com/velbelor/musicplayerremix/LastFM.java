/*
 * Sends played songs to the Last.fm web service as now-playing updates and scrobbles, and keeps a
 * local cache of scrobbles that could not be sent. songStarted and songPlayed check the user's
 * preferences, then queue UpdateNowPlaying or Scrobble on one background executor, so requests
 * keep their call order. Scrobble stores a failed send through cacheScrobble in
 * CachedScrobblesContentProvider, and after a successful one songPlayed calls DecacheScrobbles to
 * resend cached rows oldest first and delete those accepted. Each request first points the
 * library's Caller at ApiRootUrl through setUpCaller.
 */
package com.velbelor.musicplayerremix;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import de.umass.lastfm.Caller;
import de.umass.lastfm.Session;
import de.umass.lastfm.Track;
import de.umass.lastfm.scrobble.ScrobbleResult;

public class LastFM {

    /**
     * Log switches for the Log.i, Log.w and Log.e calls in this class; info logging is off here.
     */
    private static boolean m_INFO = false;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;

    /**
     * Together with ApiSecret, this builds the Session for every request.
     */
    public static String ApiKey() {
        return "YOUR_LASTFM_API_KEY";
    }

    public static String ApiSecret() {
        return "YOUR_LASTFM_API_SECRET";
    }

    /**
     * The Last.fm web service that the calls go to (the real one unless the app's online host
     * setting names another, see OnlineHost).
     */
    public static String ApiRootUrl() {
        return OnlineHost.url("http://ws.audioscrobbler.com/2.0/");
    }

    /**
     * The player's requests go out one after another on this one background thread, never on the
     * main thread.
     */
    private static final ExecutorService m_playerRequests = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LastFM player requests");
            // A daemon thread does not keep the JVM running, so requests still queued when the
            // process exits are not waited for.
            t.setDaemon(true);
            return t;
        }
    });

    public static long scrobbleMinPlayTime() {
        // In seconds; songPlayed reads it.
        return 240;
    }

    /**
     * Caps both the rows cacheScrobble keeps before dropping the oldest and the rows
     * DecacheScrobbles resends per call.
     */
    public static int scrobbleMaxBatchSize() {
        return 50;
    }

    /**
     * Failures are only logged: a now-playing update is never cached or retried.
     */
    public static void UpdateNowPlaying(String sessionKey, String artistName, String songName) {
        try {
            setUpCaller();
            Session session = Session.createSession(ApiKey(), ApiSecret(), sessionKey);
            ScrobbleResult result = Track.updateNowPlaying(artistName, songName, session);

            if(!result.isSuccessful()) {
                if (m_WARNING) {Log.w("com.velbelor.musicplayerremix:WARNING in LastFM.UpdateNowPlaying", "error code = " + result.getErrorCode() + ", error message = " + result.getErrorMessage());}
            }

        } catch (Exception e) {
            if (m_ERROR) {Log.e("com.velbelor.musicplayerremix:ERROR in LastFM.UpdateNowPlaying", e.getMessage(), e);}
        }
    }

    /**
     * Returns the library's result, or null when the call threw; with cacheFlag set, the scrobble
     * is cached on each failure path (unsuccessful result, null result, exception).
     * DecacheScrobbles passes false so a failed resend does not add a second row for the same
     * play.
     */
    public static ScrobbleResult Scrobble(Context context, String sessionKey, String artistName, String songName, long timestamp, boolean cacheFlag) {
        ScrobbleResult result = null;
        try {
            setUpCaller();
            Session session = Session.createSession(ApiKey(), ApiSecret(), sessionKey);
            // timestamp is in seconds, as songPlayed computes it, and is narrowed to int for the
            // library call.
            result = Track.scrobble(artistName, songName, (int)timestamp, session);

            if (result != null) {

                if (!result.isSuccessful()) {
                    if (m_WARNING) {Log.w("com.velbelor.musicplayerremix:WARNING in LastFM.Scrobble", "error code = " + result.getErrorCode() + ", error message = " + result.getErrorMessage());}
                    if(cacheFlag) {
                        cacheScrobble(context, artistName, songName, timestamp);
                    }
                }

            } else {
                if (cacheFlag) {
                    cacheScrobble(context, artistName, songName, timestamp);
                }
            }
        } catch (Exception e) {
            if (m_ERROR) {Log.e("com.velbelor.musicplayerremix:ERROR in LastFM.Scrobble", e.getMessage(), e);}
            if (cacheFlag) {
                cacheScrobble(context, artistName, songName, timestamp);
            }
        }

        return result;
    }

    /**
     * Called by MediaService when a song starts playing: with scrobbling on and a Last.fm session,
     * the song is sent as now playing, in the background.
     */
    public static void songStarted(Context context, final String artistName, final String songName) {
        // A null key means scrobbling is off or no session is stored, and nothing is queued.
        final String sessionKey = scrobblingSessionKey(context);
        if (sessionKey == null || artistName == null || songName == null) {
            return;
        }
        m_playerRequests.execute(new Runnable() {
            @Override
            public void run() {
                UpdateNowPlaying(sessionKey, artistName, songName);
            }
        });
    }

    /**
     * Called by MediaService when it stops playing a song (next song, end of the queue, stop):
     * with scrobbling on and a Last.fm session, a song played for the minimum play time, or half
     * its length when that is shorter, is scrobbled with the time it started, in the background.
     * A failed scrobble is cached; once a scrobble gets through, Last.fm can be reached, and the
     * cached ones are resent.
     */
    public static void songPlayed(Context context, final String artistName, final String songName, long playedMs, long durationMs) {
        final String sessionKey = scrobblingSessionKey(context);
        if (sessionKey == null || artistName == null || songName == null) {
            return;
        }
        // Example: a 180000 ms song halves to 90000 ms, below 240000, so 90000 ms of play is
        // enough; a 600000 ms song halves to 300000, so 240000 ms is needed; an unknown length of
        // 0 keeps 240000.
        long minPlayMs = scrobbleMinPlayTime() * 1000;
        if (durationMs > 0 && durationMs / 2 < minPlayMs) {
            minPlayMs = durationMs / 2;
        }
        // Zero or negative play time is never scrobbled, even when a 1 ms duration halves to a
        // threshold of 0.
        if (playedMs <= 0 || playedMs < minPlayMs) {
            return;
        }
        // The application context is captured so the queued task does not hold on to the caller's
        // shorter-lived context.
        final Context appContext = context.getApplicationContext();
        // Start time in seconds since the epoch: with 200000 ms played, it is now minus 200
        // seconds.
        final long startTime = (System.currentTimeMillis() - playedMs) / 1000;
        m_playerRequests.execute(new Runnable() {
            @Override
            public void run() {
                ScrobbleResult result = Scrobble(appContext, sessionKey, artistName, songName, startTime, true);
                // DecacheScrobbles runs on this same executor thread, after the scrobble, so it
                // does not overlap the cache writes made by these queued tasks.
                if (result != null && result.isSuccessful()) {
                    DecacheScrobbles(appContext, sessionKey);
                }
            }
        });
    }

    // the session key while scrobbling is on and the user is logged in, else null
    private static String scrobblingSessionKey(Context context) {
        // Reads lastfmSessionKey and scrobblingEnabled from the default shared preferences; a
        // missing key reads as empty and counts as no session.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sessionKey = prefs.getString("lastfmSessionKey", "");
        if (!prefs.getBoolean("scrobblingEnabled", false) || sessionKey == null || sessionKey.length() == 0) {
            return null;
        }
        return sessionKey;
    }

    // the calls go to ApiRootUrl, and no reply is kept in the library's file cache
    private static void setUpCaller() {
        Caller.getInstance().setApiRootUrl(ApiRootUrl());
        Caller.getInstance().setCache(null);
    }

    /**
     * Stores the unsent scrobble's artist, song and start timestamp as a provider row; all
     * failures are logged, never thrown.
     */
    private static void cacheScrobble(Context context, String artistName, String songName, long timestamp) {
        long id = -1;

        try {

            String[] projection = {"Timestamp", "_id"};
            // Ascending timestamps put the oldest cached scrobble first, which moveToFirst below
            // picks.
            String sortOrder = "Timestamp ASC";
            Cursor cursor = null;
            ContentValues values;

            if (m_WARNING) {Log.w("com.velbelor.musicplayerremix:" + "LastFM cacheScrobble", "artist = " + artistName + ", songName = " + songName);}
            cursor = context.getContentResolver().query(CachedScrobblesContentProvider.CONTENT_URI, projection, null, null, sortOrder);

            if (cursor != null) {
                if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + "LastFM cacheScrobble", "cursor.getCount() = " + cursor.getCount());}
                // cache is full: remember the oldest entry so it can be dropped
                if (cursor.getCount() >= scrobbleMaxBatchSize()) {
                    cursor.moveToFirst();
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + "LastFM cacheScrobble", "cursor is null");}
            }


            // Example: with 50 rows cached, the oldest is deleted and the new one inserted, so the
            // count stays 50; below 50 nothing is deleted. Only one row is dropped per call, so a
            // count already above 50 does not shrink.
            if (id != -1) {
                String whereClause = "_id = " + id;
                if (context.getContentResolver().delete(CachedScrobblesContentProvider.CONTENT_URI, whereClause, null) <= 0) {
                    if (m_WARNING) {Log.w("com.velbelor.musicplayerremix:" + "ERROR in LastFM cacheScrobble", "Unable to delete extra cached scrobbles");}
                }
            } else {
                if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + "LastFM cacheScrobble", "Bypassing cached scrobble deletion");}
            }

            values = new ContentValues();
            values.put("ArtistName", artistName);
            values.put("SongName", songName);
            values.put("Timestamp", timestamp);

            // A null Uri from insert is treated as not cached and only logged.
            Uri scrobbleUri = context.getContentResolver().insert(CachedScrobblesContentProvider.CONTENT_URI, values);

            if (scrobbleUri == null) {
                if (m_WARNING) {Log.w("com.velbelor.musicplayerremix:" + "ERROR in LastFM cacheScrobble", "Unable to cache scrobble");}
            } else {
                if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + "LastFM cacheScrobble", "cached scrobble successfully");}
            }
        } catch (Exception e) {
            if (m_ERROR) {Log.e("com.velbelor.musicplayerremix:" + "ERROR in LastFM cacheScrobble", e.getMessage(), e);}
        }
    }

    /**
     * Resends up to 50 cached scrobbles, oldest first, and then removes from the cache the ones
     * that were sent. It always returns an empty string.
     */
    public static String DecacheScrobbles(Context context, String sessionKey) {
        String nothing = "";

        try {

            String[] projection = {"Timestamp", "ArtistName", "SongName", "_id"};
            String sortOrder = "Timestamp ASC";
            Cursor cursor = null;
            int batchCount = 0;
            int deleteCount = 0;
            List<String> sentIds = new ArrayList<String>();

            cursor = context.getContentResolver().query(CachedScrobblesContentProvider.CONTENT_URI, projection, null, null, sortOrder);

            if (cursor != null) {
                // Example: 73 cached rows give a batch of 50, the oldest 50 by timestamp; the
                // other 23 wait for a later call.
                batchCount = cursor.getCount();

                if (batchCount > LastFM.scrobbleMaxBatchSize()) {
                    batchCount = LastFM.scrobbleMaxBatchSize();
                }

                if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + "LastFM.DecacheScrobbles", "scrobbleCount = " + batchCount);}

                if (batchCount > 0) {

                    ScrobbleResult result;
                    String artistName, songName;
                    // The cursor moves one row per pass in step with i, and each row is resent
                    // with cacheFlag false.
                    cursor.moveToFirst();

                    for (int i = 0; i < batchCount; i++) {
                        artistName = cursor.getString(cursor.getColumnIndexOrThrow("ArtistName"));
                        songName = cursor.getString(cursor.getColumnIndexOrThrow("SongName"));

                        // Resends run one after another, so a full batch makes up to 50 requests
                        // before any row is deleted.
                        result = LastFM.Scrobble(context, sessionKey, artistName, songName, cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")), false);
                        if (result != null) {
                            if (result.isSuccessful()) {
                                if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + "ERROR in LastFM decachescrobbles", "decaching successful for " + artistName + " - " + songName);}
                                // Ids are kept as strings so they can be bound as selection
                                // arguments in the delete below.
                                sentIds.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                            } else {
                                if (m_WARNING) {Log.w("com.velbelor.musicplayerremix:" + "ERROR in LastFM decachescrobbles", "decaching failed for " + artistName + " - " + songName + " - result unsuccessful");}
                            }
                        } else {
                            if (m_WARNING) {Log.w("com.velbelor.musicplayerremix:" + "ERROR in LastFM decachescrobbles", "decaching failed for " + artistName + " - " + songName + " - result is NULL");}
                        }

                        cursor.moveToNext();
                    }

                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }

                if (!sentIds.isEmpty()) {
                    // Only the rows that were resent are deleted; failed ones and any beyond the
                    // batch of 50 stay cached for a later retry.
                    deleteCount =context.getContentResolver().delete(CachedScrobblesContentProvider.CONTENT_URI, "_id IN (" + TextUtils.join(",", Collections.nCopies(sentIds.size(), "?")) + ")", sentIds.toArray(new String[0]));
                    if (deleteCount <= 0) {
                        if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + "LastFM decachescrobbles", "No scrobbled caches found for deletion");}
                    }
                }
            } else {
                if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + "LastFM.DecacheScrobbles", "no cached scrobbles found - cursor is null");}
            }
        } catch (Exception e) {
            // A failure such as a missing column is logged, and the method still returns the empty
            // string.
            if (m_ERROR) {Log.e("com.velbelor.musicplayerremix:" + "ERROR in LastFM.DecacheScrobbles", e.getMessage(), e);}
        }

        return nothing;
    }

}
