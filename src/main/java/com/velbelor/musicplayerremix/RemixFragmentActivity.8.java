/*
 * Base activity that builds and shows a bookmarks dialog for a given song and switches the screen
 * into or out of playlist multi-add mode. The bookmark path compares the requested song with the
 * one loaded in the bound media service. If they match, it reuses the bookmark arrays cached on
 * this activity; otherwise it queries the bookmarks content provider. The result goes to a
 * BookmarksDialogFragment, or a toast appears when there is nothing to list. Multi-add mode is
 * driven by an id and name kept on the application object, and a preference flag gates a one-time
 * explanation dialog.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {

    /**
     * Logging switches; they are checked before every info or error log call in this class.
     */
    private static boolean    m_INFO      = true;
    private static boolean    m_ERROR     = true;

    /**
     * Holds the most recently built bookmarks dialog; showBookmarksDialog replaces it with a new
     * fragment on each successful call.
     */
    private BookmarksDialogFragment m_bookmarksDialog;
    /**
     * Parallel arrays filled from outside this class: entry i of the id, position and label arrays
     * describes the same bookmark. They are read only when the requested song matches the
     * service's current track.
     */
    public int[] m_bookmarkIds;
    public long[] m_bookmarkSongPositions;
    public String[] m_bookmarkSongPositionStrs;

    /**
     * Bound media service handle; showBookmarksDialog treats null as a stopped service and shows
     * an alert instead of bookmarks.
     */
    public IMediaService mService;

    /**
     * Gathers ids, positions and labels into three parallel local arrays, then either shows the
     * dialog or a no-bookmarks toast. Any exception is caught and logged, so the caller never sees
     * a failure.
     */
    private void showBookmarksDialog(String songName, String albumName, String artistName) {
        try {
            if (mService != null) {
                FragmentManager fm = getSupportFragmentManager();
                boolean bookmarkDialogSetup = false;
                boolean songCurrentlyPlaying = false;
                int[] bookmarkIds = null;
                long[] bookmarkSongPositions = null;
                String[] bookmarkSongPositionStrs = null;

                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "songName = " + songName + ", currently playing song = " + mService.getTrackName());
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "albumName = " + albumName + ", currently playing album = " + mService.getAlbumName());
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "artistName = " + artistName + ", currently playing artist = " + mService.getArtistName());

                // A song counts as currently loaded only when song, album and artist all match
                // after trimming, ignoring case.
                if ((songName.trim().equalsIgnoreCase(mService.getTrackName().trim())) &&
                        (albumName.trim().equalsIgnoreCase(mService.getAlbumName().trim())) &&
                        (artistName.trim().equalsIgnoreCase(mService.getArtistName().trim()))) {
                    if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "showing bookmarks for currently loaded song");

                    songCurrentlyPlaying = true;

                    // this updates the bookmark dialog ONLY - NOT the service itself
                    if (m_currentContext.getClass() == MainActivity.class) {
                        // On MainActivity a synthetic "resume" entry is placed at index 0 ahead of
                        // the cached bookmarks. For example, three cached bookmarks give
                        // four-element arrays with the cached ones at indexes 1 to 3. A null cache
                        // array gives a single-element array holding only the resume entry.
                        if (m_bookmarkIds != null) {
                            bookmarkIds = new int[m_bookmarkIds.length + 1];
                            for (int i = 0; i < m_bookmarkIds.length; i++)
                                bookmarkIds[i + 1] = m_bookmarkIds[i];
                        } else {
                            bookmarkIds = new int[1];
                        }
                        // An id of -1 marks the resume entry, which has no row in the bookmarks
                        // table.
                        bookmarkIds[0] = -1;

                        if (m_bookmarkSongPositions != null) {
                            bookmarkSongPositions = new long[m_bookmarkSongPositions.length + 1];
                            for (int i = 0; i < m_bookmarkSongPositions.length; i++)
                                bookmarkSongPositions[i + 1] = m_bookmarkSongPositions[i];
                        } else {
                            bookmarkSongPositions = new long[1];
                        }
                        // The service bookmark is kept in milliseconds here, matching the stored
                        // positions.
                        bookmarkSongPositions[0] = mService.getBookmark();

                        if (m_bookmarkSongPositionStrs != null) {
                            bookmarkSongPositionStrs = new String[m_bookmarkSongPositionStrs.length + 1];
                            for (int i = 0; i < m_bookmarkSongPositionStrs.length; i++)
                                bookmarkSongPositionStrs[i + 1] = m_bookmarkSongPositionStrs[i];
                        } else {
                            bookmarkSongPositionStrs = new String[1];
                        }
                        // The label converts milliseconds to whole seconds before formatting; for
                        // example, a bookmark of 95500 ms becomes 95 seconds, and any remainder is
                        // dropped by the long division.
                        bookmarkSongPositionStrs[0] = "Resume last position (" + MusicUtils.makeTimeString(m_currentContext, (mService.getBookmark() / 1000L)) + ")";
                    } else {
                        // Other activities pass the cached arrays as they are, with no resume
                        // entry. If they are null, the dialog is skipped and the toast is shown.
                        bookmarkIds = m_bookmarkIds;
                        bookmarkSongPositions = m_bookmarkSongPositions;
                        bookmarkSongPositionStrs = m_bookmarkSongPositionStrs;
                    }

                } else {
                    if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "showing bookmarks for a song not currently loaded");

                    // The projection reads only the row id, the position and the display title,
                    // which are the three values the dialog arrays need.
                    String[] projection = {"_id", "BookmarkSongPos", "BookmarkTitle"};
                    // Each name is quoted and escaped with sqlEscapeString, so the filter is an
                    // exact match on all three columns.
                    String whereStr = "BookmarkSongName = "
                            + DatabaseUtils.sqlEscapeString(songName) + " AND BookmarkAlbumName = "
                            + DatabaseUtils.sqlEscapeString(albumName) + " AND BookmarkArtistName = "
                            + DatabaseUtils.sqlEscapeString(artistName);
                    // Rows come back sorted by position, so the dialog lists bookmarks in playback
                    // order.
                    Cursor cursor = m_currentContext.getContentResolver().query(BookmarksContentProvider.CONTENT_URI, projection, whereStr, null, "BookmarkSongPos ASC");
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            bookmarkSongPositions = new long[cursor.getCount()];
                            bookmarkSongPositionStrs = new String[cursor.getCount()];
                            bookmarkIds = new int[cursor.getCount()];

                            // The cursor must be moved to the first row before reading; each pass
                            // reads the current row and then advances.
                            cursor.moveToFirst();
                            for (int iCurPos = 0; iCurPos < cursor.getCount(); iCurPos++) {
                                bookmarkIds[iCurPos] = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                bookmarkSongPositions[iCurPos] = cursor.getLong(cursor.getColumnIndexOrThrow("BookmarkSongPos"));
                                bookmarkSongPositionStrs[iCurPos] = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkTitle"));
                                cursor.moveToNext();

                                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "bookmarkSongPositions[" + iCurPos + "] = " + bookmarkSongPositions[iCurPos]);
                            }
                            // The cursor is closed on both the non-empty and the empty branch; a
                            // null cursor leaves all three arrays null.
                            cursor.close();
                        } else {
                            cursor.close();
                            if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "bookmark count is zero");
                        }
                    } else {
                        if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "bookmark cursor is null");
                    }

                }

                try {
                    // Only the label array is checked for content. If it is null or empty, the
                    // flag stays false and the toast path is taken.
                    if ((bookmarkSongPositionStrs != null) && (bookmarkSongPositionStrs.length > 0)) {
                        if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", "bookmarkSongPositions[0] = " + bookmarkSongPositions[0]);
                        bookmarkDialogSetup = true;

                        // A fresh fragment is created each time, and newInstance is called on that
                        // instance with this activity, a title built from the song name, the
                        // arrays and whether the song is currently playing.
                        m_bookmarksDialog = new BookmarksDialogFragment();
                        m_bookmarksDialog.newInstance(this, "Bookmarks for \"" + songName + "\"", bookmarkIds, bookmarkSongPositions, bookmarkSongPositionStrs, songName, albumName, artistName, songCurrentlyPlaying);
                    }
                } catch (Exception eBook) {
                    // A failure while building the dialog is logged here so the outer handler is
                    // not reached.
                    if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", eBook.getMessage(), eBook);
                }

                // The dialog is shown under the fragment tag "dialogfragment_bookmarks" using the
                // support fragment manager fetched at the start.
                if (bookmarkDialogSetup) {
                    m_bookmarksDialog.show(fm, "dialogfragment_bookmarks");
                } else {
                    Toast.makeText(m_currentContext, getResources().getString(R.string.toastSongNoBookmarks), Toast.LENGTH_SHORT).show();
                }
            } else {
                // With no service bound, a non-cancelable alert explains the situation; its OK
                // button does nothing beyond closing the dialog.
                new AlertDialog.Builder(m_currentContext)
                        .setTitle(R.string.dialogServiceStoppedTitle)
                        .setMessage(R.string.dialogServiceStoppedMessageBookmark)
                        .setPositiveButton(R.string.btnServiceStoppedOk, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showBookmarksDialog", e.getMessage(), e);
        }
    }

    /**
     * A non-negative multi-add playlist id on the application object turns the mode on; a negative
     * id turns it off. The top bar and track labels are hidden or restored to match.
     * forceDisplayInfo is passed through only when the mode is turned on.
     */
    public void togglePlaylistMultiAdd(boolean forceDisplayInfo) {
        try {
            long playlistId = ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId();
            String playlistName = ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddName();

            // Turning the mode on sets the info label text to the localized prefix followed by the
            // quoted playlist name.
            if (playlistId >= 0) {
                TextView tvPlaylistMultiAdd = (TextView) findViewById(R.id.textViewPlaylistMultiAdd);
                tvPlaylistMultiAdd.setTextSize(14);
                tvPlaylistMultiAdd.setText(getResources().getString(R.string.labelPlaylistMultiAdd) + " \"" + playlistName + "\"");

                // Top-bar views are null-checked because a given layout may not include them; the
                // background is disabled rather than hidden.
                RelativeLayout rlTopBar = (RelativeLayout)findViewById(R.id.layoutTopBar);
                if (rlTopBar != null)
                    rlTopBar.setVisibility(View.INVISIBLE);

                RelativeLayout rlTopBackground = (RelativeLayout)findViewById(R.id.layoutTopBackground);
                if (rlTopBackground != null)
                    rlTopBackground.setEnabled(false);

                // hide the controls that are no longer relevant
                if (m_currentContext.getClass() == MainActivity.class) {
                    ((RelativeLayout)findViewById(R.id.layoutSlidingPanelButtons)).setVisibility(View.INVISIBLE);

                    TextView tvSongName = (TextView)findViewById(R.id.textViewSongName);
                    if (tvSongName != null) {
                        tvSongName.setVisibility(View.INVISIBLE);
                    }
                    TextView tvAlbumName = (TextView)findViewById(R.id.textViewAlbumName);
                    if (tvAlbumName != null) {
                        tvAlbumName.setVisibility(View.INVISIBLE);
                    }
                    TextView tvArtistName = (TextView)findViewById(R.id.textViewArtistName);
                    if (tvArtistName != null) {
                        tvArtistName.setVisibility(View.INVISIBLE);
                    }
                    TextView tvArtistAlbum = (TextView)findViewById(R.id.textViewArtistAlbum);
                    if (tvArtistAlbum != null) {
                        tvArtistAlbum.setVisibility(View.INVISIBLE);
                    }
                }

                // display the playlist multi-add info bar
                displayPlaylistMultiAddInfo(forceDisplayInfo);
                ((RelativeLayout)findViewById(R.id.layoutPlaylistMultiAdd)).setVisibility(View.VISIBLE);

                // The explanation dialog appears while the preference is absent or true, which is
                // its default. Only pressing OK stores false, so it shows again on later toggles
                // until the user confirms.
                if (((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("playlistMultiaddFirstTime", true)) {
                    new AlertDialog.Builder(m_currentContext)
                            .setTitle(R.string.dialogPlaylistMultiaddTitle)
                            .setMessage(R.string.dialogPlaylistMultiaddMessage)
                            .setPositiveButton(R.string.btnPlaylistMultiaddOk, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The listener reaches preferences through m_currentContext
                                    // cast to this class, so that context is expected to be a
                                    // RemixFragmentActivity.
                                    SharedPreferences.Editor prefs = ((MusicPlayerRemix)((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
                                    prefs.putBoolean("playlistMultiaddFirstTime", false);
                                    // apply writes the preference asynchronously; a backup is then
                                    // requested so the stored value is kept.
                                    prefs.apply();

                                    // request a backup so the changed preference is saved
                                    Utilities.requestBackup(m_currentContext);
                                }
                            })
                            .setCancelable(false)
                            .show();

                }
            } else {
                // Turning the mode off mirrors the on branch: it makes the top bar visible again
                // and re-enables its background.
                RelativeLayout rlTopBar = (RelativeLayout)findViewById(R.id.layoutTopBar);
                if (rlTopBar != null)
                    rlTopBar.setVisibility(View.VISIBLE);

                RelativeLayout rlTopBackground = (RelativeLayout)findViewById(R.id.layoutTopBackground);
                if (rlTopBackground != null)
                    rlTopBackground.setEnabled(true);

                // hide the multi-add bar and show the controls that were hidden
                ((RelativeLayout)findViewById(R.id.layoutPlaylistMultiAdd)).setVisibility(View.INVISIBLE);
                // Only MainActivity has the sliding-panel buttons and track labels, so only there
                // are they made visible again.
                if (m_currentContext.getClass() == MainActivity.class) {
                    ((RelativeLayout)findViewById(R.id.layoutSlidingPanelButtons)).setVisibility(View.VISIBLE);

                    TextView tvSongName = (TextView)findViewById(R.id.textViewSongName);
                    if (tvSongName != null) {
                        tvSongName.setVisibility(View.VISIBLE);
                    }
                    TextView tvAlbumName = (TextView)findViewById(R.id.textViewAlbumName);
                    if (tvAlbumName != null) {
                        tvAlbumName.setVisibility(View.VISIBLE);
                    }
                    TextView tvArtistName = (TextView)findViewById(R.id.textViewArtistName);
                    if (tvArtistName != null) {
                        tvArtistName.setVisibility(View.VISIBLE);
                    }
                    TextView tvArtistAlbum = (TextView)findViewById(R.id.textViewArtistAlbum);
                    if (tvArtistAlbum != null) {
                        tvArtistAlbum.setVisibility(View.VISIBLE);
                    }

                }

                // mark the multi-add info as no longer displayed
                ((MusicPlayerRemix) getApplicationContext()).setPlaylistMultiAddInfoDisplayed(false);
            }
        } catch (Exception e) {
            // Any exception, such as a missing layout that is cast without a null check, is
            // logged. Views already changed before the failure stay as they are.
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " togglePlaylistMultiAdd", e.getMessage(), e);
        }
    }

}
