/*
 * Serves as the shared base for the app's screens that host the player controls, drawers, now
 * playing list, favorites, playlists and autolists. Its constructor resets inherited state and
 * builds every listener those screens attach: the status broadcast receiver, seek bars, list
 * clicks, drag and swipe on the now playing list, and touch, click and long click handlers for
 * buttons and menus. Nearly every handler guards on the bound playback service mService and routes
 * commands to it. The service's metachanged, playstatechanged, queuechanged, album art and
 * bookmark broadcasts flow back through mStatusListener into the UI refresh methods. A few fields
 * carry one-shot state between handlers: m_queueRestructured links a drop to the next queue
 * broadcast, m_lastKnownPos links to the next metachanged, and m_updateCurrentPosTask holds the
 * one running position task.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.mobeta.android.dslv.DragSortListView;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import org.json.JSONObject;

/**
 * Abstract, so only subclasses are created. The listeners built here are assigned to fields
 * declared in RemixActivity, and each subclass wires them to its own views.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
    /**
     * Static switches checked before every Log.i and Log.e call in this class. Being static, they
     * apply to all subclasses at once, and turning one off stops that level of logging without
     * touching any handler logic.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

    /**
     * Autolist kind ids run from 0 to 9 with no gaps. They are instance finals, not static, so
     * each activity holds its own copy of the same values.
     */
    public final int AUTOLIST_NUPLAY = 0;
    public final int AUTOLIST_FAVORITES = 1;
    public final int AUTOLIST_CHARTTOPPERS = 2;
    public final int AUTOLIST_DEJAVU = 3;
    public final int AUTOLIST_OLDIESBUTGOODIES = 4;
    public final int AUTOLIST_MEMORYLANE = 5;
    public final int AUTOLIST_NEWEXPERIENCES = 6;
    public final int AUTOLIST_ALBUMPICKER = 7;
    public final int AUTOLIST_ARTISTPICKER = 8;
    public final int AUTOLIST_FRESHAIR = 9;

    /**
     * Option command ids start at 1, so zero is never a valid command. OPTION_CMD_PLAY_NEXT_NP is
     * the one the swipe handler below passes to optionSelector.
     */
    public final int OPTION_CMD_PLAYLIST_ADD = 1;
    public final int OPTION_CMD_FAVES_ADD = 2;
    public final int OPTION_CMD_BOOKMARK_ADD = 3;
    public final int OPTION_CMD_LYRICS = 4;
    public final int OPTION_CMD_SHARE = 5;
    public final int OPTION_CMD_VIEWALBUM = 6;
    public final int OPTION_CMD_VIEWARTIST = 7;
    public final int OPTION_CMD_YOUTUBESONG = 8;
    public final int OPTION_CMD_SONGWIKI = 9;
    public final int OPTION_CMD_YOUTUBEARTIST = 10;
    public final int OPTION_CMD_MUSICTAGS = 11;
    public final int OPTION_CMD_REMOVEQUEUE = 12;
    public final int OPTION_CMD_DELETEFILE = 13;
    public final int OPTION_CMD_PLAY_NEXT_NP = 14;
    public final int OPTION_CMD_ALBUMART_DOWNLOAD = 15;
    public final int OPTION_CMD_PLAY_NEXT = 16;
    public final int OPTION_CMD_PLAY_ALL = 17;
    public final int OPTION_CMD_SHUFFLE_ALL = 18;
    public final int OPTION_CMD_VIEW_BOOKMARKS = 19;
    public final int OPTION_CMD_REMOVE_FROM_PLAYLIST = 20;
    public final int OPTION_CMD_PLAY_NEXT_NOTOAST = 21;
    public final int OPTION_CMD_REMOVE_FROM_FAVES = 22;
    /**
     * Holds all 22 option commands in ascending order, so index i holds command i + 1. For
     * example, index 13 holds OPTION_CMD_PLAY_NEXT_NP, which is 14. A new command needs both a
     * constant and an entry here.
     */
    public int[] m_optionCmdIds = {OPTION_CMD_PLAYLIST_ADD, OPTION_CMD_FAVES_ADD, OPTION_CMD_BOOKMARK_ADD, OPTION_CMD_LYRICS,
            OPTION_CMD_SHARE, OPTION_CMD_VIEWALBUM, OPTION_CMD_VIEWARTIST, OPTION_CMD_YOUTUBESONG,
            OPTION_CMD_SONGWIKI, OPTION_CMD_YOUTUBEARTIST, OPTION_CMD_MUSICTAGS, OPTION_CMD_REMOVEQUEUE,
            OPTION_CMD_DELETEFILE, OPTION_CMD_PLAY_NEXT_NP, OPTION_CMD_ALBUMART_DOWNLOAD,
            OPTION_CMD_PLAY_NEXT, OPTION_CMD_PLAY_ALL, OPTION_CMD_SHUFFLE_ALL, OPTION_CMD_VIEW_BOOKMARKS, OPTION_CMD_REMOVE_FROM_PLAYLIST,
            OPTION_CMD_PLAY_NEXT_NOTOAST, OPTION_CMD_REMOVE_FROM_FAVES};

    /**
     * One map per main menu row. The main menu click handler reads the Integer under
     * "cmdMainMenuItem" at the clicked position, so the list order must match the rows the adapter
     * shows.
     */
    private List<Map<String, ?>> m_mainMenuData;
    /**
     * One map per autolist row, holding a String under "txtAutolistTitle" and an Integer under
     * "cmdAutolistItem". A wrong value type throws ClassCastException at click time; the click
     * handler catches and logs it.
     */
    public List<Map<String, ?>> m_autolistData;
    /**
     * Its cursor is read directly by the drop and swipe handlers. Drop reads the MediaStore _ID
     * column, while swipe reads "NowPlayingSongId" plus title, album, artist, album_id and
     * artist_id, so the cursor must carry all of these or getColumnIndexOrThrow fails.
     */
    public SimpleNowPlayingAdapter m_nowPlayingAdapter;
    /**
     * The fave click handler reads the "FaveType" and "FaveIdJSON" columns from this adapter's
     * cursor at its current row.
     */
    public SimpleFavesAdapter m_favesAdapter;
    /**
     * The playlist click handler reads the playlist _ID column from this adapter's cursor, whether
     * it adds the songs to another playlist or loads the playlist.
     */
    public SimplePlaylistsAdapter m_playlistsAdapter;

    /**
     * Loader ids run from 1 to 22, one per list query. A new loader needs a number not already
     * listed here so that its ids do not collide.
     */
    public final int NOW_PLAYING_LOADER = 1;
    public final int FAVES_LOADER = 2;
    public final int PLAYLISTS_LOADER = 3;
    public final int AUTOLISTS_LOADER = 4;
    public final int SONGS_LOADER = 5;
    public final int ALBUMS_LOADER = 6;
    public final int ARTISTS_LOADER = 7;
    public final int GENRES_LOADER = 8;
    public final int COMPOSERS_LOADER = 9;
    public final int ALBUMSONGS_LOADER = 10;
    public final int ARTISTSONGS_LOADER = 11;
    public final int ARTISTALBUMS_LOADER = 12;
    public final int GENRESONGS_LOADER = 13;
    public final int COMPOSERSONGS_LOADER = 14;
    public final int BOOKMARKS_LOADER = 15;
    public final int PLAYLISTSONGS_LOADER = 16;
    public final int GENREALBUMS_LOADER = 17;
    public final int SEARCHSONGS_LOADER = 18;
    public final int SEARCHALBUMS_LOADER = 19;
    public final int SEARCHARTISTS_LOADER = 20;
    public final int SEARCHGENRES_LOADER = 21;
    public final int SEARCHCOMPOSERS_LOADER = 22;

    /**
     * Passed to setShuffleButtonImage on every metachanged broadcast, so the button image follows
     * the service's shuffle state.
     */
    public RelativeLayout m_rlShuffleToggle;

    /**
     * True while the thumbnail layout of the now playing list is active. NPListToggleClickListener
     * reads it to pick the other layout and then flips it.
     */
    private boolean m_nowPlayingThumbnailView = false;
    /**
     * Flipped by each tap on the time display and saved under "displayTotalTime". A fresh position
     * task picks up the new value.
     */
    private boolean m_displayTotalTime = false;
    /**
     * The touch handlers check the main menu first, then the quick menu. m_sdNowPlaying is
     * null-checked wherever it is used, because some layouts have no now playing drawer.
     */
    public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
    public RemixMultiDirectionSlidingDrawer m_sdNowPlaying;
    public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
    private boolean m_sysWallpaperSet = false;
    /**
     * Looked up again on every bookmarkschanged broadcast rather than cached once, so it always
     * refers to the view in the activity that is current.
     */
    public RelativeLayout m_rlBookmarkIndicators;
    public SeekBar m_sbVolumeControl;
    /**
     * These three arrays run in parallel and are replaced as a whole from the bookmarkschanged
     * extras. Intent array getters return null for a missing extra, so any of them can be null.
     */
    public long[] m_bookmarkSongPositions;
    public String[] m_bookmarkSongPositionStrs;
    public int[] m_bookmarkIds;
    /**
     * The base for the press highlight on the play, prev and next buttons. Those handlers replace
     * its alpha byte arithmetically, so they expect this color to be fully opaque.
     */
    public int m_backgroundColor;
    /**
     * The long-press handler shows and hides this layout. INVISIBLE is used rather than GONE, so
     * the controls keep their space in the layout while hidden.
     */
    public LinearLayout m_llFineTunedControls;
    private boolean m_nowPlayingListViewShown = false;
    /**
     * Null-checked before the album art broadcast sets a bitmap, since not every layout has an
     * album art view.
     */
    public ImageView m_imgAlbumArt;
    private Intent m_statusListenerIntent = null;
    private String lastWallpaperUriStr = "";
    /**
     * Cleared by SearchManagerOnCancelListener when the search dialog is dismissed without a
     * query.
     */
    private boolean m_searchRequested = false;
    /**
     * Set by the drop handler just before it moves a queue item. The next queuechanged broadcast
     * consumes it: it skips displayCurrentSong once and resets the flag, so a manual reorder does
     * not trigger that call.
     */
    private boolean m_queueRestructured = false;
    /**
     * While positive, the next metachanged broadcast skips refreshNow and resets this to 0. Only
     * one broadcast is skipped per stored value.
     */
    private long m_lastKnownPos = 0;
    private FavesListFragment m_favesListFragment = null;

    private MediaRouteSelector mMediaRouteSelector = null;
    private MediaRouteDialogFactory mMediaRouteDialogFactory = null;
    private CastMediaRouterCallback mMediaRouterCallback = null;
    private CastDevice mSelectedDevice = null;
    private Cast.Listener mCastListener = null;
    /**
     * Set to true just before a user's volume change is sent to the Cast device.
     */
    private boolean m_settingCastVolume = false;

    /**
     * Has the same units as mService.position, because the forward seek handlers add 5000, 30000
     * or 60000 to a position and compare the result against this value. The scrubber also scales
     * its progress against it.
     */
    public long mDuration;

    /**
     * Reset to 0 each time the user starts dragging the scrubber.
     */
    public long mLastSeekEventTime;
    /**
     * At most one task is referenced here. Every restart cancels the old task and nulls this field
     * before it creates and runs a new one, so two position loops never run side by side.
     */
    public UpdateCurrentPositionTask m_updateCurrentPosTask;

    /**
     * Resets inherited fields to their defaults, then builds every listener. The listeners are
     * inner classes that read fields such as m_sdMainMenu, m_sdQuickMenu and mService only when an
     * event arrives. Those fields are still null here, so they must be set before any listener
     * fires or the handler throws and logs.
     */
    public RemixFragmentActivity() {
        mConnectionCallbacks = null;
        mConnectionFailedListener = null;
        m_castDisableDialog = null;
        m_youTubePlayerDialog = null;
        m_currentPlaylist = null;
        mService = null;
        // A value of -1 means no pending seek override. The scrubber sets it during a drag and
        // sets it back to -1 when done.
        mPosOverride = -1;
        mFromTouch = false;
        m_queueChangedPriorToService = false;
        m_displayingPlayInfo = false;
        m_mainMenuClosed = true;
        m_quickMenuClosed = true;
        m_deleteSongFromPlaylistHandler = null;
        m_imageSearchQueryStr = "";
        m_mrbCast = null;
        mMediaRouter = null;
        m_youTubeVideoId = null;
        m_youTubePlayerDisplayed = false;
        m_youTubePlayer = null;

        // A canceled search dialog clears m_searchRequested, so a later search request is not
        // treated as already pending.
        SearchManagerOnCancelListener = new SearchManager.OnCancelListener() {
            @Override
            public void onCancel() {
                m_searchRequested = false;
            }
        };

        // Dispatches on the broadcast action string. The whole body sits in one try, so an
        // exception in any step logs the action and skips the rest of that broadcast's updates.
        mStatusListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Starts as an empty string so the catch block can still log a value when
                // getAction throws before assigning.
                String action = "";
                try {
                    action = intent.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " BroadcastReceiver onReceive",
                                "action = " + action);
                    }
                    // A new track: mediaServiceReady runs first, then the shuffle button, track
                    // info, pause button and updateXY are refreshed before the position and list
                    // updates that follow.
                    if (action.equals("com.android.music.metachanged")) {
                        mediaServiceReady();
                        setShuffleButtonImage(mService, m_rlShuffleToggle);
                        updateTrackInfo(null, null, null);
                        setPauseButtonImage();
                        updateXY();

                        // skip the refresh once when a position was just recorded
                        if (m_lastKnownPos <= 0) {
                            refreshNow(0, false);
                        }
                        else {
                            m_lastKnownPos = 0;
                            if (m_INFO) {
                                Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " BroadcastReceiver onReceive META_CHANGED",
                                        "Skipping refreshNow");
                            }
                        }
                        // Scheduled whether or not refreshNow was skipped above, so the periodic
                        // position refresh always continues after a track change.
                        queueNextRefresh(1);
                        // The list is reloaded before displayCurrentSong runs, so the current song
                        // is looked up in the reloaded list.
                        reloadNowPlayingList();
                        displayCurrentSong();
                    }
                    else if (action.equals("com.android.music.playstatechanged")) {
                        // A play or pause change only needs the play/pause button image updated.
                        setPauseButtonImage();
                    }
                    else if (action.equals("com.android.music.queuechanged")) {
                        // queueChanged runs for every queue change. Only the scroll to the current
                        // song depends on whether a drag reorder caused this broadcast.
                        queueChanged(false);
                        if (!m_queueRestructured) {
                            displayCurrentSong();
                        }
                        else {
                            m_queueRestructured = false;
                        }
                    }
                    else if (action.equals("com.velbelor.musicplayerremix.albumartchanged")) {
                        // Nothing changes when the view is missing or the application has no
                        // current art. The "matchAlbumArtColor" preference defaults to true, and
                        // its own try means a color-matching failure still leaves the new bitmap
                        // in place.
                        if (m_imgAlbumArt != null) {
                            if (((MusicPlayerRemix) getApplication()).getCurrentAlbumArt() != null) {
                                m_imgAlbumArt.setImageBitmap(((MusicPlayerRemix) getApplication()).getCurrentAlbumArt());
                                try {
                                    boolean matchAlbumArtColor = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("matchAlbumArtColor", true);
                                    if (matchAlbumArtColor)
                                        matchBackgroundToAlbumArt();
                                } catch (Exception e) {
                                    if (m_ERROR) {
                                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " BroadcastReceiver onReceive (matchAlbumArtColor)" + " - action = " + action,
                                                e.getMessage(), e);
                                    }
                                }
                            }
                        }
                    }
                    else if (action.equals("com.velbelor.musicplayerremix.bookmarkschanged")) {
                        // Stores the three parallel bookmark arrays from the intent extras, then
                        // draws the indicators into the bookmark layout of the current activity.
                        Intent bookmarksIntent = intent;
                        m_bookmarkIds = bookmarksIntent.getIntArrayExtra("bookmarkIds");
                        m_bookmarkSongPositions = bookmarksIntent.getLongArrayExtra("bookmarkSongPositions");
                        m_bookmarkSongPositionStrs = bookmarksIntent.getStringArrayExtra("bookmarkSongPositionStrs");
                        m_rlBookmarkIndicators = (RelativeLayout) ((Activity)RemixActivity.m_currentContext).findViewById(R.id.rlBookmarkIndicators);

                        // A width above zero means the layout has been measured, so the indicators
                        // can be placed at once.
                        if (m_rlBookmarkIndicators.getWidth() > 0) {
                            addBookmarkIndicators();
                        }
                        else {
                            // the layout has no width yet: add the indicators right before it is drawn
                            ViewTreeObserver vto = m_rlBookmarkIndicators.getViewTreeObserver();
                            // Runs once just before the next frame draws. By then the layout has a
                            // width to place the indicators against.
                            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    try {
                                        // Removal comes after the add inside the same try. If
                                        // addBookmarkIndicators throws, the listener stays
                                        // registered and tries again on the next pre-draw.
                                        addBookmarkIndicators();

                                        // unregister listener
                                        ViewTreeObserver vto = m_rlBookmarkIndicators.getViewTreeObserver();
                                        vto.removeOnPreDrawListener(this);
                                    }
                                    catch (Exception e) {
                                        if (m_ERROR) {
                                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (imgAlbumArt onPreDraw)",
                                                    e.getMessage(), e);
                                        }
                                    }
                                    // Returning true lets the pending frame draw normally.
                                    return true;
                                }
                            });
                        }
                    }
                }
                catch (Exception e) {
                    // Catches any failure for any action and logs it together with that action.
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " BroadcastReceiver onReceive" + " - action = " + action,
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Reacts only to user changes (fromuser), so code that moves the bar to mirror the current
        // volume does not send it back out.
        VolumeControlChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                try {
                    if (fromuser) {
                        if (((MusicPlayerRemix)getApplication()).isCasting()) {
                            m_settingCastVolume = true;
                            // Cast takes volume as a fraction, so progress is divided by the bar's
                            // max. For example, progress 7 on a bar with max 15 sends about 0.467.
                            Cast.CastApi.setVolume(((MusicPlayerRemix)getApplication()).mApiClient, (double) progress / m_sbVolumeControl.getMax());
                        }
                        else if (mService != null) {
                            // Without casting, the raw progress value goes straight to the
                            // service.
                            mService.setVolume(progress);
                        }
                    }
                }
                catch (Exception e) {
                    // ignored
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };

        // Scrubs playback by mapping bar progress onto the track length. mFromTouch decides
        // whether the position task restarts on each change.
        ScrubberChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Marks a touch drag so onProgressChanged keeps mPosOverride set until the drag
                // ends.
                mLastSeekEventTime = 0;
                mFromTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                if (!fromuser || (mService == null)) {
                    return;
                }
                // Treats progress as thousandths of the track. For example, with mDuration 240000
                // and progress 250: 240000 * 250 / 1000 = 60000. The multiply happens first, in
                // long arithmetic, so no precision is lost before the divide.
                mPosOverride = mDuration * progress / 1000;
                try {
                    // A RemoteException from the service seek is swallowed. The handler then
                    // carries on to the task restart.
                    mService.seek(mPosOverride);
                } catch (RemoteException ex) {
                }

                // when the change did not come from a touch, restart the
                // UpdateCurrentPositionTask so the song position updates
                if (mFromTouch) {}
                else {
                    // Cancels the old task before creating a new one so only one loop updates the
                    // time display.
                    if (m_updateCurrentPosTask != null) {
                        m_updateCurrentPosTask.cancel(true);
                        m_updateCurrentPosTask = null;
                    }
                    m_updateCurrentPosTask = new UpdateCurrentPositionTask();
                    try {
                        m_updateCurrentPosTask.execute("");
                    }
                    catch (RejectedExecutionException ree) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " ScrubberChangeListener.onProgressChanged (RejectedExecutionException)",
                                    ree.getMessage(), ree);
                        }
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " ScrubberChangeListener.onProgressChanged",
                                    e.getMessage(), e);
                        }
                    }
                    // Only non-touch changes clear the override here. During a touch drag it stays
                    // set until onStopTrackingTouch.
                    mPosOverride = -1;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Ends the drag: clears the override so the displayed position comes from the
                // service again.
                mPosOverride = -1;
                mFromTouch = false;
            }
        };

        // Pulls the title and autolist id from the row's map and opens the options dialog for it.
        // Nothing happens until the service is bound.
        AutolistItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                try {
                    if (mService != null) {
                        String autolistTitle = (String)m_autolistData.get(position).get("txtAutolistTitle");
                        Integer selectedAutolistId = (Integer)m_autolistData.get(position).get("cmdAutolistItem");
                        showAutolistoptionsDialog(autolistTitle, selectedAutolistId);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (AutolistItemClickListener onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Maps the row's "cmdMainMenuItem" value to an action. Each screen case opens its activity
        // only when that activity is not already the current one.
        MainMenuItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                try {
                    if (mService != null) {
                        Intent intent;
                        Integer selectedMainMenuItem = (Integer)m_mainMenuData.get(position).get("cmdMainMenuItem");
                        switch (selectedMainMenuItem) {
                            case 0:
                                // Shuffle All
                                shuffleAll();
                                break;
                            case 1:
                                // If the current activity is not MainActivity, it finishes after
                                // starting the target, so MainActivity stays at the bottom of the
                                // back stack while browse screens replace one another. The same
                                // pattern repeats for cases 2 to 7.
                                if (RemixActivity.m_currentContext.getClass() != SongsRBFActivity.class) {
                                    intent = new Intent(RemixActivity.m_currentContext, SongsRBFActivity.class);
                                    startActivity(intent);
                                    if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                                        finish();
                                    }
                                }
                                break;
                            case 2:
                                if (RemixActivity.m_currentContext.getClass() != AlbumsRBFActivity.class) {
                                    intent = new Intent(RemixActivity.m_currentContext, AlbumsRBFActivity.class);
                                    startActivity(intent);
                                    if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                                        finish();
                                    }
                                }
                                break;
                            case 3:
                                if (RemixActivity.m_currentContext.getClass() != ArtistsRBFActivity.class) {
                                    intent = new Intent(RemixActivity.m_currentContext, ArtistsRBFActivity.class);
                                    startActivity(intent);
                                    if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                                        finish();
                                    }
                                }
                                break;
                            case 4:
                                if (RemixActivity.m_currentContext.getClass() != GenresRBFActivity.class) {
                                    intent = new Intent(RemixActivity.m_currentContext, GenresRBFActivity.class);
                                    startActivity(intent);
                                    if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                                        finish();
                                    }
                                }
                                break;
                            case 5:
                                if (RemixActivity.m_currentContext.getClass() != ComposersRBFActivity.class) {
                                    intent = new Intent(RemixActivity.m_currentContext, ComposersRBFActivity.class);
                                    startActivity(intent);
                                    if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                                        finish();
                                    }
                                }
                                break;
                            case 6:
                                if (RemixActivity.m_currentContext.getClass() != BookmarksRBFActivity.class) {
                                    intent = new Intent(RemixActivity.m_currentContext, BookmarksRBFActivity.class);
                                    startActivity(intent);
                                    if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                                        finish();
                                    }
                                }
                                break;
                            case 7:
                                if (RemixActivity.m_currentContext.getClass() != KaraokesRBFActivity.class) {
                                    intent = new Intent(RemixActivity.m_currentContext, KaraokesRBFActivity.class);
                                    startActivity(intent);
                                    if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                                        finish();
                                    }
                                }
                                break;
                            // Value 9 uses an implicit intent action with NEW_TASK and CLEAR_TOP.
                            // No case handles 8, and any value without a case falls through to
                            // closing the drawer.
                            case 9:
                                intent = new Intent("com.velbelor.musicplayerremix.PLAYBACK_VIEWER");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;
                        }
                        // Closes the main menu without animation after every handled click,
                        // including values that matched no case.
                        m_sdMainMenu.close();
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (MainMenuItemClickListener onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Handles the end of a drag in the now playing list. It restores the divider, then moves
        // the item in the service queue and in the stored now playing order.
        NowPlayingItemOnDrop = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (mService != null) {
                    try {
                        if (m_INFO) {
                            Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NowPlayingItemOnDrop",
                                    "after mService check");
                        }

                        // Before Honeycomb, the drag listener set the divider height to 0. This
                        // puts it back to 1 on whichever container holds the list fragment.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            NowPlayingListFragment nowPlayingListFragment = ((NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.npList));
                            // Falls back to the left placeholder container when no fragment is
                            // found under npList.
                            if (nowPlayingListFragment == null) {
                                // fall back to the other now playing list container
                                nowPlayingListFragment = ((NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.nowPlayingList_leftFragmentPlaceholder));
                            }
                            nowPlayingListFragment.getListView().setDividerHeight(1);
                        }

                        // A real move flags m_queueRestructured before the service call, so the
                        // queuechanged broadcast that follows skips displayCurrentSong.
                        if (from != to) {
                            m_queueRestructured = true;
                            mService.moveQueueItem(from, to);

                            // The cursor has not been reloaded yet, so row "from" still holds the
                            // dragged song. That lets its _ID be read after the service has
                            // already moved it.
                            Cursor c = m_nowPlayingAdapter.getCursor();
                            if (c != null) {
                                if (!c.isClosed()) {
                                    c.moveToPosition(from);
                                    long nowPlayingItemId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                    if (m_INFO) {
                                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NowPlayingItemOnDrop",
                                                "selected song = " + c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                                    }
                                    // Applies the same from-to move to the stored now playing list
                                    // so it matches the service queue.
                                    NowplayingContentProvider.reorderNowPlayingList(RemixActivity.m_currentContext,
                                            nowPlayingItemId, from, to);

                                    // turn shuffle off so the dragged play order is kept
                                    mService.setShuffleMode(0);
                                    // The list is refreshed only after the provider is reordered
                                    // and shuffle is off, so the reloaded rows show the new order.
                                    refreshNowPlayingList();
                                }
                            }
                        }
                        else {
                            // A drop in the same place changes nothing. The adapter is only told
                            // to redraw so the dragged row returns to view.
                            m_nowPlayingAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NowPlayingItemOnDrop",
                                    e.getMessage(), e);
                        }
                    }
                }
            }
        };

        // Before Honeycomb, hides the divider while an item is dragged. The drop handler sets it
        // back to 1.
        NowPlayingItemOnDrag = new DragSortListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                // check for service up
                if (mService != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        NowPlayingListFragment nowPlayingListFragment = ((NowPlayingListFragment)getSupportFragmentManager().findFragmentById(R.id.npList));
                        if (nowPlayingListFragment == null) {
                            // fall back to the other now playing list container
                            nowPlayingListFragment = ((NowPlayingListFragment)getSupportFragmentManager().findFragmentById(R.id.nowPlayingList_leftFragmentPlaceholder));
                        }
                        nowPlayingListFragment.getListView().setDividerHeight(0);
                    }

                }
            }
        };

        // A swipe on a now playing row triggers a user-chosen action. The direction picks which
        // preference holds that action.
        NowPlayingItemRemove = new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which, float velocityX) {
                try {
                    // check for service up
                    if (mService == null) {
                        // Returning here also skips the list refresh at the end of the method.
                        return;
                    }

                    // Stays -1 when there is no open cursor, and then no action runs.
                    long mediaItemId = -1;
                    Cursor c = m_nowPlayingAdapter.getCursor();
                    if (c != null && !c.isClosed()) {
                        c.moveToPosition(which);
                        mediaItemId = c.getLong(c.getColumnIndexOrThrow("NowPlayingSongId"));
                    }

                    if (mediaItemId != -1) {
                        int swipeAction;
                        // A positive velocity is a right swipe. Defaults: right uses
                        // "npSwipeRightAction" (0), left uses "npSwipeLeftAction" (1).
                        if (velocityX > 0) { // swipe right
                            swipeAction = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("npSwipeRightAction", 0);
                        }
                        else { // swipe left
                            swipeAction = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("npSwipeLeftAction", 1);
                        }
                        // Action 0 removes the song from the queue, action 1 queues it to play
                        // next. Any other stored value does nothing.
                        if (swipeAction == 0) {
                            removeQueue(mediaItemId);
                        }
                        else if (swipeAction == 1) {
                            // Passes the row's title, album, artist and their ids, plus nulls and
                            // -1 for the remaining arguments, to optionSelector's
                            // play-next-from-now-playing command.
                            optionSelector(OPTION_CMD_PLAY_NEXT_NP, mediaItemId,
                                    c.getString(c.getColumnIndexOrThrow("title")),
                                    c.getString(c.getColumnIndexOrThrow("album")),
                                    c.getString(c.getColumnIndexOrThrow("artist")),
                                    c.getLong(c.getColumnIndexOrThrow("album_id")),
                                    c.getLong(c.getColumnIndexOrThrow("artist_id")),
                                    null, -1, null, -1, -1);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NowPlayingItemRemove",
                                e.getMessage(), e);
                    }
                }

                // Runs after every swipe once the service is bound, including when the action
                // failed and was logged, so a swiped row reappears if it was not removed.
                refreshNowPlayingList();
            }
        };

        // A tap first closes an open drawer. Only when none is open does it add the song to a
        // playlist or play it.
        NPListItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                try {
                    if (mService != null) {
                        if (m_INFO) {
                            Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NPListItemClickListener",
                                    "now playing list item click detected, position = " + position);
                        }

                        // Main menu first, then quick menu. Each tap closes at most one drawer and
                        // does nothing else.
                        if (m_sdMainMenu.isOpened()) {
                            m_sdMainMenu.animateClose();
                        }
                        else if (m_sdQuickMenu.isOpened()) {
                            m_sdQuickMenu.animateClose();
                        }
                        else if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1) {
                            SongInfo[] songIds = new SongInfo[1];
                            // Takes the id from the service queue at the tapped position, so list
                            // rows and queue indexes must line up.
                            long[] mNowPlayingIds = mService.getQueue();
                            songIds[0] = new SongInfo();
                            songIds[0].songId = mNowPlayingIds[position];
                            MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                            displayPlaylistMultiAddInfo(true);
                        }
                        else {
                            // Jumps playback to the tapped row, then closes the now playing drawer
                            // and the browser list panel if this layout has them.
                            mService.setQueuePosition(position);
                            if (m_sdNowPlaying != null) {
                                m_sdNowPlaying.close();
                            }
                            RelativeLayout rlBrowserNBListToggle = (RelativeLayout) ((Activity)RemixActivity.m_currentContext).findViewById(R.id.rlBrowserNPListToggle);
                            if (rlBrowserNBListToggle != null) {
                                toggleNPList(rlBrowserNBListToggle);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (NPListItemClickListener onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // With multi-add on, adds every song of the playlist (in play_order) to the target
        // playlist. Otherwise it loads the playlist for playback.
        PlaylistItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                if (m_INFO) {
                    Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistItemClickListener",
                            "playlists list item click detected, position = " + position);
                }

                // with multi-add on, add the playlist's songs to the target playlist; otherwise load it
                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1) {
                    // The playlist id is read at the playlists cursor's current row.
                    SongInfo[] songIds = MusicUtils.getSongListForPlaylist(RemixActivity.m_currentContext, m_playlistsAdapter.getCursor().getLong(m_playlistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)), "play_order");
                    MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                    displayPlaylistMultiAddInfo(true);
                }
                else {
                    // Loads the playlist by id in "play_order", passing false and -1 as the
                    // remaining arguments.
                    loadPlaylist(m_playlistsAdapter.getCursor().getLong(m_playlistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)), false, "play_order", -1);
                }
            }
        };

        // Resolves a stored favorite (song, album or artist) described by its JSON into songs,
        // then adds them to the multi-add playlist or plays them. Any problem ends up in an error
        // dialog.
        FaveItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Holds the error text to show. It stays empty when everything succeeded, and only
                // non-empty text opens the dialog.
                String errDetails = "";
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " FaveItemClickListener",
                                "faves list item click detected, position = " + position);
                    }

                    // check for null
                    if (m_favesAdapter.getCursor() != null) {
                        // A null cursor and an empty cursor each set their own string resource as
                        // error text instead of reading any data.
                        if (m_favesAdapter.getCursor().getCount() > 0) {
                            String faveType = m_favesAdapter.getCursor().getString(m_favesAdapter.getCursor().getColumnIndexOrThrow("FaveType"));
                            SongInfo[] faveIds = null;
                            String faveIdJSONStr = m_favesAdapter.getCursor().getString(m_favesAdapter.getCursor().getColumnIndexOrThrow("FaveIdJSON"));
                            // Malformed JSON or a missing key throws JSONException. The catch
                            // below logs it and shows its message.
                            JSONObject json = new JSONObject(faveIdJSONStr);
                            if (faveType.equals("Song")) {
                                String songName = json.getString("songName");
                                String albumName = json.getString("albumName");
                                String artistName = json.getString("artistName");

                                // Looks the song up by song, album and artist name together.
                                faveIds = MusicUtils.getSongByName(RemixActivity.m_currentContext, songName, albumName, artistName);
                                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1) {
                                    MusicUtils.addToPlaylist(RemixActivity.m_currentContext, faveIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                                    displayPlaylistMultiAddInfo(true);
                                }
                                else {
                                    MusicUtils.playAllClearIds(RemixActivity.m_currentContext, faveIds, 0, -1, false, true, null);
                                }
                            }
                            else if (faveType.equals("Album")) {
                                // Stays -1 when "albumId" is missing or not a number. The lookup
                                // below then uses names only.
                                long albumId = -1;
                                String albumName = json.getString("albumName");
                                String artistName = json.getString("artistName");
                                try {
                                    String albumIdStr = json.getString("albumId");
                                    if (albumIdStr != null && albumIdStr != "") {
                                        albumId = Long.valueOf(albumIdStr);
                                    }
                                }
                                catch (Exception e) {
                                    // the album id is optional
                                }

                                // Only a non-negative id is tried, with songs sorted by track
                                // number.
                                if (albumId >= 0) {
                                    faveIds = MusicUtils.getAlbumSongsById(RemixActivity.m_currentContext, albumId, "track ASC");
                                }

                                // Falls back to a name lookup when the id lookup gave null or no
                                // songs. For example, an album whose id no longer exists returns
                                // an empty array and is then found by album and artist name.
                                if (faveIds == null) {
                                    faveIds = MusicUtils.getAlbumSongsByName(RemixActivity.m_currentContext, albumName, artistName);
                                }
                                else if (faveIds.length <= 0) {
                                    faveIds = MusicUtils.getAlbumSongsByName(RemixActivity.m_currentContext, albumName, artistName);
                                }
                                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1) {
                                    MusicUtils.addToPlaylist(RemixActivity.m_currentContext, faveIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                                    displayPlaylistMultiAddInfo(true);
                                }
                                else {
                                    MusicUtils.playAllClearIds(RemixActivity.m_currentContext, faveIds, 0, -1, false, true, null);
                                }
                            }
                            else if (faveType.equals("Artist")) {
                                String artistName = json.getString("artistName");

                                // Collects every song by the artist name. playAllClearIds gets
                                // false as its fifth argument here, unlike the song and album
                                // branches.
                                faveIds = MusicUtils.getArtistSongsByName(RemixActivity.m_currentContext, artistName);
                                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1) {
                                    MusicUtils.addToPlaylist(RemixActivity.m_currentContext, faveIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                                    displayPlaylistMultiAddInfo(true);
                                }
                                else {
                                    MusicUtils.playAllClearIds(RemixActivity.m_currentContext, faveIds, 0, -1, false, false, null);
                                }
                            }
                            else {
                                // An unknown favorite type becomes error text made of a string
                                // resource followed by the type.
                                errDetails = getResources().getString(2131165560) + faveType;
                            }
                            // The quick menu stays open in multi-add mode so more favorites can be
                            // added. Otherwise it closes after playback starts.
                            if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() == -1) {
                                m_sdQuickMenu.animateClose();
                            }
                        }
                        else {
                            errDetails = (String)getResources().getString(2131165674);
                        }
                    }
                    else {
                        errDetails = (String)getResources().getString(2131165520);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (FaveItemClickListener onClick)",
                                e.getMessage(), e);
                    }
                    errDetails = e.getMessage();
                }
                // Shows the collected error in a dialog that can only be dismissed with its
                // button.
                if (errDetails != "") {
                    new AlertDialog.Builder(RemixActivity.m_currentContext)
                            .setTitle(2131165518)
                            .setMessage("Error Details: " + errDetails)
                            .setPositiveButton(2131165818, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // dismiss
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        };

        // A tap on the time display switches between showing total time and remaining time. The
        // choice is saved, and the position task restarts so the display changes at once.
        TimeRemainingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " TimeRemainingClickListener",
                                "help click detected");
                    }
                    if (mService != null) {
                        // switch between total time and remaining time
                        m_displayTotalTime = (m_displayTotalTime) ? false : true;
                        // apply writes the preference in the background. A backup is then
                        // requested so the setting is kept with the app's backup data.
                        SharedPreferences.Editor ed = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                        ed.putBoolean("displayTotalTime", m_displayTotalTime);
                        ed.apply();
                        Utilities.requestBackup(RemixActivity.m_currentContext);

                        // Cancels any running task first, so the old loop cannot keep drawing with
                        // the previous setting.
                        if (m_updateCurrentPosTask != null) {
                            m_updateCurrentPosTask.cancel(true);
                            m_updateCurrentPosTask = null;
                        }
                        m_updateCurrentPosTask = new UpdateCurrentPositionTask();

                        // run the task so the time display is refreshed
                        m_updateCurrentPosTask.execute("");
                    }
                } catch (RejectedExecutionException ree) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (TimeRemainingClickListener onClick) (RejectedExecutionException)",
                                ree.getMessage(), ree);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (TimeRemainingClickListener onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the time display. Integer.MIN_VALUE is 0x80000000, a black with about
        // half alpha.
        TimeRemainingTouchListener = new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " TimeRemainingTouchListener",
                                "action = " + action);
                    }
                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(Integer.MIN_VALUE);
                    }
                    else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (TimeRemainingTouchListener onTouch)",
                                e.getMessage(), e);
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still runs.
                return false;
            }
        };

        PrevClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        // Goes to the previous track only when the service is bound. Remote
                        // failures are logged.
                        mService.prev();
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlPrev onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        NextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NextClickListener",
                                "next click detected");
                    }
                    if (mService != null) {
                        // Goes to the next track only when the service is bound. Remote failures
                        // are logged.
                        mService.next();
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlNext onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        RemixClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " RemixClickListener",
                                "onClick");
                    }
                    // A tap on the remix area only closes the main menu when it is open.
                    if (m_sdMainMenu.isOpened()) {
                        m_sdMainMenu.animateClose();
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlRemixContainer onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        PlayPauseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlayPauseClickListener",
                                "play/pause click detected");
                    }

                    // doPauseResume does the work. Any failure it throws is logged here instead of
                    // crashing the tap.
                    doPauseResume();
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlPlayPauseContainer onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // A long press toggles the fine tuned seek controls, but only while both drawers are
        // closed.
        PlayPauseLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlayPauseLongClickListener",
                                "play/pause long click detected");
                    }

                    // toggle the fine tuned controls while both menus are closed
                    if (m_mainMenuClosed && m_quickMenuClosed) {
                        // The stored flag, default false, is the source of truth. The view is
                        // shown or hidden to match the new state, then the inverted flag is saved.
                        boolean displayingFineTunedControls = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("displayingFineTunedControls", false);
                        if (!displayingFineTunedControls) {
                            m_llFineTunedControls.setVisibility(View.VISIBLE);
                        }
                        else {
                            m_llFineTunedControls.setVisibility(View.INVISIBLE);
                        }

                        displayingFineTunedControls = (!displayingFineTunedControls) ? true : false;
                        SharedPreferences.Editor ed = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                        ed.putBoolean("displayingFineTunedControls", displayingFineTunedControls);
                        ed.apply();
                        Utilities.requestBackup(RemixActivity.m_currentContext);

                        // On the first toggle, a dialog explains the feature. Its button saves
                        // "fineTunedFirstTime" as false, so it shows only until that button is
                        // pressed.
                        if (((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("fineTunedFirstTime", true)) {
                            new AlertDialog.Builder(RemixActivity.m_currentContext)
                                    .setTitle(2131165762)
                                    .setMessage(2131165534)
                                    .setPositiveButton(2131165694, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            SharedPreferences.Editor ed = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                                            ed.putBoolean("fineTunedFirstTime", false);
                                            ed.apply();
                                            Utilities.requestBackup(RemixActivity.m_currentContext);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }

                        // A short 25 ms vibration confirms the toggle. Its own try keeps a
                        // vibration failure from affecting the saved state.
                        try {
                            (((Vibrator) RemixFragmentActivity.this.getSystemService("vibrator"))).vibrate(25);
                        } catch (Exception e) {
                            if (m_ERROR) {
                                Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlayPauseLongClickListener onLongClick vibrate",
                                        e.getMessage(), e);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlPlayPauseContainer onLongClick)",
                                e.getMessage(), e);
                    }
                }
                // Returning true consumes the long press, so the play/pause click does not also
                // fire.
                return true;
            }
        };

        // When a drawer is open, a release closes it and is consumed, so the play/pause click does
        // not run. Otherwise it shows press feedback on the first two children of the layout.
        PlayPauseTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_sdMainMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdMainMenu.animateClose();
                            return true;
                        }
                    } else if (m_sdQuickMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdQuickMenu.animateClose();
                            return true;
                        }
                    } else {
                        // Replaces the alpha byte of an opaque background color. For example,
                        // 0xFF336699 - 0xFF000000 + 0x4C000000 = 0x4C336699, about 30 percent
                        // alpha. Child 1 is shown as a selector while pressed.
                        if (action == MotionEvent.ACTION_DOWN) {
                            ((RelativeLayout) v).getChildAt(0).setBackgroundColor(m_backgroundColor - 0xFF000000 + 0x4C000000);
                            ((RelativeLayout) v).getChildAt(1).setVisibility(View.VISIBLE);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            ((RelativeLayout) v).getChildAt(0).setBackgroundColor(0);
                            ((RelativeLayout) v).getChildAt(1).setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (rlPlayPauseContainer onTouch)",
                                e.getMessage(), e);
                    }
                }
                // Returns false for presses and drags so the click and long-click handlers still
                // get the gesture.
                return false;
            }
        };

        PrevTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    // The selector view is looked up on every touch event in the activity's own
                    // layout.
                    ImageView imgPrevSelector = (ImageView)findViewById(R.id.imgPrevSelector);
                    if (m_sdMainMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdMainMenu.animateClose();
                            return true;
                        }
                    } else if (m_sdQuickMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdQuickMenu.animateClose();
                            return true;
                        }
                    } else {
                        if (action == MotionEvent.ACTION_DOWN) {
                            // Same alpha swap as the play button: the opaque color's top byte is
                            // replaced by 0x4C.
                            v.setBackgroundColor(m_backgroundColor - 0xFF000000 + 0x4C000000);
                            imgPrevSelector.setVisibility(View.VISIBLE);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundResource(0);
                            imgPrevSelector.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (rlPrev onTouch)",
                                e.getMessage(), e);
                    }
                }
                // Returns false except when a release closed a drawer, so prev clicks still go
                // through.
                return false;
            }
        };

        NextTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    // Looked up on every touch. It mirrors the prev selector behaviour for the
                    // next button.
                    ImageView imgNextSelector = (ImageView)findViewById(R.id.imgNextSelector);
                    if (m_sdMainMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdMainMenu.animateClose();
                            return true;
                        }
                    } else if (m_sdQuickMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdQuickMenu.animateClose();
                            return true;
                        }
                    } else {
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(m_backgroundColor - 0xFF000000 + 0x4C000000);
                            imgNextSelector.setVisibility(View.VISIBLE);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundResource(0);
                            imgNextSelector.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (rlNext onTouch)",
                                e.getMessage(), e);
                    }
                }
                // Returns false except when a release closed a drawer, so next clicks still go
                // through.
                return false;
            }
        };

        // Press feedback for the cast button. It does not check drawers, so taps always reach the
        // button.
        CastTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // reset cast button background to what it should be based on the theme
                        if (RemixActivity.m_currentContext.getClass() == MainActivity.class) {
                            // On release, restores the theme color: a darker, more opaque
                            // background in MainActivity and a translucent black elsewhere.
                            v.setBackgroundColor(0xEE222222);
                        }
                        else {
                            v.setBackgroundColor(0x99000000);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " CastTouchListener onTouch",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        CastLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // A long press shows a hint toast and a short vibration instead of triggering
                    // the button.
                    Toast.makeText(RemixActivity.m_currentContext, 2131165482, Toast.LENGTH_SHORT).show();

                    try {
                        (((Vibrator) RemixFragmentActivity.this.getSystemService("vibrator"))).vibrate(25);
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " CastLongClickListener vibrate",
                                    e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (CastLongClickListener onLongClick)",
                                e.getMessage(), e);
                    }
                }
                return true;
            }
        };

        // Opens the color settings menu and hands the chosen item to setSelectedAestheticMenuItem.
        ColorSettingsClickListener = new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(final View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " ColorSettingsClickListener",
                                "color settings click detected");
                    }
                    // Honeycomb and later use a PopupMenu anchored to the button. The popup is
                    // dismissed before the selection is handled, and the handler's result is
                    // returned.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        final PopupMenu popup = new PopupMenu(RemixActivity.m_currentContext, v);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                popup.dismiss();
                                return setSelectedAestheticMenuItem(item);
                            }
                        });
                        final MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(2131755008, popup.getMenu());
                        popup.show();
                    }
                    else {
                        // Older versions show a context menu. The view is registered only long
                        // enough to show it, so a later long press on it does not open the menu.
                        registerForContextMenu(v);
                        v.showContextMenu();
                        unregisterForContextMenu(v);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlColorSettings onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the color settings button. Release clears the background back to
        // none.
        ColorSettingsTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " ColorSettingsTouchListener",
                                "action = " + action);
                    }
                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlColorSettings onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        ColorSettingsLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // A long press shows a hint toast and a short vibration.
                    Toast.makeText(RemixActivity.m_currentContext, 2131165251, Toast.LENGTH_SHORT).show();

                    try {
                        (((Vibrator) RemixFragmentActivity.this.getSystemService("vibrator"))).vibrate(25);
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " ColorSettingsLongClickListener vibrate",
                                    e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (ColorSettingsLongClickListener onLongClick)",
                                e.getMessage(), e);
                    }
                }
                return true;
            }
        };

        // Opens help unless it is already the current screen, finishing the current screen when it
        // is not MainActivity. The drawer closes without animation either way.
        HelpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " HelpClickListener",
                                "help click detected");
                    }
                    if (RemixActivity.m_currentContext.getClass() != HelpRBFActivity.class) {
                        Intent intent = new Intent(RemixActivity.m_currentContext, HelpRBFActivity.class);
                        startActivity(intent);
                        if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                            finish();
                        }
                    }
                    m_sdMainMenu.close();
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlHelp onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the help entry. Release clears the background back to none.
        HelpTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " HelpTouchListener",
                                "action = " + action);
                    }
                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlHelp onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        HelpLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // A long press shows a hint toast and a short vibration.
                    Toast.makeText(RemixActivity.m_currentContext, 2131165894, Toast.LENGTH_SHORT).show();

                    try {
                        (((Vibrator) RemixFragmentActivity.this.getSystemService("vibrator"))).vibrate(25);
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " HelpLongClickListener vibrate",
                                    e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (HelpLongClickListener onLongClick)",
                                e.getMessage(), e);
                    }
                }
                return true;
            }
        };

        // Opens preferences with the same rules as help: skipped when already current, and the
        // current screen finishes when it is not MainActivity.
        PrefsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PrefsClickListener",
                                "prefs click detected");
                    }
                    if (RemixActivity.m_currentContext.getClass() != PrefsRBFActivity.class) {
                        Intent intent = new Intent(RemixActivity.m_currentContext, PrefsRBFActivity.class);
                        startActivity(intent);
                        if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                            finish();
                        }
                    }
                    m_sdMainMenu.close();
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlPreferences onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the preferences entry.
        PrefsTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PrefsTouchListener",
                                "action = " + action);
                    }
                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlPreferences onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        PrefsLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // A long press shows a hint toast and a short vibration.
                    Toast.makeText(RemixActivity.m_currentContext, 2131165899, Toast.LENGTH_SHORT).show();

                    try {
                        (((Vibrator) RemixFragmentActivity.this.getSystemService("vibrator"))).vibrate(25);
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PrefsLongClickListener vibrate",
                                    e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (PrefsLongClickListener onLongClick)",
                                e.getMessage(), e);
                    }
                }
                return true;
            }
        };

        // Opens the equalizer with the same navigation rules as help and preferences, then closes
        // the main menu.
        EqualizerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " EqualizerClickListener",
                                "switches click detected");
                    }
                    if (RemixActivity.m_currentContext.getClass() != EqualizerRBFActivity.class) {
                        Intent intent = new Intent(RemixActivity.m_currentContext, EqualizerRBFActivity.class);
                        startActivity(intent);
                        if (RemixActivity.m_currentContext.getClass() != MainActivity.class) {
                            finish();
                        }
                    }
                    m_sdMainMenu.close();
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (EqualizerClickListener onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the equalizer entry.
        EqualizerTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " EqualizerTouchListener",
                                "action = " + action);
                    }
                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (EqualizerTouchListener onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        EqualizerLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // A long press shows a hint toast and a short vibration.
                    Toast.makeText(RemixActivity.m_currentContext, 2131165890, Toast.LENGTH_SHORT).show();

                    try {
                        (((Vibrator) RemixFragmentActivity.this.getSystemService("vibrator"))).vibrate(25);
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " EqualizerLongClickListener vibrate",
                                    e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (EqualizerLongClickListener onLongClick)",
                                e.getMessage(), e);
                    }
                }
                return true;
            }
        };

        SearchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " SearchClickListener",
                                "search click detected");
                    }

                    // Opens the platform search dialog. Canceling it clears m_searchRequested
                    // through the cancel listener above.
                    onSearchRequested();
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlMainMenuFooter onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Highlights the footer background view, not the touched view. On release it restores the
        // footer's drawable.
        SearchTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    RelativeLayout rlMainMenuFooterBackground = (RelativeLayout)findViewById(R.id.rlMainMenuFooterBackground);

                    if (action == MotionEvent.ACTION_DOWN) {
                        rlMainMenuFooterBackground.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_CANCEL) {
                        rlMainMenuFooterBackground.setBackgroundResource(2130837703);
                    }

                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlMainMenuFooter onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        // The repeat button is passed along so toggleShuffle can update it together with the
        // shuffle button.
        ShuffleToggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RelativeLayout repeatButton = (RelativeLayout)((Activity)RemixActivity.m_currentContext).findViewById(R.id.repeat);
                    toggleShuffle(mService, (ViewGroup)v, repeatButton);
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlShuffleTogle onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // When a drawer is open, a release closes it and is consumed, so shuffle does not change.
        // Otherwise it shows press feedback.
        ShuffleToggleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " ShuffleToggleTouchListener",
                                "action = " + action);
                    }

                    if (m_sdMainMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdMainMenu.animateClose();
                            return true;
                        }
                    } else if (m_sdQuickMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdQuickMenu.animateClose();
                            return true;
                        }
                    } else {
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundResource(0);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlShuffleToggle onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        // The shuffle button is passed along so cycleRepeat can update it together with the repeat
        // button.
        RepeatToggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " RepeatToggleClickListener",
                                "repeat toggle click detected");
                    }

                    RelativeLayout shuffleButton = (RelativeLayout)((Activity)RemixActivity.m_currentContext).findViewById(R.id.shuffle);
                    cycleRepeat(mService, (ViewGroup)v, shuffleButton);
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlRepeatToggle onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Same drawer-first rule as the shuffle toggle: a release with a drawer open only closes
        // it.
        RepeatToggleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " RepeatToggleTouchListener",
                                "action = " + action);
                    }

                    if (m_sdMainMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdMainMenu.animateClose();
                            return true;
                        }
                    } else if (m_sdQuickMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdQuickMenu.animateClose();
                            return true;
                        }
                    } else {
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundResource(0);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlRepeatToggle onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        // Shared by the fine tuned seek buttons. A release with a drawer open only closes the
        // drawer and is consumed.
        FineTunedTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " FineTunedTouchListener",
                                "action = " + action);
                    }

                    if (m_sdMainMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdMainMenu.animateClose();
                            return true;
                        }
                    } else if (m_sdQuickMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdQuickMenu.animateClose();
                            return true;
                        }

                    } else {
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundResource(0);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " FineTunedTouchListener",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        // Seeks back 5 seconds, clamped at the start. For example, position 3000 gives 3000 - 5000
        // = -2000, which becomes 0.
        Prev5SecClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        long pos = mService.position(false);
                        pos -= 5000;
                        if (pos < 0) {
                            pos = 0;
                        }
                        mService.seek(pos);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " Prev5SecClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Seeks back 30 seconds, clamped at 0, so a position of 12000 restarts the track.
        Prev30SecClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        long pos = mService.position(false);
                        pos -= 30000;
                        if (pos < 0) {
                            pos = 0;
                        }
                        mService.seek(pos);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " Prev30SecClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Seeks back 60 seconds, clamped at 0.
        Prev60SecClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        long pos = mService.position(false);
                        pos -= 60000;
                        if (pos < 0) {
                            pos = 0;
                        }
                        mService.seek(pos);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " Prev60SecClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Seeks forward 5 seconds. A target at or past mDuration skips to the next track instead.
        // For example, at 238000 in a 240000 track, 243000 >= 240000 calls next.
        Next5SecClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        long pos = mService.position(false);
                        pos += 5000;
                        if (pos >= mDuration) {
                            mService.next();
                        } else {
                            mService.seek(pos);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " Next5SecClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Seeks forward 30 seconds, or moves to the next track when that reaches the end.
        Next30SecClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        long pos = mService.position(false);
                        pos += 30000;
                        if (pos >= mDuration) {
                            mService.next();
                        } else {
                            mService.seek(pos);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " Next30SecClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Seeks forward 60 seconds, or moves to the next track when that reaches the end.
        Next60SecClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        long pos = mService.position(false);
                        pos += 60000;
                        if (pos >= mDuration) {
                            mService.next();
                        } else {
                            mService.seek(pos);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " Next60SecClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Switches the now playing list between its two row layouts and updates the toggle icon to
        // match.
        NPListToggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NPListToggleClickListener",
                                "np list toggle click detected");
                    }

                    ImageView imgNowPlayingListToggle = (ImageView)((RelativeLayout)v).getChildAt(0);
                    // The flag still holds the old mode here. When it is true, the list goes back
                    // to the other layout.
                    if (m_nowPlayingThumbnailView) {
                        imgNowPlayingListToggle.setImageResource(2130837731);
                        m_nowPlayingAdapter.setResource(2130903175);
                    } else {
                        imgNowPlayingListToggle.setImageResource(2130837641);
                        m_nowPlayingAdapter.setResource(2130903176);
                    }
                    // The adapter's layout is set before the reload so the reloaded rows use it.
                    // The flag flips only after that.
                    reloadNowPlayingList();
                    m_nowPlayingThumbnailView = (!m_nowPlayingThumbnailView) ? true : false;
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlNowPlayingListToggle onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // A release with a drawer open closes it and is consumed, so the layout toggle does not
        // run.
        NPListToggleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NPListToggleTouchListener",
                                "action = " + action);
                    }

                    if (m_sdMainMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            m_sdMainMenu.animateClose();
                            return true;
                        }
                    }
                    else if (m_sdQuickMenu.isOpened()) {
                        if (action == MotionEvent.ACTION_UP) {
                            // if slider is open, we want a click to close it
                            m_sdQuickMenu.animateClose();
                            return true;
                        }
                    }
                    else {
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                        }
                        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundResource(0);
                        }
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlNowPlayingListToggle onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        SliderOverlayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // a click on the overlay closes any open drawer
                    if (m_sdMainMenu.isOpened())
                        m_sdMainMenu.animateClose();
                    if (m_sdQuickMenu.isOpened())
                        m_sdQuickMenu.animateClose();
                    // The now playing drawer is optional in some layouts, hence the null check.
                    if (m_sdNowPlaying != null && m_sdNowPlaying.isOpened())
                        m_sdNowPlaying.animateClose();
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SliderOverlayClickListener onClick",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Shows or hides the browser's now playing list panel through toggleNPList, but only when
        // the service is bound.
        BrowserNPListToggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mService != null) {
                        if (m_INFO) {
                            Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " BrowserNPListToggleClickListener",
                                    "browser np list toggle click detected");
                        }

                        toggleNPList(v);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlBrowserNPListToggle onClick)",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the browser list toggle. It does not check drawers.
        BrowserNPListToggleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " BrowserNPListToggleTouchListener",
                                "action = " + action);
                    }

                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (rlBrowserNPListToggle onTouch)",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        PlaylistMultiAddBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddBackClickListener",
                                "PlaylistMultiAddBackClickListener");
                    }
                    // Back in multi-add mode finishes this activity. The multi-add target stays
                    // set in the application.
                    try {
                        finish();
                    }
                    catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddBackClickListener",
                                    e.getMessage(), e);
                        }
                    }
                }
                catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddBackClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the multi-add back button.
        PlaylistMultiAddBackTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }

                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddBackTouchListener",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        PlaylistMultiAddExitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddExitClickListener",
                                "PlaylistMultiAddExitClickListener");
                    }
                    // Exits multi-add mode: id -1 is the "off" value every multi-add check
                    // compares against. The name is cleared, then the current activity's UI is
                    // switched back.
                    try {
                        ((MusicPlayerRemix)RemixActivity.m_currentContext.getApplicationContext()).setPlaylistMultiAddId(-1);
                        ((MusicPlayerRemix)RemixActivity.m_currentContext.getApplicationContext()).setPlaylistMultiAddName(null);
                        ((RemixFragmentActivity) RemixActivity.m_currentContext).togglePlaylistMultiAdd(false);
                    }
                    catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddExitClickListener",
                                    e.getMessage(), e);
                        }
                    }
                }
                catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddExitClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the multi-add exit button.
        PlaylistMultiAddExitTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }

                } catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddExitTouchListener",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        PlaylistMultiAddTitleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddTitleClickListener",
                                "PlaylistMultiAddTitleClickListener");
                    }
                    // A tap on the multi-add title calls displayPlaylistMultiAddInfo with false.
                    // The add handlers call it with true.
                    displayPlaylistMultiAddInfo(false);
                }
                catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddTitleClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Press feedback for the multi-add title.
        PlaylistMultiAddTitleTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(0);
                    }

                }
                catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddTitleTouchListener",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };

        NewPlaylistClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " NewPlaylistClickListener",
                                "NewPlaylistClickListener");
                    }

                    // Uses the fragment manager of the current activity, read from the static
                    // current context, to host the dialog.
                    FragmentManager fm = ((RemixFragmentActivity)RemixActivity.m_currentContext).getSupportFragmentManager();

                    try {
                        // Shows the playlist name dialog with a string resource as its text, -1
                        // and two nulls, under the tag "dialogfragment_playlistname".
                        PlaylistnameDialogFragment playlistNameDialog = new PlaylistnameDialogFragment();
                        playlistNameDialog.newInstance(RemixActivity.m_currentContext, (String) getResources().getString(2131165730), -1, null, null);
                        playlistNameDialog.show(fm, "dialogfragment_playlistname");
                    } catch (Exception e) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistMoreOptionsDialogFragment onCreateDialog (list onClick)", e.getMessage(), e);
                        }
                    }
                }
                catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " NewPlaylistClickListener",
                                e.getMessage(), e);
                    }
                }
            }
        };

        // Changes both the background and the text color between two color resources while
        // pressed.
        NewPlaylistTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                        ((TextView)v).setTextColor(getResources().getColor(2131558453));
                    }
                    else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // On release, sets a fixed translucent black background instead of
                        // clearing it, unlike the other buttons.
                        v.setBackgroundColor(0xDD000000);
                        ((TextView)v).setTextColor(getResources().getColor(2131558454));
                    }

                }
                catch (Exception e) {
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " NewPlaylistTouchListener",
                                e.getMessage(), e);
                    }
                }
                return false;
            }
        };
    }
}
