/*
 * Shows one music genre in three tabs (songs, albums, wiki) kept in step with a ViewPager, plus a
 * shared row of play, shuffle, queue, sort and display buttons that act on whichever tab is
 * current. onCreate reads the genre id and name from the launching intent, then
 * completeActivityCreation wires the buttons, builds the tabs, picks the starting tab from saved
 * state or a stored preference, and shows a one-time tip. The button listeners branch on the
 * current tab index (0 songs, 1 albums, 2 wiki) and open sort or display dialogs, which call back
 * into the selector methods. The selectors change the sort string or switch between list and grid,
 * swap the shared icons, restart the list fragment's loader and save the choice in the app
 * preferences. Because of this, the fragment references must be set before any selector runs with
 * refreshList true.
 */
package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Uses inherited members such as m_rlPlayAll, m_rlSortOrder, mService, m_sdMainMenu, m_utilities,
 * m_backgroundColor and m_currentContext, which the base class chain provides.
 */
public class GenredetailsRBFActivity extends RemixBrowsingFragmentActivity
{	
	/**
	 * Stays null until setGenresongFragmentRef is called. The sort and display selectors
	 * dereference it when refreshList is true, and genresongDisplayViewSelector also reads its
	 * list view when the list is visible.
	 */
	private GenresongListFragment m_genresongListFragment;
	private GenrealbumListFragment m_genrealbumListFragment;
	private TabHost mDetailsTabHost;
	private ViewPager mDetailsViewPager;
    /**
     * Links mDetailsTabHost and mDetailsViewPager, so each tab added through it gets a matching
     * pager page.
     */
    public RemixFragmentActivity.TabsAdapter mDetailsTabsAdapter;
	/**
	 * Stays -1 when the launching intent has no "genreId" extra; the play, shuffle and queue
	 * handlers pass it on unchecked.
	 */
	public long genreId;
	public String genreName;
	/**
	 * Static and only read here; it decides whether a ClassCastException while restoring list or
	 * grid state is logged as a warning.
	 */
	private static boolean m_WARNING = true;
	private GenresongSortOptionsDialogFragment m_genresongSortOptionsDialog;
	private GenrealbumSortOptionsDialogFragment m_genrealbumSortOptionsDialog;
	private GenresongDisplayOptionsDialogFragment m_genresongDisplayOptionsDialog;
	private GenrealbumDisplayOptionsDialogFragment m_genrealbumDisplayOptionsDialog;
	public SimpleGenresongsAdapter m_genresongsAdapter;
	public SimpleGenrealbumsAdapter m_genrealbumsAdapter;
	/**
	 * Passed as the order clause to MusicUtils.getGenreSongsById; the default equals case 0 of
	 * genresongSortOrderSelector.
	 */
	public String m_genresongsSortOrder = "title_key ASC";
	/**
	 * The default equals case 0 of genrealbumSortOrderSelector.
	 */
	public String m_genrealbumsSortOrder = "album_key ASC";
	/**
	 * Holds the last id given to genresongSortOrderSelector, even one outside 0 to 3 that changed
	 * nothing else.
	 */
	public int m_genresongSortOrderId = 0;
	public int m_genrealbumSortOrderId = 0;
	public SongInfo[] songIds;
	public String m_wikiHomeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
	        super.onCreate(savedInstanceState);
	        
	        // The -1 default is what the rest of the activity sees if the extra is missing.
	        genreId = getIntent().getLongExtra("genreId", -1);
	        genreName = getIntent().getStringExtra("genreName");
	        // The wiki tab address is a fixed base passed through OnlineHost.url, with the
	        // URL-encoded genre name appended, so spaces and symbols in the name stay valid in the
	        // path.
	        m_wikiHomeUrl = OnlineHost.url("http://en.wikipedia.org/wiki/") + Uri.encode(genreName);
	        
	        int contentLayout = R.layout.rbf_activity_genredetails;
	        int regularTheme = R.style.RBFCorner_Theme_MusicPlayerRemix_NoTitle;
	        int useSysWallpaperTheme = R.style.RBFCorner_Theme_MusicPlayerRemix_SysWallpaper_NoTitle;
	        
	        // Goes to this class's override below, which runs the base version first and then the
	        // genre-specific setup.
	        completeActivityCreation(savedInstanceState, contentLayout, regularTheme, useSysWallpaperTheme);
    	}
    	catch (Exception e)
    	{
    		// A failure anywhere in creation is only logged, so the activity can stay open with
    		// part of its UI unwired.
    		Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
    	}
    }
    
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayout, int regularTheme, int useSysWallpaperTheme)
    {
    	// Must run first: it receives the content layout, and the findViewById calls and m_rl
    	// button fields used below need that layout to be in place.
    	super.completeActivityCreation(savedInstanceState, contentLayout, regularTheme, useSysWallpaperTheme);

    	TextView tvTitle = (TextView)findViewById(R.id.tvRBFActivityTitle);
        tvTitle.setText(genreName);
        
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		m_rlQueueAll.setOnClickListener(QueueAllClickListener);
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		// The display-view button may not exist in every layout, so every use of m_rlDisplayView
		// is null-checked.
		if (m_rlDisplayView != null)
		{
			m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
		}
	    
	    mDetailsTabHost = (TabHost)findViewById(R.id.rbf_topTabHost);
	    // A TabHost found by id must have setup() called before tabs can be added to it.
	    mDetailsTabHost.setup();
	    
	    mDetailsViewPager = (ViewPager)findViewById(R.id.rbf_pager);
	
	    mDetailsTabsAdapter = new RemixFragmentActivity.TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);
	
	    // The order of these three addTab calls fixes the indices the listeners test: 0 is songs,
	    // 1 is albums, 2 is wiki. getChildAt(0..2) below depends on the same order.
	    mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist").setIndicator(getResources().getString(R.string.genre_songlist_tabheader)), GenresongListFragment.class, null);
	    mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("albumlist").setIndicator(getResources().getString(R.string.albumlist_tabheader)), GenrealbumListFragment.class, null);
	    mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("genrewiki").setIndicator(getResources().getString(R.string.genre_wiki_tabheader)), GenreWikiFragment.class, null);

	    mDetailsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
	    {
			@Override
			public void onTabChanged(String tabId)
			{
				// Any tag other than the two list tags falls through to setupGenrewikiTab, which
				// disables the action buttons.
				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "mDetailsTabHost.onTabChanged", "tabId = " + tabId);
				if (tabId == "songlist")
				{
					setupSonglistTab();
				}
				else if (tabId == "albumlist")
				{
					setupAlbumlistTab();
				}
				else
				{
					setupGenrewikiTab();
				}
				// Moves the pager to the page at the same index as the chosen tab, so tab clicks
				// and pages stay matched.
				int position = mDetailsTabHost.getCurrentTab();
				mDetailsViewPager.setCurrentItem(position);
			}	
	    });
	    
	    // A long press on a tab header saves that tab's tag as "genreDetailsDefaultView". The
	    // activity opens on this tab whenever it starts without saved state.
	    mDetailsTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) 
		    {
		        SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		        editor.putString("genreDetailsDefaultView", "songlist");
		        editor.apply();
		        // Each preference write is followed by a backup request, here and in the
		        // selectors.
		        Utilities.requestBackup(RemixActivity.m_currentContext);
		        Toast.makeText(RemixActivity.m_currentContext, GenredetailsRBFActivity.this.getResources().getString(R.string.default_view_message) + " 'Song List'", Toast.LENGTH_SHORT).show();
		    	
		    	try 
		    	{
		            // Vibration is only feedback, so a failure there is logged and the saved
		            // default still stands.
		            Vibrator mVibrator = (Vibrator)getSystemService(Activity.VIBRATOR_SERVICE);
		            mVibrator.vibrate(25);
		    	} 
		    	catch (Exception e) 
		    	{
		            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 0 onLongClick vibrate", e.getMessage(), e);
		    	}
		    	
		        // Returning false leaves the long press unconsumed.
		        return false;
		    }
		});
	    
	    // Same as the song tab's handler, but stores "albumlist".
	    mDetailsTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) 
		    {
		        SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		        editor.putString("genreDetailsDefaultView", "albumlist");
		        editor.apply();
		        Utilities.requestBackup(RemixActivity.m_currentContext);
		        Toast.makeText(RemixActivity.m_currentContext, GenredetailsRBFActivity.this.getResources().getString(R.string.default_view_message) + " 'Album List'", Toast.LENGTH_SHORT).show();
		    	
		    	try 
		    	{
		            Vibrator mVibrator = (Vibrator)getSystemService(Activity.VIBRATOR_SERVICE);
		            mVibrator.vibrate(25);
		    	} 
		    	catch (Exception e) 
		    	{
		            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 1 onLongClick vibrate", e.getMessage(), e);
		    	}
		    	
		        return false;
		    }
		});
	    
	    // Same as the song tab's handler, but stores "genrewiki".
	    mDetailsTabHost.getTabWidget().getChildAt(2).setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) 
		    {
		        SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		        editor.putString("genreDetailsDefaultView", "genrewiki");
		        editor.apply();
		        Utilities.requestBackup(RemixActivity.m_currentContext);
		        Toast.makeText(RemixActivity.m_currentContext, GenredetailsRBFActivity.this.getResources().getString(R.string.default_view_message) + " 'Genre Wiki'", Toast.LENGTH_SHORT).show();
		    	
		    	try 
		    	{
		            Vibrator mVibrator = (Vibrator)getSystemService(Activity.VIBRATOR_SERVICE);
		            mVibrator.vibrate(25);
		    	} 
		    	catch (Exception e) 
		    	{
		            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 2 onLongClick vibrate", e.getMessage(), e);
		    	}
		    	
		        return false;
		    }
		});
	  
	    // Called directly because selecting the tab that is already current does not fire the
	    // change listener. This covers starting on the song tab, and also sets the buttons before
	    // any tab switch below.
	    setupSonglistTab();
	    
	    // false applies the full formatting: height, text layout and colors.
	    modifyTabFormatting(false);
	    
	    // The "tab" key is the one written by onSaveInstanceState, so a recreated activity returns
	    // to the tab the user last had open.
	    if (savedInstanceState != null) 
	    {
	    	mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
	    }
	    else
	    {
	    	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
	    	// Falls back to "songlist" when no default was ever stored by a long press.
	    	mDetailsTabHost.setCurrentTabByTag(((MusicPlayerRemix)getApplication()).m_prefs.getString("genreDetailsDefaultView", "songlist"));
	    }
	    
	    // The flag starts out true, so the tip shows on every creation until its button is
	    // pressed.
	    if (((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("genreDetailTipFirstTime", true))
	    {
	    	// The dialog cannot be cancelled, so the positive button is the only way to dismiss
	    	// it, and that button is what clears the flag.
	    	new AlertDialog.Builder(m_currentContext)
			.setTitle(R.string.tips)
			.setMessage(R.string.genre_detail_tip_message)
			.setPositiveButton(2131165694, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
		        SharedPreferences.Editor editor = ((MusicPlayerRemix)((RemixFragmentActivity)RemixActivity.m_currentContext).getApplication()).m_prefs.edit();
		        editor.putBoolean("genreDetailTipFirstTime", false);
		        editor.apply();
		        Utilities.requestBackup(RemixActivity.m_currentContext);
			}
			}).setCancelable(false).show();
	    }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	// Saves the current tab's tag under the key read back in completeActivityCreation.
    	outState.putString("tab", mDetailsTabHost.getCurrentTabTag());
    }

    /**
     * Stores the song list fragment that the song selectors later use to restart loader 13 and to
     * reach its list view.
     */
    public void setGenresongFragmentRef(GenresongListFragment fragment)
    {
    	m_genresongListFragment = fragment;
    }

    /**
     * Stores the album list fragment that the album selectors later use to restart loader 17 and
     * to reach its list view.
     */
    public void setGenrealbumFragmentRef(GenrealbumListFragment fragment)
    {
    	m_genrealbumListFragment = fragment;
    }
    
    public GenresongListFragment getGenresongFragmentRef()
    {
    	return m_genresongListFragment;
    }
    
    public GenrealbumListFragment getGenrealbumFragmentRef()
    {
    	return m_genrealbumListFragment;
    }
    
    /**
     * Restores the shared icons from the stored song defaults, not from m_genresongSortOrderId.
     * Stored values outside 0 to 3 (sort) or 0 to 1 (display) leave the icon unchanged. All action
     * buttons are re-enabled, undoing the wiki tab.
     */
    private void setupSonglistTab()
    {
		int defaultGenresongsSortOrder = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultGenresongsSortOrder", 0);
		// The same image views serve both list tabs, so each tab switch has to repaint them from
		// its own preferences.
		ImageView imgSortOrder = (ImageView)((Activity)m_currentContext).findViewById(R.id.imgSortOderIcon);
		switch (defaultGenresongsSortOrder) 
		{
		case 0:
			imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size);
			break;
		case 1:
			imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size_rev);
			break;
		case 2:
			imgSortOrder.setImageResource(R.drawable.ic_menu_step_forward);
			break;
		case 3:
			imgSortOrder.setImageResource(R.drawable.ic_menu_step_backward);
			break;
		}
		
		int defaultGenresongsDisplayView = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultGenresongsDisplayView", 0);
		ImageView imgDisplayView = (ImageView)((Activity)m_currentContext).findViewById(R.id.imgDisplayViewIcon);
		if (defaultGenresongsDisplayView == 0)
		{
			imgDisplayView.setImageResource(R.drawable.ic_menu_list);
		}
		else if (defaultGenresongsDisplayView == 1)
		{
			imgDisplayView.setImageResource(R.drawable.ic_menu_add);
		}
	    
	    m_rlPlayAll.setEnabled(true);
	    m_rlShuffleAll.setEnabled(true);
	    m_rlQueueAll.setEnabled(true);
	    m_rlSortOrder.setEnabled(true);
	    if (m_rlDisplayView != null)
	    {
	    	m_rlDisplayView.setEnabled(true);
	    }
    }

    /**
     * Mirrors setupSonglistTab using the album preference keys. The icon mapping is the same as in
     * genrealbumSortOrderSelector and genrealbumDisplayViewSelector.
     */
    private void setupAlbumlistTab()
    {
		int defaultGenrealbumsSortOrder = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultGenrealbumsSortOrder", 0);
		ImageView imgSortOrder = (ImageView)((Activity)m_currentContext).findViewById(R.id.imgSortOderIcon);
		switch (defaultGenrealbumsSortOrder) 
		{
		case 0:
			imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size);
			break;
		case 1:
			imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size_rev);
			break;
		case 2:
			imgSortOrder.setImageResource(R.drawable.ic_menu_step_forward);
			break;
		case 3:
			imgSortOrder.setImageResource(R.drawable.ic_menu_step_backward);
			break;
		}
		
		int defaultGenrealbumsDisplayView = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultGenrealbumsDisplayView", 0);
		ImageView imgDisplayView = (ImageView)((Activity)m_currentContext).findViewById(R.id.imgDisplayViewIcon);
		if (defaultGenrealbumsDisplayView == 0)
		{
			imgDisplayView.setImageResource(R.drawable.ic_menu_list);
		}
		else if (defaultGenrealbumsDisplayView == 1)
		{
			imgDisplayView.setImageResource(R.drawable.ic_menu_add);
		}
	    
	    m_rlPlayAll.setEnabled(true);
	    m_rlShuffleAll.setEnabled(true);
	    m_rlQueueAll.setEnabled(true);
	    m_rlSortOrder.setEnabled(true);
	    if (m_rlDisplayView != null)
	    {
	    	m_rlDisplayView.setEnabled(true);
	    }
    }

    /**
     * The wiki tab has no list to play, queue, sort or switch view, so every shared button is
     * disabled.
     */
    private void setupGenrewikiTab()
    {
	    m_rlPlayAll.setEnabled(false);
	    m_rlShuffleAll.setEnabled(false);
	    m_rlQueueAll.setEnabled(false);
	    m_rlSortOrder.setEnabled(false);
	    if (m_rlDisplayView != null)
	    {
	    	m_rlDisplayView.setEnabled(false);
	    }
    }
    
	/**
	 * With colorFormattingOnly true, only the background and text colors are reapplied. With
	 * false, the tab heights and title layout are also changed, which should happen only once
	 * because the height shrink compounds on each call.
	 */
	private void modifyTabFormatting(boolean colorFormattingOnly)
	{
		// Runs only below API level 11; on newer platforms the tabs keep their default look.
		if (Build.VERSION.SDK_INT < 11)
		{
			if ((mDetailsTabHost != null) && (mDetailsTabHost.getTabWidget() != null))
			{
				int numTabs = mDetailsTabHost.getTabWidget().getTabCount();
				
				for (int i = 0; i < numTabs; i++)
				{
				  View view = mDetailsTabHost.getTabWidget().getChildTabViewAt(i);
				  if (view != null)
				  {
					view.setBackgroundColor(m_backgroundColor);
					
					if (! colorFormattingOnly)
					{
						ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
						// Shrinks each tab to 66% of its height, truncated to an int: a height of
						// 90 becomes 59 (59.4 cut down).
						layoutParams.height = (int)((double)layoutParams.height * 0.66);
					}
					
					View v = view.findViewById(android.R.id.title);
					if ((v instanceof TextView))
					{
						if (! colorFormattingOnly)
						{
						    ((TextView)v).setGravity(17);
						    ((TextView)v).setSingleLine(false);
						}
						
						((TextView)v).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));
						
						if (! colorFormattingOnly)
						{
							// The title fills the tab's height and is only as wide as its text.
							v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
							v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
						}
					}
				  }
				}
			}
		}
	}
	
	
	/**
	 * Plays every song of the genre, replacing the current queue and starting at the first song.
	 */
	View.OnClickListener PlayAllClickListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
	    	try 
	    	{
	    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
		    	// This local hides the field of the same name; the field is not written here.
		    	SongInfo[] songIds;
				if (mService != null) 
				{
	                // Both the song tab and the album tab play the genre's songs in
	                // m_genresongsSortOrder, so the album tab's sort choice has no effect on this
	                // button.
	                if (mDetailsTabHost.getCurrentTab() == 0)
	                {
	                	songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)RemixActivity.m_currentContext).genreId, m_genresongsSortOrder);
	                	
		            	MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, 0, -1, false, false, null);
	                }
	                else if (mDetailsTabHost.getCurrentTab() == 1)
	                {
	                	songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)RemixActivity.m_currentContext).genreId, m_genresongsSortOrder);
	                	
		            	MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, 0, -1, false, false, null);
	                }
	                else
	                {
	                	// Index 2 (wiki) has nothing to play; a toast is shown if a click gets
	                	// through despite setupGenrewikiTab disabling the button.
	                	Toast.makeText(RemixActivity.m_currentContext, R.string.error_play_all, Toast.LENGTH_SHORT).show();
	                }
				}
				else
				{
					// With no media service bound, nothing is played; a dialog whose only button
					// does nothing informs the user instead.
					new AlertDialog.Builder(RemixActivity.m_currentContext)
					.setTitle(R.string.gethub_no_ems_alert_title)
					.setMessage(R.string.gethub_no_ems_alert_message)
					.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}}).setCancelable(false).show();
				}
			} 
	    	catch (Exception e) 
	    	{
	            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
			}
	    	
		}
	};


	/**
	 * Same flow as PlayAllClickListener, but the song order is randomized by the query itself.
	 */
	View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
	    	try 
	    	{
	    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
		    	SongInfo[] songIds;
				if (mService != null) 
				{
					if (mDetailsTabHost.getCurrentTab() == 0)
	                {
						// "RANDOM()" is passed as the order clause, so shuffling happens in the
						// query and playback still starts at index 0.
						songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)RemixActivity.m_currentContext).genreId, "RANDOM()");
		            	
		            	MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, 0, -1, false, false, null);
	                }
	                else if (mDetailsTabHost.getCurrentTab() == 1)
	                {
						songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)RemixActivity.m_currentContext).genreId, "RANDOM()");
		            	
		            	MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, 0, -1, false, false, null);
	                }
	                else
	                {
	                	Toast.makeText(RemixActivity.m_currentContext, R.string.error_play_all, Toast.LENGTH_SHORT).show();
	                }
				}
				else
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
					.setTitle(R.string.gethub_no_ems_alert_title)
					.setMessage(R.string.gethub_no_ems_alert_message)
					.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}}).setCancelable(false).show();
				}
			} 
	    	catch (Exception e) 
	    	{
	            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
			}
	    	
		}
	};

	
	/**
	 * Adds the whole genre to the queue through the base class optionSelector, passing the genre's
	 * name and id; the other arguments are placeholders (-1 or null).
	 */
	View.OnClickListener QueueAllClickListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
	    	try 
	    	{
	    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
				if (mService != null) 
				{
					// Both list tabs queue the same genre songs; only the wiki tab is refused.
					if ((mDetailsTabHost.getCurrentTab() == 0) || (mDetailsTabHost.getCurrentTab() == 1))
	                {
						// 16 = queue all option
						((RemixFragmentActivity)RemixActivity.m_currentContext).optionSelector(16, -1, null, null, null, -1, -1, ((GenredetailsRBFActivity)RemixActivity.m_currentContext).genreName, ((GenredetailsRBFActivity)RemixActivity.m_currentContext).genreId, null, -1, -1);
	                }
	                else
	                {
	                	Toast.makeText(RemixActivity.m_currentContext, R.string.error_queue_all, Toast.LENGTH_SHORT).show();
	                }
				}
				else
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
					.setTitle(R.string.gethub_no_ems_alert_title)
					.setMessage(R.string.gethub_no_ems_alert_message)
					.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}}).setCancelable(false).show();
				}
			} 
	    	catch (Exception e) 
	    	{
	            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", e.getMessage(), e);
			}
	    	
		}
	};

	
	/**
	 * Opens the sort dialog for the current tab. The dialog is expected to call
	 * genresongSortOrderSelector or genrealbumSortOrderSelector.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
	    	try 
	    	{
	    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
				if (mService != null) 
				{
					if (mDetailsTabHost.getCurrentTab() == 0)
	                {
						showGenresongSortOptionsDialog();
	                }
	                else if (mDetailsTabHost.getCurrentTab() == 1)
	                {
						showGenrealbumSortOptionsDialog();
	                }
	                else
	                {
	                	// This branch reuses the play-all error string for the wiki tab.
	                	Toast.makeText(RemixActivity.m_currentContext, R.string.error_play_all, Toast.LENGTH_SHORT).show();
	                }
				}
				else
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
					.setTitle(R.string.gethub_no_ems_alert_title)
					.setMessage(R.string.gethub_no_ems_alert_message)
					.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}}).setCancelable(false).show();
				}
			} 
	    	catch (Exception e) 
	    	{
	            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
	    	
		}
	};

	
	/**
	 * Opens the list/grid dialog for the current tab. The dialog is expected to call the matching
	 * display selector.
	 */
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
	    	try 
	    	{
	    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " genresongDisplayViewClickListener", "DisplayViewClickListener onClick");
				if (mService != null) 
				{
					if (mDetailsTabHost.getCurrentTab() == 0)
	                {
						showGenresongDisplayOptionsDialog();
	                }
	                else if (mDetailsTabHost.getCurrentTab() == 1)
	                {
						showGenrealbumDisplayOptionsDialog();
	                }
	                else
	                {
	                	Toast.makeText(RemixActivity.m_currentContext, R.string.error_play_all, Toast.LENGTH_SHORT).show();
	                }
				}
				else
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
					.setTitle(R.string.gethub_no_ems_alert_title)
					.setMessage(R.string.gethub_no_ems_alert_message)
					.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}}).setCancelable(false).show();
				}
			} 
	    	catch (Exception e) 
	    	{
	            Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " genresongDisplayViewClickListener onClick", e.getMessage(), e);
			}
	    	
		}
	};

	
	/**
	 * A tap on a song row either adds that song to the playlist being multi-added to, or starts
	 * playing the genre from the tapped row.
	 */
	public AdapterView.OnItemClickListener GenresongItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
        {
    		// While the side menu is open, a tap only closes it and does nothing with the row.
    		if (m_sdMainMenu.isOpened())
    		{
    			m_sdMainMenu.animateClose();
    		}
    		else
    		{
    			String errDetails = "";
    			
                try 
                {
                	Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "GenresongItemClickListener", "genresongs list item click detected, position = " + position);
	    			// A multi-add id other than -1 means playlist multi-add mode is active.
	    			if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1)
	    			{
	    				if (m_genresongsAdapter != null)
	    				{
	    					if (m_genresongsAdapter.getCount() > 0)
	    					{
	    			    		SongInfo[] songIds = new SongInfo[1];
	    			    		songIds[0] = new SongInfo();
	    			    		// Reads the "_id" column at the adapter cursor's current row.
	    			    		songIds[0].songId = m_genresongsAdapter.getCursor().getLong(m_genresongsAdapter.getCursor().getColumnIndexOrThrow("_id"));
	    			    		
	    						MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
	    						
	    						displayPlaylistMultiAddInfo(true);
	    					}
	    					else
	    					{
	    						errDetails = getResources().getString(R.string.empty_songlist_message);
	    					}
	    				}
	    				else
	    				{
	    					errDetails = getResources().getString(R.string.no_access_to_songlist);
	    				}
	    			}
	    			else
	    			{
				    	// The genre list is queried again in m_genresongsSortOrder, and position
				    	// is used as an index into it. The index matches the tapped row only while
				    	// the list on screen uses the same order.
				    	SongInfo[] songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)RemixActivity.m_currentContext).genreId, m_genresongsSortOrder);
		            	
		            	MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, position, -1, false, false, null);
	    			}
                }
	            catch (Exception e)
	            {
		            Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (GenresongItemClickListener onClick)", e.getMessage(), e);
            		// Any exception's message becomes the text of the error dialog below.
            		errDetails = e.getMessage();
	            }
                
                // The dialog appears only when one of the branches above set a message; a
                // successful path leaves errDetails empty.
                if (errDetails != "")
                {
        			new AlertDialog.Builder(RemixActivity.m_currentContext)
    				.setTitle(R.string.bad_resource_standard_alert_title)
    				.setMessage("Error Details: " + errDetails)
    				.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
    				}}).setCancelable(false).show();
                }
    		}
        }
    };

    /**
     * A tap on an album row either adds all of that album's songs to the multi-add playlist, or
     * opens the album's song screen.
     */
    public AdapterView.OnItemClickListener GenrealbumItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
        {
    		if (m_sdMainMenu.isOpened())
    		{
    			m_sdMainMenu.animateClose();
    		}
    		else
    		{
    			String errDetails = "";
    			
                try 
                {
                	Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "GenrealbumItemClickListener", "genrealbums list item click detected, position = " + position);
                	// Guards against a missing or empty cursor; each case produces its own message
                	// for the error dialog.
                	if (m_genrealbumsAdapter.getCursor() != null)
                	{
                		if (m_genrealbumsAdapter.getCursor().getCount() > 0)
                		{
	    					if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1)
	    					{
					    		// Collects the whole album's songs in track order, using the "_id"
					    		// at the cursor's current row.
					    		SongInfo[] songIds = MusicUtils.getAlbumSongsById(RemixActivity.m_currentContext, m_genrealbumsAdapter.getCursor().getLong(m_genrealbumsAdapter.getCursor().getColumnIndexOrThrow("_id")), "track ASC");
	    						MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
	    						
	    						displayPlaylistMultiAddInfo(true);
	    					}
	    					else
	    					{
			    		        // Passes the album id, album name and artist name from the
			    		        // cursor's current row to AlbumsongsRBFActivity.
			    		        Intent intent = new Intent(RemixActivity.m_currentContext, AlbumsongsRBFActivity.class); 
					            intent.putExtra("albumId", m_genrealbumsAdapter.getCursor().getLong(m_genrealbumsAdapter.getCursor().getColumnIndexOrThrow("_id"))); 
					            intent.putExtra("albumName", m_genrealbumsAdapter.getCursor().getString(m_genrealbumsAdapter.getCursor().getColumnIndexOrThrow("album"))); 
		    					intent.putExtra("artistName", m_genrealbumsAdapter.getCursor().getString(m_genrealbumsAdapter.getCursor().getColumnIndexOrThrow("artist"))); 
					            startActivity(intent);
	    					}
                		}
                		else
                		{
                			errDetails = getResources().getString(R.string.no_genrealbums);
                		}
                	}
                	else
                	{
                		errDetails = getResources().getString(R.string.bad_cursor_message);
                	}
                }
	            catch (Exception e)
	            {
		            Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (GenrealbumItemClickListener onClick)", e.getMessage(), e);
            		// A null m_genrealbumsAdapter also ends up here, as an exception whose message
            		// is shown in the dialog.
            		errDetails = e.getMessage();
	            }
                
                if (errDetails != "")
                {
        			new AlertDialog.Builder(RemixActivity.m_currentContext)
    				.setTitle(R.string.bad_resource_standard_alert_title)
    				.setMessage("Error Details: " + errDetails)
    				.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton)
    				{
    				}}).setCancelable(false).show();
                }
			}
        }
    };
	
	/**
	 * Builds a new sort dialog on each call and keeps it in m_genresongSortOrderId's companion
	 * field m_genresongSortOptionsDialog. Without a bound media service, the no-service alert is
	 * shown instead.
	 */
	private void showGenresongSortOptionsDialog()
	{
		try 
		{
			if (mService != null) 
			{
		        FragmentManager fm = getSupportFragmentManager();
		        m_genresongSortOptionsDialog = new GenresongSortOptionsDialogFragment();
		        // newInstance is called on the fragment created just above, with this activity as
		        // the argument; its return value is not kept, so the fragment shown is the one
		        // built here.
		        m_genresongSortOptionsDialog.newInstance(this);
		        // The song and album sort dialogs use the same fragment tag.
		        m_genresongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			}
			else
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.gethub_no_ems_alert_title)
				.setMessage(R.string.gethub_no_ems_alert_message)
				.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}}).setCancelable(false).show();
			}
		} 
		catch (Exception e) 
		{
			Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenresongSortOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Same as showGenresongSortOptionsDialog, but builds the album sort dialog.
	 */
	private void showGenrealbumSortOptionsDialog()
	{
		try 
		{
			if (mService != null) 
			{
		        FragmentManager fm = getSupportFragmentManager();
		        m_genrealbumSortOptionsDialog = new GenrealbumSortOptionsDialogFragment();
		        m_genrealbumSortOptionsDialog.newInstance(this);
		        m_genrealbumSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			}
			else
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.gethub_no_ems_alert_title)
				.setMessage(R.string.gethub_no_ems_alert_message)
				.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}}).setCancelable(false).show();
			}
		} 
		catch (Exception e) 
		{
			Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenrealbumSortOptionsDialog", e.getMessage(), e);
		}
	}
	
	/**
	 * Same pattern as the sort dialogs, but builds the song list/grid dialog under the
	 * "dialogfragment_displayoptions" tag.
	 */
	private void showGenresongDisplayOptionsDialog()
	{
		try 
		{
			if (mService != null) 
			{
		        FragmentManager fm = getSupportFragmentManager();
		        m_genresongDisplayOptionsDialog = new GenresongDisplayOptionsDialogFragment();
		        m_genresongDisplayOptionsDialog.newInstance(this);
		        m_genresongDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			}
			else
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.gethub_no_ems_alert_title)
				.setMessage(R.string.gethub_no_ems_alert_message)
				.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}}).setCancelable(false).show();
			}
		} 
		catch (Exception e) 
		{
			Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenresongDisplayOptionsDialog", e.getMessage(), e);
		}
	}
	
	/**
	 * Album counterpart of showGenresongDisplayOptionsDialog, using the same tag.
	 */
	private void showGenrealbumDisplayOptionsDialog()
	{
		try 
		{
			if (mService != null) 
			{
		        FragmentManager fm = getSupportFragmentManager();
		        m_genrealbumDisplayOptionsDialog = new GenrealbumDisplayOptionsDialogFragment();
		        m_genrealbumDisplayOptionsDialog.newInstance(this);
		        m_genrealbumDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			}
			else
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.gethub_no_ems_alert_title)
				.setMessage(R.string.gethub_no_ems_alert_message)
				.setPositiveButton(R.string.gethub_no_ems_alert_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}}).setCancelable(false).show();
			}
		} 
		catch (Exception e) 
		{
			Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenrealbumDisplayOptionsDialog", e.getMessage(), e);
		}
	}
	
	/**
	 * Maps a sort id to an order clause and an icon. Id 2, for example, gives "year DESC,
	 * title_key ASC": newest year first, with titles alphabetical within each year. Ids outside 0
	 * to 3 leave both the clause and the icon unchanged.
	 */
	public void genresongSortOrderSelector(int id, boolean refreshList)
	{
		m_genresongSortOrderId = id;
		
		ImageView imgSortOrder = (ImageView)findViewById(R.id.imgSortOderIcon);
		
		switch (id)
		{
		case 0:
			m_genresongsSortOrder = "title_key ASC";
			imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size);
			break;
		case 1:
			m_genresongsSortOrder = "title_key DESC";
			imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size_rev);
			break;
		case 2:
			m_genresongsSortOrder = "year DESC, title_key ASC";
			imgSortOrder.setImageResource(R.drawable.ic_menu_step_forward);
			break;
		case 3:
			m_genresongsSortOrder = "year ASC, title_key ASC";
			imgSortOrder.setImageResource(R.drawable.ic_menu_step_backward);
			break;
		}
		
        // With refreshList false, only the field and icon change and nothing is saved; this suits
        // restoring a stored choice without reloading.
        if (refreshList)
        {
			// 13 = genre songs loader id
			m_genresongListFragment.getLoaderManager().restartLoader(13, null, m_genresongListFragment);
			
			// The id saved here is what setupSonglistTab later reads to choose the icon.
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			editor.putInt("defaultGenresongsSortOrder", id);
	        editor.apply();
	        Utilities.requestBackup(m_currentContext);
        }
	}
	
	/**
	 * Album version of genresongSortOrderSelector. Its year options order by "minyear", and the
	 * choice is saved under "defaultGenrealbumsSortOrder".
	 */
	public void genrealbumSortOrderSelector(int id, boolean refreshList)
	{
		m_genrealbumSortOrderId = id;
		
		ImageView imgSortOrder = (ImageView)findViewById(R.id.imgSortOderIcon);
		
		switch (id)
		{
		case 0:
			m_genrealbumsSortOrder = "album_key ASC";
			imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size);
			break;
		case 1:
			m_genrealbumsSortOrder = "album_key DESC";
			imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size_rev);
			break;
		case 2:
			// Id 2 lists albums by newest minyear first, alphabetical by album within each year;
			// id 3 reverses only the year order.
			m_genrealbumsSortOrder = "minyear DESC, album_key ASC";
			imgSortOrder.setImageResource(R.drawable.ic_menu_step_forward);
			break;
		case 3:
			m_genrealbumsSortOrder = "minyear ASC, album_key ASC";
			imgSortOrder.setImageResource(R.drawable.ic_menu_step_backward);
			break;
		}
		
        if (refreshList)
        {
			// 17 = genre albums loader id
			m_genrealbumListFragment.getLoaderManager().restartLoader(17, null, m_genrealbumListFragment);
			
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			editor.putInt("defaultGenrealbumsSortOrder", id);
	        editor.apply();
	        Utilities.requestBackup(m_currentContext);
        }
	}

	/**
	 * Switches the song tab between list (id 0) and grid (id 1) and returns the row layout chosen
	 * for the adapter. It returns 0 for any other id, or when an exception is caught before a case
	 * sets the layout.
	 */
	public int genresongDisplayViewSelector(int id, boolean refreshList)
	{
		int currentResource = 0;
		
		try 
		{
    		ImageView imgDisplayView = (ImageView)findViewById(R.id.imgDisplayViewIcon);
    		Parcelable listState = null;
    		// The grid and the list share one layout area; only one of them is VISIBLE at a time.
    		GridView gv = (GridView)findViewById(R.id.gvbrowse_gv_grid);

			// Scroll state is captured from whichever view is showing before the switch, so it can
			// be reapplied afterwards.
			if (findViewById(R.id.gvbrowse_lv_list).getVisibility() == View.VISIBLE)
			{
				listState = m_genresongListFragment.getListView().onSaveInstanceState();
			}
			else if (gv.getVisibility() == View.VISIBLE)
			{
				listState = gv.onSaveInstanceState();
			}
    		
    		switch (id)
    		{
    		case 0:
    			gv.setVisibility(View.INVISIBLE);
    			findViewById(R.id.gvbrowse_lv_list).setVisibility(View.VISIBLE);
    			imgDisplayView.setImageResource(R.drawable.ic_menu_list);
    			currentResource = R.layout.rb_songbrowse;
    			break;
    		case 1:
    			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "genresongDisplayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
    			// The grid column width depends on screen width and right padding. Width 600 with
    			// padding 0 gives 154, and width 600 with padding leaves the width unchanged.
    			// Width 500 gives 114 with padding or 144 without. Any width under 480 gives 114.
    			if (m_utilities.getScreenWidth() >= 540)
    			{
    				if (gv.getPaddingRight() <= 0)
    				{
    					gv.setColumnWidth(154);
    				}
    			}
    			else if (m_utilities.getScreenWidth() >= 480)
    			{
    				if (gv.getPaddingRight() > 0)
    				{
    					gv.setColumnWidth(114);
    				}
    				else
    				{
    					gv.setColumnWidth(144);
    				}
    			}
    			else
    			{
    				gv.setColumnWidth(114);
    			}
    			
    			findViewById(R.id.gvbrowse_lv_list).setVisibility(View.INVISIBLE);
    			gv.setVisibility(View.VISIBLE);
    			imgDisplayView.setImageResource(R.drawable.ic_menu_add);
    			currentResource = R.layout.gv_songbrowse;
    			break;
    		}
    		
            // Both the list and the grid get the same adapter, now inflating the new row layout,
            // and loader 13 is restarted so rows are rebuilt with it.
            if (refreshList)
            {
            	m_genresongsAdapter.setViewResource(currentResource);
            	m_genresongsAdapter.setResource(currentResource);
            	m_genresongsAdapter.notifyDataSetChanged();

            	gv.setAdapter(m_genresongsAdapter);
            	
            	m_genresongListFragment.getListView().setAdapter(m_genresongsAdapter);

            	gv.setAdapter(m_genresongsAdapter);

    			m_genresongListFragment.getLoaderManager().restartLoader(13, null, m_genresongListFragment);
    			
    			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
    			editor.putInt("defaultGenresongsDisplayView", id);
    	        editor.apply();
    	        Utilities.requestBackup(m_currentContext);
            }
			
            // The state saved from the previous view is applied to whichever view is visible now,
            // which may be the other kind. That case raises the ClassCastException that is caught
            // below.
            if (listState != null)
            {
    			try 
    			{
					if (findViewById(R.id.gvbrowse_lv_list).getVisibility() == View.VISIBLE)
					{
						m_genresongListFragment.getListView().onRestoreInstanceState(listState);
					}
					else if (gv.getVisibility() == View.VISIBLE)
					{
						gv.onRestoreInstanceState(listState);
					}
    			} 
    			catch (ClassCastException e) 
    			{
    				if (m_WARNING)
    				{
    					Log.w("com.velbelor.musicplayerremix:" + "WARNING in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", "ClassCastException ERROR while restoring instance state");
    				}
    			} 
    			catch (Exception e) 
    			{
    				Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e);
    			}
            }
		} 
		catch (Exception e) 
		{
    		Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", e.getMessage(), e);
		}
    		
		return currentResource;	
	}
	
	/**
	 * Album counterpart of genresongDisplayViewSelector, using the album row layouts, loader 17
	 * and the "defaultGenrealbumsDisplayView" key.
	 */
	public int genrealbumDisplayViewSelector(int id, boolean refreshList)
	{
		int currentResource = 0;
		
		try 
		{
    		ImageView imgDisplayView = (ImageView)findViewById(R.id.imgDisplayViewIcon);
    		Parcelable listState = null;
    		// The grid and the view toggled opposite it are looked up by numeric id. They play the
    		// same roles as gv and the list in the song selector.
    		GridView gv = (GridView)findViewById(2131624546);

			if (findViewById(2131624545).getVisibility() == View.VISIBLE)
			{
				listState = m_genrealbumListFragment.getListView().onSaveInstanceState();
			}
			else if (gv.getVisibility() == View.VISIBLE)
			{
				listState = gv.onSaveInstanceState();
			}
    		
    		switch (id)
    		{
    		case 0:
    			gv.setVisibility(View.INVISIBLE);
    			findViewById(2131624545).setVisibility(View.VISIBLE);
    			imgDisplayView.setImageResource(R.drawable.ic_menu_list);
    			currentResource = R.layout.rb_albumbrowse;
    			break;
    		case 1:
    			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "genrealbumDisplayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
    			// Applies the same column-width rules as the song grid: 154, unchanged, 144 or
    			// 114, depending on screen width and right padding.
    			if (m_utilities.getScreenWidth() >= 540)
    			{
    				if (gv.getPaddingRight() <= 0)
    				{
    					gv.setColumnWidth(154);
    				}
    			}
    			else if (m_utilities.getScreenWidth() >= 480)
    			{
    				if (gv.getPaddingRight() > 0)
    				{
    					gv.setColumnWidth(114);
    				}
    				else
    				{
    					gv.setColumnWidth(144);
    				}
    			}
    			else
    			{
    				gv.setColumnWidth(114);
    			}
    			
    			findViewById(2131624545).setVisibility(View.INVISIBLE);
    			gv.setVisibility(View.VISIBLE);
    			imgDisplayView.setImageResource(R.drawable.ic_menu_add);
    			currentResource = R.layout.gv_albumbrowse;
    			break;
    		}
    		
            if (refreshList)
            {
            	m_genrealbumsAdapter.setViewResource(currentResource);
            	m_genrealbumsAdapter.setResource(currentResource);
            	m_genrealbumsAdapter.notifyDataSetChanged();

            	gv.setAdapter(m_genrealbumsAdapter);
            	
            	m_genrealbumListFragment.getListView().setAdapter(m_genrealbumsAdapter);

            	gv.setAdapter(m_genrealbumsAdapter);

    			m_genrealbumListFragment.getLoaderManager().restartLoader(17, null, m_genrealbumListFragment);
    			
    			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
    			editor.putInt("defaultGenrealbumsDisplayView", id);
    	        editor.apply();
    	        Utilities.requestBackup(m_currentContext);
            }
			
            if (listState != null)
            {
    			try 
    			{
					if (findViewById(2131624545).getVisibility() == View.VISIBLE)
					{
						m_genrealbumListFragment.getListView().onRestoreInstanceState(listState);
					}
					else if (gv.getVisibility() == View.VISIBLE)
					{
						gv.onRestoreInstanceState(listState);
					}
    			} 
    			catch (ClassCastException e) 
    			{
    				if (m_WARNING)
    				{
    					Log.w("com.velbelor.musicplayerremix:" + "WARNING in " + m_currentContext.getClass().getSimpleName() + " genrealbumDisplayViewSelector", "ClassCastException ERROR while restoring instance state");
    				}
    			} 
    			catch (Exception e) 
    			{
    				Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genrealbumDisplayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e);
    			}
            }
		} 
		catch (Exception e) 
		{
    		Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genrealbumDisplayViewSelector", e.getMessage(), e);
		}
    		
		return currentResource;	
	}
	
	/**
	 * Redraws whichever list adapters exist without reloading their data; either adapter may still
	 * be null.
	 */
	@Override
	public void updateList() 
	{
		if (m_genresongsAdapter != null){
			m_genresongsAdapter.notifyDataSetChanged();
		}
		if (m_genrealbumsAdapter != null){
			m_genrealbumsAdapter.notifyDataSetChanged();
		}
	}
    
	/**
	 * Nothing runs when the service becomes ready; each button handler checks mService at click
	 * time instead.
	 */
	@Override
	public void mediaServiceReady()
	{
	}
}
