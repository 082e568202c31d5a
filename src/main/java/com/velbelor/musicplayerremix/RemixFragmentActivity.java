/*
 * An abstract base activity that builds on RemixActivity and receives speech-recognition
 * callbacks. It holds the shared state of the player's screens: widgets, adapters, dialogs, loader
 * and option identifiers, the media-service handle, cast and YouTube state, and the many listener
 * fields. Subclasses and handlers fill and read these fields. Playback progress moves through
 * UpdateCurrentPositionTask, which reads the position from mService on a worker thread. Back on
 * the UI thread, it passes that position to refreshNow and gives the result to queueNextRefresh,
 * so each poll only continues the cycle by scheduling its successor.
 */
package com.velbelor.musicplayerremix;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.graphics.Palette;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.youtube.player.YouTubePlayer;
import com.mobeta.android.dslv.DragSortListView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;
import yuku.ambilwarna.AmbilWarnaDialog;

@SuppressWarnings("deprecation")
public abstract class RemixFragmentActivity extends RemixActivity implements
		RecognitionListener {

	/**
	 * Polls the playback position off the UI thread. doInBackground asks the service for the
	 * position. onPostExecute, on the UI thread, passes it to refreshNow, and whatever delay
	 * refreshNow returns goes to queueNextRefresh, which keeps the cycle going.
	 */
    /**
     * doInBackground reads the position off the UI thread; onPostExecute runs on the UI thread,
     * where views may be touched, and continues the refresh loop.
     */
	/**
	 * Single poll of the playback position; each run schedules the next one through onPostExecute,
	 * forming a loop that ends when the task is cancelled.
	 */
	/**
	 * Reads the playback position on a worker thread, then on the UI thread passes it to
	 * refreshNow and queues the next run with the value refreshNow returns, so each run schedules
	 * the next.
	 */
	/**
	 * Performs one progress poll: the Long from doInBackground reaches onPostExecute. An AsyncTask
	 * instance can run only once, so each poll needs a new task, stored for instance in
	 * m_updateCurrentPosTask.
	 */
	public class UpdateCurrentPositionTask extends
			AsyncTask<String, Void, Long> {

		@Override
		protected Long doInBackground(String... params) {
			// With no bound service the poll returns 0 rather than null, so onPostExecute always
			// gets a value to unbox.
			if (mService != null) {
				try {
					// Raises the worker thread to priority 9 on Java's 1 to 10 scale. Any
					// exception, such as a refused priority change, is swallowed so the position
					// read still happens.
					Thread.currentThread().setPriority(9);
				} catch (Exception e) {
				}
				long position = 0;
				// A failing service call is printed and leaves position at 0, so the task still
				// completes and hands a value to the UI thread.
				try {
					position = mService.position(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return position;
			}

			else
				return ((long) 0);
		}

		/**
		 * Runs on the UI thread once doInBackground returns, which is what lets it touch the
		 * views.
		 */
		@Override
		protected void onPostExecute(Long position) {
			long next = 0;
			// The value refreshNow returns for this position goes straight to queueNextRefresh. If
			// either call throws, the trace is printed and no next refresh is queued from this
			// task.
			try {
				next = refreshNow(position, false);
				queueNextRefresh(next);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Progress dialog shown while album art is handled. It is private, so only this class can show
	 * or dismiss it.
	 */
	private ProgressDialog m_albumartProgressDialog;
	/**
	 * Dismissed and set to null on every pause.
	 */
	public AlbumartsDialogFragment m_albumartsDialog;
	/**
	 * While true, displayAlbumArt does nothing at all, and the album art progress dialog is left
	 * as it is.
	 */
	/**
	 * Set to true only by the progress dialog's cancel listener, and reset to false at the start
	 * of every search.
	 */
	/**
	 * Flag for cancelling album-art downloading. It is a plain field with no synchronization, so
	 * reads and writes are only ordered if they happen on one thread.
	 */
	private boolean m_albumArtDownloadingCancelled;
	public String[] m_bookmarkSongPositionStrs;
    /**
     * Parallel arrays filled from outside this class: entry i of the id, position and label arrays
     * describes the same bookmark. They are read only when the requested song matches the
     * service's current track.
     */
	public int[] m_bookmarkIds;
    /**
     * Holds the most recently built bookmarks dialog; showBookmarksDialog replaces it with a new
     * fragment on each successful call.
     */
	private BookmarksDialogFragment m_bookmarksDialog;
	private TabsAdapter mTabsAdapter;
	/**
	 * The quick menu's tab strip. It is bound to the ViewPager through mTabsAdapter, which gets
	 * the host and the pager in its constructor, so tab selection and page swiping work as one
	 * control.
	 */
	private TabHost mTabHost;
	private ViewPager mViewPager;
	/**
	 * Holds the action of the launching intent. onServiceConnected compares it against the
	 * search-selected and new-songs actions to choose which loading path runs.
	 */
	/**
	 * Together with m_intent, holds a possible ACTION_SEND share. Both are set to null after a
	 * shared image is used, so the same image is not applied again.
	 */
	public String m_intentAction;
	private Intent m_intent;
    /**
     * The base for the press highlight on the play, prev and next buttons. Those handlers replace
     * its alpha byte arithmetically, so they expect this color to be fully opaque.
     */
	/**
	 * Set from the "backgroundColor" preference only when album-art colour matching is off;
	 * otherwise it keeps whatever value it had before.
	 */
	public int m_backgroundColor;
    /**
     * Null-checked before the album art broadcast sets a bitmap, since not every layout has an
     * album art view.
     */
	public ImageView m_imgAlbumArt;
    /**
     * One map per autolist row, holding a String under "txtAutolistTitle" and an Integer under
     * "cmdAutolistItem". A wrong value type throws ClassCastException at click time; the click
     * handler catches and logs it.
     */
	public List<Map<String, ?>> m_autolistData;
    /**
     * One map per main menu row. The main menu click handler reads the Integer under
     * "cmdMainMenuItem" at the clicked position, so the list order must match the rows the adapter
     * shows.
     */
	/**
	 * Rows of the main menu list, each a map with the keys imgMainMenuItem and txtMainMenuItem
	 * that the SimpleAdapter binds to the row's image and text.
	 */
	private List<Map<String, ?>> m_mainMenuData;
	public SimpleAdapter m_autolistsAdapter;
    /**
     * The long-press handler shows and hides this layout. INVISIBLE is used rather than GONE, so
     * the controls keep their space in the layout while hidden.
     */
	public LinearLayout m_llFineTunedControls;
	/**
	 * Shared helper used here for screen width and height, dp-to-pixel conversion, orientation and
	 * the height-to-width ratio. It must be set before completeActivityCreation runs, because the
	 * drawer margins are computed from it.
	 */
	/**
	 * Source of screen width and height for cropping and scaling; it must be assigned before
	 * setWallpaper runs, otherwise the resulting NullPointerException is swallowed by the outer
	 * catch and nothing is applied.
	 */
	public Utilities m_utilities;
	/**
	 * Overlay shared by all three drawers; every close handler sets it transparent and GONE.
	 */
	private RelativeLayout m_rlSliderOverlay;
	private AutolistoptionsDialogFragment m_autolistoptionsDialog;
	private FavesDialogFragment m_favesDialog;
	/**
	 * Receives message 2 when the service bind returns no token; onPause removes any pending
	 * message 1 from it.
	 */
	private hHandler mHandler;
	/**
	 * Theme resource ids applied with setTheme; m_useSysWallpaperTheme is used only when the
	 * "useSysWallpaper" preference wins.
	 */
	/**
	 * Two theme resource values, one regular and one for the system-wallpaper look.
	 */
	private int m_regularTheme, m_useSysWallpaperTheme;
	/**
	 * Not assigned in this class. onServiceConnected calls setMax and setProgress on this seek bar
	 * without a null check, and passes the two toggle layouts to the button-image setters.
	 */
	/**
	 * Song position slider. Its maximum is set to 1000, so progress is in thousandths of the
	 * track. It is disabled while the main or quick menu drawer is open.
	 */
	/**
	 * Volume seek bar; while casting its progress is max times the cast volume, otherwise it is
	 * copied from the service volume.
	 */
	public SeekBar m_sbScrubber, m_sbVolumeControl;
	/**
	 * Values of the most recent album-art search, set by initiateAlbumArtSearch.
	 */
	public String m_imageSearchAlbumName, m_imageSearchArtistName,
			m_imageSearchQueryStr;
	/**
	 * Cancelled with interruption and set to null in onDestroy.
	 */
	/**
	 * Holds at most one running search task; a new search cancels the old one first.
	 */
	private ImageSearchHTTPTask m_imageSearchTask;
	/**
	 * Album, artist and song the current album art search is for; displayAlbumArt hands them to
	 * the results dialog together with the downloaded images.
	 */
	public long m_imageSearchSongId, m_imageSearchAlbumId;
	/**
	 * Arguments of completeActivityCreation, stored as given so the activity can use the layout id
	 * and the two theme choices after creation.
	 */
	private int m_contentLayoutId;
    /**
     * The touch handlers check the main menu first, then the quick menu. m_sdNowPlaying is
     * null-checked wherever it is used, because some layouts have no now playing drawer.
     */
	/**
	 * The three sliding drawers. The now playing drawer can be absent from a layout, so code that
	 * uses it checks for null. The main and quick menu drawers are used without a check and must
	 * exist.
	 */
	public RemixMultiDirectionSlidingDrawer m_sdNowPlaying, m_sdQuickMenu,
			m_sdMainMenu;
	/**
	 * False while the matching drawer is open and for one second after it closes, then true. Other
	 * code can use it to tell whether a menu closed only a moment ago.
	 */
	/**
	 * When true, and the current context is MainActivity, updateTrackInfo shows play count and
	 * last-play text instead of artist and album; passing explicit names to updateTrackInfo clears
	 * it.
	 */
	public boolean m_displayingPlayInfo, m_quickMenuClosed, m_mainMenuClosed;
	/**
	 * Passed to MusicUtils.deleteSongFromPlaylist by option 20.
	 */
	public Handler m_deleteSongFromPlaylistHandler;
	/**
	 * Name of the cached album art image inside ALBUM_ART_CACHE_PATH, decoded with BitmapFactory
	 * on a fresh launch.
	 */
	/**
	 * Built once at class load to remix_cached_album_art.jpg and shared by every instance.
	 */
	private static String ALBUM_ART_CACHE_FILE_NAME = new StringBuilder()
			.append("remix_").append("cached_album_art").append(".")
			.append("jpg").toString();
    /**
     * Static switches checked before every Log.i and Log.e call in this class. Being static, they
     * apply to all subclasses at once, and turning one off stops that level of logging without
     * touching any handler logic.
     */
	/**
	 * Logging switches. Every log call below tests its flag first, so setting one to false
	 * silences that level in the whole class without removing any calls.
	 */
	/**
	 * Static switches that gate the Log.i, Log.w and Log.e calls in this class. Turning one off
	 * silences that log level here and changes nothing else.
	 */
	/**
	 * Log switches for info, warning and error output; every log call in this class checks the
	 * matching flag first.
	 */
	/**
	 * Logging switches. Each log call is wrapped in a check of one of these flags, so turning a
	 * flag off silences that level of logging everywhere in this class.
	 */
    /**
     * Each flag gates its own level of Log calls; all three start enabled.
     */
    /**
     * Logging switches; they are checked before every info or error log call in this class.
     */
	/**
	 * Static switches that gate every info and error log call in this class; both start true and
	 * nothing here changes them.
	 */
	/**
	 * Static switches that every logging call in the class checks before writing info or error
	 * entries.
	 */
	/**
	 * Gates the informational logging; like m_ERROR below, it is static, starts true and is never
	 * changed in this class.
	 */
	/**
	 * Flags gating the info and error logging below; both are static, so they apply to every
	 * instance.
	 */
	/**
	 * These three flags gate Log.i, Log.w and Log.e calls respectively; all start enabled.
	 */
	/**
	 * Gates every Log.i call in this class; because it is static, one value covers every subclass
	 * instance.
	 */
	/**
	 * Gates every Log.e call in this class, so turning it off also hides the exceptions the try
	 * blocks swallow.
	 */
	/**
	 * Static, so these switches gate info and error logging for every instance at once.
	 */
	/**
	 * Gates the error log written when a task cannot be started.
	 */
	/**
	 * Log-level switches shared by all instances, all enabled from the start.
	 */
	private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;
	/**
	 * Static, so every instance shares it and the most recently created activity sets its value
	 * from the application's cache directory.
	 */
	/**
	 * Folder that holds the cached album art file. It is joined with File.separator and
	 * ALBUM_ART_CACHE_FILE_NAME when the art is restored on an ACTION_MAIN launch.
	 */
	/**
	 * Static and not assigned here, so it stays null until some code sets it. Anything joining it
	 * with ALBUM_ART_CACHE_FILE_NAME needs it set first.
	 */
	private static String ALBUM_ART_CACHE_PATH;

	// cast
	/**
	 * A null value here means casting is unavailable or disabled for this activity.
	 */
	// cast-related variables
	public MediaRouter mMediaRouter;
	/**
	 * Cached lookup of the cast button. It is reset to null when casting is turned off, so the
	 * next call looks it up again with findViewById.
	 */
	public MediaRouteButton m_mrbCast;
	/**
	 * Created afresh by each launchReceiver call, which replaces the previous listener objects.
	 */
	private ConnectionCallbacks mConnectionCallbacks;
	private ConnectionFailedListener mConnectionFailedListener;
	/**
	 * Cancelled with interruption and set to null in onDestroy.
	 */
	/**
	 * Held in a field so the share progress dialog's cancel listener can cancel it; the listener
	 * then clears it to null.
	 */
	private YoutubeJSONTask m_youtubeTask;
	/**
	 * Its dialog, when one exists, is cancelled in onDestroy and the field is set to null.
	 */
	/**
	 * Dismissed and set to null by onBackPressed when the YouTube player is showing.
	 */
	private YouTubePlayerDialogFragment m_youTubePlayerDialog;
	/**
	 * Cancelled and set to null in both onPause and onDestroy; a failure there is only logged as a
	 * warning.
	 */
	/**
	 * Non-null while the Play Services dialog is open; checkPlayServices will not build a second
	 * dialog while it is set.
	 */
	private Dialog m_castDisableDialog;

	// youtube related
	public String m_youTubeVideoId;
	public boolean m_youTubePlayerDisplayed;
	public YouTubePlayer m_youTubePlayer;
	/**
	 * Connection passed to MusicUtils.bindToService each time a bind is attempted.
	 */
	/**
	 * Connection and token for binding the media service; mService is set from them.
	 * UpdateCurrentPositionTask checks mService for null before every poll.
	 */
	public ServiceConnection osc;
	/**
	 * Token returned by MusicUtils.bindToService and handed back to unbindFromService in onPause;
	 * null after a failed bind.
	 */
	public MusicUtils.ServiceToken mToken;
	/**
	 * Set by onPause and cleared by bindToMediaService, so binding happens at most once between
	 * two pauses.
	 */
	public boolean paused;
	public boolean mFromTouch;
    /**
     * Has the same units as mService.position, because the forward seek handlers add 5000, 30000
     * or 60000 to a position and compare the result against this value. The scrubber also scales
     * its progress against it.
     */
    /**
     * Reset to 0 each time the user starts dragging the scrubber.
     */
    /**
     * When zero or greater this replaces the polled position in refreshNow; a negative value means
     * no override.
     */
    /**
     * Duration in milliseconds; refreshNow uses it as a divisor, and only when it is above zero.
     */
  	/**
  	 * Length of the current track as reported by mService.duration(), refreshed on each
  	 * service-based updateTrackInfo.
  	 */
	/**
	 * Seek state shared with ScrubberChangeListener. All three longs default to 0 until assigned.
	 */
	public long mPosOverride, mLastSeekEventTime, mDuration;
	public BroadcastReceiver mStatusListener;

	// for volume control event capture
	SeekBar.OnSeekBarChangeListener VolumeControlChangeListener;
	/**
	 * Like the other listener fields below, this is read once when completeActivityCreation wires
	 * the views. If it is still null at that moment, the view gets no handler, and assigning the
	 * field later does not reach the view.
	 */
	// for scrubber event capture
	SeekBar.OnSeekBarChangeListener ScrubberChangeListener;
	/**
	 * Listener fields start as null. Each must be created before it is attached to its view, or
	 * that view gets no handler.
	 */
	AdapterView.OnItemClickListener AutolistItemClickListener;
	AdapterView.OnItemClickListener MainMenuItemClickListener;
	/**
	 * Drag, drop and remove callbacks for the reorderable now-playing list. They are public so the
	 * list fragments can attach them.
	 */
	public DragSortListView.DropListener NowPlayingItemOnDrop;
	public DragSortListView.DragListener NowPlayingItemOnDrag;
	public DragSortListView.RemoveListener NowPlayingItemRemove;
	AdapterView.OnItemClickListener NPListItemClickListener;
	public AdapterView.OnItemClickListener PlaylistItemClickListener;
	public AdapterView.OnItemClickListener FaveItemClickListener;
	View.OnClickListener TimeRemainingClickListener;
	View.OnTouchListener TimeRemainingTouchListener;
	View.OnClickListener PrevClickListener;
	View.OnClickListener NextClickListener;
	View.OnClickListener RemixClickListener;
	View.OnClickListener PlayPauseClickListener;
	View.OnLongClickListener PlayPauseLongClickListener;
	View.OnTouchListener PlayPauseTouchListener;
	View.OnTouchListener PrevTouchListener;
	View.OnTouchListener NextTouchListener;
	/**
	 * Both listeners are attached to the cast button the first time checkPlayServices finds it, so
	 * they must be assigned before that call to have any effect.
	 */
	View.OnTouchListener CastTouchListener;
	View.OnLongClickListener CastLongClickListener;
	View.OnClickListener ColorSettingsClickListener;
	View.OnTouchListener ColorSettingsTouchListener;
	View.OnLongClickListener ColorSettingsLongClickListener;
	View.OnClickListener HelpClickListener;
	View.OnTouchListener HelpTouchListener;
	View.OnLongClickListener HelpLongClickListener;
	View.OnClickListener PrefsClickListener;
	View.OnTouchListener PrefsTouchListener;
	View.OnLongClickListener PrefsLongClickListener;
	View.OnClickListener EqualizerClickListener;
	View.OnTouchListener EqualizerTouchListener;
	View.OnLongClickListener EqualizerLongClickListener;
	View.OnClickListener SearchClickListener;
	View.OnTouchListener SearchTouchListener;
	View.OnClickListener ShuffleToggleClickListener;
	View.OnTouchListener ShuffleToggleTouchListener;
	View.OnClickListener RepeatToggleClickListener;
	View.OnTouchListener RepeatToggleTouchListener;
	View.OnTouchListener FineTunedTouchListener;
	View.OnClickListener Prev5SecClickListener;
	View.OnClickListener Prev30SecClickListener;
	View.OnClickListener Prev60SecClickListener;
	View.OnClickListener Next5SecClickListener;
	View.OnClickListener Next30SecClickListener;
	View.OnClickListener Next60SecClickListener;
	View.OnClickListener NPListToggleClickListener;
	View.OnTouchListener NPListToggleTouchListener;
	View.OnClickListener SliderOverlayClickListener;
	/**
	 * Public so search setup outside this class can register it with the SearchManager.
	 */
	public SearchManager.OnCancelListener SearchManagerOnCancelListener;
	View.OnClickListener BrowserNPListToggleClickListener;
	View.OnTouchListener BrowserNPListToggleTouchListener;
	View.OnClickListener PlaylistMultiAddBackClickListener;
	View.OnTouchListener PlaylistMultiAddBackTouchListener;
	View.OnClickListener PlaylistMultiAddExitClickListener;
	View.OnTouchListener PlaylistMultiAddExitTouchListener;
	View.OnClickListener PlaylistMultiAddTitleClickListener;
	View.OnTouchListener PlaylistMultiAddTitleTouchListener;
	View.OnClickListener NewPlaylistClickListener;
	View.OnTouchListener NewPlaylistTouchListener;
	/**
	 * Container view for the remix screen, held privately.
	 */
	private RelativeLayout m_rlRemixContainer;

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
/**
 * Abstract, so only subclasses are created. The listeners built here are assigned to fields
 * declared in RemixActivity, and each subclass wires them to its own views.
 */

	/**
	 * Autolist identifiers. As blank finals, each must be assigned exactly once in every
	 * constructor and cannot change afterwards.
	 */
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
	 * Option command identifiers, also blank finals fixed once per instance during construction.
	 * Their values are not kept in sync with m_optionCmdIds by any code shown here.
	 */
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
	 * Loader identifiers, one per list the screens can load, likewise blank finals set once in
	 * every constructor.
	 */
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
     * True while the thumbnail layout of the now playing list is active. NPListToggleClickListener
     * reads it to pick the other layout and then flips it.
     */
    private boolean m_nowPlayingThumbnailView = false;
	/**
	 * Loaded from the displayTotalTime preference, false when the preference is unset.
	 */
    /**
     * False by default, so the remaining field shows a negative countdown rather than the total
     * length.
     */
    /**
     * Flipped by each tap on the time display and saved under "displayTotalTime". A fresh position
     * task picks up the new value.
     */
    private boolean m_displayTotalTime = false;
	/**
	 * Becomes true once the activity has been created with the system-wallpaper theme. It lets a
	 * later call that finds the system wallpaper newly enabled restart the activity, because a
	 * theme can only take effect on creation.
	 */
    private boolean m_sysWallpaperSet = false;
	/**
	 * Container for the bookmark tick views; addBookmarkIndicators empties and rebuilds it on
	 * every call.
	 */
    /**
     * Looked up again on every bookmarkschanged broadcast rather than cached once, so it always
     * refers to the view in the activity that is current.
     */
    public RelativeLayout m_rlBookmarkIndicators;
	/**
	 * Tracks which layout toggleNPList currently shows; the toggle flips it only after all view
	 * changes succeed.
	 */
    private boolean m_nowPlayingListViewShown = false;
	/**
	 * Cleared on every bind and after the receiver is unregistered; onPause unregisters
	 * mStatusListener only while this is non-null.
	 */
    private Intent m_statusListenerIntent = null;
	/**
	 * Last "wallpaperUri" preference value that was applied. It starts null, so the first equals()
	 * comparison always fails and the wallpaper loads.
	 */
    private String lastWallpaperUriStr = "";
	/**
	 * Reset to false on every pause.
	 */
	/**
	 * Set by onSearchRequested and cleared by the next Menu key release in onKeyUp, which is then
	 * passed to the framework instead of toggling the main menu.
	 */
    /**
     * Cleared by SearchManagerOnCancelListener when the search dialog is dismissed without a
     * query.
     */
    private boolean m_searchRequested = false;
	/**
	 * Set to true each time removeQueue asks the service to drop a track.
	 */
    /**
     * Set by the drop handler just before it moves a queue item. The next queuechanged broadcast
     * consumes it: it skips displayCurrentSong once and resets the flag, so a manual reorder does
     * not trigger that call.
     */
    private boolean m_queueRestructured = false;
	/**
	 * Last position read from the application in refreshCurrentPos; only a positive value is
	 * passed on to refreshNow.
	 */
    /**
     * While positive, the next metachanged broadcast skips refreshNow and resets this to 0. Only
     * one broadcast is skipped per stored value.
     */
    private long m_lastKnownPos = 0;
	/**
	 * Set through setFavesFragmentRef; while it is null, reloadFavesList only logs.
	 */
    private FavesListFragment m_favesListFragment = null;

	/**
	 * Used with mMediaRouter in onResume; if either is null, onResume calls checkPlayServices
	 * instead of adding the router callback.
	 */
    private MediaRouteSelector mMediaRouteSelector = null;
    private MediaRouteDialogFactory mMediaRouteDialogFactory = null;
	/**
	 * Added with active scan in onResume and removed in onPause, so route discovery runs only
	 * while the activity is in the foreground.
	 */
    private CastMediaRouterCallback mMediaRouterCallback = null;
	/**
	 * The cast device that was picked. It is null when no device has been chosen.
	 */
	//Google Cast
	/**
	 * Taken from the selected route's extras in onRouteSelected and set back to null in
	 * onRouteUnselected.
	 */
    private CastDevice mSelectedDevice = null;
    private Cast.Listener mCastListener = null;
	/**
	 * Flag raised while the cast volume is being changed.
	 */
	/**
	 * Set true just before each cast volume change made from a key press.
	 */
	/**
	 * One-shot flag: while true, the next onRouteVolumeChanged saves the route volume and clears
	 * it.
	 */
    /**
     * Set to true just before a user's volume change is sent to the Cast device.
     */
    private boolean m_settingCastVolume = false;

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
                            errDetails = getResources().getString(2131165674);
                        }
                    }
                    else {
                        errDetails = getResources().getString(2131165520);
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
                    RelativeLayout repeatButton = (RelativeLayout)((Activity)RemixActivity.m_currentContext).findViewById(R.id.rlRepeatToggle);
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

                    RelativeLayout shuffleButton = (RelativeLayout)((Activity)RemixActivity.m_currentContext).findViewById(R.id.rlShuffleToggle);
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
                        playlistNameDialog.newInstance(RemixActivity.m_currentContext, getResources().getString(2131165730), -1, null, null);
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

/*
 * Abstract base activity that prepares the media-player state its subclasses share, then connects
 * playback to a media service. onCreate routes the volume keys to the music stream, reads the
 * launching intent, builds the UI handlers, runs the trial-expiry check and creates the
 * ServiceConnection. It creates the connection but does not bind it. When the service connects,
 * the connection stores the IMediaService proxy, sets up the volume bar, registers for playback
 * broadcasts and starts a polling task that re-queues itself. It then chooses what to load from
 * the intent action: songs added since the last visit, a search-selected song or album, or the
 * queue already held by the service. If nothing is queued, it offers a prompt. Subclasses must
 * assign the volume bar, toggle layouts and status receiver before the service connects, because
 * onServiceConnected reads them directly.
 */
	/**
	 * One-shot flag read by startPlayback: when set and the intent action is not one of the
	 * content-opening ones, play() is called once and the flag is cleared.
	 */
	private boolean m_autoPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
	    	super.onCreate(savedInstanceState);

	        // Use the media volume buttons
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    	// Playback is treated as paused until the service reports otherwise.
	    	paused = true;
	    	m_sysWallpaperSet = false;
	    	
	    	ALBUM_ART_CACHE_PATH = getApplication().getCacheDir() + File.separator + ".musicplayerremix";
	    	
	        // The intent is kept whole because the search path later reads its data URI and the
	        // itemType extra.
	        m_intent = getIntent();
	        m_intentAction = getIntent().getAction();

	        // m_autoPlay is only read from the preferences on a fresh start of MainActivity
	        if (m_currentContext.getClass() == MainActivity.class) {
	        	// A null saved state means a fresh start. A recreated MainActivity always gets
	        	// false here and never takes the stored autoPlay preference.
	        	if (savedInstanceState == null) {
		        	m_autoPlay = ((MusicPlayerRemix) this.getApplication()).m_prefs.getBoolean("autoPlay", false);
	        	}
	        	else {
	        		m_autoPlay = false;
	        	}
	        	
	        	((MusicPlayerRemix) this.getApplication()).setMainActivity((MainActivity) m_currentContext);
	        }

	        if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate", "intent action = " + m_intentAction); }

	        m_utilities = new Utilities(this);
			
	        mHandler = new hHandler(this);
	        
	        // arg1 greater than zero selects the removed toast, while zero or negative selects the
	        // not-removed toast. Returning true marks every message as handled.
	        m_deleteSongFromPlaylistHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					try {
						if (msg.arg1 > 0) {
							Toast.makeText(m_currentContext, R.string.song_removed_from_playlist_msg, Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(m_currentContext, R.string.song_removed_from_playlist_NOT_msg, Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e) {
						if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " deleteSongFromPlaylistHandler handleMessage", e.getMessage(), e); }
					}
					
					return true;
				}
			});

	        // The listener field is read at this moment. Assigning SearchManagerOnCancelListener
	        // later does not change what the search manager already holds.
	        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        searchManager.setOnCancelListener(SearchManagerOnCancelListener);

	        /* TRIAL REQUIREMENT --------------------------------------------------------------
	         * if no install date is stored yet, the time/date of this first execution is assigned
	         */
	        if (Trial.isTrial(getPackageName()) == true) {
		        // The default of -1 marks that no install time has been stored. Any stored value
		        // is a millisecond timestamp, so it is never negative.
		        long trialInstallDateG = ((MusicPlayerRemix)this.getApplication()).m_prefs.getLong("trialInstallDateG", -1);
		        
		        // On a first trial run, the current time in milliseconds is stored. apply writes
		        // it asynchronously, and then requestBackup is called.
		        if (trialInstallDateG < 0) {
		        	/*
		        	 * this section runs each time a new trial install occurs
		        	 */
		        	trialInstallDateG = System.currentTimeMillis();

		        	// write the pref back
		        	SharedPreferences.Editor ed = ((MusicPlayerRemix)((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
		        	ed.putLong("trialInstallDateG", trialInstallDateG);
		        	ed.apply();
		        	Utilities.requestBackup(m_currentContext);
		        }
		        else {
		        	/*
		        	 * has the trial expired?
		        	 */
		        	if (System.currentTimeMillis() > (Trial.trialTimeInMs() + trialInstallDateG)) {
		            	// The dialog cannot be cancelled and both of its buttons finish the
		            	// activity, so an expired trial cannot continue past this point.
		            	new AlertDialog.Builder(m_currentContext)
		            	    .setNegativeButton(R.string.quit_msg, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            	((Activity)m_currentContext).finish();
	                            }
	                        })
		            	    .setTitle(R.string.trial_expired)
		            	    .setMessage(R.string.trial_expiration_msg)
		            	    .setPositiveButton(R.string.exit_and_go_to_playstore, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            	try {
			                            // take the user there with an intent
			                            Uri uri = Uri.parse("market://details?id=com.velbelor.musicplayerremix");
			                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
			                            // resolveActivity returns null when no installed app
			                            // handles the market URI. In that case a toast is shown
			                            // instead, and the activity finishes either way.
			                            if (i.resolveActivity(getPackageManager()) != null) {
			                            	startActivity(i);
			                            }
			                            else {
			                            	// no Google Play!?
			                            	Toast.makeText(m_currentContext, R.string.failed_play_store_launch, Toast.LENGTH_LONG).show();
			                            }
	                            	} catch (Exception e) {
	                                    if (m_WARNING) { Log.w("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "trial expiration visit play store failed"); }
	                            	}

                            		((Activity)m_currentContext).finish();
	                            }
	                        })
                            .setCancelable(false)
		            	    .show();
		            	
		        		// Returning here skips building osc, so for an expired trial the service
		        		// connection object stays null.
		        		return;
		        	}
		        }
	        }
	        /* END TRIAL REQUIREMENT --------------------------------------------------------*/

	        osc = new ServiceConnection() {
		         public void onServiceConnected(ComponentName classname, IBinder obj) {
		        	 try {
		        		 // asInterface turns the raw binder into the IMediaService proxy, which is
		        		 // also handed to the application so other components can reach the same
		        		 // service.
		        		 mService = IMediaService.Stub.asInterface(obj);
		        		 ((MusicPlayerRemix)getApplication()).setMediaService(mService);
		        		 // Set to true only when the new-songs path has filled the queue. That
		        		 // skips both the search-selection and existing-queue handling below.
		        		 boolean loadingNewList = false;
		
		        		 if (mService != null) {
		        			 
		        			 // The seek bar range follows the service's maximum stream volume, so
		        			 // its progress values map one to one onto volume steps.
		        			 m_sbVolumeControl.setMax(mService.getStreamMaxVolume());
		        			 m_sbVolumeControl.setProgress(mService.getVolume());
		
		        			 try {
		                		 // A failure to set the notification height is printed and does
		                		 // not stop the rest of the connection setup.
		                		 mService.setNotificationHeight(m_utilities.convertDpToPixel(50.0F));
		        			 } catch (RemoteException e) {
		        				 e.printStackTrace();
		        			 }

		        			 // let the user know that an earlier instance of mp3 composer is busily running in the background as Service
		        			 if (m_currentContext.getClass() == ComposersRBFActivity.class && mService.isComposerThreadAlive()) {
			        			 new AlertDialog.Builder(m_currentContext)
		            			    .setTitle(R.string.composer_background_service_title)
		            			    .setMessage(R.string.composer_background_service_msg)
		            			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int whichButton) {
		                                }
		                            })
		                            .setCancelable(false)
		            			    .show();
		        			 }
		        		 }
		
		        		 // These five actions are the broadcasts that mStatusListener receives
		        		 // while this activity is connected.
		        		 IntentFilter f = new IntentFilter();
		        		 f.addAction("com.android.music.playstatechanged");
		        		 f.addAction("com.android.music.metachanged");
		        		 f.addAction("com.android.music.queuechanged");
		        		 f.addAction("com.velbelor.musicplayerremix.albumartchanged");
			                f.addAction("com.velbelor.musicplayerremix.bookmarkschanged");
	                		// The filter is copied through the IntentFilter copy constructor. The
	                		// return value is the current sticky broadcast matching the filter, or
	                		// null if there is none.
	                		m_statusListenerIntent = registerReceiver(mStatusListener, new IntentFilter(f));
	
	                		updateTrackInfo(null, null, null);

	                		// Cancelling with true also interrupts a poll that is already running
	                		// in the background.
	                		if (m_updateCurrentPosTask != null) {
	                			m_updateCurrentPosTask.cancel(true);
	                			m_updateCurrentPosTask = null;
	                		}
	                		m_updateCurrentPosTask = new UpdateCurrentPositionTask();
	                		
	        	        	// start polling the playback position; each result queues the next refresh
                			try {
		                		// execute uses AsyncTask's default executor. If the executor
		                		// rejects the task, the failure is logged and polling does not
		                		// start for this connection.
		                		m_updateCurrentPosTask.execute("");
                			} catch (RejectedExecutionException e) {
                				// the executor could not accept another task
                				if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (RejectedExecutionException)", e.getMessage(), e); }
                			}
			
	        	            if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "mService assigned, m_queueChangedPriorToService = " + m_queueChangedPriorToService + ", m_intentAction = " + m_intentAction); }
		        			 
	        		        Uri uri = null;
	        		        String itemType = null;
	
	        				// uri and itemType stay null unless the service is bound and the
	        				// intent came from a search selection, which sends control to the
	        				// existing-queue branch further down.
	        				if (mService != null && "com.velbelor.musicplayerremix.SEARCHSELECTED".equals(m_intentAction)) {
	        		            uri = getIntent().getData();
	        		            itemType = getIntent().getStringExtra("itemType");
	        				}

        					if (mService != null && "com.velbelor.musicplayerremix.NEWSONGS_VIEWER".equals(m_intentAction)) {
        					    if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "com.velbelor.musicplayerremix.NEWSONGS_VIEWER"); }
        						// get the timestamp and fill the queue with the songs added since then
        					    long lastNewSongDateAdded = ((MusicPlayerRemix)getApplication()).m_prefs.getLong("lastNewSongDateAdded", 0);
        					    SongInfo[] list = MusicUtils.getNewSongs(m_currentContext, lastNewSongDateAdded); 
        						MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, false, null);

        						SharedPreferences.Editor ed = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        			        // The timestamp is stored in seconds, unlike the millisecond trial
	        			        // date. For example, 1,700,000,000,123 ms is stored as
	        			        // 1,700,000,000.
	        			        ed.putLong("lastNewSongDateAdded", System.currentTimeMillis() / 1000);
	        			        ed.apply();
	        			        Utilities.requestBackup(m_currentContext);

	        			        loadingNewList = true;
        					}

        			        if (loadingNewList == false) {
	        					if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "uri = " + uri); }
	        					if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "itemType = " + itemType); }

	        					// Both values are needed. Without them, control goes to the
	        					// existing-queue handling in the else branch.
	        					if (uri != null && itemType != null) {
		        		            try {
		        		                // The data URI is the search suggestion uri that was clicked
		        		                // the path is the row id of the item
		        		                String id = uri.getLastPathSegment();
		        	                	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "id = " + id); }
		        	                	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "itemType = " + itemType); }

		        			            // Only the item types Song and Album are acted on. Any
		        			            // other itemType passes through without changing the
		        			            // queue.
		        			            if (itemType.equals("Song")) {
		        			            	// if a single song is tapped from search list...
		        			                Cursor c = MusicUtils.getSongDataById(m_currentContext, Long.valueOf(id));
		
		        			            	if (c != null) {
		        			                	if (c.getCount() > 0) {
			        			            		SongInfo[] list = new SongInfo[c.getCount()];
			        			            			
			        			            		c.moveToFirst();
			        			            			
			        			            		for (int j=0; j<c.getCount(); j++) {
			        			            			list[j] = new SongInfo();
			        			            			list[j].songId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

			        			            			list[j].albumId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			        			            			list[j].artistId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

			        			            			list[j].songName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			        			            			list[j].albumName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			        			            			list[j].artistName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

			        			            			c.moveToNext();
			        			            		}

			        			            		MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, true, null);
		        			                	}
		        			                	
	        			            		// The cursor is closed whether or not it contained
	        			            		// rows.
	        			            		if (c.isClosed() == false) {
	        			            			c.close();
	        			            		}
	        			                }
		        			            }
		        			            else {
		        			            	if (itemType.equals("Album")) {
		        			                 	SongInfo[] list = MusicUtils.getSongListForAlbum(m_currentContext, Long.valueOf(id));
		
		        			                 	if (list != null) {
			        			                 	if (list.length > 0) {
				        			                 	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "list.length = " + list.length); }
			        			                 		MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, true, null);
			        			                	}
		        			                 		else {
		        			                 			// These exceptions exist so the catch below can show
		        			                 			// their message text as the dialog body.
		        			                 			throw new Exception("Song list for selected album is empty");
		        			                 		}
		        			                 	}
		        			                 	else {
		        			                 		throw new Exception("Selected album was not found");
		        			                 	}
		        			            	}
		        			            }
		        		            } catch (Exception e) {
		        	                	// Any failure on the search path is logged and reported in
		        	                	// a dialog whose message is e.getMessage(). The activity
		        	                	// stays open after the user presses OK.
		        	                	if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", e.getMessage(), e); }
		        				        
		                                new AlertDialog.Builder(m_currentContext)
			            			    .setTitle(R.string.uh_oh)
			            			    .setMessage(e.getMessage())
			            			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int whichButton) {
			                                }
			                            })
			                            .setCancelable(false)
			            			    .show();
		        		            }
	        					}
	        					else {
	        		                if (m_queueChangedPriorToService == true) {
	        		                	m_queueChangedPriorToService = false;
	        		                	queueChanged(true);
	        		                }
	        		                
	        			            try
	        			            {
	        			            	// Any one of the three checks counts as existing content:
	        			            	// a non-negative audio id, active playback or a non-null
	        			            	// path. Returning here skips the no-song prompt.
	        			            	if (mService.getAudioId() >= 0 || mService.isPlaying() || mService.getPath() != null) {
	        		                    	// make sure the proper button image is assigned if there is/was a list already queued
	        			    				setRepeatButtonImage(mService, m_rlRepeatToggle);
	        		                   		setShuffleButtonImage(mService, m_rlShuffleToggle);
	        			                
	        		                    	// assign the proper play/pause button image
	        		                    	setPauseButtonImage();
	        		                    	return;
	        			            	}
	        			            }
	        			            catch (RemoteException ex)
	        			            {
	        		            		// A RemoteException is logged and then falls through, so
	        		            		// the user sees the no-song prompt.
	        		            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection", "error - " + ex);
	        			            }

	        			            // nothing is queued or playing
			        	    		new AlertDialog.Builder(m_currentContext)
			            	    	    .setTitle(R.string.no_song_queued)
			            	    	    .setMessage(R.string.would_you_like_to_add_songs)
			            	    	    .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			                                    public void onClick(DialogInterface dialog, int whichButton) {
			        	                        		new AlertDialog.Builder(m_currentContext)
			        	                    			    .setTitle(R.string.no_list_to_load)
			        	                    			    .setMessage(R.string.exiting_because_list_not_loaded)
			        	                    			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			        	                                        public void onClick(DialogInterface dialog, int whichButton) {
			        	                                        	((Activity)m_currentContext).finish();
			        	                                        }
			        	                                    })
			        	                                    .setCancelable(false)
			        	                    			    .show();
			                                    }
			                                })
			                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                                    	public void onClick(DialogInterface dialog, int whichButton) {
		                                    		((Activity)m_currentContext).finish();
		                            			}
			                                })
			                                .setCancelable(false)
			            	    	    .show();
	        					}
        					}
		        	 } catch (Exception e) {
			        	// Any other exception from connection setup is logged and swallowed. Steps
			        	// after the failing one do not run for this connection.
			        	if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", e.getMessage(), e); }
			         }
		         }
		
		         public void onServiceDisconnected(ComponentName classname) {
	            	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceDisconnected", "onServiceDisconnected"); }
	            	// Clearing the proxy makes the position task return zero until a new
	            	// connection assigns it again.
	            	mService = null;
		         }
	        };
		 } catch (Exception e) {
        	// An exception anywhere in onCreate is logged and swallowed, and the steps after it,
        	// including building osc, are not run.
        	if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e); }
         }
	}

/*
 * Builds the shared player screen for activities that extend this class: it reads preferences,
 * finds the views of the given layout, wires listener fields to them, and sets up the main menu
 * list, the now playing list and the three-tab quick menu. Three sliding drawers share one dimming
 * overlay. Opening any of them shows the overlay and disables the scrubber. Starting to drag the
 * main or quick menu hides and closes the other drawers. After each drag ends, a Handler polls
 * every 100 ms until the drawer settles, then calls the matching hidden callback. A one-shot
 * pre-draw listener makes the album art square once its size is known, then adjusts nearby layouts
 * for the device class and orientation.
 */
/**
 * Abstract base for the player activities. Subclasses call completeActivityCreation after they
 * have assigned the listener fields, because that method reads those fields once to wire the
 * views.
 */
	public TextView m_tvSongName;
	public TextView m_tvArtistName;
	public TextView m_tvAlbumName;
	public TextView m_tvArtistAlbum;
	public TextView m_tvTimeElapsed;
	public TextView m_tvTimeRemaining;
	
	public RelativeLayout m_rlPrev;
	public RelativeLayout m_rlNext;
	public RelativeLayout m_rlPrev5sec;
	public RelativeLayout m_rlPrev30sec;
	public RelativeLayout m_rlPrev60sec;
	public RelativeLayout m_rlNext5sec;
	public RelativeLayout m_rlNext30sec;
	public RelativeLayout m_rlNext60sec;
	
	/**
	 * Finishes onCreate work for a subclass: stores the theme and layout ids, applies the look,
	 * wires every control, sets up the drawers and quick menu tabs, and registers the album art
	 * resize. The order matters. Views must be found before listeners are set, the tabs must exist
	 * before their long-click handlers and the current tab are set, and the drawer fields must be
	 * filled before the callbacks that use them can fire. Everything runs inside one try, so an
	 * exception part way through is logged and the remaining steps are skipped, leaving later
	 * views unwired.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " completeActivityCreation",
						"completeActivityCreation");
			}
			
			// Persistent preferences that should be saved from one session to the next.
			((MusicPlayerRemix) this.getApplication()).m_prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			// Local alias for the application-wide preferences that the previous line just
			// assigned from the default SharedPreferences.
			SharedPreferences prefs = ((MusicPlayerRemix) this.getApplication()).m_prefs;
			
			this.m_displayTotalTime = prefs.getBoolean("displayTotalTime", false);
			
			m_contentLayoutId = contentLayoutId;
			m_regularTheme = regularTheme;
			m_useSysWallpaperTheme = useSysWallpaperTheme;
			
			// The second argument is true only when the activity is being recreated from saved
			// state, so customizeAesthetics can tell a restore apart from a first creation.
			customizeAesthetics(true, (savedInstanceState != null ? true : false));
			
			// With this key mode, typing on a hardware keyboard while no view takes the key starts
			// a local search in the app.
			this.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
			
			if (m_rlRemixContainer != null) {
				m_rlRemixContainer = (RelativeLayout) this.findViewById(R.id.rlRemixContainer);
				m_rlRemixContainer.setOnClickListener(RemixClickListener);
			}
			
			// These views are used without a null check, so every layout passed in must contain
			// them. A missing one throws and ends the wiring through the outer catch.
			m_rlPlayPauseContainer = (RelativeLayout) this.findViewById(R.id.rlPlayPauseContainer);
			m_rlPlayPauseContainer.setOnTouchListener(PlayPauseTouchListener);
			m_rlPlayPauseContainer.setOnClickListener(PlayPauseClickListener);
			m_rlPlayPauseContainer.setOnLongClickListener(PlayPauseLongClickListener);
			m_rlPrev = (RelativeLayout) this.findViewById(R.id.rlPrev);
			m_rlPrev.setOnTouchListener(PrevTouchListener);
			m_rlPrev.setOnClickListener(PrevClickListener);
			m_rlNext = (RelativeLayout) this.findViewById(R.id.rlNext);
			m_rlNext.setOnTouchListener(NextTouchListener);
			m_rlNext.setOnClickListener(NextClickListener);
			
			m_imgAlbumArt = (ImageView) this.findViewById(R.id.imgAlbumArt);
			
			m_tvTimeElapsed = (TextView) this.findViewById(R.id.tvTimeElapsed);
			m_tvXofY = (TextView) this.findViewById(R.id.tvXofY);
			
			m_tvTimeRemaining = (TextView) this.findViewById(R.id.tvTimeRemaining);
			m_tvTimeRemaining.setOnClickListener(TimeRemainingClickListener);
			
			// Only looked up here; no listener is set on the container itself. Its buttons are
			// wired one by one further down.
			m_llFineTunedControls = (LinearLayout) this.findViewById(R.id.llFineTunedControls);
			
			// Wrapped in its own try, so a failed Play Services check is logged and creation
			// continues with the rest of the views.
			try {
				checkPlayServices();
			}
			catch (Exception e) {
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + ".onCreate",
							"Error while checking Google Play Services - " + e.getMessage(), e);
				}
			}
			
			// The settings, help, preferences and equalizer buttons each get touch, click and
			// long-click listeners. The main menu footer gets only the search touch and click
			// listeners.
			RelativeLayout rlColorSettings = (RelativeLayout) this.findViewById(R.id.rlColorSettings);
			rlColorSettings.setOnTouchListener(ColorSettingsTouchListener);
			rlColorSettings.setOnClickListener(ColorSettingsClickListener);
			rlColorSettings.setOnLongClickListener(ColorSettingsLongClickListener);
			
			RelativeLayout rlHelp = (RelativeLayout) this.findViewById(R.id.rlHelp);
			rlHelp.setOnTouchListener(HelpTouchListener);
			rlHelp.setOnClickListener(HelpClickListener);
			rlHelp.setOnLongClickListener(HelpLongClickListener);
			
			RelativeLayout rlPreferences = (RelativeLayout) this.findViewById(R.id.rlPreferences);
			rlPreferences.setOnTouchListener(PrefsTouchListener);
			rlPreferences.setOnClickListener(PrefsClickListener);
			rlPreferences.setOnLongClickListener(PrefsLongClickListener);
			
			RelativeLayout rlEqualizer = (RelativeLayout) this.findViewById(R.id.rlEqualizer);
			rlEqualizer.setOnTouchListener(EqualizerTouchListener);
			rlEqualizer.setOnClickListener(EqualizerClickListener);
			rlEqualizer.setOnLongClickListener(EqualizerLongClickListener);
			
			RelativeLayout rlMainMenuFooter = (RelativeLayout) this.findViewById(R.id.rlMainMenuFooter);
			rlMainMenuFooter.setOnTouchListener(SearchTouchListener);
			rlMainMenuFooter.setOnClickListener(SearchClickListener);
			
			m_rlShuffleToggle = (RelativeLayout) this.findViewById(R.id.rlShuffleToggle);
			m_rlShuffleToggle.setOnTouchListener(ShuffleToggleTouchListener);
			m_rlShuffleToggle.setOnClickListener(ShuffleToggleClickListener);
			
			m_rlRepeatToggle = (RelativeLayout) this.findViewById(R.id.rlRepeatToggle);
			m_rlRepeatToggle.setOnTouchListener(RepeatToggleTouchListener);
			m_rlRepeatToggle.setOnClickListener(RepeatToggleClickListener);
			
			// All six seek-step buttons share FineTunedTouchListener for touch feedback, but each
			// has its own click listener for its direction and step size.
			m_rlPrev5sec = (RelativeLayout) this.findViewById(R.id.rlPrev5sec);
			m_rlPrev5sec.setOnTouchListener(FineTunedTouchListener);
			m_rlPrev5sec.setOnClickListener(Prev5SecClickListener);
			m_rlPrev30sec = (RelativeLayout) this.findViewById(R.id.rlPrev30sec);
			m_rlPrev30sec.setOnTouchListener(FineTunedTouchListener);
			m_rlPrev30sec.setOnClickListener(Prev30SecClickListener);
			m_rlPrev60sec = (RelativeLayout) this.findViewById(R.id.rlPrev60sec);
			m_rlPrev60sec.setOnTouchListener(FineTunedTouchListener);
			m_rlPrev60sec.setOnClickListener(Prev60SecClickListener);
			
			m_rlNext5sec = (RelativeLayout) this.findViewById(R.id.rlNext5sec);
			m_rlNext5sec.setOnTouchListener(FineTunedTouchListener);
			m_rlNext5sec.setOnClickListener(Next5SecClickListener);
			m_rlNext30sec = (RelativeLayout) this.findViewById(R.id.rlNext30sec);
			m_rlNext30sec.setOnTouchListener(FineTunedTouchListener);
			m_rlNext30sec.setOnClickListener(Next30SecClickListener);
			m_rlNext60sec = (RelativeLayout) this.findViewById(R.id.rlNext60sec);
			m_rlNext60sec.setOnTouchListener(FineTunedTouchListener);
			m_rlNext60sec.setOnClickListener(Next60SecClickListener);
			
			// These views exist only in some layouts, so each is wired only when findViewById
			// returns it and skipped silently when it does not.
			RelativeLayout rlNowPlayingListToggle = (RelativeLayout) this.findViewById(R.id.rlNowPlayingListToggle);
			if (rlNowPlayingListToggle != null) {
				rlNowPlayingListToggle.setOnTouchListener(NPListToggleTouchListener);
				rlNowPlayingListToggle.setOnClickListener(NPListToggleClickListener);
			}
			
			RelativeLayout rlBrowserNPListToggle = (RelativeLayout) this.findViewById(R.id.rlBrowserNPListToggle);
			if (rlBrowserNPListToggle != null) {
				rlBrowserNPListToggle.setOnTouchListener(BrowserNPListToggleTouchListener);
				rlBrowserNPListToggle.setOnClickListener(BrowserNPListToggleClickListener);
			}
			
			m_tvSongName = (TextView) this.findViewById(R.id.tvSongName);
			m_tvArtistName = (TextView) this.findViewById(R.id.tvArtistName);
			m_tvAlbumName = (TextView) this.findViewById(R.id.tvAlbumName);
			m_tvArtistAlbum = (TextView) this.findViewById(R.id.tvArtistAlbum);
			
			m_sbVolumeControl = (SeekBar) this.findViewById(R.id.sbVolumeControl);
			m_sbVolumeControl.setOnSeekBarChangeListener(VolumeControlChangeListener);
			
			m_sbScrubber = (SeekBar) this.findViewById(R.id.sbScrubber);
			m_sbScrubber.setOnSeekBarChangeListener(ScrubberChangeListener);
			// A scale of 1000 lets the position map to the slider as a fraction. For example, 45 s
			// into a 180 s track is 250 out of 1000.
			m_sbScrubber.setMax(1000);
			
			RelativeLayout rlPlaylistMultiAddBack = (RelativeLayout) this.findViewById(R.id.rlPlaylistMultiAddBack);
			if (rlPlaylistMultiAddBack != null) {
				rlPlaylistMultiAddBack.setOnTouchListener(PlaylistMultiAddBackTouchListener);
				rlPlaylistMultiAddBack.setOnClickListener(PlaylistMultiAddBackClickListener);
			}
			
			RelativeLayout rlPlaylistMultiAddExit = (RelativeLayout) this.findViewById(R.id.rlPlaylistMultiAddExit);
			if (rlPlaylistMultiAddExit != null) {
				rlPlaylistMultiAddExit.setOnTouchListener(PlaylistMultiAddExitTouchListener);
				rlPlaylistMultiAddExit.setOnClickListener(PlaylistMultiAddExitClickListener);
			}
			
			TextView tvPlaylistMultiAdd = (TextView) this.findViewById(R.id.tvPlaylistMultiAddTitle);
			if (tvPlaylistMultiAdd != null) {
				tvPlaylistMultiAdd.setOnTouchListener(PlaylistMultiAddTitleTouchListener);
				tvPlaylistMultiAdd.setOnClickListener(PlaylistMultiAddTitleClickListener);
			}
			
			ListView lvMainMenu = (ListView) this.findViewById(R.id.lvMainMenu);
			
			// Built by GetMainMenuData. The adapter maps the row keys imgMainMenuItem and
			// txtMainMenuItem to the matching view ids in remix_main_menu_item_row, in the same
			// order.
			m_mainMenuData = this.GetMainMenuData();
			SimpleAdapter mainMenuAdapter = new SimpleAdapter(
				this,
		        m_mainMenuData,
		        R.layout.remix_main_menu_item_row,
		        new String[] { "imgMainMenuItem", "txtMainMenuItem" },
		        new int[] { R.id.imgMainMenuItem, R.id.txtMainMenuItem }
		        );
		    lvMainMenu.setAdapter(mainMenuAdapter);
		    lvMainMenu.setOnItemClickListener(MainMenuItemClickListener);
		    // A cache color hint of 0 keeps the list from painting a solid color behind its rows
		    // while scrolling, so the themed background stays visible.
		    lvMainMenu.setCacheColorHint(0);
		    
		    FragmentManager fragMgr = this.getSupportFragmentManager();
			// A layout holds one of two now playing list fragments. The browser variant is tried
			// only if the regular one is absent. If neither exists, lf is null and the next line
			// throws into the outer catch.
			ListFragment lf = (ListFragment) fragMgr.findFragmentById(R.id.fragment_nowplaying_list);
			if (lf == null) {
				lf = (ListFragment) fragMgr.findFragmentById(R.id.fragment_sliding_nowplaying_list);
			}
			lf.getListView().setOnItemClickListener(NPListItemClickListener);
			lf.getListView().setCacheColorHint(0);
			
			mTabHost = (TabHost) findViewById(R.id.thQuickMenuTabHost);
			// TabHost.setup() must run before tabs are added when the host is not inside a
			// TabActivity.
			mTabHost.setup();
			
			mViewPager = (ViewPager) findViewById(R.id.pagerQuickMenu);
			mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

			// Tabs are added in this order, so child 0 is faves, 1 is playlists and 2 is
			// autolists. The long-click handlers below rely on these indexes.
			mTabsAdapter.addTab(mTabHost.newTabSpec("faves").setIndicator(this.getResources().getString(R.string.quickmenu_title_faves)), FavesListFragment.class, null);
			mTabsAdapter.addTab(mTabHost.newTabSpec("playlists").setIndicator(this.getResources().getString(R.string.quickmenu_title_playlists)), PlaylistsFragment.class, null);
			mTabsAdapter.addTab(mTabHost.newTabSpec("autolists").setIndicator(this.getResources().getString(R.string.quickmenu_title_autolists)), AutolistsListFragment.class, null);
			
			// Long-pressing a tab saves that tab's tag as quickMenuDefaultView, asks for a backup
			// of the changed settings, shows a toast naming the tab and vibrates for 25 ms. The
			// saved tag is what a later launch without saved state opens on.
			mTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "faves");
					editor.apply();
					
					Utilities.requestBackup(m_currentContext);
					
					Toast.makeText(m_currentContext, getResources().getString(R.string.toast_saved_quickmenu_default_view) + " 'Faves'", Toast.LENGTH_SHORT).show();
					
					try {
						// The vibration is wrapped on its own, so a failure to get or use the
						// vibrator is only logged and the preference stays saved.
						Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v2.vibrate(25L);
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 0 onLongClick vibrate",
									e.getMessage(), e);
						}
					}
					
					// Returning false reports the long press as not consumed, so the tab widget's
					// normal handling still runs after this one.
					return false;
				}
			});
			
			// Same as the faves handler, but stores the playlists tag that the second tab was
			// given.
			mTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "playlists");
					editor.apply();
					
					Utilities.requestBackup(m_currentContext);
					
					Toast.makeText(m_currentContext, getResources().getString(R.string.toast_saved_quickmenu_default_view) + " 'Playlists'", Toast.LENGTH_SHORT).show();
					
					try {
						Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v2.vibrate(25L);
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 1 onLongClick vibrate",
									e.getMessage(), e);
						}
					}
					
					return false;
				}
			});
			
			// Same again for the third tab, storing the autolists tag.
			mTabHost.getTabWidget().getChildAt(2).setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "autolists");
					editor.apply();
					
					Utilities.requestBackup(m_currentContext);
					
					Toast.makeText(m_currentContext, getResources().getString(R.string.toast_saved_quickmenu_default_view) + " 'Autolists'", Toast.LENGTH_SHORT).show();
					
					try {
						Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v2.vibrate(25L);
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 2 onLongClick vibrate",
									e.getMessage(), e);
						}
					}
					
					return false;
				}
			});
			
			// Runs after all three tabs exist, so it can restyle every tab indicator.
			modifyTabFormatting(false);
					
			if (savedInstanceState != null) {
				// On recreation, the tab saved under the key tab in the instance state is
				// reselected, so rotation keeps the user on the same quick menu page.
				mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			}
			else {
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName()
							+ ".completeActivityCreation",
							"savedInstanceState is NULL");
				}
				// On a fresh start, the quick menu opens on the tab last chosen by a long press,
				// or on faves if none was ever saved.
				mTabHost.setCurrentTabByTag(((MusicPlayerRemix) this.getApplication()).m_prefs.getString("quickMenuDefaultView", "faves"));
			}
			
			// The cached album art is restored only when the activity was started as a main
			// launch, not when it was opened through another intent.
			if (Intent.ACTION_MAIN.equals(this.getIntent().getAction())) {
				try {
					if (m_imgAlbumArt != null) {
						Bitmap currentAlbumArt = null;
						boolean recycle = false;
						try {
							// decodeFile returns null for a missing or unreadable file, which
							// leads to the default artwork fallback below.
							currentAlbumArt = BitmapFactory.decodeFile(ALBUM_ART_CACHE_PATH + File.separator + ALBUM_ART_CACHE_FILE_NAME);
						}
						catch (OutOfMemoryError oome) {
							// A decode that runs out of memory is caught. Garbage collection is
							// requested, a warning is logged and currentAlbumArt stays null, so
							// the default artwork is used instead.
							System.gc();
							Runtime.getRuntime().gc();
							
							if (recycle) {
								if (!currentAlbumArt.isRecycled()) {
									currentAlbumArt.recycle();
								}
								currentAlbumArt = null;
							}
							
							if (m_WARNING) {
								Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName()
										+ ".completeActivityCreation", oome.getMessage());
							}
						}
						
						if (currentAlbumArt == null) {
							// Fallback artwork, sized to the view's current width and height.
							// These can still be 0 if the image view has not been laid out yet.
							currentAlbumArt = MusicUtils.getDefaultArtwork(m_currentContext, true, m_imgAlbumArt.getWidth(), m_imgAlbumArt.getHeight());
						}
						if (currentAlbumArt != null) {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName()
										+ ".completeActivityCreation",
										"currentAlbumArt is NOT NULL");
							}
							m_imgAlbumArt.setImageBitmap(currentAlbumArt);
						}
						else {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName()
										+ ".completeActivityCreation",
										"currentAlbumArt is NULL");
							}
						}
					}
				}
				catch (Exception e) {
					if (m_WARNING) {
						Log.w("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName()
								+ ".completeActivityCreation",
								"currentAlbumArt restoration failed");
					}
				}
			}
			
			// One shared overlay dims the screen behind whichever drawer is open. It starts
			// transparent and gone, and each drawer's open callback makes it visible again.
			m_rlSliderOverlay = (RelativeLayout) findViewById(R.id.rlSliderOverlay);
			m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
			m_rlSliderOverlay.setVisibility(View.GONE);
			m_rlSliderOverlay.setOnClickListener(SliderOverlayClickListener);
			
			m_sdNowPlaying = (RemixMultiDirectionSlidingDrawer) this.findViewById(R.id.sdNowPlayingList);

			m_sdMainMenu = (RemixMultiDirectionSlidingDrawer) this.findViewById(R.id.sdMainMenu);
			// Marks the main menu drawer as sliding from the right side.
			m_sdMainMenu.setRightSide(true);
			
			m_sdQuickMenu = (RemixMultiDirectionSlidingDrawer) this.findViewById(R.id.sdQuickMenu);
			
			RelativeLayout.LayoutParams mainMenuLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The main menu drawer fills its parent. The parent is then pushed right so only a
			// strip at the screen's right edge is covered.
			this.m_sdMainMenu.setLayoutParams(mainMenuLayoutParams);
			
			RelativeLayout.LayoutParams mainMenuParentLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The left margin leaves room for a 240 dp panel. For example, if getScreenWidth
			// returns 1080 and convertDpToPixel(240) returns 720, the margin is 360. If the screen
			// is narrower than the panel, say 600, the result of -120 is clamped to 0.
			mainMenuParentLayoutParams.leftMargin = m_utilities.getScreenWidth() - m_utilities.convertDpToPixel(240);
			if (mainMenuParentLayoutParams.leftMargin < 0) {
				mainMenuParentLayoutParams.leftMargin = 0;
			}
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate",
						"screen width = "+ m_utilities.getScreenWidth() + ", mainMenuParentLayoutParams.leftMargin = " + mainMenuParentLayoutParams.leftMargin);
			}
			((View) this.m_sdMainMenu.getParent()).setLayoutParams(mainMenuParentLayoutParams);
			
			// On tablets the quick menu gets the same treatment from the other side: a right
			// margin of screen width minus 480 dp, clamped at 0. For example, 1280 - 960 = 320
			// pixels are left uncovered on the right.
			if (Utilities.isTablet(m_currentContext)) {
				RelativeLayout.LayoutParams quickMenuLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				this.m_sdQuickMenu.setLayoutParams(quickMenuLayoutParams);
				
				RelativeLayout.LayoutParams quickMenuParentLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				quickMenuParentLayoutParams.rightMargin = m_utilities.getScreenWidth() - m_utilities.convertDpToPixel(480);
				if (quickMenuParentLayoutParams.rightMargin < 0) {
					quickMenuParentLayoutParams.rightMargin = 0;
				}
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate",
							"screen width = "+ m_utilities.getScreenWidth() + ", quickMenuParentLayoutParams.leftMargin = " + quickMenuParentLayoutParams.rightMargin);
				}
				((View) this.m_sdQuickMenu.getParent()).setLayoutParams(quickMenuParentLayoutParams);
			}
			
			// Only on a large tablet in portrait, and only in MainActivity, the now playing list
			// becomes a fixed block between the two menu containers and below the song info.
			if (Utilities.isLargeTablet(m_currentContext) && m_currentContext.getClass() == MainActivity.class && !m_utilities.isDeviceInLandscape()) {
				RelativeLayout rlNowPlayingListContent = (RelativeLayout) this.findViewById(R.id.rlNowPlayingListContent);
				
				// The now playing list takes 60% of the screen height.
				RelativeLayout.LayoutParams nowPlayingListLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						(int) (m_utilities.getScreenHeight() * 0.60));
				
				// With ratioOffset at 1, the rounded vertical margins below equal the 5 dp pixel
				// value. The + 0.5f rounds a scaled value to the nearest pixel if the ratio is
				// ever changed.
				float ratioOffset = (float) 1;
				
				// The list sits left of the main menu container, right of the quick menu container
				// and below llSongInfo. Its height is 60% of the screen, for example 1152 of 1920
				// pixels.
				nowPlayingListLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.rlMainMenuContainer);
				nowPlayingListLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rlQuickMenuContainer);
				nowPlayingListLayoutParams.addRule(RelativeLayout.BELOW, R.id.llSongInfo);
				nowPlayingListLayoutParams.setMargins(
						m_utilities.convertDpToPixel(5),
						(int) ((float) (m_utilities.convertDpToPixel(5) * ratioOffset) + 0.5f),
						m_utilities.convertDpToPixel(5),
						(int) ((float) (m_utilities.convertDpToPixel(5) * ratioOffset) + 0.5f)
						);
				
				rlNowPlayingListContent.setLayoutParams(nowPlayingListLayoutParams);
			}
			
			// Created on the UI thread, so the polling runnable below also runs on that thread.
			final Handler nowPlayingHiddenCheckHandler = new Handler();
			
			// Polls until the slider has stopped moving, then reports it hidden if it ended up closed.
			final Runnable nowPlayingHiddenCheckRunner = new Runnable() {
				public void run() {
					if (m_sdNowPlaying != null) {
						// While the drawer is still moving and not open, the runnable checks again
						// in 100 ms. Once the drawer is open, polling stops without a callback.
						// Only when the drawer is neither moving nor open does it report the
						// drawer hidden.
						if (m_sdNowPlaying.isMoving() || m_sdNowPlaying.isOpened()) {
							if (!m_sdNowPlaying.isOpened()) {
								nowPlayingHiddenCheckHandler.postDelayed(this, 100);
							}
						}
						else {
							nowPlayingSliderHidden();
						}
					}
				}
			};
			
			if (m_sdNowPlaying != null) {
				// The toggle arrow is flipped when a drag starts, based on the drawer's state
				// before the drag: up when it was closed, down when it was open.
				m_sdNowPlaying.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {

					public void onScrollStarted() {
						try {
							ImageView ivArrow = (ImageView) findViewById(R.id.ivNowPlayingListToggleArrow);
							if (!m_sdNowPlaying.isOpened()) {
								ivArrow.setImageResource(R.drawable.up_arrow);
							}
							else {
								ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
							}
						}
						catch (Exception e) {
							if (m_ERROR) {
								Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlayingList onScrollStarted)",
										e.getMessage(), e);
							}
						}
					}

					public void onScrollEnded() {
						// Each drag end schedules one check 100 ms later. That runnable keeps
						// posting itself until the drawer settles, then fires at most one hidden
						// callback.
						nowPlayingHiddenCheckHandler.postDelayed(nowPlayingHiddenCheckRunner, 100);
					}
				});
				
				m_sdNowPlaying.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						try {
							ImageView ivArrow = (ImageView) findViewById(R.id.ivNowPlayingListToggleArrow);
							if (ivArrow != null) {
								ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
							}
							
							// Color.TRANSPARENT is 0, so the int value is 0 - 0x78000000 =
							// 0x88000000: black with alpha 0x88, about 53% opaque, which dims the
							// content behind the open drawer.
							m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT - 0x78000000);
							m_rlSliderOverlay.setVisibility(View.VISIBLE);
							
                            // Refreshes the song shown now that the list is open.
                            displayCurrentSong();
						}
						catch (Exception e) {
							if (m_ERROR) {
								Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlayingList onDrawerOpened)",
										e.getMessage(), e);
							}
						}
					}
				});
				m_sdNowPlaying.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {
						try {
							ImageView ivArrow = (ImageView) findViewById(R.id.ivNowPlayingListToggleArrow);
							// The arrow is looked up without a null check here, unlike in the open
							// callback, so a layout without it throws into the catch and skips
							// nowPlayingSliderHidden.
							ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
							
							nowPlayingSliderHidden();
						}
						catch (Exception e) {
							if (m_ERROR) {
								Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlaying onDrawerClosed)",
										e.getMessage(), e);
							}
						}
					}
				});
			}
			
			final Handler mainMenuHiddenCheckHandler = new Handler();
			
			// Unlike the now playing check, this runnable does not test the drawer for null,
			// because the main menu drawer is already used directly above and must exist.
			final Runnable mainMenuHiddenCheckRunner = new Runnable() {
				public void run() {
					if (m_sdMainMenu.isMoving() || m_sdMainMenu.isOpened()) {
						if (!m_sdMainMenu.isOpened()) {
							mainMenuHiddenCheckHandler.postDelayed(this, 100);
						}
					}
					else {
						mainMenuSliderHidden();
					}
				}
			};
			
			m_sdMainMenu.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
				public void onScrollStarted() {
					try {
						ImageView ivArrow = (ImageView) findViewById(R.id.ivMainMenuToggleArrow);
						if (!m_sdMainMenu.isOpened()) {
							// The arrow reflects the state before the drag: it points left when
							// the menu was closed and right when it was open.
							ivArrow.setImageResource(R.drawable.arrow_left);
						}
						else {
							ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
						}
						// Starting to drag the main menu hides and closes both other drawers, so
						// only one drawer is visible at a time. The quick menu's scroll handler
						// does the mirror of this.
						if (m_sdNowPlaying != null) {
							m_sdNowPlaying.setVisibility(View.INVISIBLE);
							m_sdNowPlaying.close();
						}
						m_sdQuickMenu.setVisibility(View.INVISIBLE);
						m_sdQuickMenu.close();
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onScrollStarted)",
									e.getMessage(), e);
						}
					}
				}

				public void onScrollEnded() {
					mainMenuHiddenCheckHandler.postDelayed(mainMenuHiddenCheckRunner, 100);
				}
			});
			
			m_sdMainMenu.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					try {
						ImageView ivArrow = (ImageView) findViewById(R.id.ivMainMenuToggleArrow);
						if (ivArrow != null) {
							ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
						}
						
						m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT - 0x78000000);
						m_rlSliderOverlay.setVisibility(View.VISIBLE);
						
						// The scrubber is disabled while the menu covers it, so touches over the
						// menu cannot change the song position. The close callback enables it
						// again.
						m_sbScrubber.setEnabled(false);
						
						m_mainMenuClosed = false;
						// Finally, I set volume slider to match the actual volume level.
						
						if (((MusicPlayerRemix) getApplication()).isCasting()) {
							// While casting, the cast volume is a fraction from 0.0 to 1.0 scaled
							// to the slider's range. For example, 0.4 with a maximum of 100 gives
							// progress 40. Otherwise the service's volume is used as given.
							m_sbVolumeControl.setProgress((int) (Cast.CastApi.getVolume(((MusicPlayerRemix) getApplication()).mApiClient) * m_sbVolumeControl.getMax()));
						}
						else if (mService != null) {
							m_sbVolumeControl.setProgress(mService.getVolume());
						}
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onDrawerOpened)",
									e.getMessage(), e);
						}
					}
				}
			});
			
			m_sdMainMenu.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
				public void onDrawerClosed() {
					try {
						ImageView ivArrow = (ImageView) findViewById(R.id.ivMainMenuToggleArrow);
						ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
						
						m_sbScrubber.setEnabled(true);
						
						mainMenuSliderHidden();
						
						final Handler handler = new Handler();
						// The flag is cleared on close and set only after one second, so for that
						// window the menu counts as not yet closed.
						m_mainMenuClosed = false;
						final Runnable delayTimer = new Runnable() {
							public void run() {
								// The closed flag is only set one second after the menu has closed.
								m_mainMenuClosed = true;
							}
						};
						handler.postDelayed(delayTimer, 1000);
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onDrawerClosed)",
									e.getMessage(), e);
						}
					}
				}
			});
			
			final Handler quickMenuHiddenCheckHandler = new Handler();
			
			// Same settle-polling pattern as the main menu, ending in quickMenuSliderHidden.
			final Runnable quickMenuHiddenCheckRunner = new Runnable() {
				public void run() {
					if (m_sdQuickMenu.isMoving() || m_sdQuickMenu.isOpened()) {
						if (!m_sdQuickMenu.isOpened()) {
							quickMenuHiddenCheckHandler.postDelayed(this, 100);
						}
					}
					else {
						quickMenuSliderHidden();
					}
				}
			};
			
			m_sdQuickMenu.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {

				public void onScrollStarted() {
					try {
						ImageView ivArrow = (ImageView) findViewById(R.id.ivQuickMenuToggleArrow);
						if (!m_sdQuickMenu.isOpened()) {
							// The quick menu opens from the opposite side, so its arrows are the
							// reverse of the main menu's: right when closed, left when open.
							ivArrow.setImageResource(R.drawable.arrow_right);
						}
						else {
							ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
						}
						if (m_sdNowPlaying != null) {
							m_sdNowPlaying.setVisibility(View.INVISIBLE);
							m_sdNowPlaying.close();
						}
						// Hides and closes the main menu and the now playing drawer while the
						// quick menu is dragged.
						m_sdMainMenu.setVisibility(View.INVISIBLE);
						m_sdMainMenu.close();
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onScrollStarted)",
									e.getMessage(), e);
						}
					}
				}

				public void onScrollEnded() {
					quickMenuHiddenCheckHandler.postDelayed(quickMenuHiddenCheckRunner, 100);
				}
			});
			
			m_sdQuickMenu.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					try {
						ImageView ivArrow = (ImageView) findViewById(R.id.ivQuickMenuToggleArrow);
						if (ivArrow != null) {
							ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
						}
						
						m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT - 0x78000000);
						m_rlSliderOverlay.setVisibility(View.VISIBLE);
						
						// Like the main menu, an open quick menu disables the scrubber and clears
						// its closed flag until one second after it closes.
						m_sbScrubber.setEnabled(false);
						
						m_quickMenuClosed = false;
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onDrawerOpened)",
									e.getMessage(), e);
						}
					}
				}
			});
			
			m_sdQuickMenu.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
				public void onDrawerClosed() {
					try {
						ImageView ivArrow = (ImageView) findViewById(R.id.ivQuickMenuToggleArrow);
						ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
						
						m_sbScrubber.setEnabled(true);
						
						quickMenuSliderHidden();
						
						m_quickMenuClosed = false;
						
						final Handler handler = new Handler();
						m_quickMenuClosed = false;
						final Runnable delayTimer = new Runnable() {							
							public void run() {
								// The closed flag is only set one second after the menu has closed.
								m_quickMenuClosed = true;
							}
						};
						handler.postDelayed(delayTimer, 1000);
					}
					catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onDrawerClosed)",
									e.getMessage(), e);
						}
					}
				}
			});
			
			if (m_imgAlbumArt != null) {
				// Resize the album art once its size has been laid out.
				ViewTreeObserver vto = m_imgAlbumArt.getViewTreeObserver(); 
			    // A pre-draw listener runs after layout but before drawing, so the view's measured
			    // width and height are known when it reads them.
			    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
	
			        public boolean onPreDraw() {
			        	try {
			        		// Device class and orientation are read once per run and decide both
			        		// the art size and which neighbouring layout is adjusted.
			        		boolean b_deviceInLandscape = getUtilitiesRef().isDeviceInLandscape();
			        		boolean b_isTablet = Utilities.isTablet(m_currentContext);
			        		boolean b_isLargeTablet = Utilities.isLargeTablet(m_currentContext);
			    			if (m_INFO) {
			    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
			    						"OLD m_imgAlbumArt width = " + m_imgAlbumArt.getWidth());
			    			}
			    			if (m_INFO) {
			    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
			    						"OLD m_imgAlbumArt height = " + m_imgAlbumArt.getHeight());
			    			}
			        		if (m_INFO) {
			    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
			    						"isTablet = " + b_isTablet);
			    			}
			        		if (m_INFO) {
			    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
			    						"isLargeTablet = " + b_isLargeTablet);
			    			}
			        		if (m_INFO) {
			    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
			    						"deviceInLandscape = " + b_deviceInLandscape);
			    			}
			        		
			        		int newWidthHeight;
			        		// The art is made square. In MainActivity, a large tablet in landscape
			        		// fills the parent, a phone-size device in portrait uses the current
			        		// width, and the other two cases use the current height. Other
			        		// activities always use the height. For example, a phone in portrait
			        		// with 1000x700 measured art becomes 1000x1000.
			        		if (m_currentContext.getClass() == MainActivity.class) {
			        			if (b_isLargeTablet && b_deviceInLandscape) {
			        				newWidthHeight = LayoutParams.FILL_PARENT;
			        			}
			        			else if (!b_isLargeTablet && !b_deviceInLandscape) {
			        				newWidthHeight = m_imgAlbumArt.getWidth();
			        			}
			        			else {
			        				newWidthHeight = m_imgAlbumArt.getHeight();
			        			}
			        		}
			        		else {
			        			newWidthHeight = m_imgAlbumArt.getHeight();
			        		}
			        		
			    			if (m_INFO) {
			    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
			    						"newWidthHeight = " + newWidthHeight);
			    			}
			        		// getRules returns an array indexed by rule verb, holding an anchor
			        		// view id, RelativeLayout.TRUE, or 0 for unset. Copying five entries
			        		// keeps the art's placement in the new params. An entry of 0 adds no
			        		// anchor.
			        		int[] oldLayoutParamRules = ((RelativeLayout.LayoutParams) m_imgAlbumArt.getLayoutParams()).getRules();
			        		
			        		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							layoutParams.width = newWidthHeight;
							layoutParams.height = newWidthHeight;
							layoutParams.addRule(RelativeLayout.RIGHT_OF, oldLayoutParamRules[RelativeLayout.RIGHT_OF]);
							layoutParams.addRule(RelativeLayout.LEFT_OF, oldLayoutParamRules[RelativeLayout.LEFT_OF]);
							layoutParams.addRule(RelativeLayout.BELOW, oldLayoutParamRules[RelativeLayout.BELOW]);
							layoutParams.addRule(RelativeLayout.ABOVE, oldLayoutParamRules[RelativeLayout.ABOVE]);
							layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, oldLayoutParamRules[RelativeLayout.CENTER_IN_PARENT]);
							
							// Vertical margins are scaled by the screen's height-to-width ratio on older phones in portrait.
							float ratioOffset = (float) 1;
							// Only on phone-size devices in portrait below KitKat are the vertical
							// margins stretched by the screen's height-to-width ratio. Everywhere
							// else the ratio stays 1.
							if (!b_isLargeTablet && !b_deviceInLandscape && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								ratioOffset = m_utilities.screenHeightToWidthRatio();
							}
							
							if (m_INFO) {
				    			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
				    					"m_utilities.convertDpToPixel(5) = " + m_utilities.convertDpToPixel(5));
							}
			    			if (m_INFO) {
				    			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
				    					"ratioOffset = " + ratioOffset);
			    			}
							// Horizontal margins are the 5 dp pixel value. Vertical margins are
							// that value times the ratio, rounded. For example, 15 px with a ratio
							// of 1.78 gives 26.7 + 0.5 = 27.2, cast to 27.
							layoutParams.setMargins(
									m_utilities.convertDpToPixel(5),
									(int) ((float) (m_utilities.convertDpToPixel(5) * ratioOffset) + 0.5f),
									m_utilities.convertDpToPixel(5),
									(int) ((float) (m_utilities.convertDpToPixel(5) * ratioOffset) + 0.5f)
									);
							
							m_imgAlbumArt.setLayoutParams(layoutParams);
							
			    			if (m_INFO) {
			    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
			    						"NEW m_imgAlbumArt width = " + m_imgAlbumArt.getWidth());
			    			}
			    			if (m_INFO) {
			    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener",
			    						"NEW m_imgAlbumArt height = " + m_imgAlbumArt.getHeight());
			    			}
			    			
			    			// In portrait, newWidthHeight is always a measured size, never
			    			// FILL_PARENT, because only the landscape large-tablet case picks
			    			// FILL_PARENT. Half the leftover width is passed on. For example,
			    			// (1080 - 1000) / 2 = 40.
			    			if (!b_deviceInLandscape) {
			    				adjustNPPopupLayout(false, (m_utilities.getScreenWidth() - newWidthHeight) / 2);
			    			}
			    			else if (m_currentContext.getClass() != MainActivity.class) {
			    				RelativeLayout rlNPMusicControls = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNPMusicControls);
			    				RelativeLayout.LayoutParams controlsLayoutParams = new RelativeLayout.LayoutParams(
			    						newWidthHeight,
			    						LayoutParams.FILL_PARENT);
			    				controlsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			    				rlNPMusicControls.setLayoutParams(controlsLayoutParams);
			    				
			    				RelativeLayout rlNowPlayingLeftBorder = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNowPlayingLeftBorder);
			    				rlNowPlayingLeftBorder.setVisibility(View.GONE);
			    			}
			    			else if (b_isLargeTablet) {
			    				LinearLayout llOptionMenu1 = (LinearLayout) findViewById(R.id.llOptionsMenu1);
								RelativeLayout.LayoutParams optionMenuLayoutParams = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								optionMenuLayoutParams.width = m_imgAlbumArt.getWidth();
								optionMenuLayoutParams.height = Utilities.convertDpToPixelStatic(m_currentContext, 68);
								optionMenuLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rlQuickMenuContainer);
								optionMenuLayoutParams.addRule(RelativeLayout.BELOW, R.id.llSongInfo);
								
								llOptionMenu1.setLayoutParams(optionMenuLayoutParams);
								
								LinearLayout llOptionMenu2 = (LinearLayout) findViewById(R.id.llOptionsMenu2);
								if (llOptionMenu2 != null) {
									RelativeLayout.LayoutParams imgLayoutParams;
									
									imgLayoutParams = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									// Each preset option image gets half the row height,
									// top-aligned and horizontally centred, while keeping its own
									// previous width. With a 68 dp row that is 34 dp.
									imgLayoutParams.height = optionMenuLayoutParams.height / 2;
									imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
									imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
									
									ImageView imgPresetOption = (ImageView) findViewById(R.id.imgPresetOption1);
									imgLayoutParams.width = ((RelativeLayout.LayoutParams) imgPresetOption.getLayoutParams()).width;
									imgPresetOption.setLayoutParams(imgLayoutParams);
									imgPresetOption = (ImageView) findViewById(R.id.imgPresetOption2);
									imgLayoutParams.width = ((RelativeLayout.LayoutParams) imgPresetOption.getLayoutParams()).width;
									imgPresetOption.setLayoutParams(imgLayoutParams);
									imgPresetOption = (ImageView) findViewById(R.id.imgPresetOption3);
									imgLayoutParams.width = ((RelativeLayout.LayoutParams) imgPresetOption.getLayoutParams()).width;
									imgPresetOption.setLayoutParams(imgLayoutParams);
								}
			    			}
			    			else if (b_isTablet) {
			    				LinearLayout llOptionMenu1 = (LinearLayout) findViewById(R.id.llOptionsMenu1);
								RelativeLayout.LayoutParams optionMenuLayoutParams = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								optionMenuLayoutParams.width = m_imgAlbumArt.getWidth();
								optionMenuLayoutParams.height = Utilities.convertDpToPixelStatic(m_currentContext, 58);
								optionMenuLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.rlQuickMenuContainer);
								optionMenuLayoutParams.addRule(RelativeLayout.BELOW, R.id.llSongInfo);
								
								llOptionMenu1.setLayoutParams(optionMenuLayoutParams);
								
								LinearLayout llOptionMenu2 = (LinearLayout) findViewById(R.id.llOptionsMenu2);
								if (llOptionMenu2 != null) {
									RelativeLayout.LayoutParams imgLayoutParams;
									
									imgLayoutParams = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									imgLayoutParams.height = optionMenuLayoutParams.height / 2;
									imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
									imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
									
									ImageView imgPresetOption = (ImageView) findViewById(R.id.imgPresetOption1);
									imgLayoutParams.width = ((RelativeLayout.LayoutParams) imgPresetOption.getLayoutParams()).width;
									imgPresetOption.setLayoutParams(imgLayoutParams);
									imgPresetOption = (ImageView) findViewById(R.id.imgPresetOption2);
									imgLayoutParams.width = ((RelativeLayout.LayoutParams) imgPresetOption.getLayoutParams()).width;
									imgPresetOption.setLayoutParams(imgLayoutParams);
									imgPresetOption = (ImageView) findViewById(R.id.imgPresetOption3);
									imgLayoutParams.width = ((RelativeLayout.LayoutParams) imgPresetOption.getLayoutParams()).width;
									imgPresetOption.setLayoutParams(imgLayoutParams);
								}
			    			}
			    			
							// The listener removes itself so the resize runs only once. If an
							// exception is thrown before this point, it stays registered and runs
							// again on the next draw.
							ViewTreeObserver vto = m_imgAlbumArt.getViewTreeObserver();
							vto.removeOnPreDrawListener(this);
				        }
			        	catch (Exception e) {
			        		if (m_ERROR) {
			    				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (imgAlbumArt onPreDraw)",
			    						e.getMessage(), e);
			    			}
			        	}
				        
				        // Returning true lets the current draw pass go ahead.
				        return true; 
				    }
				}); 
			}
			
			// A TextView must be selected for a marquee ellipsize set in the layout to scroll the
			// song name.
			m_tvSongName.setSelected(true);
		}
		catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " completeActivityCreation",
						e.getMessage(),
						e);
			}
		}
	}

/*
 * Provides the shared behaviour of the remix activities. It requests a media service binding when
 * started or resumed and unbinds when paused. While casting, the hardware volume keys step the
 * cast device volume. On destroy it tears down dialogs, background tasks and view drawables. The
 * paused flag ties the lifecycle methods together: onPause sets it, and bindToMediaService binds
 * only while it is set and clears it, so after a bind a later onStart/onResume pair does not bind
 * again until the next onPause. onResume also restores cast route discovery, aesthetics,
 * fine-tuned controls, the playback position and the swipe setting.
 */
/**
 * Base activity for the remix screens: media service binding, lifecycle
 * handling, cast volume keys, the now-playing popup layout and list gestures.
 */

	/**
	 * Gives both now-playing border panes the width newBorderWidth and the full parent height,
	 * pins them to the left and right edges, and anchors them above llNPMiddle when the list is
	 * showing or above llNPRemixControlsLand when it is not. Does nothing while the current
	 * context is MainActivity.
	 */
	private void adjustNPPopupLayout(boolean listDisplaying, int newBorderWidth) {
		if (m_currentContext.getClass() != MainActivity.class) {
			if (listDisplaying) {
				final RelativeLayout rlNowPlayingLeftBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingLeftBorder);
				RelativeLayout.LayoutParams lpLeft;
				final RelativeLayout rlNowPlayingRightBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingRightBorder);
				RelativeLayout.LayoutParams lpRight;

				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ ".adjustNPPopupLayout listDisplaying = true",
							"newBorderWidth = " + newBorderWidth);
				// New LayoutParams replace the old ones, so only the two rules added here apply;
				// any earlier rule on the border is dropped.
				lpLeft = new RelativeLayout.LayoutParams(newBorderWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				lpLeft.addRule(RelativeLayout.ABOVE, R.id.llNPMiddle);
				rlNowPlayingLeftBorder.setLayoutParams(lpLeft);
				
				lpRight = new RelativeLayout.LayoutParams(newBorderWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				lpRight.addRule(RelativeLayout.ABOVE, R.id.llNPMiddle);
				rlNowPlayingRightBorder.setLayoutParams(lpRight);
			} else {
				final RelativeLayout rlNowPlayingLeftBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingLeftBorder);
				RelativeLayout.LayoutParams lpLeft;
				final RelativeLayout rlNowPlayingRightBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingRightBorder);
				RelativeLayout.LayoutParams lpRight;

				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ ".adjustNPPopupLayout listDisplaying = false",
							"newBorderWidth = " + newBorderWidth);
				// Same width and edges as the list branch; only the view the borders sit above
				// differs.
				lpLeft = new RelativeLayout.LayoutParams(newBorderWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				lpLeft.addRule(RelativeLayout.ABOVE,
						R.id.llNPRemixControlsLand);
				rlNowPlayingLeftBorder.setLayoutParams(lpLeft);
				
				lpRight = new RelativeLayout.LayoutParams(newBorderWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				lpRight.addRule(RelativeLayout.ABOVE,
						R.id.llNPRemixControlsLand);
				rlNowPlayingRightBorder.setLayoutParams(lpRight);

			}
		}
	}

	/**
	 * While casting, volume-up and volume-down presses change the cast device volume and are
	 * consumed by returning true. When not casting, the seek bar is only synced to the service
	 * volume and the key continues to the default handling, which still adjusts the local stream.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		try {
			// Only key-down is handled, so one press and release steps the volume once.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (((MusicPlayerRemix) getApplication()).isCasting()) {
						double currentVolume = Cast.CastApi
								.getVolume(((MusicPlayerRemix) getApplication()).mApiClient);
						// At full volume nothing is set and the key falls through to
						// super.dispatchKeyEvent.
						if (currentVolume < 1.0) {
							try {
								// Step of one fifteenth capped at 1.0: from 0.95 the sum is
								// 1.0166..., so the result is 1.0. From 0.0, fifteen presses reach
								// the top.
								double newVolume = Math.min(currentVolume
										+ 0.06666666666666667, 1.0);
								m_settingCastVolume = true;
								Cast.CastApi
										.setVolume(
												((MusicPlayerRemix) getApplication()).mApiClient,
												newVolume);
								// The bar mirrors the new volume on its own scale, and the int
								// cast truncates: with a max of 100, a volume of 0.4 gives 40, but
								// an accumulated 0.39999 gives 39.
								m_sbVolumeControl
										.setProgress((int) (m_sbVolumeControl
												.getMax() * newVolume));
								// Consuming the event keeps the local stream volume from also
								// changing while the cast volume moves.
								return true;
							} catch (Exception e) {
								if (m_ERROR)
									Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" dispatchKeyEvent - unable to increment casting volume",e.getMessage(),e);
							}
						}
					} else {
						// Local playback: the bar takes the service volume as read at key-down,
						// and the event is still passed to super.
						if (mService != null) {
							m_sbVolumeControl.setProgress(mService
									.getVolume());
						}
					}
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (((MusicPlayerRemix) getApplication()).isCasting()) {
						double currentVolume = Cast.CastApi
								.getVolume(((MusicPlayerRemix) getApplication()).mApiClient);
						// At zero nothing is set and the key falls through to the default
						// handling.
						if (currentVolume > 0.0) {
							try {
								// Floor of 0.0: from 0.05 the difference is -0.0166..., so the
								// result is 0.0.
								double newVolume = Math.max(currentVolume
										- 0.06666666666666667, 0.0);
								m_settingCastVolume = true;
								Cast.CastApi
										.setVolume(
												((MusicPlayerRemix) getApplication()).mApiClient,
												newVolume);
								m_sbVolumeControl
										.setProgress((int) (m_sbVolumeControl
												.getMax() * newVolume));
								return true;
							} catch (Exception e) {
								if (m_ERROR)
									Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" dispatchKeyEvent - unable to decrement casting volume",e.getMessage(),e);
							}
						}
					} else {
						if (mService != null) {
							m_sbVolumeControl.setProgress(mService
									.getVolume());
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" dispatchKeyEvent",e.getMessage(),e);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Every context menu registered on this activity gets the aesthetics menu with a fixed header
	 * title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:"
					+ m_currentContext.getClass().getSimpleName()
					+ ".onCreateContextMenu", "beginning");
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.aesthetics, menu);
		menu.setHeaderTitle("Aesthetic Options");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Aesthetic choices are consumed here; any item setSelectedAestheticMenuItem rejects goes
		// to the default handling.
		if (setSelectedAestheticMenuItem(item))
			return true;
		else
			return super.onContextItemSelected(item);
	}

	/**
	 * Only logs and delegates; the service is released in onPause, not here.
	 */
	@Override
	public void onStop() {
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onStop", "onStop");
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onStop", e.getMessage(), e);
		}
		super.onStop();
	}

	/**
	 * Binds only when paused is set, clearing it first so a second call before the next onPause
	 * does nothing. A null token means the bind failed, and message 2 is sent to mHandler.
	 * Exceptions are logged, not rethrown.
	 */
	private void bindToMediaService() {
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " bindToMediaService", "bindToMediaService");
			if (paused) {
				paused = false;
				
				m_statusListenerIntent = null;
				
				mToken = MusicUtils.bindToService(this, osc);
				if (mToken == null) {
					// something went wrong
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"
								+ m_currentContext.getClass().getSimpleName()
								+ " bindToMediaService",
										"bindToService token is null - quitting");
					mHandler.sendEmptyMessage(2);
				}
			}
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " bindToMediaService", e.getMessage(), e);
		}
	}

	/**
	 * Calls super first, then requests the service bind and shows the album art the application
	 * has cached, if this screen has an art view.
	 */
	@Override
	public void onStart() {
		try {
			super.onStart();
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onStart", "onStart");
			
			bindToMediaService();

			// The view and the cached bitmap must both be non-null; with no cached art the view
			// keeps whatever image it had.
			if (m_imgAlbumArt != null) {
				if (((MusicPlayerRemix) getApplication())
						.getCurrentAlbumArt() != null) {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"
								+ m_currentContext.getClass().getSimpleName()
								+ ".onStart",
								"getCurrentAlbumArt is NOT NULL");
					m_imgAlbumArt
							.setImageBitmap(((MusicPlayerRemix) getApplication())
									.getCurrentAlbumArt());
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"
								+ m_currentContext.getClass().getSimpleName()
								+ ".onStart",
								"getCurrentAlbumArt is NULL");
				}
			}
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onStart", e.getMessage(), e);
		}
	}

	/**
	 * Storing the new intent means the getIntent call in the next onResume sees its action rather
	 * than the launch intent's.
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:"
					+ m_currentContext.getClass().getSimpleName()
					+ " onNewIntent", "onNewIntent");
		setIntent(intent);
		// the next service connection acts on this intent, as onCreate has it for the first one
		m_intent = intent;
		m_intentAction = intent.getAction();
	}

	/**
	 * Releases what onStart and onResume set up: dialogs, the router callback, the album art
	 * dialog, queued handler message 1, the status receiver and the service binding. Setting
	 * paused lets the next bindToMediaService bind again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onPause", "onPause");
			
			try {
				if (m_castDisableDialog != null) {
					m_castDisableDialog.cancel();
					m_castDisableDialog = null;
				}
			} catch (Exception e) {
				if (m_WARNING)
					Log.w("com.velbelor.musicplayerremix:WARNING in "
							+ m_currentContext.getClass().getSimpleName()
							+ " onPause closing m_castDisableDialog",
							e.getMessage());
			}
			
			// Stops the active-scan route discovery that onResume started.
			if (mMediaRouter != null) {
				// Remove the MediaRouter callback
				mMediaRouter.removeCallback(mMediaRouterCallback);
			}
			
			m_searchRequested = false;
			
			if (m_albumartsDialog != null) {
				m_albumartsDialog.dismiss();
				m_albumartsDialog = null;
			}
			
			paused = true;
			// Drops any queued message 1 so the handler does not process it while the activity is
			// paused.
			mHandler.removeMessages(1);
			
			
			try {
				// Unregisters only when both the receiver and m_statusListenerIntent are set. An
				// IllegalArgumentException is logged, and the rest of onPause still runs.
				if (mStatusListener != null){
					if(m_statusListenerIntent != null){
						unregisterReceiver(mStatusListener);
						m_statusListenerIntent = null;
					}
				}
			} catch (IllegalArgumentException e) {
				if (m_ERROR)
					Log.e("com.velbelor.musicplayerremix:ERROR in "
							+ m_currentContext.getClass().getSimpleName()
							+ " onPause while unregistering receiver",
							e.getMessage(), e);
			}

			// Before this activity unbinds, the main activity, when the application still holds
			// one, is told to refresh its current position.
			MainActivity mainActivity = ((MusicPlayerRemix) getApplication())
					.getMainActivity();
			if (mainActivity != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ " onPause", "updating main activity current pos");
				mainActivity.refreshCurrentPos();
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ " onPause", "main activity is NULL");
			}

			// Unbinding comes last. Clearing mService stops the volume keys from querying a
			// released service.
			MusicUtils.unbindFromService(mToken);
			mService = null;
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onPause", e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Intent intent = getIntent();
			String intentAction = null;
			if (intent != null)
				intentAction = intent.getAction();
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onResume", "onResume");
			
			// Casting counts as enabled when the preference has never been stored.
			boolean castingEnabled = ((MusicPlayerRemix) getApplication()).m_prefs
					.getBoolean("castingEnabled", true);

			if (castingEnabled) {
	
				// If the router, the selector or the application's remote player is missing,
				// checkPlayServices runs. Otherwise the stored callback is re-added with active
				// scan, matching its removal in onPause.
				if (mMediaRouter == null
						|| mMediaRouteSelector == null
						|| ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer == null) {

					try {
						// These checks only log which piece is null. checkPlayServices is called
						// once, whichever of the three is missing.
						if (mMediaRouter == null)
							if (m_INFO)
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "mMediaRouter is NULL - calling checkPlayServices");
						if (mMediaRouteSelector == null)
							if (m_INFO)
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "mMediaRouteSelector is NULL - calling checkPlayServices");
						if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer == null)
							if (m_INFO)
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "mRemoteMediaPlayer is NULL - calling checkPlayServices");
						
						
						checkPlayServices();
					} catch (Exception e) {
						if (m_ERROR)
							Log.e("com.velbelor.musicplayerremix:ERROR in "
									+ m_currentContext.getClass().getSimpleName()
									+ ".onResume",
									"Error while checking Google Play Services - "
											+ e.getMessage(), e);
					}
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "adding mMediaRouter callback");
					mMediaRouter.addCallback(mMediaRouteSelector,
							mMediaRouterCallback,
							MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
				}
			} else {
				// checkPlayServices is called even when casting is disabled.
				checkPlayServices();
			}

			// Requests a bind only if onPause ran since the last bind; otherwise this call does
			// nothing.
			bindToMediaService();

			customizeAesthetics(false, false);

			// Reads the multi-add flag from the application context and hands it straight to
			// togglePlaylistMultiAdd.
			boolean alreadyDisplayingInfo = ((MusicPlayerRemix) getApplicationContext())
					.getPlaylistMultiAddInfoDisplayed();
			
			togglePlaylistMultiAdd(alreadyDisplayingInfo);
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onResume", "onResume intentAction = "
						+ intentAction);
			// Defaults to hidden. INVISIBLE, not GONE, keeps the controls' space in the layout.
			boolean displayingFineTunedControls = ((MusicPlayerRemix) getApplication()).m_prefs
					.getBoolean("displayingFineTunedControls", false);
			if (displayingFineTunedControls)
				m_llFineTunedControls.setVisibility(LinearLayout.VISIBLE);
			else
				m_llFineTunedControls.setVisibility(LinearLayout.INVISIBLE);
			// Position, swipe setting, track info and pause button are refreshed after the bind
			// request; any exception here is logged and ends onResume early.
			refreshCurrentPos();
			refreshListGestures();

			updateTrackInfo(null, null, null);
			setPauseButtonImage();
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onResume", e.getMessage(), e);
		}
	}

	/**
	 * Cancels dialogs and background tasks, then strips drawables from the remix container. Each
	 * dialog is closed in its own try so one failure does not skip the rest.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onDestroy", "onDestroy");
			
			try {
				if (m_castDisableDialog != null) {
					m_castDisableDialog.cancel();
					m_castDisableDialog = null;
				}
			} catch (Exception e) {
				if (m_WARNING)
					Log.w("com.velbelor.musicplayerremix:WARNING in "
							+ m_currentContext.getClass().getSimpleName()
							+ " onDestroy closing m_castDisableDialog",
							e.getMessage());
			}

			try {
				if (m_youTubePlayerDialog != null) {
					if (m_youTubePlayerDialog.getDialog() != null) {
						m_youTubePlayerDialog.getDialog().cancel();
					} 
					m_youTubePlayerDialog = null;
				}
			} catch (Exception e) {
				if (m_WARNING)
					Log.w("com.velbelor.musicplayerremix:WARNING in "
							+ m_currentContext.getClass().getSimpleName()
							+ " onDestroy closing m_youTubePlayerDialog",
							e.getMessage());
			}


			// cancel(true) lets a running task be interrupted. Setting the fields to null drops
			// the activity's references to the tasks.
			if (m_imageSearchTask != null) {
				m_imageSearchTask.cancel(true);
				m_imageSearchTask = null;
			}
			if (m_youtubeTask != null) {
				m_youtubeTask.cancel(true);
				m_youtubeTask = null;
			}


			// Clears drawable callbacks across the whole container tree and requests garbage
			// collection. Setting the field to null means a repeated call skips this block.
			if (m_rlRemixContainer != null) {
				unbindDrawables(m_rlRemixContainer);
				System.gc();
				Runtime.getRuntime().gc();
				m_rlRemixContainer = null;
			}
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onDestroy", e.getMessage(), e);
		}
	}
	
    /**
     * Depth-first walk: clears each view's background drawable callback, then recurses into every
     * child before removing all children from the group. Any exception is swallowed and ends the
     * walk for that subtree.
     */
    private void unbindDrawables(View view) {
    	try {
    		if (view.getBackground() != null) {
    			view.getBackground().setCallback(null);
    		}
    		if (view instanceof ViewGroup) {
    			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
    				unbindDrawables(((ViewGroup) view).getChildAt(i));
    			}
    			((ViewGroup) view).removeAllViews();
    		}
    	} catch (Exception e) {
    	}
    }

	/**
	 * Reads the position kept by the application. refreshNow runs only for a value above 0, so 0
	 * or a negative position leaves the display unchanged.
	 */
	public void refreshCurrentPos() {
		try {
			m_lastKnownPos = ((MusicPlayerRemix) getApplication())
					.getCurrentPos();
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " refreshCurrentPos", "m_lastKnownPos = "
						+ m_lastKnownPos);
			if (m_lastKnownPos > 0)
				refreshNow(m_lastKnownPos, true);
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " refreshCurrentPos", e.getMessage(), e);
		}
	}

	/**
	 * Looks up the now-playing list fragment by its portrait id, then by its landscape id. It sets
	 * swipe-to-remove from the enableNPSwipe preference, which defaults to true.
	 */
	public void refreshListGestures() {
		try {
			NowPlayingListFragment fragment;
			if ((fragment = ((NowPlayingListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_nowplaying_list))) == null)
				fragment = ((NowPlayingListFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragment_sliding_nowplaying_list));
			// Exact class comparison, so a subclass of DragSortListView is left unchanged. If
			// neither fragment exists, the null fragment throws here and the error is only logged.
			if (fragment.getListView().getClass() == DragSortListView.class) {
				Boolean enableNPSwipe = ((MusicPlayerRemix) getApplication()).m_prefs
						.getBoolean("enableNPSwipe", true);
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ " refreshListGestures", "enableNPSwipe = "
							+ enableNPSwipe);
				((DragSortListView) fragment.getListView())
						.setRemoveEnabled(enableNPSwipe);
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " refreshListGestures", e.getMessage(), e);
		}
	}

/*
 * Abstract base for the app's activities that does two jobs: it applies the chosen look (album-art
 * colour, the device wallpaper, a shared image, or a saved or default app wallpaper) and it sets
 * up casting when Google Play Services is available. Both parts read settings from the application
 * object's m_prefs and keep shared state there: the cached app wallpaper, mRemoteMediaPlayer,
 * mApiClient and mCastWaitingToPlay. On the creation path, customizeAesthetics sets the theme
 * before the content view. checkPlayServices finds the cast button by id, so it only works once
 * that layout is in place.
 */
/**
 * Also implements RecognitionListener, but none of those callbacks appear in this class, so
 * concrete subclasses must supply them.
 */

	@SuppressWarnings("deprecation")
	private void customizeAesthetics(boolean activityCreation, boolean recreateWallpaper) {
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","recreateWallpaper = "+recreateWallpaper);
			}
			Uri wallpaperUri = null;
			boolean matchAlbumArtColor = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("matchAlbumArtColor", true);
			boolean useSysWallpaper = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("useSysWallpaper", false);
			boolean forceRecreateWallpaper = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("forceRecreateWallpaper", false);
			boolean displayWallpaperMsg = false;

			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","saved forceRecreateWallpaper = "+forceRecreateWallpaper);
			}
			
			// The stored "forceRecreateWallpaper" flag is used once: if it is set, it is cleared
			// in prefs and stays true locally. In effect the local flag is pref OR
			// recreateWallpaper. Example: pref true and argument false gives true now and false on
			// the next call.
			if (forceRecreateWallpaper) {
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putBoolean("forceRecreateWallpaper", false);
				editor.apply();
			} else if (recreateWallpaper) {
				forceRecreateWallpaper = true;
			}
			
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","useSysWallpaper = "+useSysWallpaper);
			}
			String wallpaperUriStr = ((MusicPlayerRemix)getApplication()).m_prefs.getString("wallpaperUri", "");
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","wallpaperUriStr = "+wallpaperUriStr);
			}
			try {
				// Dropping the cached wallpaper first means none of the branches below can reuse
				// an out-of-date bitmap.
				if (forceRecreateWallpaper) ((MusicPlayerRemix)getApplication()).clearAppWallpaper();

				//***** Check to see if user is sharing an image file to be used
				//      as the app's wallpaper
				if (Intent.ACTION_SEND.equals(m_intentAction)) {
					if ((m_intent != null) && (m_intent.getType().startsWith("image/"))) {
						wallpaperUri = (Uri)m_intent.getParcelableExtra(Intent.EXTRA_STREAM);
						if (wallpaperUri != null) {
							//***** Clear the intent so that the shared image
							//      isn't applied again later
							m_intent = null;
							m_intentAction = null;
							// Replacing the activity's intent stops a later getIntent() from
							// handing back the share again.
							setIntent(new Intent());  //invalidate the intent

							if (wallpaperUri != null) {
								wallpaperUri = MusicUtils.getImageDataByPath(m_currentContext, wallpaperUri.getPath(), false);
								if (m_INFO) {
									Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","shared wallpaper content path = "+wallpaperUri.getPath());
								}
								// A shared image overrides the album-art colour and system-wallpaper
								// settings for this call (setWallpaper then stores both as off). It
								// is also the only case that asks setWallpaper to show its message.
								matchAlbumArtColor = false;
								useSysWallpaper = false;
								displayWallpaperMsg = true;
							}
						}
					}
				}
			}catch(Exception e) {
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" customizeAesthetics (wallpaper shared logic)", e.getMessage(),e);
				}
			}

			// Order of precedence: album-art colour first, then the system wallpaper, then the
			// app's own wallpaper.
			if (matchAlbumArtColor) {
				//***** Set regular theme and layout on creation
				if (activityCreation) {
					setTheme(m_regularTheme);
					setContentView(m_contentLayoutId);
				}
				// Runs on every call, not only on creation, so the background can follow the
				// current album art.
				matchBackgroundToAlbumArt();
			} else if (useSysWallpaper) {
				//***** If we need to go with the device's wallpaper
				//      then use the appropriate theme
				if (activityCreation) {
					m_sysWallpaperSet = true;
					setTheme(m_useSysWallpaperTheme);
					setContentView(m_contentLayoutId);
				} else if (!m_sysWallpaperSet) {
					//***** Restart once so that the system wallpaper
					//      theme gets applied
					restartActivity();
				}
			} else {
				//***** Set regular theme and layout on creation
				if (activityCreation) {
					setTheme(m_regularTheme);
					setContentView(m_contentLayoutId);
				}
				if (activityCreation || !wallpaperUriStr.equals(lastWallpaperUriStr)) {
					if (wallpaperUri != null) {  //***** This only happens when user shares an image with MusicPlayerRemix
						setWallpaper(wallpaperUri, null, "content://media"+wallpaperUri.getPath(), displayWallpaperMsg);
					} else if (!wallpaperUriStr.equals("")) {   //***** wallpaper saved in prefs
						wallpaperUri = Uri.parse(wallpaperUriStr);

						// The cached bitmap is reused unless a rebuild was forced, which avoids
						// decoding the image again.
						if ((((MusicPlayerRemix)getApplication()).getAppWallpaper() != null) && !forceRecreateWallpaper) {
							//***** No Toast message when reusing the cached wallpaper
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","using cached app wallpaper");
							}
							setAppBackground(((MusicPlayerRemix)getApplication()).getAppWallpaper(), false);
						} else {
							setWallpaper(wallpaperUri, null, wallpaperUriStr, false);
						}
					} else {  //***** No wallpaper saved: use the cached or the default app wallpaper
						if ((((MusicPlayerRemix)getApplication()).getAppWallpaper() != null) && !forceRecreateWallpaper) {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","using cached default app wallpaper");
							}
							setAppBackground(((MusicPlayerRemix)getApplication()).getAppWallpaper(), false);
						} else {
							// This resource Uri string is passed only as the string that
							// identifies the default wallpaper; the image itself comes from
							// getDrawable.
							Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/drawable/default_wallpaper");
							String imageUriStr = uri.toString();
							//***** Need to surround this with try/catch in case device is
							//      running very low on memory
							try {
								setWallpaper(null, getResources().getDrawable(R.drawable.default_wallpaper), imageUriStr, false);
							} catch (OutOfMemoryError e) {
								System.gc();
								Runtime.getRuntime().gc();
								Toast.makeText(m_currentContext, R.string.failed_to_set_wallpaper_msg, Toast.LENGTH_LONG).show();
								if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+" customizeAesthetics (setting default wallpaper)",e.getMessage());
							}
						}
					}
				}
				// Recorded only in the app-wallpaper branch, so switching back to this mode after
				// the others compares against the last value seen here.
				lastWallpaperUriStr = wallpaperUriStr;
			}

			// Example: with matching off and no saved colour, the application's
			// getDefaultAppBackgroundColor() is used.
			if (!matchAlbumArtColor) {
				m_backgroundColor = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("backgroundColor", ((MusicPlayerRemix)getApplication()).getDefaultAppBackgroundColor());
				setBackgroundColor(m_backgroundColor);
			}
		} catch(Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" customizeAesthetics", e.getMessage(),e);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void checkPlayServices() {
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","checkPlayServices");
			}
			boolean castingEnabled = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("castingEnabled", true);
			if (castingEnabled && (m_castDisableDialog == null)) {
				final int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_currentContext);
				// Three outcomes: SUCCESS sets up casting; a user-recoverable error shows a
				// dialog; any other error sets mMediaRouter to null, which turns casting off for
				// this activity.
				if (playServicesStatus != ConnectionResult.SUCCESS) {
					if (GooglePlayServicesUtil.isUserRecoverableError(playServicesStatus)) {
						AlertDialog.Builder castDisableDialogBuilder = new AlertDialog.Builder(m_currentContext);
						castDisableDialogBuilder.setTitle(getResources().getString(R.string.cast_disable_title));
						castDisableDialogBuilder.setMessage(R.string.cast_disable_msg);
						// Choosing "disable" stores castingEnabled=false, requests a backup and
						// hides the cast button. On the cast preferences screen it also unchecks
						// the Chromecast box so the screen matches the preference.
						castDisableDialogBuilder.setNegativeButton(R.string.cast_disable_neg_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
									editor.putBoolean("castingEnabled", false);
									editor.apply();
									Utilities.requestBackup(m_currentContext);
									Toast.makeText(m_currentContext, R.string.cast_disable_toast_msg, Toast.LENGTH_LONG).show();
									mMediaRouter = null;
									if (m_INFO) {
										Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","Making mrbCast insivible since they just disabled casting");
									}
									if (m_mrbCast == null) {
										m_mrbCast = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
									}
									if (m_mrbCast != null) {
										((MusicPlayerRemix)getApplication()).setCastButtonVisibility(m_mrbCast, View.GONE);
										m_mrbCast = null;
									}
									if (m_currentContext.getClass() == CastPrefsRBFActivity.class) {
										CheckedTextView chktvEnableChromecast = (CheckedTextView) findViewById(R.id.chktvEnableChromecast);
										if (chktvEnableChromecast != null) {
											chktvEnableChromecast.setChecked(false);
										}
									}
								} catch(Exception e) {
									if (m_ERROR) {
										Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" castDisableDialog No click", e.getMessage(),e);
									}
								}
								// Clearing the reference even after a failure allows a later
								// checkPlayServices call to show the dialog again.
								if (m_castDisableDialog != null) {
									m_castDisableDialog.cancel();
									m_castDisableDialog = null;
								}
							}
						})
						.setPositiveButton(R.string.cast_disable_pos_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									if (m_currentContext.getClass() == CastPrefsRBFActivity.class) {
										CheckedTextView chktvEnableChromecast = (CheckedTextView) findViewById(R.id.chktvEnableChromecast);
										if (chktvEnableChromecast != null) {
											chktvEnableChromecast.setChecked(true);
										}
									}
									m_castDisableDialog.cancel();
									m_castDisableDialog = null;
									GooglePlayServicesUtil.getErrorDialog(playServicesStatus, (Activity)m_currentContext, 101).show();
								} catch(Exception e) {
									if (m_ERROR) {
										Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" castDisableDialog Yes click", e.getMessage(),e);
									}
									m_castDisableDialog.cancel();
									m_castDisableDialog = null;
								}
							}
						})
						.setCancelable(true);
						m_castDisableDialog = castDisableDialogBuilder.show();
					} else {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","Google Play Services not supported on this device");
						}
						mMediaRouter = null;
					}
				} else {
					// The selector limits routes to receivers for the app id in
					// R.string.google_cast_app_id.
					mMediaRouter = MediaRouter.getInstance(getApplicationContext());
					mMediaRouteSelector = new MediaRouteSelector.Builder()
						.addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.google_cast_app_id)))
						.build();

					if (mMediaRouter == null) {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","mMediaRouter is NULL");
						}
					} else {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","mMediaRouter is not NULL");
						}
					}

					mMediaRouterCallback = new CastMediaRouterCallback();

					// The button is set up only when it is not already cached. It restores its
					// saved visibility, is drawn at alpha 0.9 on MainActivity, and gets the
					// listeners, selector and dialog factory.
					if (m_mrbCast == null) {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","retrieving mrbCast object");
						}
						m_mrbCast = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
						if (m_mrbCast != null) {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","m_mrbCast is NOT null");
							}
							((MusicPlayerRemix)getApplication()).restoreCastButtonVisibility(m_mrbCast);
							if ((m_currentContext.getClass() == MainActivity.class) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
								m_mrbCast.setAlpha((float) 0.9);
							}
							m_mrbCast.setOnTouchListener(CastTouchListener);
							m_mrbCast.setOnLongClickListener(CastLongClickListener);
							m_mrbCast.setRouteSelector(mMediaRouteSelector);
							mMediaRouteDialogFactory = new MediaRouteDialogFactory();
							m_mrbCast.setDialogFactory(mMediaRouteDialogFactory);
						} else {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","m_mrbCast is null");
							}
						}
					}

					((MusicPlayerRemix)getApplication()).mCastWaitingToPlay = false;
					// A single RemoteMediaPlayer is kept on the application and created only once.
					// Its listeners are anonymous classes that hold a reference to the activity
					// that created them, so status updates call setPauseButtonImage on that
					// activity.
					if (((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer == null) {
						((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer = new RemoteMediaPlayer();
						((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
							@Override
							public void onStatusUpdated() {
								try {
									if (((MusicPlayerRemix)getApplication()).mApiClient == null) {
										if (m_INFO) {
											Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","mApiClient is null");
										}
									} else {
										// On each status update the pause button image and the
										// media service's play state are refreshed before any
										// state-specific handling.
										MediaStatus mediaStatus = ((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.getMediaStatus();
										if (mediaStatus != null) {
											if (m_INFO) {
												Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","RemoteMediaPlayer status = "+mediaStatus.getPlayerState()+", mCastWaitingToPlay = "+((MusicPlayerRemix)getApplication()).mCastWaitingToPlay);
											}
											setPauseButtonImage();
											if (((MusicPlayerRemix)getApplication()).getMediaService() != null) {
												((MusicPlayerRemix)getApplication()).getMediaService().notifyPlayStateChange();
											}
											// A pending play waits until the receiver reports IDLE
											// or PAUSED. The flag is cleared first, so play is
											// sent only once per wait.
											if (((MusicPlayerRemix)getApplication()).mCastWaitingToPlay) {
												if ((mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) ||
														(mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED)) {
													((MusicPlayerRemix)getApplication()).mCastWaitingToPlay = false;
													((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.play(((MusicPlayerRemix)getApplication()).mApiClient);
													if (m_INFO) {
														Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","sending play command to cast receiver now that it's ready to play");
													}
												}
											} else {
												// With no pending play, an IDLE state is treated as
												// the end of the current track, and the media
												// service is told to move on.
												if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
													if (((MusicPlayerRemix)getApplication()).getMediaService() != null) {
														if (m_INFO) {
															Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","PLAYER_STATE_IDLE calling trackEnded");
														}
														((MusicPlayerRemix)getApplication()).getMediaService().trackEnded();
													} else {
														if (m_INFO) {
															Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","PLAYER_STATE_IDLE mService is null");
														}
													}
												}
											}
										} else {
											if (m_INFO) {
												Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","mediaStatus is null");
											}
										}
									}
								} catch(Exception e) {
									if (m_ERROR) {
										Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated",e.getMessage(),e);
									}
								}
							}
						});

						((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
							@Override
							public void onMetadataUpdated() {
								try {
									// Metadata updates are only logged; the title is read from the
									// MediaInfo metadata when both are present.
									MediaInfo mediaInfo = ((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.getMediaInfo();
									if (mediaInfo != null) {
										MediaMetadata metadata = mediaInfo.getMetadata();
										if (metadata != null) {
											if (m_INFO) {
												Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onMetadataUpdated","TITLE being casted = "+metadata.getString(MediaMetadata.KEY_TITLE));
											}
										}
									}
								} catch(Exception e) {
									if (m_ERROR) {
										Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onMetadataUpdated",e.getMessage(),e);
									}
								}
							}
						});
					}
				}

				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","playServicesStatus = "+playServicesStatus);
				}
			} else {
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","Making mrbCast insivible since casting is disabled");
				}
				// Casting disabled: the same hiding steps as the dialog's disable button, but
				// without changing prefs.
				mMediaRouter = null;
				if (m_mrbCast == null) {
					m_mrbCast = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
				}
				if (m_mrbCast != null) {
					((MusicPlayerRemix)getApplication()).setCastButtonVisibility(m_mrbCast, View.GONE);
					m_mrbCast = null;
				}
			}
		} catch(Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" checkPlayServices", e.getMessage(),e);
			}
		}
	}

/*
 * An abstract base activity that runs the now-playing display and the appearance menu for its
 * subclasses. Playback state comes from mService. A background UpdateCurrentPositionTask reads the
 * position, and its onPostExecute passes it to refreshNow, which fills the time fields and
 * scrubber and returns a delay. queueNextRefresh then posts a delayed message to mHandler, which
 * keeps the refresh loop going until paused is set. The menu handlers persist their choices in the
 * application's m_prefs. Several of them apply colors through setBackgroundColor, restart the
 * activity, or show dialog fragments that are tied to this activity.
 */
/**
 * The fields mService, the time views, m_sbScrubber and m_sdMainMenu are public and are read here
 * but not assigned in this class, so they must be populated before refreshNow or the menu handlers
 * run.
 */



    /**
     * Does nothing while paused or when no handler exists, which is how the refresh loop stops.
     * Removing pending messages before sending keeps at most one refresh queued, so two calls in
     * quick succession leave only the later delay.
     */
    public void queueNextRefresh(long delay) {
        try {
            if (!paused && mHandler != null) {
                // message 1 is the refresh message
                Message msg = mHandler.obtainMessage(1);
                // The message obtained above is not queued yet, so this removal cannot cancel it.
                mHandler.removeMessages(1);
                mHandler.sendMessageDelayed(msg, delay);
            }
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " queueNextRefresh", e.getMessage(), e);
        }
    }

    /**
     * Toggles playback on the service, then restarts position polling at once so the display and
     * pause button reflect the new state without waiting for the next scheduled refresh.
     */
    public void doPauseResume() {
        try {
            if (mService != null) {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "service is NOT null");
                if (mService.isPlaying()) {
                    if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "about to pause");
                    mService.pause();
                } else {
                    if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "about to play");
                    mService.play();
                }

                if (m_updateCurrentPosTask != null) {
                    // Once an AsyncTask is cancelled, its onPostExecute is not called, so a stale
                    // poll cannot schedule a competing refresh.
                    m_updateCurrentPosTask.cancel(true);
                    m_updateCurrentPosTask = null;
                }
                m_updateCurrentPosTask = new UpdateCurrentPositionTask();
                // A fresh task is needed each time because an AsyncTask runs only once; a full
                // executor throws RejectedExecutionException, which is caught below.
                m_updateCurrentPosTask.execute("");

                setPauseButtonImage();
            } else {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "service is null");
            }
        } catch (RejectedExecutionException r) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " doPauseResume (RejectedExecutionException)", r.getMessage(), r);
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " doPauseResume", e.getMessage(), e);
        }

    }


    /**
     * Returns the delay in milliseconds until the next refresh. With no service and no forced
     * refresh, it returns 500 without touching any view; alwaysRefresh lets the views update even
     * without a service.
     */
    public long refreshNow(long currentPos, boolean alwaysRefresh) {
        long remaining;

        if (mService == null && !alwaysRefresh) {
            remaining = 500;
        } else {
            try {
                long pos;
                // A pending seek position overrides the reported position
                if (mPosOverride < 0) {
                    pos = currentPos;
                } else {
                    pos = mPosOverride;
                }

                // fill in the elapsed and total time fields.
                if (pos >= 0 && mDuration > 0) {
                    ((MusicPlayerRemix) getApplication()).setCurrentPos(pos);

                    // The position is in milliseconds, and makeTimeString is given whole seconds.
                    m_tvTimeElapsed.setText(MusicUtils.makeTimeString(this, pos / 1000));

                    // A per-thousand fraction, computed in long before the cast: pos 90000 with
                    // duration 180000 gives 1000*90000/180000 = 500.
                    int progress = (int) (1000 * pos / mDuration);
                    m_sbScrubber.setProgress(progress);
                } else {
                    // blank the elapsed time field
                    m_tvTimeElapsed.setText("--:--");
                    // and reset the scrubber
                    m_sbScrubber.setProgress(0);
                }

                if (!m_displayTotalTime) {
                    // For example, duration 180000 and pos 45000 give "-" followed by the string
                    // for 135 seconds.
                    m_tvTimeRemaining.setText("-" + MusicUtils.makeTimeString(this, (mDuration - pos) / 1000));
                } else {
                    m_tvTimeRemaining.setText(MusicUtils.makeTimeString(this, (mDuration) / 1000));
                }

                // return the delay until the next refresh
                remaining = 1000 - (pos % 1000);
                // The base delay reaches the next whole second: pos 12345 gives 1000 - 345 = 655.
                // The smooth interval is the track time covered by one scrubber pixel. When it is
                // shorter than the base delay, it is used instead, with a floor of 20 ms. With
                // 180000/320 = 562 ≤ 655, the delay becomes 562. With 3000/320 = 9, it becomes 20.
                // With 2000 > 655, the 655 stays.
                int width = m_sbScrubber.getWidth();
                // Before layout the width is 0, which would divide by zero, so 320 stands in as
                // the width.
                if (width == 0) width = 320;
                long smoothrefreshtime = mDuration / width;
                if (smoothrefreshtime <= remaining) {
                    if (smoothrefreshtime < 20) remaining = 20;
                    else remaining = smoothrefreshtime;
                }
            } catch (Exception e) {
                // Any failure, such as a missing view, retries after half a second.
                remaining = 500;
            }
        }

        return remaining;
    }


    /**
     * When album art exists, Palette extracts the vibrant color asynchronously, and the callback
     * later applies it to the container and through setBackgroundColor. Without art, dark gray is
     * applied immediately. In both cases m_backgroundColor ends up holding the color used.
     */
    private void matchBackgroundToAlbumArt() {
        try {
            if (((MusicPlayerRemix) getApplication()).getCurrentAlbumArt() != null) {
                Palette.generateAsync(((MusicPlayerRemix) getApplication()).getCurrentAlbumArt(),
                        new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // Preset, so that dark gray remains if color extraction throws.
                                m_backgroundColor = Color.DKGRAY;

                                try {
                                    m_backgroundColor = palette.getVibrantColor(Color.DKGRAY);
                                }
                                catch (Exception e) {
                                    if (m_ERROR)
                                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " Palette onGenerated 1", e.getMessage(), e);
                                }

                                try {
                                    RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.vRelLayoutRemix);

                                    // Layouts without the vRelLayoutRemix container keep their
                                    // background and skip setBackgroundColor too.
                                    if (rlRemixContainer != null) {
                                        rlRemixContainer.setBackgroundColor(m_backgroundColor);
                                        setBackgroundColor(m_backgroundColor);
                                    }
                                }
                                catch (Exception e) {
                                    if (m_ERROR)
                                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " Palette onGenerated 2", e.getMessage(), e);
                                }
                            }
                        });
            } else {
                m_backgroundColor = Color.DKGRAY;
                RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.vRelLayoutRemix);

                if (rlRemixContainer != null) {
                    rlRemixContainer.setBackgroundColor(m_backgroundColor);
                    setBackgroundColor(m_backgroundColor);
                }
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " matchBackgroundToAlbumArt", e.getMessage(), e);
        }
    }


    /**
     * Returns true when the item id is one of the appearance items and was handled. Unknown ids,
     * and any exception, return false so the caller can treat the item as unhandled.
     */
    private boolean setSelectedAestheticMenuItem(MenuItem item) {
        boolean retVal = false;
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_match_album_art) {
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                // The flag is written before matching, so the choice persists even if color
                // extraction fails.
                editor.putBoolean("matchAlbumArtColor", true);
                editor.apply();
                matchBackgroundToAlbumArt();
                retVal = true;
            } else if (itemId == R.id.menu_assign_wallpaper) {
                // Create an Intent with action as ACTION_PICK
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Only images can be picked
                intent.setType("image/*");

                // resolveActivity returns null when no installed app can handle the pick, and the
                // user then gets a toast instead. The chosen image returns to this activity's
                // result handling under request code 100.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Bring up gallery to select a photo (request code 100)
                    startActivityForResult(intent, 100);
                } else {
                    Toast toast = Toast.makeText(m_currentContext, R.string.toast_no_wallpaper_selector_available, Toast.LENGTH_LONG);
                    toast.show();
                }
                retVal = true;
            } else if (itemId == R.id.menu_assign_sys_wallpaper) {
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                editor.putBoolean("useSysWallpaper", true);
                // Choosing the system wallpaper turns album-art matching off. The activity is then
                // restarted so it is rebuilt with the new preferences.
                editor.putBoolean("matchAlbumArtColor", false);
                editor.apply();
                Utilities.requestBackup(m_currentContext);
                if (m_INFO)
                    Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem assign_sys_wallpaper", "intent action = " + getIntent().getAction());
                restartActivity();
                retVal = true;
            } else if (itemId == R.id.menu_change_background_color) {
                // The picker opens on the current background color. Choosing OK applies the chosen
                // color and stores it under "backgroundColor", while cancelling only logs.
                AmbilWarnaDialog m_ambilWarnaDialog = new AmbilWarnaDialog(m_currentContext, m_backgroundColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onCancel(AmbilWarnaDialog dialog) {
                        if (m_INFO)
                            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", "no color was chosen");
                    }

                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        if (m_INFO)
                            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", "chosen color = " + color);
                        setBackgroundColor(color);
                        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                        editor.putInt("backgroundColor", color);
                        editor.apply();
                        Utilities.requestBackup(m_currentContext);
                    }
                });
                m_ambilWarnaDialog.show();
                retVal = true;
            } else if (itemId == R.id.menu_configure_widget) {
                // Avoids stacking a second config screen when this is already
                // WidgetConfigRBFActivity; the menu drawer closes either way.
                if (!(m_currentContext.getClass() == WidgetConfigRBFActivity.class)) {
                    Intent showConfigIntent = new Intent(m_currentContext, WidgetConfigRBFActivity.class);
                    startActivity(showConfigIntent);
                }
                m_sdMainMenu.close();
                retVal = true;
            } else if (itemId == R.id.menu_restore_default_wallpaper) {
                restoreDefaultWallpaper();
                retVal = true;
            } else if (itemId == R.id.menu_restore_default_colors) {
                restoreDefaultMenuColors();
                retVal = true;
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", e.getMessage(), e);
            return false;
        }
        return retVal;
    }

    /**
     * Relaunches this activity. It reuses the launching intent unless that intent is null or has
     * no action, in which case it falls back to m_intent. finish comes before startActivity, so
     * the current instance is torn down while the new one starts.
     */
    private void restartActivity() {
        try {
            Intent passedIntent = getIntent();
            Intent newIntent = passedIntent;

            if (passedIntent == null) {
                newIntent = m_intent;
            } else {
                String action = passedIntent.getAction();
                if (action == null) {
                    newIntent = m_intent;
                }
            }
            finish();
            startActivity(newIntent);
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + ".restartActivity", e.getMessage(), e);
        }
    }

    /**
     * Builds an android.resource URI naming the packaged default_wallpaper drawable and passes it,
     * with the decoded drawable, to setWallpaper. Running out of memory while loading triggers
     * garbage collection, a toast and a warning rather than a crash.
     */
    public void restoreDefaultWallpaper() {
        try {
            Drawable drawDefWallpaper = getResources().getDrawable(R.drawable.default_wallpaper);
            Uri defWallpaperUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getApplicationContext().getPackageName() + "/drawable/default_wallpaper");
            String defWallpaperUriStr = defWallpaperUri.toString();
            setWallpaper(null, drawDefWallpaper, defWallpaperUriStr, true);
        } catch (OutOfMemoryError oOM) {
            System.gc();
            Runtime.getRuntime().gc();
            Toast toast = Toast.makeText(m_currentContext, R.string.toast_wallpaper_setting_failed, Toast.LENGTH_LONG);
            toast.show();
            if (m_WARNING)
                Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + ".restoreDefaultWallpaper", oOM.getMessage());
        }
    }

    /**
     * Resets the background to the application's default color, applies it, stores it under
     * "backgroundColor", and requests a backup so the stored preference is included.
     */
    public void restoreDefaultMenuColors() {
        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
        m_backgroundColor = ((MusicPlayerRemix) getApplication()).getDefaultAppBackgroundColor();
        setBackgroundColor(m_backgroundColor);
        editor.putInt("backgroundColor", m_backgroundColor);
        editor.apply();
        Utilities.requestBackup(m_currentContext);
    }

    /**
     * A visible earlier instance is dismissed before a new one is built, so only one autolist
     * dialog shows. The fragment is set up with newInstance and shown under a fixed tag. Without a
     * service, an alert with a do-nothing OK button is shown instead, and it can only be closed
     * with that button.
     */
    public void showAutolistoptionsDialog(String title, int cmd) {
        try {
            if (mService != null) {
                FragmentManager fm = getSupportFragmentManager();

                try {
                    if (m_autolistoptionsDialog != null && m_autolistoptionsDialog.isVisible()) {
                        m_autolistoptionsDialog.dismiss();
                    }

                    m_autolistoptionsDialog = new AutolistoptionsDialogFragment();
                    m_autolistoptionsDialog.newInstance(this, title, cmd);
                } catch (Exception e) {
                    if (m_ERROR)
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showAutolistoptionsDialog", e.getMessage(), e);
                }
                m_autolistoptionsDialog.show(fm, "dialogfragment_autolistoptions");
            } else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.alertdialog_no_autolist_created_title).setMessage(R.string.alertdialog_no_autolist_created_message).setPositiveButton(R.string.alertdialog_no_autolist_created_ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false).show();
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showAutolistoptionsDialog", e.getMessage(), e);
        }
    }

    /**
     * Follows the same pattern as showAutolistoptionsDialog, with the now-playing string as the
     * title and the song details passed through. It does not dismiss a previous faves dialog, and
     * it reuses the autolist alert text when there is no service.
     */
    private void showFavesDialog(String songName, String albumName, String artistName, long albumId) {
        try {
            if (mService != null) {
                FragmentManager fm = getSupportFragmentManager();

                try {
                    m_favesDialog = new FavesDialogFragment();
                    m_favesDialog.newInstance(this, getResources().getString(R.string.music_playing_now_text), songName, albumName, artistName, albumId);
                } catch (Exception e) {
                    if (m_ERROR)
                        Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showFavesDialog", e.getMessage(), e);
                }
                m_favesDialog.show(fm, "dialogfragment_faves");
            } else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.alertdialog_no_autolist_created_title).setMessage(R.string.alertdialog_no_autolist_created_message).setPositiveButton(R.string.alertdialog_no_autolist_created_ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false).show();
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showFavesDialog", e.getMessage(), e);
        }
    }

    /**
     * Clears the reference after dismissing, so repeated calls do nothing.
     */
    public void dismissBookmarksDialog() {
        try {
            if (m_bookmarksDialog != null) {
                m_bookmarksDialog.dismiss();
                m_bookmarksDialog = null;
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " dismissBookmarksDialog", e.getMessage(), e);
        }
    }

/*
 * Base activity that builds and shows a bookmarks dialog for a given song and switches the screen
 * into or out of playlist multi-add mode. The bookmark path compares the requested song with the
 * one loaded in the bound media service. If they match, it reuses the bookmark arrays cached on
 * this activity; otherwise it queries the bookmarks content provider. The result goes to a
 * BookmarksDialogFragment, or a toast appears when there is nothing to list. Multi-add mode is
 * driven by an id and name kept on the application object, and a preference flag gates a one-time
 * explanation dialog.
 */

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
                RelativeLayout rlTopBar = (RelativeLayout)findViewById(R.id.rlTopBar);
                if (rlTopBar != null)
                    rlTopBar.setVisibility(View.INVISIBLE);

                RelativeLayout rlTopBackground = (RelativeLayout)findViewById(R.id.rl_topBackground);
                if (rlTopBackground != null)
                    rlTopBackground.setEnabled(false);

                // hide the controls that are no longer relevant
                if (m_currentContext.getClass() == MainActivity.class) {
                    ((RelativeLayout)findViewById(R.id.layoutSlidingPanelButtons)).setVisibility(View.INVISIBLE);

                    TextView tvSongName = (TextView)findViewById(R.id.tvSongName);
                    if (tvSongName != null) {
                        tvSongName.setVisibility(View.INVISIBLE);
                    }
                    TextView tvAlbumName = (TextView)findViewById(R.id.tvAlbumName);
                    if (tvAlbumName != null) {
                        tvAlbumName.setVisibility(View.INVISIBLE);
                    }
                    TextView tvArtistName = (TextView)findViewById(R.id.tvArtistName);
                    if (tvArtistName != null) {
                        tvArtistName.setVisibility(View.INVISIBLE);
                    }
                    TextView tvArtistAlbum = (TextView)findViewById(R.id.tvArtistAlbum);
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
                RelativeLayout rlTopBar = (RelativeLayout)findViewById(R.id.rlTopBar);
                if (rlTopBar != null)
                    rlTopBar.setVisibility(View.VISIBLE);

                RelativeLayout rlTopBackground = (RelativeLayout)findViewById(R.id.rl_topBackground);
                if (rlTopBackground != null)
                    rlTopBackground.setEnabled(true);

                // hide the multi-add bar and show the controls that were hidden
                ((RelativeLayout)findViewById(R.id.layoutPlaylistMultiAdd)).setVisibility(View.INVISIBLE);
                // Only MainActivity has the sliding-panel buttons and track labels, so only there
                // are they made visible again.
                if (m_currentContext.getClass() == MainActivity.class) {
                    ((RelativeLayout)findViewById(R.id.layoutSlidingPanelButtons)).setVisibility(View.VISIBLE);

                    TextView tvSongName = (TextView)findViewById(R.id.tvSongName);
                    if (tvSongName != null) {
                        tvSongName.setVisibility(View.VISIBLE);
                    }
                    TextView tvAlbumName = (TextView)findViewById(R.id.tvAlbumName);
                    if (tvAlbumName != null) {
                        tvAlbumName.setVisibility(View.VISIBLE);
                    }
                    TextView tvArtistName = (TextView)findViewById(R.id.tvArtistName);
                    if (tvArtistName != null) {
                        tvArtistName.setVisibility(View.VISIBLE);
                    }
                    TextView tvArtistAlbum = (TextView)findViewById(R.id.tvArtistAlbum);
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

/*
 * Routes menu actions from the app's screens to the playback service, the media store helpers,
 * dialogs and other activities, and shows the results of an album art search. Subclasses call
 * optionSelector with an option number plus whatever song, album, artist, genre, composer,
 * playlist or fave ids they have, passing -1 or null for those that don't apply; the method then
 * picks the narrowest set those ids describe. Queue changes go through mService and, when they
 * succeed, are repeated in NowplayingContentProvider. The share option keeps its running
 * YoutubeJSONTask in m_youtubeTask so that cancelling the progress dialog can stop it.
 * displayAlbumArt reads the m_imageSearch fields, so they must already hold the album being
 * searched.
 */
/**
 * Abstract, so it adds no RecognitionListener callbacks of its own; any concrete subclass has to
 * supply them.
 */
	
	/**
	 * Runs one action chosen by whichOption. Options that act on several songs resolve the ids in
	 * a fixed priority: songId first, then albumId, artistId, genreId and composerName, so a valid
	 * songId always wins even when an album is also given. An unknown option falls to the default
	 * branch and does nothing. Every exception, including failures inside MusicUtils or the
	 * service, ends in the outer catch and is only logged, so callers never see it.
	 */
	public void optionSelector(int whichOption, long songId, String songName,
			String albumName, String artistName, long albumId, long artistId,
			String genreName, long genreId, String composerName,
			long playlistId, long favesId)
	{
		try
		{
			SongInfo[] songIds = null;
			
			FragmentManager fm = getSupportFragmentManager();
			
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" optionSelector",
						"selection = " + whichOption);
			
			switch (whichOption)
			{
				case 1: // add to a playlist
					// if songId > -1, then its for one song only
					// if songId = -1, then its for all songs in albumId
					// if albumId = -1 then, its for all songs in artistId
					// if artistId = -1 then its for all songs in genreId
					if (songId != -1)
					{
						// one song
						songIds = new SongInfo[1];
						songIds[0] = new SongInfo();
						songIds[0].songId = songId;
						songIds[0].albumId = albumId;
						songIds[0].artistId = artistId;
						songIds[0].songName = songName;
						songIds[0].albumName = albumName;
						songIds[0].artistName = artistName;
					}
					else if (albumId != -1)
					{
						// album, get all songs in album
						songIds = MusicUtils.getAlbumSongsById(
								m_currentContext, albumId, "track ASC");
					}
					else if (artistId != -1)
					{
						// artist, get all songs by artist
						songIds = MusicUtils.getArtistSongsById(
								m_currentContext, artistId, MediaStore.Audio.Media.ARTIST_KEY);
					}
					else if (genreId != -1)
					{
						// genre, get all songs under genre
						songIds = MusicUtils.getGenreSongsById(m_currentContext,
								genreId, MediaStore.Audio.Media.TITLE_KEY);
					}
					else if (composerName != null)
					{
						// composer, get all songs composed by
						songIds = MusicUtils.getComposerSongsByName(
								m_currentContext, composerName,
								MediaStore.Audio.Media.TITLE_KEY);
					}
					
					// If no id matched, or the query returned no songs, no playlist dialog is
					// shown and nothing is reported to the user.
					if (songIds != null && songIds.length > 0)
					{
						// show playlist dialog:
						PlaylistsDialogFragment playlistsDialog = new PlaylistsDialogFragment();
						playlistsDialog.newInstance(this, songIds);
						playlistsDialog.show(fm, "dialogfragment_playlists");
					}
					
					break;
				
				case 2: // add to faves
					// With a song or album name, the user chooses in the faves dialog. Only when
					// both names are null is saveFave called directly with type 2.
					if (songName != null || albumName != null)
					{
						showFavesDialog(songName, albumName, artistName, albumId);
					}
					else
					{
						saveFave(this,
									2,
									songName,
									albumName,
									artistName,
									albumId);
					}
					break;
				
				case 3: // add bookmark
					if (mService != null)
					{
						// The current playback position is read from the service and stored with
						// the bookmark.
						long songPos = mService.position(false);
						saveBookmark(this, songName, albumName, artistName,
								songPos);
						
						break;
					}
					else
					{
						new AlertDialog.Builder(m_currentContext)
								.setTitle(R.string.noMediaPlayersRunning)
								.setMessage(R.string.noMediaPlayerIsRunning)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton)
											{
											}
										}).setCancelable(false).show();
					}
					break;
				
				case 4: // show lyrics
				{
					// Each option that opens another screen or a full dialog closes the sliding
					// quick menu first, so it isn't left open behind it.
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					Intent instantPlayerIntent = new Intent(m_currentContext,
							LyricsRBFActivity.class);
					instantPlayerIntent.putExtra("songId", songId);
					instantPlayerIntent.putExtra("songName", songName);
					instantPlayerIntent.putExtra("albumName", albumName);
					instantPlayerIntent.putExtra("artistName", artistName);
					instantPlayerIntent.putExtra("albumId", albumId);
					instantPlayerIntent.putExtra("artistId", artistId);
					startActivity(instantPlayerIntent);
					break;
				}
				
				case 5: // OPTION_CMD_SHARE
				{
					// Shared text both with and without a YouTube link; the link and the closing
					// note are appended later, depending on the branch.
					String baselineShareText = "\u266b" + " #NowPlaying "
							+ "\"" + songName + "\"" + " by " + artistName
							+ " on " + "#MusicPlayerRemix";
					// A YouTube video id found earlier is cached in preferences under artist, song
					// and a suffix joined by double underscores, e.g. "A__B__YouTubeVideoId" for
					// artist A and song B; an empty string means nothing is cached yet.
					String youTubeVideoId = ((MusicPlayerRemix) getApplication()).m_prefs
							.getString(artistName + "__" + songName
									+ "__YouTubeVideoId",
									"");
					
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" optionSelector",
								"youTubeVideoId (OPTION_CMD_SHARE) = "
										+ youTubeVideoId);
					
					if (youTubeVideoId.equals("") == true)
					{
						// Cancelable by the back key but not by touching outside, so the only way
						// out while searching is the cancel path below.
						final ProgressDialog progressDialog = ProgressDialog.show(this,"",getResources().getString(R.string.searchingYoutube),true);
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(false);
						
						// On cancel the pending search task is stopped and the text is still
						// shared, without a video link, so cancelling never loses the share.
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								if(m_youtubeTask!=null){
									m_youtubeTask.cancel(true);
									m_youtubeTask = null;
								}
								
								String shareText = baselineShareText + " \u266b";
								
								Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
								// resolveActivity returns null when no app handles ACTION_SEND; in
								// that case startActivity would throw, so a toast is shown
								// instead.
								if (sharingIntent.resolveActivity(getPackageManager()) != null)
									m_currentContext.startActivity(sharingIntent);
								else
									Toast.makeText(m_currentContext, 
											R.string.noActivitytoShareWithFound, 
											Toast.LENGTH_LONG).show();
							}
						});
						
						progressDialog.show();
						
						// drop trailing bracketed info (e.g. remix credits) from song and artist names
						int remixInfoPos1, remixInfoPos2;
						// The last '(' takes priority over the last '['; a bracket at index 0 is
						// not stripped because the test is > 0. E.g. "Hey & You [Live]" has '[' at
						// 10, giving "Hey & You ", and after the ampersand replace "Hey and You ".
						remixInfoPos1 = songName.lastIndexOf('(');
						remixInfoPos2 = songName.lastIndexOf('[');
						String currentSongAdjusted = remixInfoPos1 > 0? songName.trim().substring(0, remixInfoPos1) :(remixInfoPos2 > 0? songName.trim().substring(0, remixInfoPos2) :songName.trim());
						currentSongAdjusted = currentSongAdjusted.replace("&", "and");
						
						remixInfoPos1 = artistName.lastIndexOf('(');
						remixInfoPos2 = artistName.lastIndexOf('[');
						String currentArtistAdjusted = remixInfoPos1 > 0? artistName.trim().substring(0, remixInfoPos1) :(remixInfoPos2 > 0? artistName.trim().substring(0, remixInfoPos2) :artistName.trim());
						currentArtistAdjusted = currentArtistAdjusted.replace("&", "and");
						
						Google myGoogle = new Google(this);
						URLParamEncoder encoder = new URLParamEncoder();
						// The search string is artist then song, separated by a space, URL-encoded
						// and appended to the YouTube search prefix along with fixed query
						// options.
						String youtubeQueryUrl = myGoogle.youtubeSearchVideosPrefix()
								+ encoder.encode(currentArtistAdjusted + " "
										+ currentSongAdjusted)
								+ "&orderby=relevance&max-results=5&v=2&alt=json";
						
						// The task receives the baseline text, the closing note to append and the
						// progress dialog, so it can finish the share and close the dialog itself.
						m_youtubeTask = new YoutubeJSONTask(m_currentContext,
								baselineShareText, " \u266b",progressDialog);
						
						try{
							// Parameters are the query URL, the "get" method string and 3000
							// passed as a string.
							m_youtubeTask.execute(new String[] {
									youtubeQueryUrl,
									"get",
									String.valueOf(3000)
							});
						}catch(RejectedExecutionException e){
							if(m_ERROR)
								Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" optionSelector (RejectedExecutionException)",e.getMessage(),e);
						}
					}
					else
					{
						Google myGoogle = new Google(m_currentContext);
						// With a cached id no network call is made; e.g. id X gives baseline + " "
						// + prefix + "/X ♫".
						String shareText = baselineShareText
								+ " "
								+ myGoogle.youtubeVideoUrlPrefix()
								+ "/"
								+ youTubeVideoId + " " + "\u266b";
						
						Intent sharingIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, shareText);
						if (sharingIntent.resolveActivity(this.getPackageManager()) != null)
							startActivity(sharingIntent);
						else
							Toast.makeText(m_currentContext,
									R.string.noActivitytoShareWithFound,
									Toast.LENGTH_LONG).show();
					}
				}
				break;
				
				case 6: // album details
					// An album id of -1 shows an error alert that includes the id, instead of
					// opening the album screen.
					if (albumId != -1)
					{
						if (m_sdQuickMenu.isOpened())
						{
							m_sdQuickMenu.close();
						}
						Intent instantPlayerIntent = new Intent(m_currentContext,
								AlbumsongsRBFActivity.class);
						instantPlayerIntent.putExtra("albumId", albumId);
						instantPlayerIntent.putExtra("albumName", albumName);
						instantPlayerIntent.putExtra("artistName", artistName);
						startActivity(instantPlayerIntent);
					}
					else
					{
						new AlertDialog.Builder(m_currentContext)
								.setTitle(R.string.error_unavailable_album)
								.setMessage(
										"Album id ("+albumId+") is invalid")
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton)
											{
											}
										}).setCancelable(false).show();
					}
					break;
					
				case 7: // artist details
					if (artistId != -1)
					{
						if (m_sdQuickMenu.isOpened())
						{
							m_sdQuickMenu.close();
						}
						Intent instantPlayerIntent = new Intent(m_currentContext,
								ArtistdetailsRBFActivity.class);
						instantPlayerIntent.putExtra("artistId", artistId);
						instantPlayerIntent.putExtra("artistName", artistName);
						startActivity(instantPlayerIntent);
					}
					else
					{
						// When no artist id was passed, the artist is looked up by name. Only if
						// that lookup also returns -1 is the error alert shown.
						long valid_artistId = MusicUtils.getArtistIdByName(
								m_currentContext, artistName);
						if (valid_artistId != -1)
						{
							if (m_sdQuickMenu.isOpened())
							{
								m_sdQuickMenu.close();
							}
							Intent instantPlayerIntent = new Intent(m_currentContext,
									ArtistdetailsRBFActivity.class);
							instantPlayerIntent.putExtra("artistId",
									valid_artistId);
							instantPlayerIntent
									.putExtra("artistName", artistName);
							startActivity(instantPlayerIntent);
						}
						else
						{
							new AlertDialog.Builder(m_currentContext)
									.setTitle(R.string.error_unavailable_artist)
									.setMessage(
											"Artist id ("+artistId+") is invalid")
									.setPositiveButton(
											R.string.alert_dialog_ok,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton)
												{
												}
											}).setCancelable(false).show();
						}
					}
					break;
					
				case 8: // YouTube playback
					// close quick menu
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					
					// if music is playing, pause playback
					if (((MusicPlayerRemix) getApplication()).isCasting() == false
							&& mService != null && mService.isPlaying())
						mService.pause();
					
					// Cleared so a player from an earlier video is not reused; the new dialog is
					// expected to set it again.
					m_youTubePlayer = null;
					// if inline YouTube is enabled, display the player, otherwise
					// search YouTube for the video
					if (((MusicPlayerRemix) getApplication()).m_prefs
							.getBoolean("inlineYoutubeEnabled", true))
					{
						m_youTubePlayerDialog = new YouTubePlayerDialogFragment();
						m_youTubePlayerDialog.newInstance(this, songName,
								artistName);
						m_youTubePlayerDialog.show(fm, "dialogfragment_youtubeplayer");
					}
					else
					{
						Google myGoogle = new Google(this);
						myGoogle.searchYoutubeVideo(artistName + " "
								+ songName);
					}
					
					break;
				
				case 9: // about song
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					SongWikiDialogFragment songWikiDF = new SongWikiDialogFragment();
					songWikiDF.newInstance(this, artistName, songName);
					songWikiDF.show(fm, "dialogfragment_songwiki");
					break;
				
				case 10: // about artist
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					// Uses the same YouTube search as option 8's fallback, with the artist name
					// only as the query.
					Google myGoogle = new Google(this);
					myGoogle.searchYoutubeVideo(artistName);
					break;
				
				case 11: // edit song tags
					MusictagsDialogFragment musictagsDialog = new MusictagsDialogFragment();
					// Dialog title is the artist followed by the quoted song name, e.g. A "B".
					musictagsDialog.newInstance(m_currentContext, artistName + " "
							+ "\"" + songName + "\"", songId);
					musictagsDialog.show(fm, "dialogfragment_musictags");
					break;
				
				case 12: // remove from now playing
					if (mService != null)
					{
						removeQueue(songId);
					}
					else
					{
						new AlertDialog.Builder(m_currentContext)
								.setTitle(R.string.noMediaPlayersRunning)
								.setMessage(R.string.noMediaPlayerIsRunning)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton)
											{
											}
										}).setCancelable(false).show();
					}
					break;
				
				case 13: // delete song from storage
					// Deletion runs only from the positive button. The negative button, cancelling
					// and touching outside all leave storage unchanged.
					new AlertDialog.Builder(m_currentContext)
							.setTitle(
									getResources().getString(
											R.string.confirmDeleteHeader_boldPart)
											+ " "
											+ artistName
											+ " - \""
											+ songName + "\"" + "?")
							.setMessage(R.string.deleteConfirmation)
							.setNegativeButton(
									R.string.deleteConfirmationNegative_button,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											// NO LOGIC HERE
										}
									})
							.setPositiveButton(
									R.string.deleteConfirmationPositive_button,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											// process deletion
											long[] lSongIds = new long[] {songId};
											MusicUtils.deleteTracks(
													m_currentContext, lSongIds);
										}
									}).setCancelable(true).show();
					break;
				
				// Three options share this code. 14 takes the song out of the queue before adding
				// it again, 16 only adds, and 21 adds without a toast. A playlist id is only used
				// here, as the last choice, and its songs keep their play order.
				case 14:
				case 16:
				case 21:
					if (mService != null)
					{
						if (songId != -1)
						{
							// one song
							songIds = new SongInfo[1];
							songIds[0] = new SongInfo();
							songIds[0].songId = songId;
							songIds[0].albumId = albumId;
							songIds[0].artistId = artistId;
							songIds[0].songName = songName;
							songIds[0].albumName = albumName;
							songIds[0].artistName = artistName;
						}
						else if (albumId != -1)
						{
							// album, get all songs in album
							songIds = MusicUtils.getAlbumSongsById(
									m_currentContext, albumId,
									"track ASC");
						}
						else if (artistId != -1)
						{
							// artist, get all songs by artist
							songIds = MusicUtils.getArtistSongsById(
									m_currentContext, artistId,
									MediaStore.Audio.Media.ARTIST_KEY);
						}
						else if (genreId != -1)
						{
							// genre, get all songs under genre
							songIds = MusicUtils.getGenreSongsById(
									m_currentContext, genreId,
									MediaStore.Audio.Media.TITLE_KEY);
						}
						else if (composerName != null)
						{
							// composer, get all songs composed by
							songIds = MusicUtils.getComposerSongsByName(
									m_currentContext, composerName,
									MediaStore.Audio.Media.TITLE_KEY);
						}
						else if (playlistId != -1)
						{
							songIds = MusicUtils.getSongListForPlaylist(
									m_currentContext, playlistId, 
									MediaStore.Audio.Playlists.Members.PLAY_ORDER);
						}
						
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" optionSelector OPTION_CMD_PLAY_NEXT", "songIds = "
								+ songIds.length);
						
						// option 14 moves the song: take it out of the queue before adding it again
						if (whichOption == 14)
						{
							// The provider is only updated when the service really removed
							// something, so the two copies of the queue stay in step.
							int numRemoved = mService.removeTrack(songId);
							if (numRemoved > 0)
							{
								NowplayingContentProvider.removeFromQueue(
										m_currentContext, songId);
							}
						}
						// add the songs to the queue
						MusicUtils.addToCurrentPlaylist(m_currentContext,
								songIds, null);
						// The provider gets the id of the playing track along with the new songs.
						NowplayingContentProvider.addToQueue(m_currentContext,
								songIds, mService.getAudioId());
						
						// The count picks the plural form, e.g. 3 songs uses the form for 3 and
						// fills in 3.
						String songText = m_currentContext
								.getResources()
								.getQuantityString(
										R.plurals.NNNtracks,
										songIds.length,
										songIds.length);
						
						if (whichOption != 21)
							Toast.makeText(m_currentContext, songText, 0).show();
					}
					else
					{
						new AlertDialog.Builder(m_currentContext)
								.setTitle(R.string.noMediaPlayersRunning)
								.setMessage(R.string.noMediaPlayerIsRunning)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton)
											{
											}
										}).setCancelable(false).show();
					}
					break;
				
				case 15: // find album art
					// The free-text query is artist and album joined by a space, alongside the
					// separate names and ids.
					initiateAlbumArtSearch(artistName, albumName, albumId,
							artistName + " " + albumName, songId);
					break;
				
				case 17: // play, in order
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					// get list of songs based on songId, albumId, artistId, ..
					if (songId != -1)
					{
						// one song
						songIds = new SongInfo[1];
						songIds[0] = new SongInfo();
						songIds[0].songId = songId;
						songIds[0].albumId = albumId;
						songIds[0].artistId = artistId;
						songIds[0].songName = songName;
						songIds[0].albumName = albumName;
						songIds[0].artistName = artistName;
					}
					else if (albumId != -1)
					{
						// album, get all songs in album
						songIds = MusicUtils.getAlbumSongsById(
								m_currentContext, albumId,
								"track ASC");
					}
					else if (artistId != -1)
					{
						// artist, get all songs by artist
						songIds = MusicUtils.getArtistSongsById(
								m_currentContext, artistId,
								MediaStore.Audio.Media.ARTIST_KEY);
					}
					else if (genreId != -1)
					{
						// genre, get all songs under genre
						songIds = MusicUtils.getGenreSongsById(m_currentContext,
								genreId, MediaStore.Audio.Media.TITLE_KEY);
					}
					else if (composerName != null)
					{
						// composer, get all songs composed by
						songIds = MusicUtils.getComposerSongsByName(
								m_currentContext, composerName,
								MediaStore.Audio.Media.TITLE_KEY);
					}
					// Replaces the current queue with the songs in their query order; if no id
					// matched, songIds is still null when passed.
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, 
							false, false, null);
					break;
				
				case 18: // play, in random order
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					// get list of songs based on songId, albumId, artistId, ..
					if (songId != -1)
					{
						// one song
						songIds = new SongInfo[1];
						songIds[0] = new SongInfo();
						songIds[0].songId = songId;
						songIds[0].albumId = albumId;
						songIds[0].artistId = artistId;
						songIds[0].songName = songName;
						songIds[0].albumName = albumName;
						songIds[0].artistName = artistName;
					}
					else if (albumId != -1)
					{
						// album, get all songs in album
						songIds = MusicUtils.getAlbumSongsById(
								m_currentContext, albumId,
								"RANDOM()");
					}
					else if (artistId != -1)
					{
						// artist, get all songs by artist
						songIds = MusicUtils.getArtistSongsById(
								m_currentContext, artistId,
								"RANDOM()");
					}
					else if (genreId != -1)
					{
						// genre, get all songs under genre
						songIds = MusicUtils.getGenreSongsById(m_currentContext,
								genreId, "RANDOM()");
					}
					else if (composerName != null)
					{
						// composer, get all songs composed by
						songIds = MusicUtils.getComposerSongsByName(
								m_currentContext, composerName,
								"RANDOM()");
					}
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, 
							false, false, null);
					break;
				
				case 19: // view bookmarks
					showBookmarksDialog(songName, albumName, artistName);
					break;
				
				// Removes one song from one playlist; the handler field lets the calling screen
				// react when it is done.
				case 20:
					// remove from playlist
					MusicUtils.deleteSongFromPlaylist(m_currentContext, songId,
							playlistId, -1, m_deleteSongFromPlaylistHandler);
					break;
				
				case 22: // OPTION_CMD_REMOVE_FROM_FAVES
					// remove faves from DB and then refresh list
					try
					{
						// Deletes the fave row by primary key, e.g. favesId 42 gives "_id = 42".
						String whereStr = "_id = "+favesId;
						// delete the row
						int faveRowsDeleted = m_currentContext.getContentResolver().delete(
								FavesContentProvider.CONTENT_URI, whereStr, null);
						// refresh list
						try
						{
							// Kept in its own try so a refresh failure is only logged and the user
							// still gets the removal toast.
							refreshFavesList();
						}
						catch (Exception e)
						{
							if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+
									" optionSelector OPTION_CMD_REMOVE_FROM_FAVES - calling refreshFavesList",
									e.getMessage(),e);
						}
						
						// The toast follows the row count from the delete, not whether the refresh
						// worked; zero rows gives the error toast.
						if (faveRowsDeleted > 0)
							Toast.makeText(m_currentContext, 
									R.string.faveHasBeenRemoved, 
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(m_currentContext, 
									R.string.errorRemovingFave, 
									Toast.LENGTH_SHORT).show();
					}
					catch(Exception e){
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" optionSelector OPTION_CMD_REMOVE_FROM_FAVES",
								e.getMessage(),e);
						Toast.makeText(m_currentContext, R.string.errorRemovingFave, Toast.LENGTH_SHORT).show();
					}
					
					break;
				
				default:
					break;
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" optionSelector", e.getMessage(), e);
		}
	}
	
	/**
	 * Removes every queue entry for songId from the service and repeats it in the provider. When
	 * the service reports nothing removed, the user gets a toast. The exception thrown after it
	 * only brings control to the catch so the failure is logged, and it never leaves this method.
	 */
	private void removeQueue(long songId)
	{
		try
		{
			m_queueRestructured = true;
			int numRemoved = mService.removeTrack(songId);
			if (numRemoved > 0)
			{
				NowplayingContentProvider.removeFromQueue(m_currentContext, songId);
			}
			else
			{
				Toast.makeText(m_currentContext, R.string.errorRemovingFromQueue,
						Toast.LENGTH_SHORT).show();
				throw new Exception("Remove Queue failed - numRemoved = "+numRemoved);
			}
		}
		catch(Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" removeQueue",
						e.getMessage(), e);
		}
	}
	
	/**
	 * Called with three lists that are expected to have the same length, one entry per image
	 * found. The progress dialog is closed first. A non-empty list opens the results dialog; an
	 * empty one reopens the search dialog with a no-results message. A null image list throws
	 * inside the try, so it is only logged.
	 */
	public void displayAlbumArt(List<Bitmap> albumArtImages,
			List<String> albumArtPaths, List<String> albumArtSizes)
	{
		try{
			// display them in a dialog
			// if one or more pictures, then display the album arts list
			// if no pictures, then display no results found
			// dismiss progress dialog here
			if (!m_albumArtDownloadingCancelled)
			{
				if (m_albumartProgressDialog != null)
				{
					if (m_albumartProgressDialog.isShowing())
						m_albumartProgressDialog.dismiss();

					// Nulled after dismissing so a second call doesn't try to dismiss the same
					// dialog again.
					m_albumartProgressDialog = null;
				}

				if (albumArtImages.size() > 0)
				{
					FragmentManager fm = getSupportFragmentManager();
					m_albumartsDialog = new AlbumartsDialogFragment();
					// The image lists come from the caller, while the album, artist and song ids
					// and names come from the m_imageSearch fields.
					m_albumartsDialog.newInstance(m_currentContext, 
									m_imageSearchAlbumId, 
									m_imageSearchAlbumName, 
									m_imageSearchArtistName, 
									m_imageSearchSongId, 
									albumArtImages,
									albumArtPaths,
									albumArtSizes);

					m_albumartsDialog.show(fm, "dialogfragment_albumarts");
				}
				else
				{
					// display the dialog for searching the artwork again
					try
					{
						FragmentManager fm = getSupportFragmentManager();
						// The empty-results dialog gets its own try, so a failure there shows the
						// download error toast as well as logging it.
						AlbumartsearchDialogFragment albumArtSearchDialog = new AlbumartsearchDialogFragment();
						albumArtSearchDialog.newInstance(
										m_currentContext, 
										getResources().getString(R.string.noAlbumArtsFound));
										
						albumArtSearchDialog.show(fm, "dialogfragment_albumartsearch");
					}
					catch (Exception e)
					{
						Toast.makeText(m_currentContext, 
								R.string.errorDownloadingAlbumArt,
								Toast.LENGTH_SHORT).show();
						
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" displayAlbumArt (AlbumartsearchDialogFragment)",
								e.getMessage(), e);
					}
				}
			}
		}
		catch(Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" displayAlbumArt", e.getMessage(), e);
		}
	}

/*
 * Shared base for the app's activities that hold the now-playing, main-menu and quick-menu
 * drawers. It saves favorites and bookmarks through content providers, starts cancellable
 * album-art image searches behind one progress dialog, starts shuffled or full-library playback,
 * and fills the track text views from the bound media service. Back and Menu key handling first
 * closes or toggles the drawers, and only when nothing is open does it hand the key to the
 * framework. m_searchRequested links onSearchRequested to the next Menu key release, so that
 * release is not read as a drawer toggle. updateTrackInfo is the central refresh: it prefers names
 * passed in, falls back to mService, and shows either play statistics through displayPlayInfo or
 * artist and album text.
 */

	/**
	 * Builds one favorite row and inserts it at the end of the favorites list. type picks how
	 * specific the favorite is: 0 uses the most specific non-null name (song, else album, else
	 * artist), 1 saves the album when a song name is given and otherwise the artist, and 2 always
	 * saves the artist. For example, type 0 with song "X", artist "A" and album "B" gives title X,
	 * subtitle "A - B" and the JSON {"songName":"X","artistName":"A","albumName":"B"}.
	 * JSONObject.quote escapes quotes and backslashes in the names.
	 */
	@TargetApi(11)
	public void saveFave(Context context, int type, String songName, String albumName, String artistName, 
			long albumId) {
	
		Uri newFave = null;
		
		String faveType = "";
		String faveIdJSON = "";
		String faveTitle = "";
		String faveSubtitle = "";
		// Stays "unknown error" when the insert returns null without throwing, so the error dialog
		// still has details to show.
		String errDetails = "unknown error";
		
		try {
			switch (type) {
			case 0:
				if (songName != null) {
					faveType = "Song";
					faveIdJSON = "{\"songName\":" + JSONObject.quote(songName) + ",\"artistName\":" + JSONObject.quote(artistName) 
						+ ",\"albumName\":" + JSONObject.quote(albumName) + "}";
					faveTitle = songName;
					faveSubtitle = artistName + " - " + albumName;
				} else if (albumName != null) {
					faveType = "Album";
					faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + ",\"albumName\":" 
						+ JSONObject.quote(albumName) + ",\"albumId\":" + JSONObject.quote(String.valueOf(albumId)) + "}";
					faveTitle = albumName;
					faveSubtitle = artistName;
				} else {
					faveType = "Artist";
					faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + "}";
					faveTitle = artistName;
					faveSubtitle = "Artist";
				}
				break;
			// In this case a song name only chooses album over artist; the song itself is never
			// saved.
			case 1:
				if (songName != null) {
					faveType = "Album";
					faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + ",\"albumName\":" 
						+ JSONObject.quote(albumName) + ",\"albumId\":" + JSONObject.quote(String.valueOf(albumId)) + "}";
					faveTitle = albumName;
					faveSubtitle = artistName;
				} else {
					faveType = "Artist";
					faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + "}";
					faveTitle = artistName;
					faveSubtitle = "Artist";
				}
				break;
			// A type other than 0, 1 or 2 matches no case, so the row is inserted with empty type,
			// JSON and title strings.
			case 2:
				faveType = "Artist";
				faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + "}";
				faveTitle = artistName;
				faveSubtitle = "Artist";
				break;
			}
			
			// The new favorite goes after all existing ones: it takes the highest SortOrder plus
			// one, or 0 when the table is empty. For example, existing orders 0, 1 and 4 give 5.
			int sortOrder = 0;
		
			String[] projection = new String[] { "SortOrder" };
			Cursor c = context.getContentResolver().
	        		query(FavesContentProvider.CONTENT_URI, projection, null, null, "SortOrder DESC");
			if (c.getCount() > 0) {
				c.moveToFirst();
				sortOrder = c.getInt(c.getColumnIndexOrThrow("SortOrder")) + 1;
			}
			
			ContentValues faveRow = new ContentValues();
			faveRow.put("FaveType", faveType);
			faveRow.put("FaveIdJSON", faveIdJSON);
			faveRow.put("FaveTitle", faveTitle);
			faveRow.put("FaveSubtitle", faveSubtitle);
			faveRow.put("SortOrder", sortOrder);
		    
			// A null Uri here, or an exception above, leads to the error dialog below instead of
			// the confirmation toast.
			newFave = context.getContentResolver().insert(FavesContentProvider.CONTENT_URI, faveRow);	
		    
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + ".saveFave", e.getMessage(), e);
			}
			errDetails = e.getMessage();
		}
		
		// The list refresh runs whether or not the insert worked, in its own try block so a
		// failure there cannot stop the user feedback below.
		try {
			refreshFavesList();
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + ".saveFave - calling refreshFavesList", e.getMessage(), e);
			}
		}
		
		if (newFave != null) {
			Toast.makeText(context, "\"" + faveTitle + "\" " + getResources().getString(R.string.added_to_favorites),
		    	    Toast.LENGTH_SHORT).show();
    	} else {
    		// Modal dialog that cannot be cancelled; the OK button has no action of its own and
    		// simply closes it.
    		new AlertDialog.Builder(context).setTitle(R.string.add_fave_error)
    		.setMessage("Error Details: " + errDetails)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    			}
    		})
    		.setCancelable(false)
    		.show();
    	}
	}
	
	/**
	 * Stores a bookmark with the position in milliseconds, and uses the position in seconds,
	 * formatted as a time string, as the title. For example, songPos 125000 passes 125 to
	 * makeTimeString. After a successful insert the service is asked to reload its bookmarks; a
	 * remote failure there is only printed. A failed insert shows the same style of modal error
	 * dialog as saveFave.
	 */
	public void saveBookmark(Context context, String songName, String albumName,
			String artistName, long songPos) {
		
		Uri newBookmark = null;
		String errDetails = "unknown error";
		
		try {
			ContentValues bookmarkRow = new ContentValues();
			bookmarkRow.put("BookmarkSongName", songName);
			bookmarkRow.put("BookmarkAlbumName", albumName);
			bookmarkRow.put("BookmarkArtistName", artistName);
			bookmarkRow.put("BookmarkSongPos", songPos);
			
			bookmarkRow.put("BookmarkTitle", MusicUtils.makeTimeString(this, songPos / 1000));
			bookmarkRow.put("BookmarkSubtitle", " ");
			
		    newBookmark = context.getContentResolver().insert(BookmarksContentProvider.CONTENT_URI, bookmarkRow);
		    
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + ".saveBookmark", e.getMessage(), e);
			}
			errDetails = e.getMessage();
		}
		
		if (newBookmark != null) {
			try {
				mService.refreshBookmarks();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			new AlertDialog.Builder(context).setTitle(R.string.add_bookmark_error)
			.setMessage("Error Details: " + errDetails)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setCancelable(false)
			.show();
		}
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    try {
	    	super.onSaveInstanceState(outState);
		
	    	if (m_INFO) {
	    		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", "onSaveInstanceState");
	    	}
	    	// The current tab tag is saved under "tab" only when a TabHost exists; with no
	    	// TabHost, nothing extra is written.
	    	if (mTabHost != null) outState.putString("tab", mTabHost.getCurrentTabTag());
    	
	    } catch (Exception e) {
	    	if (m_ERROR) {
	    		Log.e("com.velbelor.musicplayerremix:ERROR in " 
	    				+ m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", e.getMessage(), e);
	    	}
	    }
	}

	/**
	 * Closes all drawers before the search UI appears and records that a search was requested. The
	 * now-playing drawer may be null, but the main and quick menus are used without a null check:
	 * if one is null, the exception is logged and the flag is not set. It always returns the
	 * framework's result.
	 */
	@Override
	public boolean onSearchRequested() {
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onSearchRequested", "onSearchRequested");
			}
			
			if (m_sdNowPlaying != null) {
				m_sdNowPlaying.close();	
			}
			m_sdMainMenu.close();
			m_sdQuickMenu.close();
				
			m_searchRequested  = true;
			
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + " onSearchRequested", e.getMessage(), e);
			}
		}
		
	    return super.onSearchRequested();
	}
	
	/**
	 * Only request code 100 is handled. On RESULT_OK the returned URI is stored as wallpaperUri,
	 * matchAlbumArtColor and useSysWallpaper are turned off, and forceRecreateWallpaper is turned
	 * on. Any other code, or a cancelled result, changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

	    switch(requestCode) { 
	    case 100:
	        if (resultCode == Activity.RESULT_OK) {
	        	try {
	        		Uri selectedImageUri = imageReturnedIntent.getData();
	        		String imageUriStr = selectedImageUri.toString();
                
	        		SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        		prefsEditor.putString("wallpaperUri", imageUriStr);
	        		prefsEditor.putBoolean("matchAlbumArtColor", false);
	        		prefsEditor.putBoolean("useSysWallpaper", false);
	        		prefsEditor.putBoolean("forceRecreateWallpaper", true);
	        		// apply() writes the preferences asynchronously; the restart below rebuilds
	        		// the activity so it reads the new values.
	        		prefsEditor.apply();
	        		
	        		Utilities.requestBackup(m_currentContext);
               
	        		restartActivity();	
	        		
	        	} catch (Exception e) {
	        		if (m_ERROR) {
	        			Log.e("com.velbelor.musicplayerremix:ERROR in " 
	        					+ m_currentContext.getClass().getSimpleName() + " onActivityResult", e.getMessage(), e);
	        		}
	        	}
	        } 
	        
	        break;
	    }
	}
	
	//
	// if back button pressed while a drawer is opened, close that drawer instead of exiting
	//
	@Override
	public void onBackPressed() {
		// One Back press closes at most one thing, checked in this order: the now-playing drawer,
		// the main menu, the quick menu, then the YouTube dialog. Only when none of these is open
		// does the default Back behaviour run, which may leave the activity.
		boolean nowPlayingPanelOpened = false;
		
		try {
			if (m_sdNowPlaying != null && m_sdNowPlaying.isOpened()) {
				nowPlayingPanelOpened = true;
				m_sdNowPlaying.animateClose();		
			}
		
			if (!nowPlayingPanelOpened) {
				if (m_sdMainMenu.isOpened()) {
					m_sdMainMenu.animateClose();
				} else if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.animateClose();
				} else if (m_youTubePlayerDisplayed) {
					if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:ERROR in " 
								+ m_currentContext.getClass().getSimpleName() + " onBackPressed", "dismissing YouTube dialog");
					}
										
					if (m_youTubePlayer != null) {
						// Fullscreen is turned off before the dialog is dismissed.
						m_youTubePlayer.setFullscreen(false);
					}
					
					if (m_youTubePlayerDialog != null) {
						m_youTubePlayerDialog.dismiss();
						m_youTubePlayerDialog = null;
					}
				} else {
					if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:ERROR in " 
								+ m_currentContext.getClass().getSimpleName() + " onBackPressed", "calling super.onBackPressed");
					}
					
					super.onBackPressed();
				}
			}
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + " onBackPressed", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * A Menu key release toggles the main menu and consumes the event, unless a search was just
	 * requested; in that case the flag is cleared and the key goes to the framework. Other keys
	 * always go to the framework. If an exception occurs, rtn stays true, so the event counts as
	 * handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rtn = true;
		
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onKeyUp", "keyCode = " + keyCode + ", m_searchRequested = " + m_searchRequested);
			}
		
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (!m_searchRequested) {
					m_sdMainMenu.animateToggle();
					if (!m_sdMainMenu.isOpened()) {
						// isOpened is checked right after the toggle, so this call runs only when
						// the toggle leaves the drawer closed.
						m_sdMainMenu.sliderDisplayed(-1.0f);
					}
					return rtn;
				} else {
					m_searchRequested = false;
				}
			}
		
			rtn = super.onKeyUp(keyCode, event);
		} catch (Exception e){
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + " onKeyUp - keyCode = " + keyCode, e.getMessage(), e);
			}
		}
		
		return rtn;	
	}
	
	
    /**
     * Starts a new image search for queryStr and keeps one progress dialog for repeated calls.
     * songId and queryStr are always replaced, while a negative albumId or a null or empty album
     * or artist name keeps the earlier value. Any running search task is cancelled before a new
     * one is created and started with the URL built from queryStr.
     */
    public void initiateAlbumArtSearch(
    		String artistName, String albumName, long albumId, String queryStr, long songId
    		) {
    	
		try {
			m_imageSearchSongId = songId;
			if (albumId >= 0) m_imageSearchAlbumId = albumId;
			if (albumName != null && albumName != "") m_imageSearchAlbumName = albumName;
			if (artistName != null && artistName != "") m_imageSearchArtistName = artistName;
			m_imageSearchQueryStr = queryStr;
			m_albumArtDownloadingCancelled = false;
			
			if (m_albumartProgressDialog == null) {
				m_albumartProgressDialog = ProgressDialog.show(
						this, "", getResources().getString(R.string.downloading_albumart), true);
				m_albumartProgressDialog.setCancelable(true);
				m_albumartProgressDialog.setCanceledOnTouchOutside(false);
				
				// Cancelling the dialog marks the download as cancelled, stops and drops the task,
				// and drops the dialog, so the next search creates a new dialog.
				m_albumartProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						m_albumArtDownloadingCancelled = true;
						if (m_imageSearchTask != null) {
							m_imageSearchTask.cancel(true);
							m_imageSearchTask = null;
						}
		        		m_albumartProgressDialog = null;
					}
				});
				
				m_albumartProgressDialog.show();
			}
			
			if (m_imageSearchTask != null) {
				m_imageSearchTask.cancel(true);
				m_imageSearchTask = null;
			}
			            	
			m_imageSearchTask = new ImageSearchHTTPTask(m_currentContext);
		
			try {
				m_imageSearchTask.execute(Yahoo.yahooImageSearchUrl(queryStr));
			} catch (RejectedExecutionException e) {			
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in " 
							+ m_currentContext.getClass().getSimpleName() + " initiateAlbumArtSearch (RejectedExecutionException)", e.getMessage(), e);
				}
			}
		} catch (Exception e) {
    		if (m_ERROR) {
    			Log.e("com.velbelor.musicplayerremix:ERROR in " 
    					+ m_currentContext.getClass().getSimpleName() + " initiateAlbumArtSearch", e.getMessage(), e);
    		}
    		
    		// On any other failure the progress dialog is dismissed and dropped, so the next
    		// search creates a new one.
    		if (m_albumartProgressDialog != null) {
    			if (m_albumartProgressDialog.isShowing()) {
    				m_albumartProgressDialog.dismiss();
    			}
    			m_albumartProgressDialog = null;
    		}
		}
    }
	
    /**
     * Plays every music file in random order, optionally limited by the min and max duration
     * preferences, which are given in minutes. For example, min "3" and max "10" give "is_music=1
     * AND duration>180000 AND duration<600000", because duration is in milliseconds. An empty or
     * non-numeric preference adds no limit. The order comes from the query's RANDOM() sort.
     * Nothing happens while mService is null.
     */
    public void shuffleAll() {
		try {
			if (mService == null) return;
			
			Cursor cursor = null; 
			
			String shuffleallMinDuration = ((MusicPlayerRemix) getApplication()).m_prefs.getString("shuffleallMinDuration", "");
			String shuffleallMaxDuration = ((MusicPlayerRemix) getApplication()).m_prefs.getString("shuffleallMaxDuration", "");
			    	
			String whereStr = "is_music=1";
			if (NumberUtils.isNumber(shuffleallMinDuration)) {
				whereStr = whereStr + " AND duration>" + (Integer.valueOf(shuffleallMinDuration).intValue() * 60 * 1000);
			}
			if (NumberUtils.isNumber(shuffleallMaxDuration)) {
				whereStr = whereStr + " AND duration<" + (Integer.valueOf(shuffleallMaxDuration).intValue() * 60 * 1000);
			}
			cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MusicUtils.m_uiBindFrom, whereStr, null, "RANDOM()");
			
	        if (cursor != null) {
	            MusicUtils.playAll(this, cursor, null);
	            cursor.close();
	        }
	           
		} catch (Exception ex) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+  m_currentContext.getClass().getSimpleName() + "shuffleAll", "error = " + ex.getMessage(), ex);
			}
		}
    }
    
    /**
     * Plays the whole music library in MediaStore's default order. The cursor is closed only if
     * playAll has not already closed it. Nothing happens while mService is null.
     */
    public void playAll() {
    	try {
    		if (mService == null) return;
       	
    		Cursor cursor = null; 
    		cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
    				MusicUtils.m_uiBindFrom, "is_music=1", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

    		if (cursor != null) {
   	            MusicUtils.playAll(this, cursor, null);
   	            if (!cursor.isClosed()) {
   	            	cursor.close();
   	            }
    		}
           
    	} catch (Exception ex) {
    		if (m_ERROR) {
    			Log.e("com.velbelor.musicplayerremix:ERROR in " 
    					+  m_currentContext.getClass().getSimpleName() + "shuffleAll", "error = " + ex.getMessage(), ex);
    		}
    	}
    }
    
    /**
     * Refreshes the track text views. When all three names are given they are shown directly,
     * play-info mode is turned off, and the service is not used. When any name is null, or setting
     * the text throws, the method falls through and reads everything from mService.
     */
    public void updateTrackInfo(String newSongName, String newAlbumName, String newArtistName) {
    	String path = null;
    	
		if (newSongName != null && newAlbumName != null && newArtistName != null) {  
			try { 
				if (m_tvSongName != null) m_tvSongName.setText("\"" + newSongName + "\"");
				if (m_tvArtistName != null) m_tvArtistName.setText(newArtistName);
				if (m_tvAlbumName != null) m_tvAlbumName.setText(newAlbumName);
				if (m_tvArtistAlbum != null) m_tvArtistAlbum.setText(newArtistName + " - " + newAlbumName);

				m_displayingPlayInfo = false;

				// Return early so the service-based values below do not overwrite the names just
				// shown.
				return;
				
			} catch (Exception ex) {
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in " 
							+  m_currentContext.getClass().getSimpleName() + ".updateTrackInfo part 1", "error = " + ex.getMessage(), ex);
				}
			}
		}

		if (mService != null) {
			try {
				path = mService.getPath();
    	        
				// A null path is taken to mean nothing is loaded, so the whole library is started
				// shuffled.
				if (path == null) {
					if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateTrackInfo", "path is null - shuffling all music");
					}
    	        		shuffleAll();
    	        } else {
    	        	if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateTrackInfo", "path = " + path);
    	        	}
    	        	
    	        	// Play statistics replace artist and album text only in MainActivity; other
    	        	// activities always get artist and album.
    	        	if (m_displayingPlayInfo && m_currentContext.getClass() == MainActivity.class) {
    	        		displayPlayInfo();
    	        	} else {
    	        	
    	        		String artistName = mService.getArtistName();
    	        		// The media store's unknown marker is replaced with the app's localized
    	        		// "unknown" text before display.
    	        		if (MediaStore.UNKNOWN_STRING.equals(artistName)) {
    	        			artistName = getString(R.string.unknown_artist_name);
    	        		}    				
    	        		if (m_tvArtistName != null) m_tvArtistName.setText(artistName);
    	        	
    	        		String albumName = mService.getAlbumName();
    	        		if (MediaStore.UNKNOWN_STRING.equals(albumName)) {
    	        			albumName = getString(R.string.unknown_album_name);
    	        		}
    	        		if (m_tvAlbumName != null) m_tvAlbumName.setText(albumName);
    	        	
    	        		if (m_tvArtistAlbum != null) m_tvArtistAlbum.setText(artistName + " - " + albumName);
    	        	}
    	        
    	        	// The song title is set in both branches, so play-info mode changes only the
    	        	// artist and album views.
    	        	if (m_tvSongName != null) m_tvSongName.setText("\"" + mService.getTrackName() + "\"");
    	        	    	        	  	        	
    	        	mDuration = mService.duration();
    	        }
    	        
			} catch (RemoteException ex) {
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in " 
							+  m_currentContext.getClass().getSimpleName() + ".updateTrackInfo", "error = " + ex.getMessage(), ex);
				}
    	    	finish();
			}
		}
    }
	
    /**
     * Shows how often the current song was played and when it was last played, in the artist and
     * album views. Rows are matched on mService.getAudioId() and sorted by LastPlayDate, newest
     * first, and only the first row is read. With no matching row, the views show 0 plays and the
     * "never" text.
     */
    public void displayPlayInfo() {
    	try {
    		if (mService != null) {
    			String lastPlayDate = getResources().getString(R.string.never);
    			long playCount = 0;
    			String[] projection = new String[] {"PlayCount", "SongId", "LastPlayDate"};
    			String whereStr = "SongId = " + mService.getAudioId();
    			String sortOrder = "LastPlayDate DESC";
    			Cursor c = m_currentContext.getContentResolver().query(SongplaysContentProvider.CONTENT_URI, projection, whereStr, null, sortOrder);
    			if (c != null && c.getCount() > 0) {
    				c.moveToFirst();
    				playCount = c.getLong(c.getColumnIndexOrThrow("PlayCount"));
    				// LastPlayDate is stored in seconds, so it is multiplied by 1000 to give the
    				// milliseconds that Utilities.getDate is passed.
    				lastPlayDate = Utilities.getDate(c.getLong(c.getColumnIndexOrThrow("LastPlayDate")) * 1000, "MM/dd/yy kk:mm");
    			}
    					
    			if (m_tvArtistName != null) m_tvArtistName.setText(getResources().getString(R.string.plays) + " " + String.valueOf(playCount));
    			if (m_tvAlbumName != null) m_tvAlbumName.setText(getResources().getString(R.string.last_played) + " " + lastPlayDate);
    			if (m_tvArtistAlbum != null) m_tvArtistAlbum.setText(String.valueOf(playCount) + " " + getResources().getString(R.string.plays_for_this_song) 
    					+ " (" + getResources().getString(R.string.last_played) + " " + lastPlayDate + ")");
    		}
    	} catch (Exception e) {
    		if (m_ERROR) {
    			Log.e("com.velbelor.musicplayerremix:ERROR in " 
    					+ m_currentContext.getClass().getSimpleName() + " displayPlayInfo", e.getMessage(), e);
    		}
    	}
    }

/*
 * Binds the player screens' now-playing queue, favourites and playlist lists to a remote media
 * service and keeps the playback controls in step with it. queueChanged reads the queue from
 * mService and stores the now-playing query parameters. It then starts or restarts the now-playing
 * fragment's loader and calls startPlayback. startPlayback opens any URI carried by the launching
 * intent, refreshes the repeat, shuffle, track and X-of-Y displays, and restarts
 * UpdateCurrentPositionTask, whose completion feeds refreshNow and queueNextRefresh. Each method
 * catches and logs its own exceptions, so a failure in a UI callback never propagates.
 */
	/**
	 * Binder proxy to the media service. It is null until onServiceConnected and is set back to
	 * null on disconnect, which is why the position task checks it before each call.
	 */
	/**
	 * Playback service, read here only to match the volume slider to the real volume when the main
	 * menu opens. A null value skips that step.
	 */
	/**
	 * Set to null in onPause after unbinding; the volume keys read the service volume only when
	 * this is non-null.
	 */
    /**
     * Bound media service handle; showBookmarksDialog treats null as a stopped service and shows
     * an alert instead of bookmarks.
     */
	/**
	 * Playback service connection; the bookmark, remove-from-queue and add-to-queue options test
	 * it for null and show the no-player alert instead of acting.
	 */
	/**
	 * May be null; the poller and onRouteSelected both check it before use.
	 */
	/**
	 * Stays null until the service connects; every method here checks it before use, and
	 * queueChanged only records a flag while it is null.
	 */
	public IMediaService mService = null;
	/**
	 * Song ids of the current playlist, null until loaded.
	 */
	/**
	 * Snapshot of the queue taken by the last queueChanged; its length is the "Y" in the X-of-Y
	 * label, and it becomes an empty array when getQueue fails remotely.
	 */
	public long[] m_currentPlaylist = null;
    /**
     * These three arrays run in parallel and are replaced as a whole from the bookmarkschanged
     * extras. Intent array getters return null for a missing extra, so any of them can be null.
     */
	/**
	 * Positions in the same units as mService.duration(), drawn as tick marks over the scrubber by
	 * addBookmarkIndicators.
	 */
	public long[] m_bookmarkSongPositions = null;
	/**
	 * Read only on the existing-queue path of onServiceConnected. When it is true it is cleared
	 * before queueChanged(true) runs, so the replay happens once per connection.
	 */
	/**
	 * Records that queueChanged was called while mService was null, so that call did nothing
	 * beyond setting this flag.
	 */
	public boolean m_queueChangedPriorToService = false;
    /**
     * Its cursor is read directly by the drop and swipe handlers. Drop reads the MediaStore _ID
     * column, while swipe reads "NowPlayingSongId" plus title, album, artist, album_id and
     * artist_id, so the cursor must carry all of these or getColumnIndexOrThrow fails.
     */
	/**
	 * updateNowPlayingList dereferences this without a null check, so it must be assigned before
	 * that call.
	 */
	public SimpleNowPlayingAdapter m_nowPlayingAdapter = null;
    /**
     * The fave click handler reads the "FaveType" and "FaveIdJSON" columns from this adapter's
     * cursor at its current row.
     */
	public SimpleFavesAdapter m_favesAdapter = null;
    /**
     * The playlist click handler reads the playlist _ID column from this adapter's cursor, whether
     * it adds the songs to another playlist or loads the playlist.
     */
	public SimplePlaylistsAdapter m_playlistsAdapter = null;
	/**
	 * Now-playing query parameters published by queueChanged: a fixed content URI, no where
	 * clause, and the user's last selected sort order.
	 */
	public Uri m_nowPlayingDataUri = null;
	public String m_nowPlayingDataWhereStr = null;
	public String m_nowPlayingDataSortOrder = null;
	/**
	 * The most recent position-polling task. Since each AsyncTask runs once, this is replaced
	 * rather than re-executed.
	 */
    /**
     * At most one task is referenced here. Every restart cancels the old task and nulls this field
     * before it creates and runs a new one, so two position loops never run side by side.
     */
	/**
	 * Only one polling task is kept. Each new connection cancels the previous task before starting
	 * a fresh one, so reconnects do not leave two refresh chains running.
	 */
    /**
     * Holds the in-flight poll so doPauseResume can cancel it before starting a new one.
     */
	/**
	 * Only one polling task is kept; startPlayback cancels the old one before starting a new one,
	 * so two refresh loops never run side by side.
	 */
	public UpdateCurrentPositionTask m_updateCurrentPosTask = null;
	public RelativeLayout m_rlRepeatToggle = null;
    /**
     * Passed to setShuffleButtonImage on every metachanged broadcast, so the button image follows
     * the service's shuffle state.
     */
	public RelativeLayout m_rlShuffleToggle = null;
	public RelativeLayout m_rlPlayPauseContainer = null;
	public TextView m_tvXofY = null;

	/**
	 * initFlag selects initLoader, which reuses an existing loader with id 1, or restartLoader,
	 * which discards it and queries again. Pass true for the first load and false for later queue
	 * changes. A null fragment or sort order throws inside the outer try, which skips
	 * startPlayback.
	 */
	public void queueChanged(boolean initFlag) {
		try {
			// If service is connected
			if (mService != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "getting current playlist, " + "initFlag = " + initFlag);

				try {
					m_currentPlaylist = mService.getQueue();
				} catch (RemoteException ex) {
					// An empty array rather than null makes updateXY show the "--/--" placeholder
					// instead of a stale count.
					m_currentPlaylist = new long[0];
				}

				// Create the URI and sort order for the new playlist
				Uri nowPlayingDataUri = null;
				String nowPlayingDataWhereStr = null;
				String nowPlayingDataSortOrder = null;
				nowPlayingDataUri = NowplayingContentProvider.CONTENT_URI;
				nowPlayingDataWhereStr = null;
				nowPlayingDataSortOrder = MusicUtils.getLastSelectedSortOrder(this).trim();
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "sortOrder = [" + nowPlayingDataSortOrder + "]");

				// Published to the fields before the loader is (re)started below, so anything
				// reading them while the query is built sees the new values.
				m_nowPlayingDataUri = nowPlayingDataUri;
				m_nowPlayingDataWhereStr = nowPlayingDataWhereStr;
				m_nowPlayingDataSortOrder = nowPlayingDataSortOrder;

				reloadNowPlayingList();

				// Depending on the layout, the list fragment lives under one of two ids, so the
				// sliding id is tried when the fixed one is absent.
				NowPlayingListFragment nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list);
				if (nowPlayingListFragment == null)
					nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_sliding_nowplaying_list);

				if (initFlag) {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "before initLoader");
					nowPlayingListFragment.getLoaderManager().initLoader(1, null, nowPlayingListFragment);
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "after initLoader");
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "before restartLoader");
					nowPlayingListFragment.getLoaderManager().restartLoader(1, null, nowPlayingListFragment);
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "after restartLoader");
				}

				// Runs last, so the queue snapshot and list are already in place when the X-of-Y
				// label and track info are refreshed.
				startPlayback();
			}
			// If service hasn't been connected
			else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "mService is null, " + "initFlag = " + initFlag);
				m_queueChangedPriorToService = true;
			}
		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " queueChanged", "error = " + ex.getMessage(), ex);
		}
	}

	private void startPlayback() {
		try {
			// Don't try starting playback if the service hasn't been connected
			if (mService == null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "mService is null");
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "mService is NOT null");

				final Intent intent = getIntent();
				final Uri uri = intent.getData();
				if (uri != null && uri.toString().length() > 0) {
					String scheme = uri.getScheme();
					String filename;
					if ("file".equals(scheme))
						filename = uri.getPath();
					else
						filename = uri.toString();
					try {
						// Stops current playback before opening the new file, so the previous
						// track does not keep playing.
						mService.stop();
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "about to open " + filename);
						mService.openFile(filename);
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "about to play " + filename);
						// Replaces the intent with an empty one, so a later startPlayback call
						// (say from the next queueChanged) does not reopen the same URI.
						setIntent(new Intent());
					} catch (Exception ex) {
						Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "couldn't start playback: " + ex);
					}
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "uri is null or zero-length" + ", data string = " + intent.getDataString() + ", action = " + m_intentAction);
				}

				// These display refreshes run whether or not a file was opened above.
				setRepeatButtonImage(mService, m_rlRepeatToggle);
				setShuffleButtonImage(mService, m_rlShuffleToggle);
				updateTrackInfo(null, null, null);
				updateXY();

				// Restart the task that keeps the scrubber position updated
				if (m_updateCurrentPosTask != null) {
					// A cancelled AsyncTask skips onPostExecute, so the old task queues no further
					// refresh and its loop ends before the new task starts.
					m_updateCurrentPosTask.cancel(true);
					m_updateCurrentPosTask = null;
				}
				m_updateCurrentPosTask = new UpdateCurrentPositionTask();
				// If the executor refuses the task, execute throws RejectedExecutionException,
				// which is caught and logged below, and the auto-play step that follows is
				// skipped.
				m_updateCurrentPosTask.execute("");

				// Actions that open specific content start playing right away; otherwise play only if auto-play is pending
				if (m_intentAction != "android.intent.action.VIEW" && m_intentAction != "com.velbelor.musicplayerremix.SEARCHSELECTED" && m_intentAction != "com.velbelor.musicplayerremix.NEWSONGS_VIEWER") {
					if (m_autoPlay) {
						try {
							// Cleared before play(), so a play() that fails is not retried on a
							// later call.
							m_autoPlay = false;
							mService.play();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "ABOUT TO PLAY");
						// The action is cleared below, so later calls fall into the auto-play
						// branch instead of playing again.
						if (m_intentAction == "com.velbelor.musicplayerremix.NEWSONGS_VIEWER")
							setIntent(new Intent());
						m_intentAction = "";
						mService.play();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (RejectedExecutionException e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " startPlayback (RejectedExecutionException)", e.getMessage(), e);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " startPlayback", e.getMessage(), e);
		}
	}

	/**
	 * Does nothing unless the adapter holds an open cursor. Because setListAdapter resets the
	 * list's scroll, the list view state is saved first and restored afterwards, keeping the
	 * user's place.
	 */
	public void reloadNowPlayingList() {
		try {
			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "beginning");

			if (m_nowPlayingAdapter != null && m_nowPlayingAdapter.getCursor() != null && !m_nowPlayingAdapter.getCursor().isClosed()) {
				NowPlayingListFragment nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list);
				if (nowPlayingListFragment == null) {
					nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_sliding_nowplaying_list);
				}

				// Save the scroll position
				Parcelable listViewState = nowPlayingListFragment.getListView().onSaveInstanceState();

				m_nowPlayingAdapter.notifyDataSetChanged();
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after notifyDataSetChanged");
				nowPlayingListFragment.setListAdapter(m_nowPlayingAdapter);
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after setListAdapter");

				// Restore the scroll position
				nowPlayingListFragment.getListView().onRestoreInstanceState(listViewState);
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after onRestoreInstanceState");
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlNowPlayingListToggle onClick)", e.getMessage(), e);
		}
	}

	public void setFavesFragmentRef(FavesListFragment frag2) {
		m_favesListFragment = frag2;
	}

	public void updateXY() {
		// The placeholder stays whenever the service, queue or position lookup is missing or
		// fails.
		String newXofY = "--/--";

		try {
			if (mService != null) {
				if (m_currentPlaylist != null) {
					if (m_currentPlaylist.length > 0) {
						// The position is zero-based, so with an index of 2 in a 10-item queue the
						// label reads "3/10".
						long currentPos = MusicUtils.getCurrentPos() + 1L;
						newXofY = currentPos + "/" + m_currentPlaylist.length;
					} else {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateXY", "m_currentPlaylist is zero-length");
					}
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateXY", "m_currentPlaylist is null");
				}
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateXY", "mService is null");
			}
		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + "updateXY", "error = " + ex.getMessage(), ex);
		}

		// Set outside the try, so the placeholder is shown even after an exception.
		if (m_tvXofY != null)
			m_tvXofY.setText(newXofY);
	}

	/**
	 * Scrolls the now-playing list to the current queue index, found through the same two fragment
	 * ids as queueChanged; the long position is narrowed to int for setSelection.
	 */
	private void displayCurrentSong() {
		try {
			NowPlayingListFragment nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list);
			if (nowPlayingListFragment == null)
				nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_sliding_nowplaying_list);

			nowPlayingListFragment.getListView().setSelection((int) MusicUtils.getCurrentPos());
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayCurrentSong", e.getMessage(), e);
		}
	}

	/**
	 * This method requires m_rlBookmarkIndicators to be non-null, because its first steps run
	 * outside any try. Duration is fetched once and shared by every tick; it stays 0 when the
	 * service is missing or the call fails.
	 */
	private void addBookmarkIndicators() {
		// If previous indicators exist, delete them all
		if (m_rlBookmarkIndicators.getChildCount() > 0)
			m_rlBookmarkIndicators.removeAllViews();

		// Now recreate indicators for each of the current bookmarks
		if (m_bookmarkSongPositions != null && m_bookmarkSongPositions.length > 0) {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " addBookmarkIndicators", "bookmarkSongPositions.length = " + m_bookmarkSongPositions.length);
			long duration = 0;
			try {
				if (mService != null)
					duration = mService.duration();
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int i = 0; i < m_bookmarkSongPositions.length; i++)
				addBookmarkIndicator(m_bookmarkSongPositions[i], duration);
		}
	}

	/**
	 * The tick's left padding scales songPos against duration across the container width, less 4
	 * px. For example, width 400, songPos 30000 and duration 120000 give 400 * 0.25 - 4 = 96. A
	 * zero duration puts every tick at the left edge.
	 */
	private void addBookmarkIndicator(long songPos, long duration) {
		try {
			ImageView newBookmarkIndicator = new ImageView(m_currentContext);
			m_rlBookmarkIndicators.addView(newBookmarkIndicator);
			newBookmarkIndicator.setImageResource(R.drawable.bookmark6);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.rlScrubber);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rlScrubber);
			newBookmarkIndicator.setLayoutParams(layoutParams);

			// The extra padding on the top adjusts how far down the img appears and the left adjusts
			// how far from the left a tick will be placed
			int paddingOffsetLeft = 0;
			if (duration > 0)
				paddingOffsetLeft = (int) (m_rlBookmarkIndicators.getWidth() * ((float) songPos / (float) duration)) - 4;
			newBookmarkIndicator.setPadding(paddingOffsetLeft, 24, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Child 1 of the play/pause container is the icon. While casting, the remote player's state
	 * picks pause or play; otherwise mService.isPlaying() does. With no service and no cast, the
	 * icon is left unchanged.
	 */
	private void setPauseButtonImage() {
		try {
			// Retrieve the instance of the application class
			// This is to keep the play/pause button state in sync when casting
			MusicPlayerRemix musicPlayerRemixApplication;
			musicPlayerRemixApplication = ((MusicPlayerRemix) getApplication());
			// Check to see if we're casting
			boolean casting = musicPlayerRemixApplication.isCasting();

			ImageView iv = (ImageView) m_rlPlayPauseContainer.getChildAt(1);
			if (iv != null) {
				if (!casting) {
					if (mService != null) {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mService.isPlaying() = " + mService.isPlaying());

						if (mService.isPlaying())
							iv.setImageResource(R.drawable.m3blackpause_occ);
						else
							iv.setImageResource(R.drawable.m3blackplay_occ);
					}
				} else {
					// When no media status is available yet, the icon keeps its previous image.
					MediaStatus mediaStatus = musicPlayerRemixApplication.mRemoteMediaPlayer.getMediaStatus();
					if (mediaStatus != null) {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mediaStatus.getPlayerState() = " + mediaStatus.getPlayerState());

						if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
							iv.setImageResource(R.drawable.m3blackpause_occ);
						} else {
							iv.setImageResource(R.drawable.m3blackplay_occ);
						}
					} else {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mediaStatus is null");
					}
				}
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "iv is null");
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", e.getMessage(), e);
		}
	}

	/**
	 * Requeries the now-playing table using the where clause and sort order stored on the
	 * application object, not the fields set by queueChanged. changeCursor closes the adapter's
	 * previous cursor before the list is notified.
	 */
	public void refreshNowPlayingList() {
		try {
			Cursor newNowPlayingQueueCursor;
			Cursor nowPlayingQueueCursor;

			newNowPlayingQueueCursor = MusicUtils.query(m_currentContext, NowplayingContentProvider.CONTENT_URI, NowplayingTable.availableColumns, ((MusicPlayerRemix) getApplication()).getNowPlayingDataWhereStr(), null, ((MusicPlayerRemix) getApplication()).getNowPlayingDataSortOrder());

			if (newNowPlayingQueueCursor != null && !newNowPlayingQueueCursor.isClosed()) {
				m_nowPlayingAdapter.changeCursor(newNowPlayingQueueCursor);
				nowPlayingQueueCursor = m_nowPlayingAdapter.getCursor();

				if (nowPlayingQueueCursor != null && !nowPlayingQueueCursor.isClosed())
					m_nowPlayingAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " refreshNowPlayingList", e.getMessage(), e);
		}
	}

	/**
	 * Restarts loader 1 on the faves fragment, so it queries again rather than reusing cached
	 * results.
	 */
	public void reloadFavesList() {
		try {
			if (m_favesListFragment != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", "m_favesListFragment is NOT null");
				m_favesListFragment.getLoaderManager().restartLoader(1, null, m_favesListFragment);
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", "m_favesListFragment is null");
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", e.getMessage(), e);
		}
	}

	/**
	 * Same refresh pattern as refreshNowPlayingList, but for favourites, which are ordered by
	 * their SortOrder column in descending order.
	 */
	public void refreshFavesList() {
		try {
			Cursor newFavesQueueCursor;
			Cursor favesQueueCursor;

			newFavesQueueCursor = MusicUtils.query(m_currentContext, FavesContentProvider.CONTENT_URI, FavesTable.availableColumns, null, null, "SortOrder DESC");

			if (newFavesQueueCursor != null && !newFavesQueueCursor.isClosed()) {
				m_favesAdapter.changeCursor(newFavesQueueCursor);
				favesQueueCursor = m_favesAdapter.getCursor();

				if (favesQueueCursor != null && !favesQueueCursor.isClosed())
					m_favesAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " refreshFavesList", e.getMessage(), e);
		}
	}

	/**
	 * errDetails stays empty on success; a failed play, a missing cursor or any exception fills it
	 * and shows a single-button dialog. A null m_playlistsAdapter throws, and that exception's
	 * message is what gets shown.
	 */
	public void loadPlaylist(long playlistId, boolean shuffleFlag, String sortOrder, int position) {
		String errDetails = "";

		try {
			// If there is an adapter to work with
			if (m_playlistsAdapter.getCursor() != null) {
				// If a playlist was successfully loaded into the queue
				if (MusicUtils.playPlaylist(m_currentContext, playlistId, shuffleFlag, sortOrder, position, null)) {
					// If the slider drawer is open
					if (m_sdQuickMenu.isOpened()) {
						// Close it
						m_sdQuickMenu.animateClose();
					}
				} else
					errDetails = getResources().getString(R.string.playlist_play_unsuccessful);
			} else
				errDetails = getResources().getString(R.string.list_load_failed);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (PlaylistItemClickListener onClick)", e.getMessage(), e);
			errDetails = e.getMessage();
		}

		if (errDetails != "") {
			// Display error message
			new AlertDialog.Builder(m_currentContext).setTitle(R.string.app_name).setMessage("Error Details: " + errDetails).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				// The button only closes the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).setCancelable(false).show();
		}
	}

	/**
	 * v must be a RelativeLayout whose first child is the toggle icon. Hiding the list re-centres
	 * the popup by half the space left beside the album art: a 1080 px screen and 600 px art give
	 * (1080 - 600) / 2 = 240. Showing the list uses a fixed offset of 6.
	 */
	private void toggleNPList(View v) {
		try {
			ImageView imgNPListToggle = (ImageView) (((RelativeLayout) v).getChildAt(0));
			RelativeLayout rlNowPlayingList = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNowPlayingList);
			RelativeLayout rlFragmentNPListContainer = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlFragmentNPListContainer);
			RelativeLayout rlNPMusicControls = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNPMusicControls);
			RelativeLayout rlScrubberContainer = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlScrubberContainer);
			RelativeLayout rlScrubberTopBorder = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNPControlsTopBorderLandscape);
			RelativeLayout rlNowPlayingTopBorder = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNowPlayingTopBorder);
			boolean deviceInLandscape = getUtilitiesRef().isDeviceInLandscape();

			// If the now playing list is shown
			if (m_nowPlayingListViewShown) {
				adjustNPPopupLayout(false, (m_utilities.getScreenWidth() - m_imgAlbumArt.getWidth()) / 2);

				rlNowPlayingList.setVisibility(View.INVISIBLE);
				rlFragmentNPListContainer.setVisibility(View.INVISIBLE);
				rlNPMusicControls.setVisibility(View.VISIBLE);
				rlScrubberContainer.setVisibility(View.VISIBLE);
				m_imgAlbumArt.setVisibility(View.VISIBLE);

				// Only landscape layouts show the border views; the scrubber border is checked for
				// null because a layout may not include it.
				if (deviceInLandscape) {
					if (rlScrubberTopBorder != null)
						rlScrubberTopBorder.setVisibility(View.VISIBLE);
					rlNowPlayingTopBorder.setVisibility(View.VISIBLE);
				}

				// Change toggle button image
				imgNPListToggle.setImageResource(R.drawable.expanded_arrows_border4_occ);
			}
			// Now playing list isn't shown
			else {
				adjustNPPopupLayout(true, 6);

				// Portrait hides the controls and album art to make room for the list; landscape
				// keeps them and hides only the borders.
				if (!deviceInLandscape) {
					rlNPMusicControls.setVisibility(View.INVISIBLE);
					m_imgAlbumArt.setVisibility(View.INVISIBLE);
				} else {
					if (rlScrubberTopBorder != null)
						rlScrubberTopBorder.setVisibility(View.INVISIBLE);

					rlNowPlayingTopBorder.setVisibility(View.INVISIBLE);
				}
				rlScrubberContainer.setVisibility(View.INVISIBLE);
				rlNowPlayingList.setVisibility(View.VISIBLE);
				rlFragmentNPListContainer.setVisibility(View.VISIBLE);

				// Change toggle button image
				imgNPListToggle.setImageResource(R.drawable.bottomarrow_occ);
			}

			// Flipped after all view changes, so an exception partway through leaves the flag at
			// its old value.
			m_nowPlayingListViewShown = !m_nowPlayingListViewShown;
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleNPList", e.getMessage(), e);
		}
	}

/*
 * Restores the screen after one of three sliding drawers (main menu, quick menu, now playing)
 * closes, and applies a chosen background color to the player buttons and menu panels. Each close
 * handler makes the shared slider overlay transparent and gone, clears the drawer handle's
 * background, and re-anchors the handle's border image. The main-menu and quick-menu handlers also
 * make the other drawers visible again. Setting the color stores it on this activity and on the
 * application, then reformats tab colors. Failures are logged under the current context's class
 * name and are never rethrown.
 */

	private void nowPlayingSliderHidden()
	{
		try
		{
			RelativeLayout rlNowPlayingHandle = (RelativeLayout) findViewById(R.id.now_playing_handle);
			
			if (rlNowPlayingHandle != null)
			{
				
				m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
				m_rlSliderOverlay.setVisibility(View.GONE);

				// The handle's first child is expected to be a RelativeLayout; its background is
				// cleared to undo the open-state look.
				RelativeLayout rl = (RelativeLayout) rlNowPlayingHandle.getChildAt(0);

				if (rl != null)
				{
					rl.setBackgroundResource(0);
					ImageView iv = (ImageView) findViewById(R.id.iv_now_playing_top_border);

					if (iv != null)
					{
						// A fresh LayoutParams replaces any earlier rules. -1 is
						// RelativeLayout.TRUE and 0 clears a rule, so the border sits at the
						// bottom centre and is no longer pinned to the top.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
						iv.setLayoutParams(lp);
					}
				}
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
            {
			    Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " nowPlayingSliderHidden", e.getMessage(), e);
            }
		}
	}

	private void mainMenuSliderHidden()
	{
		try
		{
			// All steps run in order inside one try, so a missing view throws here or below and
			// skips the remaining steps, including re-showing the other drawers.
			m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
			m_rlSliderOverlay.setVisibility(View.GONE);

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.main_menu_handle);

			((RelativeLayout) rl).setBackgroundResource(0);

			ImageView iv = (ImageView) findViewById(R.id.iv_main_menu_left_border);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			iv.setLayoutParams(lp);

			// The now-playing drawer may be absent, so it is null-checked, while the quick menu is
			// used directly.
			if (m_sdNowPlaying != null)
                m_sdNowPlaying.setVisibility(View.VISIBLE);

			m_sdQuickMenu.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
		    if (m_ERROR)
            {
			    Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " mainMenuSliderHidden", e.getMessage(), e);
            }
		}
	}

	private void quickMenuSliderHidden()
	{
		try
		{
			m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
			m_rlSliderOverlay.setVisibility(View.GONE);

			// Unlike the main menu, the quick menu clears the background of the handle's first
			// child rather than of the handle itself.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.quick_menu_handle);
			ViewGroup vg = (ViewGroup) rl;

			((RelativeLayout) vg.getChildAt(0)).setBackgroundResource(0);

			ImageView iv = (ImageView) findViewById(R.id.iv_quick_menu_right_border);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			iv.setLayoutParams(lp);
			
			if (m_sdNowPlaying != null)
                m_sdNowPlaying.setVisibility(View.VISIBLE);
			
			m_sdMainMenu.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
		    if (m_ERROR)
            {
		        Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " quickMenuSliderHidden", e.getMessage(), e);
            }
		}
	}

	/**
	 * With colorFmtOnly false, each tab is shrunk and its title reflowed as well as recolored;
	 * with true, only the title text color is set. Either way, the quick-menu tab header is then
	 * matched to the tab height.
	 */
	private void modifyTabFormatting(boolean colorFmtOnly)
	{
		// Tab views are changed only below API 11; newer platforms skip to the header sizing.
		if (Build.VERSION.SDK_INT < 11)
		{
			if (mTabHost != null)
			{
				if (mTabHost.getTabWidget() != null)
				{
					int tabCount = mTabHost.getTabWidget().getTabCount();
					for (int n = 0; n < tabCount; n++)
					{
						final View view = mTabHost.getTabWidget().getChildTabViewAt(n);
						if (view != null)
						{
							if (!colorFmtOnly)
							{
								ViewGroup.LayoutParams params = view.getLayoutParams();
								// Each call shrinks the current height again: 60 px becomes 39,
								// because the int cast drops the .6 of 39.6. Calling this twice
								// with false would compound to 25.
								params.height = (int) (params.height * 0.66);
							}						
							final View titleTv = view.findViewById(android.R.id.title);
							if (titleTv instanceof TextView)
							{
								if (!colorFmtOnly)
								{
									((TextView) titleTv).setGravity(android.view.Gravity.CENTER);
									((TextView) titleTv).setSingleLine(false);
								}
								((TextView) titleTv).setTextColor(0xFFDDDDDD);
								if (!colorFmtOnly)
								{
									titleTv.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
									titleTv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
								}
							}
						}
					}
				}
			}
		}
		final RelativeLayout rlQuickMenuTabHeader = (RelativeLayout) findViewById(R.id.rl_quick_menu_tab_header);
		if (rlQuickMenuTabHeader != null)
		{
			if (mTabHost != null)
			{
				if (mTabHost.getTabWidget() != null)
				{
					int tabCount = mTabHost.getTabWidget().getTabCount();
					for (int n = 0; n < tabCount; n++)
					{
						final View view = mTabHost.getTabWidget().getChildTabViewAt(n);
						if (view != null)
						{													
								// Every tab overwrites the header height, so the last non-null
								// tab's height is the one kept.
								rlQuickMenuTabHeader.getLayoutParams().height = view.getLayoutParams().height;
						}
					}
				}
			}
		}
		else
		{
		    if (m_INFO)
            {
		        Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " modifyTabFormatting", "quick menu tab header is null");
            }
		}
	}
	
	private void setBackgroundColor(int color)
	{
	    try
	    {
	        if (m_INFO)
            {
	            Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setBackgroundColor", "color = " + color);
            }
	        // The color is kept in this field and also stored on the application object.
	        m_backgroundColor = color;
	        ((MusicPlayerRemix)getApplication()).setBackgroundColor(color);
	        // The menu color is derived from the value read back from the application, so it
	        // reflects what the application actually stored.
	        int menuColor = ((MusicPlayerRemix)getApplication()).calculateMenuBackgroundColor(((MusicPlayerRemix)getApplication()).getBackgroundColor());
	        RelativeLayout rlPlayPauseButton = (RelativeLayout) findViewById(R.id.play_pause_button);
	        RelativeLayout rlPrevButton = (RelativeLayout) findViewById(R.id.prev_button);
	        RelativeLayout rlNextButton = (RelativeLayout) findViewById(R.id.next_button);
	        RelativeLayout rlNowPlayingListContent = (RelativeLayout)findViewById(R.id.content_now_playing_list);
            RelativeLayout rlMainMenuContent = (RelativeLayout)findViewById(R.id.content_main_menu);
            RelativeLayout rlMainMenuHeaderDivider = (RelativeLayout)findViewById(R.id.rl_main_menu_header_divider);
            RelativeLayout rlQuickMenuContent = (RelativeLayout)findViewById(R.id.content_quick_menu);
	        if (rlPlayPauseButton != null)
	        {
	            // Subtracting 0xFF000000 removes the top byte of an opaque color: 0xFF336699
	            // becomes 0x00336699, alpha 0 with the same RGB. The same value goes to all three
	            // playback buttons.
	            rlPlayPauseButton.setBackgroundColor(color - 0xFF000000);
	        }
	        if (rlPrevButton != null)
	        {
	            rlPrevButton.setBackgroundColor(color - 0xFF000000);
	        }
	        if (rlNextButton != null)
	        {
	            rlNextButton.setBackgroundColor(color - 0xFF000000);
	        }
	        if (rlNowPlayingListContent != null)
	        {
	            rlNowPlayingListContent.setBackgroundColor(menuColor);
	        }
	        if (rlMainMenuContent != null)
            {
                rlMainMenuContent.setBackgroundColor(menuColor);
            }
            if (rlMainMenuHeaderDivider != null)
            {
                rlMainMenuHeaderDivider.setBackgroundColor(menuColor);
            }
            if (rlQuickMenuContent != null)
            {
                rlQuickMenuContent.setBackgroundColor(menuColor);
            }
            // Passing true reapplies only the title color, so tab heights are not shrunk again on
            // each color change.
            modifyTabFormatting(true);
        }
	    catch (Exception e)
        {
	        if (m_ERROR)
            {
	            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " setBackgroundColor", e.getMessage(), e);
            }
        }
	}

/*
 * Turns a user-chosen image into the app's background. setWallpaper gets a bitmap either by
 * decoding a content URI or by drawing a Drawable through drawableToBitmap. It then crops a
 * centred region matching the screen's aspect ratio and scales it to screen size. Each allocation
 * that hits OutOfMemoryError is retried at a smaller size. The result is stored on the
 * MusicPlayerRemix application object and saved in preferences, and setAppBackground paints it
 * onto the remixContainer layout. All steps read the screen size from m_utilities and use the
 * inherited m_currentContext for toasts and log tags.
 */
/**
 * Base for activities that share the wallpaper logic below; the speech RecognitionListener
 * callbacks are left to subclasses, which is why the class is abstract.
 */

	/**
	 * Pass imageUri to decode from a content URI, or null with imageDraw to use a Drawable
	 * instead. imageUriStr is what gets written to the "wallpaperUri" preference on success,
	 * whichever source was used.
	 */
	private void setWallpaper(Uri imageUri, Drawable imageDraw, String imageUriStr, boolean displaySuccessMsg) {
        try {
        	Bitmap wallpaperBitmap = null;
        	// Cleared at the start of every attempt, before any decoding happens.
        	m_sysWallpaperSet = false;
        	if (imageUri != null) {
        		if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "wallpaperUri is defined - path = " + imageUri.getEncodedPath());	        		
				try {
					// inDither off keeps pixel values as decoded; inTempStorage gives the decoder
					// a 32 KB scratch buffer so it need not allocate its own.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
	    			options.inTempStorage = new byte[32 * 1024];
	    			try {
		    			// A fresh stream is opened for every attempt because decodeStream consumes
		    			// the stream it reads.
		    			InputStream imageStream = getContentResolver().openInputStream(imageUri);
		    			wallpaperBitmap = BitmapFactory.decodeStream(imageStream, null, options);
	    			}
	    			catch (OutOfMemoryError e) {
	            		// Call the garbage collector.
	            		System.gc();
	            		Runtime.getRuntime().gc();              		
	            		if (wallpaperBitmap != null) { 
	            			if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
	            			wallpaperBitmap = null;
	            		}		            			            			
	            		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "out of memory while decoding at full size");	            			
	            	}	            		
	    			// decodeStream returns null both when the data cannot be decoded and after the
	    			// catch above, so either case falls through to a retry.
	    			if (wallpaperBitmap == null) {
	    				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "decoding wallpaper failed at full size");	            			
						BitmapFactory.Options halfOptions = new BitmapFactory.Options();
						// inSampleSize 2 makes the decoder return about half the width and half
						// the height, so about a quarter of the pixels; a 4000x3000 source becomes
						// about 2000x1500.
						halfOptions.inSampleSize = 2;
						halfOptions.inDither = false;
						halfOptions.inPurgeable = true;
						halfOptions.inInputShareable = true;
		    			halfOptions.inTempStorage = new byte[32 * 1024];
		    			try {
			    			InputStream imageStream = getContentResolver().openInputStream(imageUri);
			    			wallpaperBitmap = BitmapFactory.decodeStream(imageStream, null, halfOptions);
		    			}
		    			catch (OutOfMemoryError e) {
		            		// Call the garbage collector.
		            		System.gc();
		            		Runtime.getRuntime().gc();              		
		            		if (wallpaperBitmap != null) { 
		            			if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
		            			wallpaperBitmap = null;
		            		}		            			            			
		            		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "out of memory while decoding at half size");	            			
		            	}
	    			}
	    			if (wallpaperBitmap == null) {
	    				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "decoding wallpaper failed at half size");
						BitmapFactory.Options quarterOptions = new BitmapFactory.Options();
						// inSampleSize 4 gives about a quarter of each dimension, about 1000x750
						// for a 4000x3000 source, which is the last decode attempt.
						quarterOptions.inSampleSize = 4;
						quarterOptions.inDither = false;
						quarterOptions.inPurgeable = true;
						quarterOptions.inInputShareable = true;
		    			quarterOptions.inTempStorage = new byte[32 * 1024];
		    			try {
			    			InputStream imageStream = getContentResolver().openInputStream(imageUri);
			    			wallpaperBitmap = BitmapFactory.decodeStream(imageStream, null, quarterOptions);
		    			}
		    			catch (OutOfMemoryError e) {
		            		// Call the garbage collector.
		            		System.gc();
		            		Runtime.getRuntime().gc();              		
		            		if (wallpaperBitmap != null) { 
		            			if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
		            			wallpaperBitmap = null;
		            		}		            			            			
		            		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "out of memory while decoding at quarter size");	            			
		            	}
		    			if (wallpaperBitmap == null) {
		    				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 1a", "decoding wallpaper failed at quarter size");
		    			}
	    			}
				}
				catch (Exception e) {
					if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "Error while decoding wallpaper - " + e.getMessage(), e);
					Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();	        				
				}        			
        	}
        	else {
        		if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "wallpaperUri is NOT defined");
         		// With no URI the Drawable is rendered instead; for a BitmapDrawable this is the
         		// bitmap the drawable holds.
         		wallpaperBitmap = drawableToBitmap(imageDraw);
        	}
        	
        	// A null bitmap here means every decode attempt failed, and the else at the end of
        	// this block shows the error toast.
        	if (wallpaperBitmap != null) {
        		int wallpaperOrigWidth = wallpaperBitmap.getWidth(), wallpaperOrigHeight = wallpaperBitmap.getHeight();
        		// screenRatioX is width/height and screenRatioY its inverse; a 480x800 portrait
        		// screen gives 0.6 and about 1.667.
        		float screenRatioX = (float) m_utilities.getScreenWidth() / (float) m_utilities.getScreenHeight();
				float screenRatioY = (float) m_utilities.getScreenHeight() / (float) m_utilities.getScreenWidth();
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "origWidth = " + wallpaperOrigWidth);
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "origHeight = " + wallpaperOrigHeight);
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "screenRatioX = " + screenRatioX);
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "screenRatioY = " + screenRatioY);	
				int newX, newY, newWidth, newHeight;
				// Logic for cropping bitmap
				if(wallpaperOrigWidth > wallpaperOrigHeight){
					newHeight = wallpaperOrigHeight;
					newWidth = (int) (wallpaperOrigHeight * screenRatioX); 
					newX = wallpaperOrigWidth /2 - newWidth /2;
					newY = 0;
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newHeight 1 = " + newHeight);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newWidth 1 = " + newWidth);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newX 1 = " + newX);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newY 1 = " + newY);	
					// newY is always 0 in this branch, so only a negative newX can trigger this:
					// the strip would be wider than the image. Example: 1000x900 image on an
					// 800x480 screen: newWidth 1500, newX -250, so the code switches to full
					// width, newHeight = (int)(1000*0.6) = 600 and newY = 450 - 300 = 150.
					if (newX < 0 || newY < 0) {
						newWidth = wallpaperOrigWidth;
						newHeight = (int) (wallpaperOrigWidth * screenRatioY); 
						newX = 0;
						newY = wallpaperOrigHeight /2 - newHeight /2;
					}								
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newHeight 2 = " + newHeight);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newWidth 2 = " + newWidth);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newX 2 = " + newX);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth > newHeight:  newY 2 = " + newY);												
					
				}
				else{
					// For a square or portrait source, keep the full width and cut a centred band.
					// Example: 1000x1000 image, 480x800 screen: newHeight = 1666, newY = 500 - 833
					// = -333, so the fallback below applies.
					newWidth = wallpaperOrigWidth;
					newHeight = (int) (wallpaperOrigWidth * screenRatioY); 
					newX = 0;
					newY = wallpaperOrigHeight /2 - newHeight /2;
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newHeight 1 = " + newHeight);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newWidth 1 = " + newWidth);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newX 1 = " + newX);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newY 1 = " + newY);											
					// Fallback to full height: for the 1000x1000 example newWidth =
					// (int)(1000*0.6) = 600, newX = 500 - 300 = 200, newY = 0, giving a 600x1000
					// crop.
					if (newX < 0 || newY < 0) {
						newHeight = wallpaperOrigHeight;
						newWidth = (int) (wallpaperOrigHeight * screenRatioX); 
						newX = wallpaperOrigWidth /2 - newWidth /2;
						newY = 0;
					}
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newHeight 2 = " + newHeight);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newWidth 2 = " + newWidth);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newX 2 = " + newX);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "newWidth <= newHeight:  newY 2 = " + newY);												
				}				
			    Bitmap croppedBitmap = null;
			    try {
			    	if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "cropping wallpaper");
					// When the crop covers the whole image the same bitmap is reused, so nothing
					// is allocated or recycled.
					if (wallpaperOrigWidth == newWidth && wallpaperOrigHeight == newHeight) croppedBitmap = wallpaperBitmap;
					else {
						// A crop region outside the source raises IllegalArgumentException, which
						// is not caught here but by the outer catch, so no toast is shown in that
						// case.
						croppedBitmap = Bitmap.createBitmap(wallpaperBitmap, newX, newY, newWidth, newHeight);
						// The source is recycled only when createBitmap produced a separate
						// object, so the bitmap still in use is never freed.
						if ((croppedBitmap != wallpaperBitmap) && (wallpaperBitmap != null)) {
							if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
							wallpaperBitmap = null;
						}
					}      
			    }
            	catch (OutOfMemoryError e) {
            		// Call the garbage collector.
            		System.gc();
            		Runtime.getRuntime().gc();
            		if (croppedBitmap != null) { 
            			if (! croppedBitmap.isRecycled()) croppedBitmap.recycle();
            			croppedBitmap = null;
            		}		            			            			
            		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 2", "wallpaper cropping at full-size failed");	            			
            	} 
                // Second crop attempt after an OutOfMemoryError: it asks for a region half as wide
                // and half as tall, starting at the same newX and newY.
                if (croppedBitmap == null) {
    			    try {
    			    	if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "cropping wallpaper at half-size");
    					if (wallpaperOrigWidth == newWidth && wallpaperOrigHeight == newHeight) croppedBitmap = wallpaperBitmap;
    					else {
    						croppedBitmap = Bitmap.createBitmap(wallpaperBitmap, newX, newY, newWidth / 2, newHeight / 2);
    						if ((croppedBitmap != wallpaperBitmap) && (wallpaperBitmap != null)) {
    							if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
    						}
    					}   
    			    }
                	catch (OutOfMemoryError e) {
                		if (! wallpaperBitmap.isRecycled()) wallpaperBitmap.recycle();
                		// Call the garbage collector.
                		System.gc();
                		Runtime.getRuntime().gc();
                		if (croppedBitmap != null) { 
                			if (! croppedBitmap.isRecycled()) croppedBitmap.recycle();
                			croppedBitmap = null;
                		}		            			            			
                		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 2", "wallpaper cropping at half-size failed");	            			
                	}
                }            
				// A null croppedBitmap means both crop attempts failed, and the else below shows
				// the error toast.
				if (croppedBitmap != null) {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "scaling wallpaer");
					Bitmap scaledWallpaperBitmap = null;
					try {
						// The crop is stretched to exactly the screen size; the final true asks
						// for bilinear filtering while scaling.
						scaledWallpaperBitmap = Bitmap.createScaledBitmap(croppedBitmap, m_utilities.getScreenWidth(), m_utilities.getScreenHeight(), true);
					}
                	catch (OutOfMemoryError e) {
                		// Call the garbage collector.
                		System.gc();
                		Runtime.getRuntime().gc();              		
                		if (scaledWallpaperBitmap != null) { 
                			if (! scaledWallpaperBitmap.isRecycled()) scaledWallpaperBitmap.recycle();
                			scaledWallpaperBitmap = null;
                		}		            			            			
                		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 3", "wallpaper scaling at full-size failed");	            			
                	}
            		// Retry at half the screen width and height; the background drawable still
            		// fills the layout, just at lower resolution.
            		if (scaledWallpaperBitmap == null) {
            			try {
            				scaledWallpaperBitmap = Bitmap.createScaledBitmap(croppedBitmap, m_utilities.getScreenWidth()/2, m_utilities.getScreenHeight()/2, true);
            			}
                    	catch (OutOfMemoryError e) {
                    		// When this last scaling attempt fails, the crop is released and the
                    		// user is told the wallpaper could not be set; nothing is saved.
                    		if (scaledWallpaperBitmap != croppedBitmap) 
                            		if (croppedBitmap != null) 
                            			if (! croppedBitmap.isRecycled()) croppedBitmap.recycle();
                    		croppedBitmap = null;
                    		// Call the garbage collector.
                    		System.gc();
                    		Runtime.getRuntime().gc();              		
                    		if (scaledWallpaperBitmap != null) { 
                    			if (! scaledWallpaperBitmap.isRecycled()) scaledWallpaperBitmap.recycle();
                    			scaledWallpaperBitmap = null;
                    		}		    
                    		Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();        		                    		
                    		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+".setWallpaper 3", "wallpaper scaling at half-size failed");	
                    	}
            		}					
					// Only a successfully scaled bitmap is handed to the application object, and
					// from then on the application holds it.
					if (scaledWallpaperBitmap != null) {
						((MusicPlayerRemix) getApplication()).setAppWallpaper(scaledWallpaperBitmap);
						// The intermediate crop is freed only when it is a different object from
						// the scaled bitmap now owned by the application.
						if (scaledWallpaperBitmap != croppedBitmap) 
							if (croppedBitmap != null) 
								if (! croppedBitmap.isRecycled()) croppedBitmap.recycle();
						// Saving the URI string and turning off matchAlbumArtColor and
						// useSysWallpaper marks the custom image as the active choice; apply()
						// writes in the background without blocking this thread.
						SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
						editor.putString("wallpaperUri", imageUriStr);
						editor.putBoolean("matchAlbumArtColor", false);
						editor.putBoolean("useSysWallpaper", false);
						editor.apply();
						Utilities.requestBackup(m_currentContext);
        				if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setWallpaper", "saved wallpaper to prefs, imageUriStr = " + imageUriStr);
						// The background is set from the bitmap read back from the application
						// object, so what is shown matches what was stored there.
						setAppBackground(((MusicPlayerRemix) getApplication()).getAppWallpaper(), displaySuccessMsg);
					}
				}
				else Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();
			} else Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" setWallpaper", e.getMessage(), e);   
        }
	}
	
    /**
     * The annotation lets the API 16 setBackground call compile for older targets; the SDK_INT
     * check below keeps it from running on earlier versions.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setAppBackground(Bitmap bm, boolean displaySuccessMsg) {
		// set app background
    	BitmapDrawable bd = null;
    	try {
    		bd = new BitmapDrawable(getResources(), bm);	    		
    	} catch (Exception e) {
			Toast.makeText(m_currentContext, R.string.error_setting_wallpaper_background, Toast.LENGTH_LONG).show();   
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" setAppBackground while setting bitmap drawable", e.getMessage(), e);   
    	}
		// The current layout must contain remixContainer; if it does not, the null view makes the
		// call below throw, and the catch shows the error toast.
		RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.remixContainer);
		if (bd != null) {
			try {
				// Depends on Android-OS version.
		    	if(Build.VERSION.SDK_INT >= 16) {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setAppBackground", "API >= 16");    		
					rlRemixContainer.setBackground(bd);
		    	}
		        else {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" setAppBackground", "API < 16");
					rlRemixContainer.setBackgroundDrawable(bd);
		        }
		    	if (displaySuccessMsg) Toast.makeText(m_currentContext, getResources().getString(R.string.set_wallpaper_msg), Toast.LENGTH_SHORT).show();   
	    	}
    		catch (Exception e) {
    			Toast.makeText(m_currentContext, R.string.error_setting_wallpaper_background, Toast.LENGTH_LONG).show();   
                if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" setAppBackground while setting background", e.getMessage(), e);   
    		}
		}
	}	

	/**
	 * Returns the bitmap behind a BitmapDrawable directly; any other drawable is drawn onto a new
	 * ARGB_8888 bitmap at its intrinsic size. Returns null on failure, after showing a toast.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					// ARGB_8888 takes 4 bytes per pixel, so a 1000x1000 drawable needs about 4 MB.
					// Drawables without an intrinsic size report -1, which makes createBitmap
					// throw IllegalArgumentException into the outer catch.
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					// Call the garbage collector.
					System.gc();
					Runtime.getRuntime().gc();
					if (bitmap != null) {
						if (!bitmap.isRecycled()) bitmap.recycle();
						bitmap = null;
					}
					Toast.makeText(m_currentContext, R.string.error_setting_wallpaper, Toast.LENGTH_LONG).show();
				}
				if (bitmap != null) {
					Canvas canvas = new Canvas(bitmap);
					// Bounds must be set before drawing, or the drawable renders into its previous
					// bounds; matching the canvas makes it fill the whole bitmap.
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				}
			}
		} catch (Exception e) {
			Toast.makeText(m_currentContext, R.string.error_setting_wallpaper_background, Toast.LENGTH_LONG).show();
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " drawableToBitmap", e.getMessage(), e);
		}
		return bitmap;
	}

/*
 * Gives the app's activities shared behaviour: it builds the main menu entries, keeps the shuffle
 * and repeat buttons in step with the media service's modes, logs speech recognition callbacks,
 * and opens and closes a Cast connection. The mode methods read and write modes on the
 * IMediaService passed in, then redraw the first child ImageView of the given button group.
 * toggleShuffle and cycleRepeat also correct the other mode, and its button, when the two modes
 * conflict. launchReceiver stores its Google API client on the application object. Connection
 * failures and receiver disconnects both end in stopCastReceiverConnection, which clears the
 * selected device and the reconnect flag.
 */
    
    /**
     * Returns one map per menu row with the keys imgMainMenuItem, txtMainMenuItem and
     * cmdMainMenuItem, where cmd is the row's command number. From MainActivity the list has 8
     * rows with commands 0 to 7. From any other class it has 9 rows, and row 0 is command 9.
     */
    public List<Map<String, ?>> GetMainMenuData()
    {
		List<Map<String, ?>> mainMenuData = new ArrayList<Map<String, ?>>();
		// Holds the next insert position; it always equals the list size, so each add(i, ...)
		// appends and rows keep the order written here.
		int i = 0;

		// Compares exact runtime classes, so a subclass of MainActivity would still get the back
		// row.
		if (m_currentContext.getClass() != MainActivity.class)
		{
			//back - when MainActivity is not the calling context
			Map<String, Object> mAlbumItemData1 = new HashMap<String, Object>();
			mAlbumItemData1.put("imgMainMenuItem", 2130837627);
			mAlbumItemData1.put("txtMainMenuItem", getResources().getString(2131165552));
			mAlbumItemData1.put("cmdMainMenuItem", 9);
	
			mainMenuData.add(i, mAlbumItemData1);
			
			i++;
		}
			
		Map<String, Object> mAlbumItemData4 = new HashMap<String, Object>();
		mAlbumItemData4.put("imgMainMenuItem", 2130837722);
		mAlbumItemData4.put("txtMainMenuItem", getResources().getString(2131165831));
		mAlbumItemData4.put("cmdMainMenuItem", 0);
		
		mainMenuData.add(i, mAlbumItemData4);
		
		i++;
		
		Map<String, Object> mPlaylistItemData7 = new HashMap<String, Object>();
		mPlaylistItemData7.put("imgMainMenuItem", 2130837725);
		mPlaylistItemData7.put("txtMainMenuItem", getResources().getString(2131165867));
		mPlaylistItemData7.put("cmdMainMenuItem", 1);

		mainMenuData.add(i, mPlaylistItemData7);

		i++;

		Map<String, Object> mArtistItemData2 = new HashMap<String, Object>();
		mArtistItemData2.put("imgMainMenuItem", 2130837557);
		mArtistItemData2.put("txtMainMenuItem", getResources().getString(2131165282));
		mArtistItemData2.put("cmdMainMenuItem", 2);

		mainMenuData.add(i, mArtistItemData2);

		i++;
		
		Map<String, Object> mAlbumItemData3 = new HashMap<String, Object>();
		mAlbumItemData3.put("imgMainMenuItem", 2130837564);
		mAlbumItemData3.put("txtMainMenuItem", getResources().getString(2131165309));
		mAlbumItemData3.put("cmdMainMenuItem", 3);
		
		mainMenuData.add(i, mAlbumItemData3);
		
		i++;
		
		Map<String, Object> mAlbumItemData5 = new HashMap<String, Object>();
		mAlbumItemData5.put("imgMainMenuItem", 2130837624);
		mAlbumItemData5.put("txtMainMenuItem", getResources().getString(2131165542));
		mAlbumItemData5.put("cmdMainMenuItem", 4);
				
		mainMenuData.add(i, mAlbumItemData5);			
		
		i++;
		
		Map<String, Object> mAlbumItemData6 = new HashMap<String, Object>();
		mAlbumItemData6.put("imgMainMenuItem", 2130837604);
		mAlbumItemData6.put("txtMainMenuItem", getResources().getString(2131165450));
		mAlbumItemData6.put("cmdMainMenuItem", 5);
		
		mainMenuData.add(i, mAlbumItemData6);			
		
		i++;
		
		Map<String, Object> mAlbumItemData8 = new HashMap<String, Object>();
		mAlbumItemData8.put("imgMainMenuItem", 2130837573);
		mAlbumItemData8.put("txtMainMenuItem", getResources().getString(2131165415));
		mAlbumItemData8.put("cmdMainMenuItem", 6);
				
		mainMenuData.add(i, mAlbumItemData8);	
		
		i++;
		
		Map<String, Object> mMenuItemData9 = new HashMap<String, Object>();
		mMenuItemData9.put("imgMainMenuItem", 2130837664);
		mMenuItemData9.put("txtMainMenuItem", getResources().getString(2131165664));
		mMenuItemData9.put("cmdMainMenuItem", 7);
				
		mainMenuData.add(i, mMenuItemData9);	
		
		return mainMenuData;

	}

	public Utilities getUtilitiesRef()
	{
		return m_utilities;
	}

	/**
	 * Drawable choice: mode 1 and mode 2 each have their own image, and every other value, 0
	 * included, uses the default one. A null service leaves the image unchanged. A failing service
	 * call, or a first child that is not an ImageView, is logged and swallowed.
	 */
	public void setRepeatButtonImage(IMediaService repeatService, ViewGroup repeatButton)
	{
		if (repeatService != null)
		{
			try
			{
				switch (repeatService.getRepeatMode())
				{
				case 1:
					((ImageView) repeatButton.getChildAt(0)).setImageResource(2130837708);
					break;
	
				case 2:
					((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837707);
					break;
	
				default:
					((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837706);
					break;
				}
			}
			catch (Exception ex)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " setRepeatButtonImage",
						ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Only mode 0 gets the off image; any other shuffle value, including an unexpected one, shows
	 * the on image.
	 */
	public void setShuffleButtonImage(
			IMediaService shuffleService, ViewGroup shuffleButton)
	{
		if (shuffleService != null)
		{
			try
			{
				switch (shuffleService.getShuffleMode())
				{
				case 0: // shuffle off
					((ImageView)shuffleButton.getChildAt(0)).setImageResource(2130837719);
					break;
		
				default:
					((ImageView)shuffleButton.getChildAt(0)).setImageResource(2130837720);
					break;
				}
			}
			catch (Exception ex)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " setShuffleButtonImage",
						ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Flips shuffle between off (0) and 1; modes 1 and 2 both turn it off. Example: shuffle 0 with
	 * repeat 1 becomes shuffle 1 with repeat 2, and both buttons are redrawn. An unknown mode is
	 * logged and left as it is.
	 */
	public void toggleShuffle(
			IMediaService shuffleService, ViewGroup shuffleButton, ViewGroup repeatButton)

	{
		if (shuffleService != null)
		{
			try
			{
				int shuffle = shuffleService.getShuffleMode();

				switch (shuffle)
				{
				case 0: // shuffle off
					shuffleService.setShuffleMode(1);
					// repeating a single song does not combine with shuffle
					if (shuffleService.getRepeatMode() == 1)
					{
						// Mode 2 is used so repeat stays on while leaving mode 1, the mode that
						// excludes shuffle; the repeat button is redrawn here because only the
						// shuffle button is redrawn below.
						shuffleService.setRepeatMode(2);
						setRepeatButtonImage(shuffleService, repeatButton);
					}
					break;

				case 1:
				case 2:
					shuffleService.setShuffleMode(0);
					break;

				default:
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " toggleShuffle",
							"Invalid shuffle mode: " + shuffle);
					break;
				}

				// Runs for every branch, the invalid-mode branch included, so the button always
				// shows the service's current value.
				setShuffleButtonImage(shuffleService, shuffleButton);
			}
			catch (Exception ex)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleShuffle",
						ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Steps repeat through the cycle 0 to 2 to 1 and back to 0; any other value also goes to 0
	 * through default. Entering mode 1 forces shuffle off, which mirrors the rule in
	 * toggleShuffle.
	 */
	public void cycleRepeat(
			IMediaService repeatService, ViewGroup repeatButton, ViewGroup shuffleButton)
	{
		if (repeatService != null)
		{
			try
			{
				switch (repeatService.getRepeatMode())
				{
				case 0: 
					repeatService.setRepeatMode(2);
					break;
	
				case 2:
					repeatService.setRepeatMode(1);
					if (repeatService.getShuffleMode() != 0)
					{
						//currently, shuffle is on, we need to turn it off.
						repeatService.setShuffleMode(0);
						// Only the shuffle button is redrawn here; the repeat button is redrawn
						// after the switch for every branch.
						setShuffleButtonImage(repeatService, shuffleButton);
					}
					break;
	
				default:
					repeatService.setRepeatMode(0);
					break;
				}
	
				setRepeatButtonImage(repeatService, repeatButton);
			}
			catch (Exception ex)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " cycleRepeat",
						ex.getMessage(), ex);
			}
		}
	}

	/**
	 * The recognition callbacks in this class only log, or do nothing at all; a subclass has to
	 * override them to act on speech.
	 */
	@Override
	public void onBeginningOfSpeech()
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onBeginningOfSpeech", 
				"onBeginningOfSpeech");
	}

	@Override
	public void onBufferReceived(byte[] buffer)
	{

	}

	@Override
	public void onEndOfSpeech()
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onEndOfSpeech", 
				"onEndOfSpeech");
	}

	@Override
	public void onError(int error)
	{

	}

	@Override
	public void onPartialResults(Bundle partialResults)
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onPartialResults", 
				"onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params)
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onReadyForSpeech", 
				"onReadyForSpeech");
	}

	/**
	 * Empty here, so recognized speech is dropped unless a subclass overrides this.
	 */
	@Override
	public void onResults(Bundle results)
	{
	}
	
	/**
	 * Logs the error code and shows a short toast for each code it knows. Unknown codes get no
	 * toast. For SIGN_IN_REQUIRED and RESOLUTION_REQUIRED it also starts the resolution flow. Only
	 * SendIntentException is caught, so m_currentContext must be an Activity there or the cast
	 * throws.
	 */
	private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onConnectionFailed",
					"error code = " + result.getErrorCode());
			
			if (result.getErrorCode() == ConnectionResult.CANCELED)
			{
				Toast.makeText(m_currentContext, 2131165418,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.DEVELOPER_ERROR)
			{
				Toast.makeText(m_currentContext, 2131165420,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.INTERNAL_ERROR)
			{
				Toast.makeText(m_currentContext, 2131165426,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.INVALID_ACCOUNT)
			{
				Toast.makeText(m_currentContext, 2131165427,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.LICENSE_CHECK_FAILED)
			{
				Toast.makeText(m_currentContext, 2131165428,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.SERVICE_DISABLED)
			{
				Toast.makeText(m_currentContext, 2131165432,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.SERVICE_INVALID)
			{
				Toast.makeText(m_currentContext, 2131165433,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.SERVICE_MISSING)
			{
				Toast.makeText(m_currentContext, 2131165434,
						Toast.LENGTH_SHORT).show();
			}
			else if  (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)
			{
				Toast.makeText(m_currentContext, 2131165435,
						Toast.LENGTH_SHORT).show();
				
				try
				{
					// The error code doubles as the request code, so the activity result for this
					// flow arrives with that code as its requestCode.
					result.startResolutionForResult((Activity) m_currentContext,
							result.getErrorCode());
				}
				catch (IntentSender.SendIntentException e)
				{
					e.printStackTrace();
				}
			}
			else if  (result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED)
			{
				Toast.makeText(m_currentContext, 2131165431,
						Toast.LENGTH_SHORT).show();
				
				try
				{
					result.startResolutionForResult((Activity) m_currentContext,
							result.getErrorCode());
				}
				catch (IntentSender.SendIntentException e)
				{
					e.printStackTrace();
				}
			}
			else if  (result.getErrorCode() == ConnectionResult.NETWORK_ERROR)
			{
				Toast.makeText(m_currentContext, 2131165429,
						Toast.LENGTH_SHORT).show();
			}

			// Runs for every failure, even after a resolution flow has started, so the Cast state
			// is always torn down.
			stopCastReceiverConnection();
		}
	}

	/**
	 * Tells the application's media service, when it exists, to stop its receiver connection. It
	 * then forgets the selected device, clears mWaitingForCastReconnect and refreshes the pause
	 * button. Any exception is logged, and the remaining steps are skipped.
	 */
	public void stopCastReceiverConnection()
	{
		try
		{
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " stopCastReceiverConnection",
					"stopCastReceiverConnection");
			
			if (((MusicPlayerRemix) getApplication()).getMediaService() != null)
			{
				((MusicPlayerRemix) getApplication()).getMediaService().stopCastReceiverConnection();
			}
			
			mSelectedDevice = null;
			((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = false;
			setPauseButtonImage();
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " stopCastReceiverConnection",
					ex.getMessage(), ex);
		}

	}

	/**
	 * Builds a new GoogleApiClient for the Cast API from mSelectedDevice and the listeners created
	 * here, and stores it on the application so other code can reach it. It first resets
	 * mCastWaitingToPlay. connect() returns before the connection completes; the outcome arrives
	 * through mConnectionCallbacks or mConnectionFailedListener.
	 */
	private void launchReceiver()
	{
		try
		{
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " launchReceiver",
					"launchReceiver");

			((MusicPlayerRemix) getApplication()).mCastWaitingToPlay = false;

			// A disconnect of the receiver application takes the same teardown path as a failed
			// connection.
			mCastListener = new Cast.Listener()
			{
	
				@Override
				public void onApplicationDisconnected(int errorCode)
				{
	
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName()
							+ " mCastListener onApplicationDisconnected",
							"Application has disconnected");
	
					stopCastReceiverConnection();
	
				}
	
			};
	
			mConnectionCallbacks = new ConnectionCallbacks();
			mConnectionFailedListener = new ConnectionFailedListener();
			
			Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.
					builder(mSelectedDevice, mCastListener);
	
			((MusicPlayerRemix) getApplication()).mApiClient = new GoogleApiClient.Builder(this)
			.addApi(Cast.API, apiOptionsBuilder.build())
			.addConnectionCallbacks(mConnectionCallbacks)
			.addOnConnectionFailedListener(mConnectionFailedListener)
			.build();


			((MusicPlayerRemix) getApplication()).mApiClient.connect();

			// Logged as soon as connect() returns, which does not mean the connection has
			// succeeded.
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " launchReceiver",
					"after mApiClient.connect");

		
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " launchReceiver",
					ex.getMessage(), ex);
		}
	
	}

	@Override
	public void onRmsChanged(float rmsdB)
	{

	}

	/**
	 * Only the event type is logged; params are ignored.
	 */
	@Override
	public void onEvent(int eventType, Bundle params)
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onEvent", 
				"onEvent eventType = " + eventType);
	}

	/**
	 * Redraws the now-playing list from the adapter's current data; it throws if
	 * m_nowPlayingAdapter was never set.
	 */
	public void updateNowPlayingList()
	{
		m_nowPlayingAdapter.notifyDataSetChanged();
	}

	// Called once the media service is ready
	public abstract void mediaServiceReady();

/*
 * Base activity that adds Cast route handling, a background playback-position poller and a
 * tab-to-pager adapter to RemixActivity. The MediaRouter callback shows or hides the cast button
 * as routes come and go, pauses local playback and calls launchReceiver when a route is selected,
 * and saves the cast volume when asked. The GoogleApiClient callbacks then either reattach to a
 * receiver that is still running after a suspension or launch the receiver app, register the
 * remote media player for messages and hand the current track and position to castMusic. Cast
 * state is shared through the MusicPlayerRemix application object (mApiClient, mRemoteMediaPlayer,
 * mWaitingForCastReconnect, m_prefs), not through fields here. TabsAdapter keeps a TabHost and a
 * ViewPager showing the same index.
 */
	
	/**
	 * Logs every router event; only route add, remove, select, unselect and volume changes also
	 * change state.
	 */
	private class CastMediaRouterCallback extends MediaRouter.Callback 
	{
		@Override
		public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderAdded", "Package name = " + provider.getPackageName());
			}
		}
		
		@Override
		public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderChanged", "Package name = " + provider.getPackageName());
			}
		}

		@Override
		public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderRemoved", "Package name = " + provider.getPackageName());
			}
		}

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteAdded", "Route name = " + route.getName() + " router.getRoutes().size() = " + router.getRoutes().size());
			}
			
			// The cast button is shown only while more than one route exists; with 2 routes it
			// becomes visible, and onRouteRemoved hides it again once the count drops to 1 or 0.
			if (router.getRoutes().size() > 1)
			{
				((MusicPlayerRemix) getApplication()).setCastButtonVisibility(m_mrbCast, View.VISIBLE);
			}
		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteChanged", "Route name = " + route.getName() );
			}
		}

		@Override
		public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRoutePresentationDisplayChanged", "Route name = " + route.getName());
			}			
		}

		@Override
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteRemoved", "Route name = " + route.getName() + " router.getRoutes().size() = " + router.getRoutes().size());
			}
			
			if (router.getRoutes().size() <= 1)
			{
				((MusicPlayerRemix) getApplication()).setCastButtonVisibility(m_mrbCast, View.GONE);
			}
		}

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) 
		{
			try
			{
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected", "Route name = " + route.getName());
				}
				
				// The device is stored before launchReceiver runs, and local playback is paused
				// first so music is not left playing on the phone while casting starts.
				mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
					
				if (mService != null)
				{
					if (mService.isPlaying())
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected", "pausing music before casting");
						}
						
						mService.pause();
					}
				}
				
				launchReceiver();
			}
			catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected", e.getMessage(), e);
			}
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) 
		{
			try
			{
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteUnselected", "Route name = " + route.getName());
				}
	
				// The receiver connection is stopped before the device is cleared; any exception
				// is logged and swallowed, which leaves mSelectedDevice unchanged.
				stopCastReceiverConnection();
	        
				mSelectedDevice = null;
			}
			catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteUnselected", e.getMessage(), e);
			}
		}
		

		@Override
		public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route)
		{
			try
			{
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged", "Route name = " + route.getName() + ", volume = " + route.getVolume() + ", m_settingCastVolume = " + m_settingCastVolume);
				}
	
				// The flag is cleared before saving, so only the first volume change after it was
				// set is stored and later changes are not.
				if (m_settingCastVolume)
				{
					m_settingCastVolume = false;
	
					// The volume is stored as a fraction of the maximum: volume 8 with a maximum
					// of 20 gives 0.4. The float casts avoid integer division, which would give 0
					// for any value below the maximum.
					float newCastingVolume = ((float) route.getVolume() / (float) route.getVolumeMax());
	
					if (m_INFO)
					{
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged", "saving new cast volume = " + newCastingVolume);
					}
	
					// save this volume
					SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					// apply() writes the preference asynchronously; requestBackup is called
					// afterwards so the saved volume is included in the next backup.
					editor.putFloat("savedCastVolume", newCastingVolume);
					editor.apply();
					
					Utilities.requestBackup(m_currentContext);
				}
			}
			catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * onConnected takes one of two paths: reattach after a suspension when
	 * mWaitingForCastReconnect is set, otherwise a fresh launch of the receiver application.
	 */
	private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks 
	{
		@Override
		public void onConnected(Bundle connectionHint)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "onConnected");
			}
			
			// Without an API client neither path can run, so the callback ends here.
			if (((MusicPlayerRemix) getApplication()).mApiClient == null)
			{
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "mApiClient is null");
				}
				
				return;
			}

			try
			{
				// The flag is cleared first, so a later onConnected without a suspension in
				// between takes the launch path.
				if (((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect)
				{
					((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = false;
					// look at the flags to see if the app is still running
					if ((connectionHint != null) && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) 
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "Receiver is no longer running");
						}
						
						// app is no longer running, so disconnect
						stopCastReceiverConnection();
					} 
					else
					{
						// appears to still be running, so attach to it
						try 
						{
							if (m_INFO)
							{
								Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "Attempting to recast music");
							}
							
							if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer != null)
							{
								if (((MusicPlayerRemix) getApplication()).mApiClient != null)
								{
									// Message callbacks are registered again on the remote
									// player's namespace, then the current path and
									// position(false) are passed to castMusic; the launch path
									// below passes position(true) instead.
									Cast.CastApi.setMessageReceivedCallbacks(((MusicPlayerRemix) getApplication()).mApiClient, ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.getNamespace(), ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer);
	
									if (((MusicPlayerRemix) getApplication()).getMediaService() != null)
									{
										((MusicPlayerRemix) getApplication()).getMediaService().castMusic(((MusicPlayerRemix) getApplication()).getMediaService().getFullPath(), true, ((MusicPlayerRemix) getApplication()).getMediaService().position(false));
									}
								}
							}						
						} 
						catch (IOException e) 
						{
							if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (IOException while creating channel)", "error details = " + e.getMessage(), e);
						}
						catch (Exception e) 
						{
							if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (Exception while creating channel)", "error details = " + e.getMessage(), e);
						}
					}
				}
				else
				{
					if (((MusicPlayerRemix) getApplication()).mApiClient != null)
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected", "launching application");
						}
						
						// launch the application
						Cast.CastApi.launchApplication(((MusicPlayerRemix) getApplication()).mApiClient, getResources().getString(R.string.application_id), false).setResultCallback(
										   new ResultCallback<Cast.ApplicationConnectionResult>() 
										   {
										       @Override
										       public void onResult(Cast.ApplicationConnectionResult result)
										       {
													com.google.android.gms.common.api.Status status = result.getStatus();
													
													if (m_INFO)
													{
														Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "status code = " + status.getStatusCode());
													}
													
													// Only a successful status continues; any other
													// status is logged and the receiver connection is
													// stopped.
													if (status.isSuccess()) 
													{
														ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
															
														String sessionId = result.getSessionId();
														String applicationStatus = result.getApplicationStatus();
														boolean wasLaunched = result.getWasLaunched();
	
														if (m_INFO)
														{
															Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "application name: " + applicationMetadata.getName() + ", status: " + applicationStatus + ", sessionId: " + sessionId + ", wasLaunched: "+ wasLaunched);
														}
														
														try
														{
															// Both application fields are read again here
															// because this callback runs after the launch
															// request and either may have been cleared in
															// between.
															if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer != null) 
															{
																if (((MusicPlayerRemix) getApplication()).mApiClient != null)
																{
																	if (m_INFO)
																	{
																		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "before setMessageReceivedCallbacks");
																	}
																	
																	Cast.CastApi.setMessageReceivedCallbacks(((MusicPlayerRemix) getApplication()).mApiClient, ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.getNamespace(), ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer);	
		
																	if (((MusicPlayerRemix) getApplication()).getMediaService() != null)
																	{
																		if (m_INFO)
																		{
																			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "before castMusic");
																		}
																		
																		((MusicPlayerRemix) getApplication()).getMediaService().castMusic(((MusicPlayerRemix) getApplication()).getMediaService().getFullPath(), true, ((MusicPlayerRemix) getApplication()).getMediaService().position(true));
																	}
																	else
																	{
																		if (m_INFO)
																		{
																			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "((MusicPlayerRemix) getApplication()).getMediaService() is null");
																		}
																	}
																}
																else
																{
																	if (m_INFO)
																	{
																		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "mApiClient is null");
																	}
																}
															}
															else
															{
																if (m_INFO)
																{
																	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "mRemoteMediaPlayer is null");
																}
															}
														} 
														catch (IOException e) 
														{
															if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (IOException while creating channel)", "error details = " + e.getMessage(), e);
														}
														catch (Exception e) 
														{
															if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (Exception while creating channel)", "error details = " + e.getMessage(), e);
														}
													} 
													else 
													{
														if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult", "receiver application could not launch");
	
														// A failed launch ends the receiver connection
														// instead of leaving a half-open session.
														stopCastReceiverConnection();
													}
										       }
										   }
						);
					}
				}
			} 
			catch (Exception e) 
			{
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onConnected", "error details = " + e.getMessage(), e);
			}
		}

		@Override
		public void onConnectionSuspended(int cause)
		{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onConnectionSuspended", "cause = " + cause);
			}
		
			((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = true;
			
			if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
			{
				Toast.makeText(m_currentContext, R.string.connection_lost, Toast.LENGTH_SHORT).show();
			}
			
			if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
			{
				Toast.makeText(m_currentContext, R.string.connection_lost, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Bridges a TabHost and a ViewPager: each tab gets an empty placeholder view, and the pager
	 * builds the real content as a fragment from the matching TabInfo. Tab index i and page index
	 * i always refer to the same entry because both lists are appended together in addTab.
	 */
	static public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
	{
		/**
		 * Holds what getItem needs to build a page: the fragment class and the arguments bundle
		 * passed to it.
		 */
		static final class TabInfo 
		{
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) 
			{
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * Supplies the zero-size views that fill the TabHost's content area, since the visible
		 * content comes from the ViewPager; it returns null only if creating the view throws.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory 
		{
			private final Context mContext;

			public DummyTabFactory(Context context) 
			{
				mContext = context;
			}

			@Override
			public View createTabContent(String tag)
			{
				try
				{
					View v = new View(mContext);
					v.setMinimumWidth(0);
					v.setMinimumHeight(0);
					return v;
				}				
				catch (Exception e)
				{
				}
				
				return null;
			}
		}

		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		/**
		 * Registers itself as the tab listener, the pager's adapter and the page listener, so a
		 * change on either side updates the other; exceptions during this wiring are swallowed.
		 */
		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) 
		{
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			
			try
			{
				mTabHost.setOnTabChangedListener(this);
				mViewPager.setAdapter(this);
				mViewPager.setOnPageChangeListener(this);
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * The TabInfo is appended before the TabHost receives the spec, so mTabs already holds the
		 * entry when the TabHost reports its tab; notifyDataSetChanged then makes the pager
		 * re-read getCount. Exceptions are swallowed, which can leave the two lists with different
		 * lengths.
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) 
		{
			try
			{
				tabSpec.setContent(new DummyTabFactory(mContext));
				String tag = tabSpec.getTag();
				TabInfo info = new TabInfo(tag, clss, args);
				mTabs.add(info);
				mTabHost.addTab(tabSpec);
				notifyDataSetChanged();
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public int getCount()
		{
			try
			{
				return mTabs.size();
			}				
			catch (Exception e)
			{
				return 0;
			}
		}

		/**
		 * FragmentPagerAdapter calls this only when it has no fragment for the position yet; a new
		 * fragment is built by class name with the stored args, and an out-of-range position
		 * yields null.
		 */
		@Override
		public Fragment getItem(int position)
		{
			try
			{
				TabInfo info = mTabs.get(position);
				return Fragment.instantiate(mContext, info.clss.getName(), info.args);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		/**
		 * Tab clicks move the pager to the same index; when the pager then reports the page,
		 * setCurrentTab gets the index the TabHost already has, and TabHost does nothing for an
		 * unchanged index, so the two listeners do not loop.
		 */
		@Override
		public void onTabChanged(String tabId)
		{
			try
			{
				int position = mTabHost.getCurrentTab();
				mViewPager.setCurrentItem(position);
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Descendant focus is blocked while the tab changes so the tab widget does not pull
			// focus away from the pager after a swipe; the previous setting is restored right
			// after.
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

/*
 * Keeps a playback position display refreshing. A handler message starts a background task that
 * reads the position from mService, and the task hands that result on the main thread to
 * refreshNow, whose return value goes to queueNextRefresh. A second message shows a dialog that
 * closes the activity. The activity's m_updateCurrentPosTask field tracks the latest task, and the
 * handler holds the activity only weakly.
 */



	static class hHandler extends Handler {
		/**
		 * Weak so a pending message does not keep a finished activity alive; once it is collected,
		 * messages are dropped.
		 */
		private final WeakReference<RemixFragmentActivity> mTarget;
		hHandler(RemixFragmentActivity target) {
			mTarget = new WeakReference<RemixFragmentActivity>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			final RemixFragmentActivity target = mTarget.get();
			if (target == null)
			{
				return;
			}
			switch (msg.what) {
			// refresh the playback position in the background
			case 1:
				// Cancelling first means a newer read replaces any older one still pending.
				if (target.m_updateCurrentPosTask!=null)
				{
					target.m_updateCurrentPosTask.cancel(true);
					target.m_updateCurrentPosTask=null;
				}
				target.m_updateCurrentPosTask = target.new UpdateCurrentPositionTask();

				try
				{
					target.m_updateCurrentPosTask.execute(new String[]{""});
				}
				catch (RejectedExecutionException e)
				{
					if (m_ERROR)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" hHandler HandleMessage (RejectedExecutionException)", e.getMessage(), e);
					}
				}
				break;

			// the media service died: tell the user and close the activity
			case 2:
				new AlertDialog.Builder(target).setTitle(R.string.service_dead_title)
				.setMessage(R.string.service_dead)
				.setPositiveButton(R.string.service_dead_ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						target.finish();
					}
				}).setCancelable(false).show();
				break;
			}
		}
	};
}
