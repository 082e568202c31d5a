/*
 * Shows one artist's details as three swipeable tabs (the artist's songs, the artist's albums, and
 * a wiki page) and wires the shared toolbar buttons (play all, shuffle, queue, sort order, display
 * view) to whichever tab is active. onCreate reads the artist ID and name from the intent, builds
 * the wiki URL and hands off to completeActivityCreation, which builds the tab host and pager
 * adapter, attaches the tab listeners and picks the first tab. Each tab change goes through
 * setupSonglistTab, setupAlbumlistTab or setupArtistwikiTab to refresh the toolbar icons and
 * enable or disable the buttons, and the pager is then moved to the tab host's index. The sort and
 * display option dialogs call back into the public selector methods. These rewrite the shared
 * sort-order strings or swap the list and grid views, restart the matching fragment's loader and
 * save the choice in the application's shared preferences. The selectors rely on the fragment
 * references stored through the set...FragmentRef methods.
 */
package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity for a single artist, built on RemixBrowsingFragmentActivity, whose fields
 * (m_currentContext, mService, the m_rl... toolbar views, m_prefs access, m_backgroundColor) it
 * reads throughout.
 */
public class ArtistdetailsRBFActivity extends RemixBrowsingFragmentActivity
{
	private static boolean m_WARNING = true; // enables WARNING level log statements

	/**
	 * Artist whose songs and albums are listed; it is -2 when the launching intent carries no
	 * "artistId" extra.
	 */
	public long artistId;
	/**
	 * Display name from the intent; it is used as the title text, in the wiki URL and as an extra
	 * passed on to the album songs screen.
	 */
	public String artistName;
	/**
	 * Wiki page address for the artist, made by appending the URI-encoded artist name to the base
	 * returned by OnlineHost.url.
	 */
	public String m_wikiHomeUrl;

	/**
	 * The tab host owns the selected index, and the view pager is kept on the same index by the
	 * tab-changed listener.
	 */
	private TabHost mDetailsTabHost;
	private ViewPager mDetailsViewPager;
	/**
	 * Pairs each tab spec with its fragment class; the tab order decides the indexes 0 (songs), 1
	 * (albums) and 2 (wiki) that the click listeners test.
	 */
	public TabsAdapter mDetailsTabsAdapter;

	/**
	 * SQL ORDER BY clauses for the two lists; their initial values match case 0 of the matching
	 * sort-order selector.
	 */
	public String m_artistsongsSortOrder = "title_key ASC";
	public String m_artistalbumsSortOrder = "album_key ASC";

	/**
	 * Index (0 to 3) of the last sort choice passed to each selector, kept next to the SQL string
	 * it produced.
	 */
	public int m_artistsongSortOrderId = 0;
	public int m_artistalbumSortOrderId = 0;

	/**
	 * Adapters for the two lists; the item click listeners and the display view selectors read
	 * their cursors and layouts, and updateList refreshes them.
	 */
	public SimpleArtistsongsAdapter m_artistsongsAdapter;
	public SimpleArtistalbumsAdapter m_artistalbumsAdapter;
	
	/**
	 * Set by the list fragments through the setter methods below; the selectors dereference them
	 * whenever reloadList is true.
	 */
	private ArtistsongListFragment m_artistsongListFragment;
	private ArtistalbumListFragment m_artistalbumListFragment;
	
	// Display Options dialog box fragment
	private ArtistsongDisplayOptionsDialogFragment m_artistsongDisplayOptionsDialog;
	private ArtistalbumDisplayOptionsDialogFragment m_artistalbumDisplayOptionsDialog;

	// Sort Options dialog box fragment
	private ArtistsongSortOptionsDialogFragment m_artistsongSortOptionsDialog;
	private ArtistalbumSortOptionsDialogFragment m_artistalbumSortOptionsDialog;

	/**
	 * Reads the intent extras and builds the wiki URL before the shared setup, because
	 * completeActivityCreation uses artistName for the title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

	        // getLongExtra returns the default -2 when the extra is absent, so a missing ID
	        // reaches the song queries as -2.
	        artistId = getIntent().getLongExtra("artistId", -2);	        
	        Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".onCreate", "artistId = " + artistId);
			
	        artistName = getIntent().getStringExtra("artistName");	        
	        Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".onCreate", "artistName = " + artistName);

	        // Uri.encode percent-encodes the name for use in a path, for example "Daft Punk"
	        // becomes "Daft%20Punk".
	        m_wikiHomeUrl = OnlineHost.url("http://en.wikipedia.org/wiki/") + Uri.encode(artistName);
			// finish activity setup with the content layout and theme IDs
			int layout = R.layout.artistdetails_activity;
	        int regularTheme = 2131427350;
	        int useSysWallpaperTheme = 2131427349;
			// The superclass applies the content layout and picks one of the two theme IDs; this
			// class's override then finishes the tab setup.
			completeActivityCreation(savedInstanceState, layout, regularTheme, useSysWallpaperTheme);
		}
		catch(Exception e)
		{
			// Any failure during creation is only logged, so the activity stays open with whatever
			// setup had completed.
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}

	/**
	 * Builds the tabs, their listeners, the first visible tab and the one-time tip; it runs from
	 * onCreate through the superclass setup chain.
	 */
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
	{
		// The superclass call must come first because it sets the content view, and every
		// findViewById below depends on it.
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		
        // update title text
        TextView tvTitle = (TextView)findViewById(R.id.main_title_artistdetails);
		tvTitle.setText(artistName);

		// setup playAll, shuffleAll, queueAll, sortOrder and displayView UI element click listeners
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		// These toolbar views are used without null checks, while the display view button is
		// optional and checked first.
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		m_rlQueueAll.setOnClickListener(QueueAllClickListener);
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		if(m_rlDisplayView != null) m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
		
		// setup tabHost and tabsAdapter
		mDetailsTabHost = (TabHost)findViewById(2131624087);
		// TabHost.setup() must run before tabs are added when the TabHost is found in a layout
		// rather than used through a TabActivity.
		mDetailsTabHost.setup();
		// The pager pages are created by the tabs adapter, so swiping the pager and tapping a tab
		// both end on the same fragment.
		mDetailsViewPager = (ViewPager)findViewById(R.id.pager);
		
		// Tabs are added in a fixed order (songs, albums, wiki), and the indexes 0, 1 and 2 tested
		// in the click listeners depend on that order.
		mDetailsTabsAdapter = new TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);
		mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist").setIndicator(getResources().getString(R.string.song_list_tab)), ArtistsongListFragment.class, null);
		mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("albumlist").setIndicator(getResources().getString(R.string.album_list_tab)), ArtistalbumListFragment.class, null);
		mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("artistwiki").setIndicator(getResources().getString(R.string.artist_wiki_tab)), ArtistWikiFragment.class, null);
		
		// setup tab changed event
		mDetailsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				// Each tab change first sets up the toolbar for the chosen tab, then moves the
				// pager to the tab host's index so that both show the same page.
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost.onTabChanged", "tabId = " + tabId);

				if(tabId == "songlist")
				{
					setupSonglistTab();
				}
				else if(tabId == "albumlist")
				{
					setupAlbumlistTab();
				}
				else
				{
					setupArtistwikiTab();
				}
				
				// The tab host's current index is read after the setup call and passed to the
				// pager, which keeps pager page and tab index equal.
				int position = mDetailsTabHost.getCurrentTab();
				mDetailsViewPager.setCurrentItem(position);
			}
		});
		
		// setup long click listeners for each tab
		mDetailsTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// A long press stores this tab's tag as the default opened for later artist detail
				// screens, asks for a backup, confirms with a toast and vibrates briefly.
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("artistDetailsDefaultView", "songlist");
				editor.apply();
				// Utilities.requestBackup is called after each preference write in this class, so
				// every saved setting goes through the same backup request.
				Utilities.requestBackup(m_currentContext);
				
				Toast.makeText(m_currentContext, getResources().getString(R.string.default_view_to)+" 'Song List'", Toast.LENGTH_SHORT).show();

				try
				{
					Vibrator v1 = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrates for 25 milliseconds; it is in its own try block so that a missing
					// vibrator or permission only logs and does not undo the saved preference.
					v1.vibrate(25);
				}
				catch(Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 0 onLongClick vibrate", ex.getMessage(), ex);
				}
				
				// Returning false leaves the long press unconsumed, so any default long-press
				// handling of the tab view still runs.
				return false;
			}
		});
		// Same as the first tab's handler, but it stores "albumlist".
		mDetailsTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("artistDetailsDefaultView", "albumlist");
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				
				Toast.makeText(m_currentContext, getResources().getString(R.string.default_view_to)+" 'Album List'", Toast.LENGTH_SHORT).show();

				try
				{
					Vibrator v1 = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					v1.vibrate(25);
				}
				catch(Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 1 onLongClick vibrate", ex.getMessage(), ex);
				}
				
				return false;
			}
		});
		// Same as the first tab's handler, but it stores "artistwiki".
		mDetailsTabHost.getTabWidget().getChildAt(2).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("artistDetailsDefaultView", "artistwiki");
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				
				Toast.makeText(m_currentContext, getResources().getString(R.string.default_view_to)+" 'Artist Wiki'", Toast.LENGTH_SHORT).show();

				try
				{
					Vibrator v1 = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					v1.vibrate(25);
				}
				catch(Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 2 onLongClick vibrate", ex.getMessage(), ex);
				}
				
				return false;
			}
		});

		// setup per-tab UI
		setupSonglistTab();

		// modify tab color and text color
		modifyTabFormatting(false);
		
		// set/get the active tab
		if(savedInstanceState != null)
		{
			// restore the active tab
			mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		else
		{
			// With no saved state, the tab opened is the one chosen by an earlier long press, or
			// "songlist" if none was chosen.
			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");

			// open the default tab
            mDetailsTabHost.setCurrentTabByTag(((MusicPlayerRemix)getApplication()).m_prefs.getString("artistDetailsDefaultView", "songlist"));
		}
		
		// show help message until the user has acknowledged it once
		if(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("artistDetailTipFirstTime", true) == true)
		{
			// Shown on each creation until the user presses the button; setCancelable(false) means
			// the positive button is the only way to close it, and that button clears the flag.
			new AlertDialog.Builder(m_currentContext)
			.setTitle(R.string.gentle_reminder_dialog_title)
			.setMessage(R.string.how_to_set_default_detail_view_tab_message)
			.setPositiveButton(2131165694, 
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// The preference write goes through m_currentContext cast to
					// RemixFragmentActivity to reach the application instance holding m_prefs.
					SharedPreferences.Editor editor = ((MusicPlayerRemix)((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
					editor.putBoolean("artistDetailTipFirstTime", false);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			})
			.setCancelable(false)
			.show();
		}
	}
	
	/**
	 * Saves the current tab's tag under "tab", the key that completeActivityCreation reads to
	 * restore the tab after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        outState.putString("tab", mDetailsTabHost.getCurrentTabTag()); // save the tab selection
    }
	
	/**
	 * Stores the song list fragment, which artistsongSortOrderSelector and
	 * artistsongDisplayViewSelector use for its loader manager and list view.
	 */
	public void setArtistsongFragmentRef(ArtistsongListFragment fragment)
	{
		m_artistsongListFragment = fragment;
	}
	
	/**
	 * Returns the stored fragment, or null when no fragment has been set yet.
	 */
	public ArtistsongListFragment getArtistsongFragmentRef()
	{
		return m_artistsongListFragment;
	}
	
	/**
	 * Stores the album list fragment, which the album selectors use to restart loader 12 and to
	 * reach its list view.
	 */
	public void setArtistalbumFragmentRef(ArtistalbumListFragment fragment)
	{
		m_artistalbumListFragment = fragment;
	}

	public ArtistalbumListFragment getArtistalbumFragmentRef()
	{
		return m_artistalbumListFragment;
	}

	///////////////////////////////////////////////////
	// callback methods from RemixFragmentActivity
	///////////////////////////////////////////////////
	
    @Override
	public void updateList()
	{
		// Refreshes both lists' rows; an adapter that has not been created yet (null) is skipped.
		if(m_artistsongsAdapter != null) m_artistsongsAdapter.notifyDataSetChanged();
		if(m_artistalbumsAdapter != null) m_artistalbumsAdapter.notifyDataSetChanged();
	}
    
    /**
     * Nothing in this screen waits for the media service, because each button handler checks
     * mService itself when it is clicked.
     */
    @Override
    public void mediaServiceReady()
    {
    	// nothing to do here
    }
	
    ///////////////////////////////////////////////
    // other callback handlers
    ///////////////////////////////////////////////

	View.OnClickListener PlayAllClickListener = new View.OnClickListener()
	{
		// Plays every song by the artist in the song list's current sort order, starting at index
		// 0; it runs from both list tabs, so the album tab also plays songs.
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
				
				// Every toolbar action needs the media service; until it is bound, a
				// non-cancelable error dialog is shown instead.
				if(mService != null)
				{
					// Tabs 0 and 1 are the song and album lists; tab 2, the wiki, shows a toast
					// instead.
					if(mDetailsTabHost.getCurrentTab() == 0 || mDetailsTabHost.getCurrentTab() == 1)
					{
						// The artist's songs are fetched fresh with m_artistsongsSortOrder, so
						// playback follows the latest sort selection even if the list has not
						// reloaded yet.
						SongInfo[] songIds = MusicUtils.getArtistSongsById(m_currentContext, ((ArtistdetailsRBFActivity)m_currentContext).artistId, m_artistsongsSortOrder);
						MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
					}
					else
					{
						Toast.makeText(m_currentContext, R.string.sort_unavailable_for_non_lists, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.error_alert_dialog_title)
					.setMessage(R.string.error_media_service_not_ready_message)
					.setPositiveButton(R.string.ok_button, 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ }
					}) .setCancelable(false).show();
				}
			}
			catch(Exception ex)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", ex.getMessage(), ex);
			}
		}
	};

	/**
	 * Like play all, but it passes the SQL function RANDOM() as the ordering, so each tap fetches
	 * the songs in a new random order.
	 */
	View.OnClickListener ShuffleAllClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
				
				if(mService != null)
				{
					if(mDetailsTabHost.getCurrentTab() == 0 || mDetailsTabHost.getCurrentTab() == 1)
					{
						SongInfo[] songIds = MusicUtils.getArtistSongsById(m_currentContext, ((ArtistdetailsRBFActivity)m_currentContext).artistId, "RANDOM()");
						MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
					}
					else
					{
						Toast.makeText(m_currentContext, R.string.sort_unavailable_for_non_lists, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.error_alert_dialog_title)
					.setMessage(R.string.error_media_service_not_ready_message)
					.setPositiveButton(R.string.ok_button, 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ }
					}) .setCancelable(false).show();
				}
			}
			catch(Exception ex)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", ex.getMessage(), ex);
			}
		}
	};
	
	/**
	 * Queues the artist's songs through optionSelector rather than building the song array here;
	 * -1 and null fill the arguments that do not apply to an artist.
	 */
	View.OnClickListener QueueAllClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
				
				if(mService != null)
				{
					if(mDetailsTabHost.getCurrentTab() == 0 || mDetailsTabHost.getCurrentTab() == 1)
					{
						// option 16 queues the songs of this artist
						((RemixFragmentActivity)m_currentContext).optionSelector(
								16, -1L, null, null,
								((ArtistdetailsRBFActivity)m_currentContext).artistName, -1L, ((ArtistdetailsRBFActivity)m_currentContext).artistId, null,
								-1L, null, -1L, -1L);
					}
					else
					{
						Toast.makeText(m_currentContext, R.string.sort_unavailable_for_non_lists, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.error_alert_dialog_title)
					.setMessage(R.string.error_media_service_not_ready_message)
					.setPositiveButton(R.string.ok_button, 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ }
					}) .setCancelable(false).show();
				}
			}
			catch(Exception ex)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", ex.getMessage(), ex);
			}
		}
	};
		
	// sort order UI element click listener
	View.OnClickListener SortOrderClickListener = new View.OnClickListener()
	{
		// Opens the sort dialog for the visible list: the songs dialog on tab 0, the albums dialog
		// on tab 1, and a toast on the wiki tab.
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");

				if(mService != null)
				{
					if(mDetailsTabHost.getCurrentTab() == 0)
					{
						showArtistsongSortOptionsDialog();
					}
					else if(mDetailsTabHost.getCurrentTab() == 1)
					{
						showArtistalbumSortOptionsDialog();
					}
					else
					{
						Toast.makeText(m_currentContext, R.string.sort_unavailable_for_non_lists, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.error_alert_dialog_title)
					.setMessage(R.string.error_media_service_not_ready_message)
					.setPositiveButton(R.string.ok_button, 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ }
					}) .setCancelable(false).show();
				}
			}
			catch(Exception ex)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", ex.getMessage(), ex);			}
		}
	};
	
	// artistsongs list item click listener
	public AdapterView.OnItemClickListener ArtistsongItemClickListener = new AdapterView.OnItemClickListener()
	{
		// A tap on a song either adds that song to the playlist being built or starts playback of
		// the artist's songs at the tapped position.
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// While the sliding menu is open, a tap only closes it and nothing is played or added.
			if(m_sdMainMenu.isOpened()) m_sdMainMenu.animateClose();
			else
			{
				// Holds the error text for the dialog below; it stays empty when the tap succeeds.
				String errDetails = "";
				
				try
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ArtistsongItemClickListener", "artistsongs list item click detected, position = " + position);

					// A null cursor means the list data was never loaded, and an empty cursor
					// means the artist has no songs; each case sets its own message for the
					// dialog.
					if(m_artistsongsAdapter.getCursor() != null)
					{
						if(m_artistsongsAdapter.getCursor().getCount() > 0)
						{
							// A playlist multi-add ID other than -1 means the user is adding songs
							// to that playlist, so the tap adds the song instead of playing it.
							if(((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1L)
							{
				    			// A one-element array, because addToPlaylist takes a SongInfo
				    			// array.
				    			SongInfo[] songIds = new SongInfo[1];
				    			songIds[0] = new SongInfo();
				    			songIds[0].songId = m_artistsongsAdapter.getCursor().getLong(m_artistsongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				    			MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
				    			displayPlaylistMultiAddInfo(true);
							}
							else
							{
								// The tapped position is used as the start index into this freshly
								// fetched array, so it matches the right song only while the list
								// shows songs in this same sort order.
								SongInfo[] songIds = MusicUtils.getArtistSongsById(m_currentContext, ((ArtistdetailsRBFActivity)m_currentContext).artistId, m_artistsongsSortOrder);
								MusicUtils.playAllClearIds(m_currentContext, songIds, position, -1, false, false, null);
							}
						}
						else errDetails = getResources().getString(R.string.list_is_empty);
					}
					else errDetails = getResources().getString(R.string.error_could_not_retrieve_list_data);
				}
				catch(Exception ex)
				{
					// An exception message becomes the dialog text, so the user sees the error
					// rather than a silent failure.
					Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (ArtistsongItemClickListener onClick)", ex.getMessage(), ex);
					errDetails = ex.getMessage();
				}
	
				if(errDetails != "")
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.player_activity_dataretrieval_failure_title)
					.setMessage("Error Details: "+errDetails)
					.setPositiveButton(R.string.ok_button, 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ }
					}) .setCancelable(false).show();
				}
			}
		}
	};

	// artistalbums list item click listener
	public AdapterView.OnItemClickListener ArtistalbumItemClickListener = new AdapterView.OnItemClickListener()
	{
		// A tap on an album either adds all the album's tracks to the playlist being built or
		// opens that album's song screen.
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			if(m_sdMainMenu.isOpened()) m_sdMainMenu.animateClose();
			else
			{
				String errDetails = "";
				
				try
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ArtistalbumItemClickListener", "artistalbums list item click detected, position = " + position);

					if(m_artistalbumsAdapter.getCursor() != null)
					{
						if(m_artistalbumsAdapter.getCursor().getCount() > 0)
						{
							if(((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1L)
							{
								// The album's songs are added in "track ASC" order, so the
								// playlist gets them in track number order.
								SongInfo[] songIds = MusicUtils.getAlbumSongsById(m_currentContext, m_artistalbumsAdapter.getCursor().getLong(m_artistalbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID)), "track ASC");
								MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
								displayPlaylistMultiAddInfo(true);
							}
			            	else
			            	{
	        					// The album ID, album name and this artist's name are passed as
	        					// extras to AlbumsongsRBFActivity.
	        					Intent intent = new Intent(m_currentContext, AlbumsongsRBFActivity.class);
	        					intent.putExtra("albumId", m_artistalbumsAdapter.getCursor().getLong(m_artistalbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));
	        					intent.putExtra("albumName", m_artistalbumsAdapter.getCursor().getString(m_artistalbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
	        					intent.putExtra("artistName", ((ArtistdetailsRBFActivity)m_currentContext).artistName);
	        					startActivity(intent);
			            	}
						}
						else errDetails = getResources().getString(2131165669);
					}
					else errDetails = getResources().getString(2131165271);
				}
				catch(Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (ArtistalbumItemClickListener onClick)", ex.getMessage(), ex);
					errDetails = ex.getMessage();
				}
	
				if(errDetails != "")
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.player_activity_dataretrieval_failure_title)
					.setMessage("Error Details: "+errDetails)
					.setPositiveButton(R.string.ok_button, 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ }
					}) .setCancelable(false).show();
				}
			}
		}
	};

	// display view UI element click listener
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener()
	{
		// Opens the display options dialog for the visible list, following the same tab rules as
		// the sort button.
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");

				if(mService != null)
				{
					if(mDetailsTabHost.getCurrentTab() == 0)
					{
						showArtistsongDisplayOptionsDialog();
					}
					else if(mDetailsTabHost.getCurrentTab() == 1)
					{
						showArtistalbumDisplayOptionsDialog();
					}
					else
					{
						Toast.makeText(m_currentContext, R.string.sort_unavailable_for_non_lists, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.error_alert_dialog_title)
					.setMessage(R.string.error_media_service_not_ready_message)
					.setPositiveButton(R.string.ok_button, 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ }
					}) .setCancelable(false).show();
				}
			}
			catch(Exception ex)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", ex.getMessage(), ex);
			}
		}
	};
	
	// setup songlist tab
	private void setupSonglistTab()
	{
		// setup sort order button
		int defaultArtistsongsSortOrder = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultArtistsongsSortOrder", 0);
		// Puts the song list's saved sort order and display view icons on the shared toolbar and
		// enables every button. A stored value outside 0 to 3 for the sort order, or outside 0 and
		// 1 for the display view, leaves that icon as it was.
		ImageView imgSortOrder = (ImageView)((Activity)m_currentContext).findViewById(R.id.sortOrderImg);
		// Stored values 0 to 3 match the cases of artistsongSortOrderSelector: title ascending,
		// title descending, and the two year orders.
		switch(defaultArtistsongsSortOrder)
		{
		case 0:
			imgSortOrder.setImageResource(R.drawable.sortorder_tf);
			break;
		case 1:
			imgSortOrder.setImageResource(R.drawable.sortorder_tr);
			break;
		case 2:
			imgSortOrder.setImageResource(R.drawable.sortorder_yf);
			break;
		case 3:
			imgSortOrder.setImageResource(R.drawable.sortorder_yr);
			break;
		}
    	
		// setup display view button
		int defaultArtistsongsDisplayView = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultArtistsongsDisplayView", 0);
		ImageView imgDisplayView = (ImageView)((Activity)m_currentContext).findViewById(R.id.displayViewImg);
		// 0 is the list layout, shown with the fullscreen icon; 1 is the grid layout, shown with
		// the list icon.
		if(defaultArtistsongsDisplayView == 0) imgDisplayView.setImageResource(R.drawable.fullscreen);
		else if(defaultArtistsongsDisplayView == 1) imgDisplayView.setImageResource(R.drawable.list_icon);

		// setup UI element availability
		m_rlPlayAll.setEnabled(true);
		// The wiki tab disables these buttons, so they must be enabled again when a list tab comes
		// back.
		m_rlShuffleAll.setEnabled(true);
		m_rlQueueAll.setEnabled(true);
		m_rlSortOrder.setEnabled(true);
		if(m_rlDisplayView != null) m_rlDisplayView.setEnabled(true);
	}
	
	// setup albumlist tab
	private void setupAlbumlistTab()
	{
		// setup sort order button
		int defaultArtistalbumsSortOrder = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultArtistalbumsSortOrder", 0);
		// Same as the song tab, but it uses the album preference keys so that each tab keeps its
		// own sort and display icons.
		ImageView imgSortOrder = (ImageView)((Activity)m_currentContext).findViewById(R.id.sortOrderImg);
		switch(defaultArtistalbumsSortOrder)
		{
		case 0:
			imgSortOrder.setImageResource(R.drawable.sortorder_tf);
			break;
		case 1:
			imgSortOrder.setImageResource(R.drawable.sortorder_tr);
			break;
		case 2:
			imgSortOrder.setImageResource(R.drawable.sortorder_yf);
			break;
		case 3:
			imgSortOrder.setImageResource(R.drawable.sortorder_yr);
			break;
		}
    	
		// setup display view button
		int defaultArtistalbumsDisplayView = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultArtistalbumsDisplayView", 0);
		ImageView imgDisplayView = (ImageView)((Activity)m_currentContext).findViewById(R.id.displayViewImg);
		if(defaultArtistalbumsDisplayView == 0) imgDisplayView.setImageResource(R.drawable.fullscreen);
		else if(defaultArtistalbumsDisplayView == 1) imgDisplayView.setImageResource(R.drawable.list_icon);
		
		// setup UI element availability
		m_rlPlayAll.setEnabled(true);
		m_rlShuffleAll.setEnabled(true);
		m_rlQueueAll.setEnabled(true);
		m_rlSortOrder.setEnabled(true);
		if(m_rlDisplayView != null) m_rlDisplayView.setEnabled(true);
	}

	// setup artistwiki tab
	private void setupArtistwikiTab()
	{
		// setup UI element availability
		m_rlPlayAll.setEnabled(false);
		// The wiki tab is not a list, so every toolbar action is disabled while it is shown.
		m_rlShuffleAll.setEnabled(false);
		m_rlQueueAll.setEnabled(false);
		m_rlSortOrder.setEnabled(false);
		if(m_rlDisplayView != null) m_rlDisplayView.setEnabled(false);
	}

	// modify tab color and text color depending on background color setting
	private void modifyTabFormatting(boolean colorFormattingOnly)
	{
		// modify tab bar background color and text color
		if(Build.VERSION.SDK_INT < 11)
		{
			// Only runs on API levels below 11; it sets each tab's background to the theme color
			// and its title to a readable text color, and unless colorFormattingOnly is true it
			// also shrinks and re-lays-out the tabs.
			if(mDetailsTabHost != null && mDetailsTabHost.getTabWidget() != null)
			{
				View v = null;
				View tv = null;
				// The tab count comes from the widget, so every added tab is formatted, currently
				// three.
				int tabCount = mDetailsTabHost.getTabWidget().getTabCount();
				for(int i = 0; i < tabCount; i++)
				{
        			v = mDetailsTabHost.getTabWidget().getChildTabViewAt(i);
        			if(v != null)
        			{
        				// modify tab color
        				v.setBackgroundColor(m_backgroundColor);
        				
        				// modify tab size (shrink)
        				if(colorFormattingOnly == false)
        				{
							ViewGroup.LayoutParams params = v.getLayoutParams();
							// The compound assignment truncates to an int, so for example a height
							// of 64 becomes 42 (from 42.24).
							params.height *= 0.66;
        				}
        				
        				// modify text color and inner text size
        				tv = v.findViewById(android.R.id.title);
        				// The title view is cast only after the instanceof check, so a tab without
        				// a TextView title keeps its text settings.
        				if(tv instanceof TextView)
        				{
        					if(colorFormattingOnly == false)
        					{
        						((TextView)tv).setGravity(Gravity.CENTER);
        						((TextView)tv).setSingleLine(false);
        					}
        					
        					((TextView)tv).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));

        					// Title text is centred and allowed to wrap, and fills the tab's
        					// height while taking only the width its text needs.
        					if(colorFormattingOnly == false)
        					{
        						tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        						tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        					}
        				}
        			}
				}
			}
		}
	}

	// shows the ArtistsongSortOptionsDialogFragment
	private void showArtistsongSortOptionsDialog()
	{
		// Shows the song sort dialog, which calls back into artistsongSortOrderSelector; it does
		// nothing but show an error while the media service is unbound.
		try
		{
			if(mService != null)
			{
				// DialogFragment.show() will take care of adding the fragment in a transaction
				FragmentManager fm = getSupportFragmentManager();

				// display sort options dialog box fragment
				m_artistsongSortOptionsDialog = new ArtistsongSortOptionsDialogFragment();
				// newInstance is called on the fresh fragment with this activity, before show, so
				// the dialog can reach the selector methods.
				m_artistsongSortOptionsDialog.newInstance(this);
				// Both sort dialogs use the same fragment tag, since only one list tab is visible
				// at a time.
				m_artistsongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			}
			else
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.error_alert_dialog_title)
				.setMessage(R.string.error_media_service_not_ready_message)
				.setPositiveButton(R.string.ok_button, 
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{ }
				}) .setCancelable(false).show();
			}
		}
		catch(Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistsongSortOptionsDialog", ex.getMessage(), ex);			}
	}

	// shows the ArtistalbumSortOptionsDialogFragment
	private void showArtistalbumSortOptionsDialog()
	{
		try
		{
			if(mService != null)
			{
				// DialogFragment.show() will take care of adding the fragment in a transaction
				FragmentManager fm = getSupportFragmentManager();
	
				// display sort options dialog box fragment
				m_artistalbumSortOptionsDialog = new ArtistalbumSortOptionsDialogFragment();
				m_artistalbumSortOptionsDialog.newInstance(this);
				m_artistalbumSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			}
			else
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.error_alert_dialog_title)
				.setMessage(R.string.error_media_service_not_ready_message)
				.setPositiveButton(R.string.ok_button, 
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{ }
				}) .setCancelable(false).show();
			}
		}
		catch(Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistalbumSortOptionsDialog", ex.getMessage(), ex);			}
	}

	// switch active sort order (for Artist Songs tab of ArtistdetailsRBFActivity)
	public void artistsongSortOrderSelector(int which, boolean reloadList, boolean changeDisplayIcon)
	{
		// Maps a sort choice to an ORDER BY clause; for example which = 2 gives "year DESC,
		// title_key ASC", newest first with titles A to Z inside a year. Any other value keeps the
		// previous clause but still records the index.
		m_artistsongSortOrderId = which;
		
		// Looked up each time because the toolbar icon is shared with the album tab.
		ImageView imgSortOrder = (ImageView)findViewById(R.id.sortOrderImg);
		switch(which)
		{
		case 0:
			m_artistsongsSortOrder = "title_key ASC";

			if(changeDisplayIcon) imgSortOrder.setImageResource(R.drawable.sortorder_tf);
			
			break;
		case 1:
			m_artistsongsSortOrder = "title_key DESC";

			if(changeDisplayIcon) imgSortOrder.setImageResource(R.drawable.sortorder_tr);
			
			break;
		case 2:
			m_artistsongsSortOrder = "year DESC, title_key ASC";

			if(changeDisplayIcon) imgSortOrder.setImageResource(R.drawable.sortorder_yf);
			
			break;
		case 3:
			m_artistsongsSortOrder = "year ASC, title_key ASC";

			if(changeDisplayIcon) imgSortOrder.setImageResource(R.drawable.sortorder_yr);
			
			break;
		}
		
		// With reloadList false, only the fields (and possibly the icon) change; the list keeps
		// its rows until some other reload happens.
		if(reloadList == true)
		{
			// reload the artistsongs list
			LoaderManager loaderManager = m_artistsongListFragment.getLoaderManager();
			// Restarting loader 11 with the fragment as callbacks discards the old query, so the
			// fragment's loader callbacks run again and can pick up m_artistsongsSortOrder.
			loaderManager.restartLoader(11, null, m_artistsongListFragment);

			// save the sort order selection as the new default value
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			// The raw index is saved, and setupSonglistTab reads it back to pick the icon.
			editor.putInt("defaultArtistsongsSortOrder", which);
			editor.apply();
			
			Utilities.requestBackup(m_currentContext);
		}
	}

	// switch active sort order (for Artist Albums tab of ArtistdetailsRBFActivity)
	public void artistalbumSortOrderSelector(int which, boolean reloadList, boolean changeDisplayIcon)
	{
		// Album version of the sort selector; cases 2 and 3 sort by each album's minyear and then
		// by album key, so which = 3 gives "minyear ASC, album_key ASC", oldest first.
		m_artistalbumSortOrderId = which;
		
		ImageView imgSortOrder = (ImageView)findViewById(R.id.sortOrderImg);
		switch(which)
		{
		case 0:
			m_artistalbumsSortOrder = "album_key ASC";

			if(changeDisplayIcon) imgSortOrder.setImageResource(R.drawable.sortorder_tf);
			
			break;
		case 1:
			m_artistalbumsSortOrder = "album_key DESC";

			if(changeDisplayIcon) imgSortOrder.setImageResource(R.drawable.sortorder_tr);
			
			break;
		case 2:
			m_artistalbumsSortOrder = "minyear DESC, album_key ASC";

			if(changeDisplayIcon) imgSortOrder.setImageResource(R.drawable.sortorder_yf);
			
			break;
		case 3:
			m_artistalbumsSortOrder = "minyear ASC, album_key ASC";

			if(changeDisplayIcon) imgSortOrder.setImageResource(R.drawable.sortorder_yr);
			
			break;
		}
		
		if(reloadList == true)
		{
			// reload the artistalbums list
			LoaderManager loaderManager = m_artistalbumListFragment.getLoaderManager();
			// Loader 12 belongs to the album fragment, separate from the song list's loader 11.
			loaderManager.restartLoader(12, null, m_artistalbumListFragment);

			// save the sort order selection as the new default value
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			editor.putInt("defaultArtistalbumsSortOrder", which);
			editor.apply();
			
			Utilities.requestBackup(m_currentContext);
		}
	}

	// shows the ArtistsongDisplayOptionsDialogFragment
	private void showArtistsongDisplayOptionsDialog()
	{
		try
		{
			if(mService != null)
			{
				// DialogFragment.show() will take care of adding the fragment in a transaction
				FragmentManager fm = getSupportFragmentManager();

				// display options dialog box fragment
				m_artistsongDisplayOptionsDialog = new ArtistsongDisplayOptionsDialogFragment();
				m_artistsongDisplayOptionsDialog.newInstance(this);
				m_artistsongDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			}
			else
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.error_alert_dialog_title)
				.setMessage(R.string.error_media_service_not_ready_message)
				.setPositiveButton(R.string.ok_button, 
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{ }
				}) .setCancelable(false).show();
			}
		}
		catch(Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistsongDisplayOptionsDialog", ex.getMessage(), ex);			}
	}
	
	// shows the ArtistalbumDisplayOptionsDialogFragment
	private void showArtistalbumDisplayOptionsDialog()
	{
		try
		{
			if(mService != null)
			{
				// DialogFragment.show() will take care of adding the fragment in a transaction
				FragmentManager fm = getSupportFragmentManager();
	
				// display options dialog box fragment
				m_artistalbumDisplayOptionsDialog = new ArtistalbumDisplayOptionsDialogFragment();
				m_artistalbumDisplayOptionsDialog.newInstance(this);
				m_artistalbumDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			}
			else
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.error_alert_dialog_title)
				.setMessage(R.string.error_media_service_not_ready_message)
				.setPositiveButton(R.string.ok_button, 
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{ }
				}) .setCancelable(false).show();
			}
		}
		catch(Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistsongDisplayOptionsDialog", ex.getMessage(), ex);			}
	}
	
	// switch active display view (for Artist Song tab of ArtistdetailsRBFActivity)
	public int artistsongDisplayViewSelector(int which, boolean reloadList, boolean changeDisplayIcon)
	{
		// initialize layout ID to invalid value (avoids layout being checked against undefined values in switch statement below)
		int layout = 0;
		
		// Switches the song tab between list (which = 0) and grid (which = 1) and returns the row
		// layout it chose. It returns 0 when which is anything else or when an exception occurs
		// before a layout is chosen.
		try
		{
			GridView gv = null;
			ImageView imgDisplayView = null;
			Parcelable listState = null;

			// retrieve UI element references
			imgDisplayView = (ImageView)findViewById(R.id.displayViewImg);
			// The grid view and the list container are both in the layout, and only one is visible
			// at a time.
			gv = (GridView)findViewById(R.id.tab2GridView);
			// The scroll state of whichever view is visible is saved before any visibility
			// changes, so it can be applied to the newly visible view afterwards.
			if(this.findViewById(2131624541).getVisibility() == View.VISIBLE) listState = m_artistsongListFragment.getListView().onSaveInstanceState();
    		else if(gv.getVisibility() == View.VISIBLE) listState = gv.onSaveInstanceState();
				
			// set layout for list view
			switch(which)
			{
			// List mode hides the grid and shows the list container, and uses the list row layout.
			case 0:
				gv.setVisibility(View.INVISIBLE);
				this.findViewById(2131624541).setVisibility(View.VISIBLE);
				if(changeDisplayIcon) imgDisplayView.setImageResource(R.drawable.fullscreen);
				layout = R.layout.artistsong_list_item;
				break;
			case 1:
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
				// Grid column width depends on screen width: at 540 or more it is set to 154, but
				// only when the grid has no right padding; from 480 to 539 it is 144; below 480 it
				// is 114. For example, a width of 500 gives 144.
				if(m_utilities.getScreenWidth() >= 540)
				{
					if(gv.getPaddingRight() <= 0) gv.setColumnWidth(154);
				}
				else
				{
        			if(m_utilities.getScreenWidth() >= 480) gv.setColumnWidth(144);
        			else gv.setColumnWidth(114);
				}
				// The list container is made invisible rather than gone, so it still takes space
				// while the grid shows.
				this.findViewById(2131624541).setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);
				if(changeDisplayIcon) imgDisplayView.setImageResource(R.drawable.list_icon);
				layout = R.layout.artistsong_grid_item;
				break;
			}
				
			if(reloadList == true)
			{
				// setup the artistsongs adapter view layout ID
				m_artistsongsAdapter.setViewResource(layout);
				// Both view and row resource are set to the new layout before
				// notifyDataSetChanged, so rows are inflated from the layout just chosen.
				m_artistsongsAdapter.setResource(layout);
				m_artistsongsAdapter.notifyDataSetChanged();
				
				// reload the adapter
				gv.setAdapter(m_artistsongsAdapter);
				// The same adapter is attached to both the grid and the fragment's list view, so
				// whichever is visible reads the one cursor.
				m_artistsongListFragment.getListView().setAdapter(m_artistsongsAdapter);
				gv.setAdapter(m_artistsongsAdapter);
				// Restarts loader 11 so the cursor is loaded again for the new row layout.
				LoaderManager loaderManager = m_artistsongListFragment.getLoaderManager();
				loaderManager.restartLoader(11, null, m_artistsongListFragment);
	
				// save the display view selection as the new default value
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				// Saves the choice as the song tab's default, which setupSonglistTab reads for the
				// icon.
				editor.putInt("defaultArtistsongsDisplayView", which);
				editor.apply();
				
				Utilities.requestBackup(m_currentContext);
			}
	
			// preserve scroll position when changing display views
			if(listState != null)
			{
				try
				{
					// The saved state is restored into whichever view is now visible, which may be
					// a different kind of view than the one it came from.
					if(this.findViewById(2131624541).getVisibility() == View.VISIBLE)
						m_artistsongListFragment.getListView().onRestoreInstanceState(listState);
					else if(gv.getVisibility() == View.VISIBLE)
						gv.onRestoreInstanceState(listState);
				}
				catch(ClassCastException cce)
				{
					// A ClassCastException while restoring only logs a warning and leaves the
					// scroll position at its default.
					if(m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
				}
				catch(Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " artistsongDisplayViewSelector", "ERROR while restoring instance state - "+ex.getMessage(), ex);
				}
			}
		}
		catch(Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " artistsongDisplayViewSelector", ex.getMessage(), ex);						
		}
		
		// Returns the layout chosen above, or 0 if none was chosen.
		return layout;
	}
	
	// switch active display view (for Artist Album tab of ArtistdetailsRBFActivity)
	public int artistalbumDisplayViewSelector(int which, boolean reloadList, boolean changeDisplayIcon)
	{
		// initialize layout ID to invalid value (avoids layout being checked against undefined values in switch statement below)
		int layout = 0;

		// Album version of the display selector, built on the album grid, album container and
		// album row layouts, with the same column width rules and return value.
		try
		{
			GridView gv = null;
			ImageView imgDisplayView = null;
			Parcelable listState = null;

			// retrieve UI element references
			imgDisplayView = (ImageView)findViewById(R.id.displayViewImg);
			// The album tab has its own grid and list container, separate from the song tab's.
			gv = (GridView)findViewById(R.id.tab1GridView);
			if(this.findViewById(2131624539).getVisibility() == View.VISIBLE) listState = m_artistalbumListFragment.getListView().onSaveInstanceState();
    		else if(gv.getVisibility() == View.VISIBLE) listState = gv.onSaveInstanceState();
				
			// set layout for list view
			switch(which)
			{
			case 0:
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " artistalbumDisplayViewSelector", "which is 0");

				gv.setVisibility(View.INVISIBLE);
				this.findViewById(2131624539).setVisibility(View.VISIBLE);
				if(changeDisplayIcon) imgDisplayView.setImageResource(R.drawable.fullscreen);
				layout = R.layout.artistalbum_list_item;
				break;
			case 1:
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " artistalbumDisplayViewSelector", "which is 1");
				// Same thresholds as the song grid: 154 at 540 or more (only with no right
				// padding), 144 from 480, and 114 below.
				if(m_utilities.getScreenWidth() >= 540)
				{
					if(gv.getPaddingRight() <= 0) gv.setColumnWidth(154);
				}
				else
				{
        			if(m_utilities.getScreenWidth() >= 480) gv.setColumnWidth(144);
        			else gv.setColumnWidth(114);
				}
				this.findViewById(2131624539).setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);
				if(changeDisplayIcon) imgDisplayView.setImageResource(R.drawable.list_icon);
				layout = R.layout.artistalbum_grid_item;
				break;
			}
	
			// The album adapter's layout is set and loader 12 is restarted, and the choice is
			// saved under the album display key.
			if(reloadList == true)
			{
				// setup the artistalbums adapter view layout ID
				m_artistalbumsAdapter.setViewResource(layout);
				m_artistalbumsAdapter.setResource(layout);
				m_artistalbumsAdapter.notifyDataSetChanged();
				
				// reload the adapter
				gv.setAdapter(m_artistalbumsAdapter);
				// As on the song tab, the list view and the grid share one adapter and therefore
				// one cursor.
				m_artistalbumListFragment.getListView().setAdapter(m_artistalbumsAdapter);
				gv.setAdapter(m_artistalbumsAdapter);
				LoaderManager loaderManager = m_artistalbumListFragment.getLoaderManager();
				loaderManager.restartLoader(12, null, m_artistalbumListFragment);
	
				// save the display view selection as the new default value
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putInt("defaultArtistalbumsDisplayView", which);
				editor.apply();
				
				Utilities.requestBackup(m_currentContext);
			}
	
			// preserve scroll position when changing display views
			if(listState != null)
			{
				// Restores the saved scroll state into the visible album view, with a failure only
				// logged and not passed on.
				try
				{
					if(this.findViewById(2131624539).getVisibility() == View.VISIBLE)
						m_artistalbumListFragment.getListView().onRestoreInstanceState(listState);
					else if(gv.getVisibility() == View.VISIBLE)
						gv.onRestoreInstanceState(listState);
				}
				catch(ClassCastException cce)
				{
					if(m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
				}
				catch(Exception ex)
				{
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " artistalbumDisplayViewSelector", "ERROR while restoring instance state - "+ex.getMessage(), ex);
				}
			}
		}
		catch(Exception ex)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " artistalbumDisplayViewSelector", ex.getMessage(), ex);						
		}
		
		// Returns the album layout chosen, or 0 when which was not 0 or 1 or an error came first.
		return layout;
	}
}
