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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.youtube.player.YouTubePlayer;
import com.mobeta.android.dslv.DragSortListView;
import java.util.List;
import java.util.Map;

public abstract class RemixFragmentActivity extends RemixActivity implements
		RecognitionListener {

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
	 * Autolist identifiers. As blank finals, each must be assigned exactly once in every
	 * constructor and cannot change afterwards.
	 */
	public final int AUTOLIST_NUPLAY;
	public final int AUTOLIST_FAVORITES;
	public final int AUTOLIST_CHARTTOPPERS;
	public final int AUTOLIST_DEJAVU;
	public final int AUTOLIST_OLDIESBUTGOODIES;
	public final int AUTOLIST_MEMORYLANE;
	public final int AUTOLIST_NEWEXPERIENCES;
	public final int AUTOLIST_ALBUMPICKER;
	public final int AUTOLIST_ARTISTPICKER;
	public final int AUTOLIST_FRESHAIR;
	/**
	 * Option command identifiers, also blank finals fixed once per instance during construction.
	 * Their values are not kept in sync with m_optionCmdIds by any code shown here.
	 */
	public final int OPTION_CMD_PLAYLIST_ADD;
	public final int OPTION_CMD_FAVES_ADD;
	public final int OPTION_CMD_BOOKMARK_ADD;
	public final int OPTION_CMD_LYRICS;
	public final int OPTION_CMD_SHARE;
	public final int OPTION_CMD_VIEWALBUM;
	public final int OPTION_CMD_VIEWARTIST;
	public final int OPTION_CMD_YOUTUBESONG;
	public final int OPTION_CMD_SONGWIKI;
	public final int OPTION_CMD_YOUTUBEARTIST;
	public final int OPTION_CMD_MUSICTAGS;
	public final int OPTION_CMD_REMOVEQUEUE;
	public final int OPTION_CMD_DELETEFILE;
	public final int OPTION_CMD_PLAY_NEXT_NP;
	public final int OPTION_CMD_ALBUMART_DOWNLOAD;
	public final int OPTION_CMD_PLAY_NEXT;
	public final int OPTION_CMD_PLAY_ALL;
	public final int OPTION_CMD_SHUFFLE_ALL;
	public final int OPTION_CMD_VIEW_BOOKMARKS;
	public final int OPTION_CMD_REMOVE_FROM_PLAYLIST;
	public final int OPTION_CMD_PLAY_NEXT_NOTOAST;
	public final int OPTION_CMD_REMOVE_FROM_FAVES;
	public int[] m_optionCmdIds;
	/**
	 * Loader identifiers, one per list the screens can load, likewise blank finals set once in
	 * every constructor.
	 */
	public final int NOW_PLAYING_LOADER, FAVES_LOADER,
			PLAYLISTS_LOADER, AUTOLISTS_LOADER, SONGS_LOADER,
			ALBUMS_LOADER, ARTISTS_LOADER, GENRES_LOADER,
			COMPOSERS_LOADER, ALBUMSONGS_LOADER,
			ARTISTSONGS_LOADER, ARTISTALBUMS_LOADER,
			GENRESONGS_LOADER, COMPOSERSONGS_LOADER,
			BOOKMARKS_LOADER, PLAYLISTSONGS_LOADER,
			GENREALBUMS_LOADER, SEARCHSONGS_LOADER,
			SEARCHALBUMS_LOADER, SEARCHARTISTS_LOADER,
			SEARCHGENRES_LOADER, SEARCHCOMPOSERS_LOADER;
	/**
	 * Progress dialog shown while album art is handled. It is private, so only this class can show
	 * or dismiss it.
	 */
	private ProgressDialog m_albumartProgressDialog;
	public AlbumartsDialogFragment m_albumartsDialog;
	/**
	 * Flag for cancelling album-art downloading. It is a plain field with no synchronization, so
	 * reads and writes are only ordered if they happen on one thread.
	 */
	private boolean m_albumArtDownloadingCancelled;
	public String[] m_bookmarkSongPositionStrs;
	public long[] m_bookmarkSongPositions;
	public int[] m_bookmarkIds;
	private BookmarksDialogFragment m_bookmarksDialog;
	private TabsAdapter mTabsAdapter;
	private TabHost mTabHost;
	private ViewPager mViewPager;
	public String m_intentAction;
	private Intent m_intent;
	public int m_backgroundColor;
	public ImageView m_imgAlbumArt;
	public List<Map<String, ?>> m_autolistData;
	private List<Map<String, ?>> m_mainMenuData;
	public SimpleFavesAdapter m_favesAdapter;
	public SimpleNowPlayingAdapter m_nowPlayingAdapter;
	public SimplePlaylistsAdapter m_playlistsAdapter;
	public SimpleAdapter m_autolistsAdapter;
	public Uri m_nowPlayingDataUri;
	public String m_nowPlayingDataWhereStr, m_nowPlayingDataSortOrder;
	public LinearLayout m_llFineTunedControls;
	public Utilities m_utilities;
	private RelativeLayout m_rlSliderOverlay;
	/**
	 * The most recent position-polling task. Since each AsyncTask runs once, this is replaced
	 * rather than re-executed.
	 */
	public UpdateCurrentPositionTask m_updateCurrentPosTask;
	private AutolistoptionsDialogFragment m_autolistoptionsDialog;
	private FavesDialogFragment m_favesDialog;
	private hHandler mHandler;
	/**
	 * Two theme resource values, one regular and one for the system-wallpaper look.
	 */
	private int m_regularTheme, m_useSysWallpaperTheme;
	public SeekBar m_sbScrubber, m_sbVolumeControl;
	public String m_imageSearchAlbumName, m_imageSearchArtistName,
			m_imageSearchQueryStr;
	private String lastWallpaperUriStr;
	private ImageSearchHTTPTask m_imageSearchTask;
	public long m_imageSearchSongId, m_imageSearchAlbumId;
	public TextView m_tvSongName, m_tvArtistAlbum, m_tvXofY, m_tvTimeElapsed,
			m_tvTimeRemaining, m_tvAlbumName, m_tvArtistName;
	public RelativeLayout m_rlShuffleToggle, m_rlBookmarkIndicators,
			m_rlPlayPauseContainer, m_rlPrev, m_rlPrev5sec, m_rlPrev30sec,
			m_rlPrev60sec, m_rlNext, m_rlNext5sec, m_rlNext30sec,
			m_rlNext60sec, m_rlRepeatToggle;
	private int m_contentLayoutId;
	public RemixMultiDirectionSlidingDrawer m_sdNowPlaying, m_sdQuickMenu,
			m_sdMainMenu;
	private boolean m_autoPlay, m_nowPlayingThumbnailView,
			m_displayTotalTime, m_sysWallpaperSet;
	public boolean m_displayingPlayInfo, m_quickMenuClosed, m_mainMenuClosed;
	private boolean m_nowPlayingListViewShown;
	private Intent m_statusListenerIntent;
	public Handler m_deleteSongFromPlaylistHandler;
	/**
	 * Built once at class load to remix_cached_album_art.jpg and shared by every instance.
	 */
	private static String ALBUM_ART_CACHE_FILE_NAME = new StringBuilder()
			.append("remix_").append("cached_album_art").append(".")
			.append("jpg").toString();
	/**
	 * Log-level switches shared by all instances, all enabled from the start.
	 */
	private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;
	/**
	 * Static and not assigned here, so it stays null until some code sets it. Anything joining it
	 * with ALBUM_ART_CACHE_FILE_NAME needs it set first.
	 */
	private static String ALBUM_ART_CACHE_PATH;

	private boolean m_queueRestructured;
	private long m_lastKnownPos;

	// cast-related variables
	public MediaRouter mMediaRouter;
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouteDialogFactory mMediaRouteDialogFactory;

	/**
	 * The cast device that was picked. It is null when no device has been chosen.
	 */
	private CastDevice mSelectedDevice;
	private CastMediaRouterCallback mMediaRouterCallback;
	public MediaRouteButton m_mrbCast;
	private Cast.Listener mCastListener;
	private ConnectionCallbacks mConnectionCallbacks;
	private ConnectionFailedListener mConnectionFailedListener;
	/**
	 * Flag raised while the cast volume is being changed.
	 */
	private boolean m_settingCastVolume;
	private boolean m_searchRequested;
	private YoutubeJSONTask m_youtubeTask;
	private YouTubePlayerDialogFragment m_youTubePlayerDialog;
	private FavesListFragment m_favesListFragment;
	private Dialog m_castDisableDialog;

	// youtube related
	public String m_youTubeVideoId;
	public boolean m_youTubePlayerDisplayed;
	public YouTubePlayer m_youTubePlayer;
	/**
	 * Connection and token for binding the media service; mService is set from them.
	 * UpdateCurrentPositionTask checks mService for null before every poll.
	 */
	public ServiceConnection osc;
	public MusicUtils.ServiceToken mToken;
	public IMediaService mService;
	public boolean paused;
	public boolean m_queueChangedPriorToService;
	public boolean mFromTouch;
	/**
	 * Seek state shared with ScrubberChangeListener. All three longs default to 0 until assigned.
	 */
	public long mPosOverride, mLastSeekEventTime, mDuration;
	/**
	 * Song ids of the current playlist, null until loaded.
	 */
	public long[] m_currentPlaylist;
	public BroadcastReceiver mStatusListener;

	// for volume control event capture
	SeekBar.OnSeekBarChangeListener VolumeControlChangeListener;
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
}
