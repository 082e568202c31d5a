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
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.cast.Cast;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for the player activities. Subclasses call completeActivityCreation after they
 * have assigned the listener fields, because that method reads those fields once to wire the
 * views.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
	/**
	 * Folder that holds the cached album art file. It is joined with File.separator and
	 * ALBUM_ART_CACHE_FILE_NAME when the art is restored on an ACTION_MAIN launch.
	 */
	private static String ALBUM_ART_CACHE_PATH;
	/**
	 * Static switches that gate the Log.i, Log.w and Log.e calls in this class. Turning one off
	 * silences that log level here and changes nothing else.
	 */
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;
	/**
	 * Name of the cached album art image inside ALBUM_ART_CACHE_PATH, decoded with BitmapFactory
	 * on a fresh launch.
	 */
	private static String ALBUM_ART_CACHE_FILE_NAME = "remix_cached_album_art.jpg";
	
	/**
	 * The quick menu's tab strip. It is bound to the ViewPager through mTabsAdapter, which gets
	 * the host and the pager in its constructor, so tab selection and page swiping work as one
	 * control.
	 */
	private TabHost mTabHost;
	private ViewPager  mViewPager;
	private TabsAdapter mTabsAdapter;
	
	/**
	 * Arguments of completeActivityCreation, stored as given so the activity can use the layout id
	 * and the two theme choices after creation.
	 */
	private int m_contentLayoutId;
	private int m_regularTheme;
	private int m_useSysWallpaperTheme;
	
	/**
	 * Shared helper used here for screen width and height, dp-to-pixel conversion, orientation and
	 * the height-to-width ratio. It must be set before completeActivityCreation runs, because the
	 * drawer margins are computed from it.
	 */
	public Utilities m_utilities;
	/**
	 * Playback service, read here only to match the volume slider to the real volume when the main
	 * menu opens. A null value skips that step.
	 */
	public IMediaService mService;
	
	public TextView m_tvXofY;
	public TextView m_tvSongName;
	public TextView m_tvArtistName;
	public TextView m_tvAlbumName;
	public TextView m_tvArtistAlbum;
	public TextView m_tvTimeElapsed;
	public TextView m_tvTimeRemaining;
	/**
	 * Song position slider. Its maximum is set to 1000, so progress is in thousandths of the
	 * track. It is disabled while the main or quick menu drawer is open.
	 */
	public SeekBar m_sbScrubber;
	/**
	 * Like the other listener fields below, this is read once when completeActivityCreation wires
	 * the views. If it is still null at that moment, the view gets no handler, and assigning the
	 * field later does not reach the view.
	 */
	SeekBar.OnSeekBarChangeListener ScrubberChangeListener;
	public SeekBar m_sbVolumeControl;
	SeekBar.OnSeekBarChangeListener VolumeControlChangeListener;
	public ImageView m_imgAlbumArt;
	
	/**
	 * The three sliding drawers. The now playing drawer can be absent from a layout, so code that
	 * uses it checks for null. The main and quick menu drawers are used without a check and must
	 * exist.
	 */
	public RemixMultiDirectionSlidingDrawer m_sdNowPlaying;
	public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
	public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
	
	/**
	 * False while the matching drawer is open and for one second after it closes, then true. Other
	 * code can use it to tell whether a menu closed only a moment ago.
	 */
	public boolean m_mainMenuClosed;
	public boolean m_quickMenuClosed;
	
	/**
	 * Rows of the main menu list, each a map with the keys imgMainMenuItem and txtMainMenuItem
	 * that the SimpleAdapter binds to the row's image and text.
	 */
	private List<Map<String, ?>> m_mainMenuData;
	
	AdapterView.OnItemClickListener MainMenuItemClickListener;
	AdapterView.OnItemClickListener NPListItemClickListener;
	
	public RelativeLayout m_rlPrev;
	public RelativeLayout m_rlNext;
	public RelativeLayout m_rlPrev5sec;
	public RelativeLayout m_rlPrev30sec;
	public RelativeLayout m_rlPrev60sec;
	public RelativeLayout m_rlNext5sec;
	public RelativeLayout m_rlNext30sec;
	public RelativeLayout m_rlNext60sec;
	public RelativeLayout m_rlShuffleToggle;
	public RelativeLayout m_rlRepeatToggle;
	
	public LinearLayout m_llFineTunedControls;
	
	View.OnClickListener TimeRemainingClickListener;
	
	View.OnClickListener RemixClickListener;
	
	View.OnClickListener PlayPauseClickListener;
	
	View.OnLongClickListener PlayPauseLongClickListener;

	View.OnClickListener PrevClickListener;
	View.OnClickListener NextClickListener;

	View.OnTouchListener PlayPauseTouchListener;

	View.OnTouchListener PrevTouchListener;
	View.OnTouchListener NextTouchListener;
	
	public RelativeLayout m_rlPlayPauseContainer;
	
	private RelativeLayout m_rlRemixContainer;
	
	private RelativeLayout m_rlSliderOverlay;
	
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
	
	View.OnClickListener BrowserNPListToggleClickListener;
	View.OnTouchListener BrowserNPListToggleTouchListener;
	
	View.OnClickListener PlaylistMultiAddBackClickListener;
	View.OnTouchListener PlaylistMultiAddBackTouchListener;
	
	View.OnClickListener PlaylistMultiAddExitClickListener;
	View.OnTouchListener PlaylistMultiAddExitTouchListener;
	
	View.OnClickListener PlaylistMultiAddTitleClickListener;
	View.OnTouchListener PlaylistMultiAddTitleTouchListener;
	
	/**
	 * Loaded from the displayTotalTime preference, false when the preference is unset.
	 */
	private boolean m_displayTotalTime;
	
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
			ListFragment lf = (ListFragment) fragMgr.findFragmentById(R.id.lfNowPlayingList);
			if (lf == null) {
				lf = (ListFragment) fragMgr.findFragmentById(R.id.lfBrowserNowPlayingList);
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
}
