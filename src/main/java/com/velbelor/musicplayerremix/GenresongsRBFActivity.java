/*
 * Shows the songs of one genre, whose id and name arrive as Intent extras, in a two-tab pager
 * holding a song list tab and a genre wiki tab. The header buttons either play or shuffle every
 * song of the genre through MusicUtils, or open dialogs for sort order and display style. Each of
 * these actions first checks that the playback service reference mService is set, and shows a
 * blocking alert when it is not. sortOrderSelector and genresongDisplayViewSelector apply a chosen
 * option: they update the shared sort string or item layout, restart the list fragment's loader
 * and store the choice in the app preferences. Both rely on the fragment reference stored through
 * setFragmentRef and on m_genresongsAdapter being set before a reload is requested.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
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

/**
 * Genre detail screen built on the shared browsing activity, which supplies the header views, the
 * service reference and the current context used below.
 */
public class GenresongsRBFActivity extends RemixBrowsingFragmentActivity {
	
	/**
	 * Read from the "genreId" extra, -1 when absent; every play, shuffle and item tap queries the
	 * genre's songs again with this id.
	 */
	public long genreId;
	public String genreName;
	public SongInfo[] songIds;
    /**
     * ORDER BY clause passed to MusicUtils.getGenreSongsById; the default is the same ascending
     * title-key order that sortOrderSelector builds for case 0.
     */
    public String m_genresongsSortOrder = "title_key ASC";

    /**
     * Shared by the list view and the grid view; genresongDisplayViewSelector swaps its item
     * layout, while updateList and the item tap path check it for null.
     */
    public SimpleGenresongsAdapter m_genresongsAdapter;
    
    /**
     * Needed by both selectors to reach the list view and the loader manager; a reload request
     * while it is null throws.
     */
    private GenresongListFragment m_genresongListFragment;
    private GenresongSortOptionsDialogFragment m_genresongSortOptionsDialog;
    private GenresongDisplayOptionsDialogFragment m_genresongDisplayOptionsDialog;

    private final static boolean m_INFO = true;
    private final static boolean m_ERROR = true;
    /**
     * Gates the warning logged when restoring the scroll state fails with a ClassCastException.
     */
    private static boolean m_WARNING = true;
    
	/**
	 * Index 0 to 3 of the last requested sort order; it is stored even when the index matches no
	 * case in sortOrderSelector.
	 */
	public int m_sortOrderId = 0; //to identify the selected sort order
	
    /**
     * Built once in onCreate from the genre name, which Uri.encode percent-encodes so spaces and
     * symbols stay valid in the path.
     */
    public String m_wikiHomeUrl;

	/**
	 * Binds the TabHost to the ViewPager so that a tab selection and a page swipe stay in step.
	 */
	public RemixFragmentActivity.TabsAdapter mDetailsTabsAdapter;
    private ViewPager mDetailsViewPager;
    private TabHost mDetailsTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
	        super.onCreate(savedInstanceState);

			Intent intent = getIntent();
			// The extras are read before completeActivityCreation runs, because the override below
			// puts genreName into the title view.
			genreId = intent.getLongExtra("genreId", -1);
	        genreName = intent.getStringExtra("genreName");
	        m_wikiHomeUrl = "http://en.wikipedia.org/wiki/" + Uri.encode(genreName);

	        int layoutResourceId = R.layout.activity_itemdetails;
	        // Passes the details layout plus a regular and a wallpaper theme; the parent chooses
	        // between the two themes.
	        completeActivityCreation(savedInstanceState, layoutResourceId, R.style.RemixBrowserTheme, R.style.RemixBrowserSysWallpaperTheme);
		}
		catch (Exception e)
		{
			// Any failure during creation is only logged and swallowed, so the screen may stay
			// partly built instead of crashing.
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int layoutResourceId, int THEME_REGULAR, int THEME_WALLPAPER)
	{
		// The parent receives the layout id, so it runs first; the findViewById calls and header
		// fields used below depend on that layout.
		super.completeActivityCreation(savedInstanceState, layoutResourceId, THEME_REGULAR, THEME_WALLPAPER);

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(this.genreName);
        
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		// The display-style button is absent from some layouts, so its listener is attached only
		// when it exists.
		if (m_rlDisplayView != null)
			m_rlDisplayView.setOnClickListener(DisplayViewClickListener);

        mDetailsTabHost = (TabHost) findViewById(R.id.thContentContainer);
        // A TabHost obtained through findViewById must have setup() called before any tab is
        // added.
        mDetailsTabHost.setup();
        mDetailsViewPager = (ViewPager) findViewById(R.id.vpContentContainer);
        mDetailsTabsAdapter = new RemixFragmentActivity.TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);
        // Tab order fixes the pages: the song list is index 0 and the wiki is index 1; the tags
        // "songlist" and "genrewiki" are what the saved state stores.
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist")
                .setIndicator(getResources().getString(R.string.songlist)), GenresongListFragment.class, null);
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("genrewiki")
                .setIndicator(getResources().getString(R.string.genrewiki)), GenreWikiFragment.class, null);

        // false requests the full formatting pass, covering size, gravity and layout as well as
        // colours.
        modifyTabFormatting(false);
        
        if (savedInstanceState != null) {
            // Reopens the tab that was showing before recreation, using the tag that
            // onSaveInstanceState saved.
            mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        } else {
        	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
        }
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current tab's tag so that completeActivityCreation can select it again after
        // a rotation or process restore.
        outState.putString("tab", mDetailsTabHost.getCurrentTabTag());
    }
    
    public void setFragmentRef(GenresongListFragment genresongListFragment)
    {
    	m_genresongListFragment = genresongListFragment;
    }

    public GenresongListFragment getFragmentRef()
    {
    	return m_genresongListFragment;
    }
        
    /**
     * Restyles the tab indicators, but only on versions below Honeycomb; newer versions keep their
     * default look. true repaints colours only, while false also shrinks each tab and centres its
     * label. For example, a tab height of 90 becomes 59, because the compound multiply by .66
     * truncates 59.4 back to an int.
     */
    private void modifyTabFormatting(boolean bColorFormattingOnly)
    {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
	        if ((mDetailsTabHost != null) && (mDetailsTabHost.getTabWidget() != null))
	        {
	        	for (int i = 0, count = mDetailsTabHost.getTabWidget().getTabCount(); i < count; i++)
	        	{
	                View tv = mDetailsTabHost.getTabWidget().getChildTabViewAt(i);
	                
	                // Skips any index with no tab view rather than failing the whole pass.
	                if (tv == null)
	                	continue;
	                
	                tv.setBackgroundColor(m_backgroundColor);

	            	if (!bColorFormattingOnly)
		            {
			            ViewGroup.LayoutParams tabviewLayoutParams = tv.getLayoutParams();
	    	            tabviewLayoutParams.height *= .66;
		            }

	                View tabLabelView = tv.findViewById(android.R.id.title);
	                
	                if (tabLabelView instanceof TextView)
	                {
	                	if (!bColorFormattingOnly)
		                {
			                ((TextView)tabLabelView).setGravity(Gravity.CENTER);
			                ((TextView)tabLabelView).setSingleLine(false);
		                }

	            		//regardless of whether this was called for color reformatting only or not
	                	//we will still do these operations
	                	((TextView)tabLabelView).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));
	                	
	    	            if (!bColorFormattingOnly)
		                {
			                // The label fills the tab's height and wraps its width, which makes
			                // the centre gravity take effect vertically.
			                tabLabelView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			                tabLabelView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		                }
	                }
	        	}
	        }
        }
    }

	/**
	 * Plays the whole genre from its first song; the list is queried fresh with the current sort
	 * order, so playback order matches that order.
	 */
	View.OnClickListener PlayAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");

				if (mService != null)
				{
					SongInfo[] songIds = MusicUtils.getGenreSongsById(m_currentContext, ((GenresongsRBFActivity)m_currentContext).genreId, m_genresongsSortOrder);
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false);
				}
				else
				{
			    	// A non-cancelable alert whose button does nothing but dismiss it; the user
			    	// must press it before going on.
			    	new AlertDialog.Builder(m_currentContext)
			    		.setTitle(R.string.service_start_error_title)
			    		.setMessage(R.string.service_not_yet_running)	
			    		.setPositiveButton(R.string.service_start_error_button, new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int whichButton) {
			    	    }})
			    	    .setCancelable(false)
			    	    .show();
				}
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/**
	 * Identical to PlayAllClickListener except that the fifth argument to playAllClearIds is true.
	 */
	View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");

				if (mService != null)
				{
					SongInfo[] songIds = MusicUtils.getGenreSongsById(m_currentContext, ((GenresongsRBFActivity)m_currentContext).genreId, m_genresongsSortOrder);
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, true, false);
				}
				else
				{
			    	new AlertDialog.Builder(m_currentContext)
			    		.setTitle(R.string.service_start_error_title)
			    		.setMessage(R.string.service_not_yet_running)	
			    		.setPositiveButton(R.string.service_start_error_button, new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int whichButton) {
			    	    }})
			    	    .setCancelable(false)
			    	    .show();
				}
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/**
	 * Opens the sort options dialog; the service check is repeated inside
	 * showGenresongSortOptionsDialog.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
				
				if (mService != null)
				{
			        //show dialog for user select
					showGenresongSortOptionsDialog();
				}
				else
				{
			    	new AlertDialog.Builder(m_currentContext)
			    		.setTitle(R.string.service_start_error_title)
			    		.setMessage(R.string.service_not_yet_running)	
			    		.setPositiveButton(R.string.service_start_error_button, new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int whichButton) {
			    	    }})
			    	    .setCancelable(false)
			    	    .show();
				}
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/**
	 * Opens the display style dialog, with the same service guard as the sort button.
	 */
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
				
				if (mService != null)
				{
			        //show dialog for user select
					showGenresongDisplayOptionsDialog();
				}
				else
				{
			    	new AlertDialog.Builder(m_currentContext)
			    		.setTitle(R.string.service_start_error_title)
			    		.setMessage(R.string.service_not_yet_running)	
			    		.setPositiveButton(R.string.service_start_error_button, new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int whichButton) {
			    	    }})
			    	    .setCancelable(false)
			    	    .show();
				}
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/**
	 * A tap while the main menu is open only closes the menu. Otherwise, if the application holds
	 * a playlist id other than -1, the song is added to that playlist instead of played. position
	 * indexes the list fetched here with m_genresongsSortOrder, so it matches the tapped row only
	 * while the displayed list uses the same order; tapping position 3 starts playback at the
	 * fourth song.
	 */
	public AdapterView.OnItemClickListener GenresongItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (m_sdMainMenu.isOpened())
				m_sdMainMenu.animateClose();
			else
			{
		        // Left empty unless an error occurs; a non-empty value triggers the failure alert
		        // below.
		        String errDetails = "";
		        
				try
				{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " GenresongItemClickListener", "genresongs list item click detected, position = " + position);

					//(If we are in the process of choosing a playlist to add a song to then don't
					//attempt to play the song).
		            if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1)
		            {
						if (m_genresongsAdapter != null)
						{
							if (m_genresongsAdapter.getCount() > 0)
							{
								SongInfo[] songIds = new SongInfo[1];
								songIds[0] = new SongInfo();
								// Reads the _id of whatever row the adapter's cursor is positioned
								// on; a missing column throws, and the catch block turns that into
								// the alert message.
								songIds[0].songId = m_genresongsAdapter.getCursor().getLong(m_genresongsAdapter.getCursor().getColumnIndexOrThrow("_id"));

								MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
								// true is passed after the add, so the multi-add info display is
								// refreshed.
								displayPlaylistMultiAddInfo(true);
							}
							else
								errDetails = getResources().getString(R.string.no_song_items);
						}
						else
							errDetails = getResources().getString(R.string.song_retrieval_error);
		            }
		            else
		            {
		        		SongInfo[] songIds = MusicUtils.getGenreSongsById(m_currentContext, ((GenresongsRBFActivity)m_currentContext).genreId, m_genresongsSortOrder);
			            MusicUtils.playAllClearIds(m_currentContext, songIds, position, -1, false, false);
		            }
				}
				catch (Exception e)
				{
					Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (GenresongItemClickListener onClick)", e.getMessage(), e);
					// The exception message becomes the alert text shown to the user.
					errDetails = e.getMessage();
				}
				
                if (errDetails != "")
                {
			    	new AlertDialog.Builder(m_currentContext)
		    		.setTitle(R.string.song_load_failed)
		    		.setMessage("Error Details: " + errDetails)	
		    		.setPositiveButton(R.string.service_start_error_button, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    	    }})
		    	    .setCancelable(false)
		    	    .show();
                }
			}
		}
	};

	/**
	 * Builds a new dialog fragment on every call and hands it this activity, then shows it under
	 * the tag "dialogfragment_sortoptions".
	 */
	private void showGenresongSortOptionsDialog()
	{
		try
		{
			if (mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
				m_genresongSortOptionsDialog = new GenresongSortOptionsDialogFragment();
				m_genresongSortOptionsDialog.newInstance(this);
				m_genresongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			}
			else  //Service not yet running
			{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.service_start_error_title)
				.setMessage(R.string.service_not_yet_running)	
				.setPositiveButton(R.string.service_start_error_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
				}})
				.setCancelable(false)
				.show();
			}
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenresongSortOptionsDialog", e.getMessage(), e);
		}
	}
	
	/**
	 * Same pattern as the sort dialog, using the tag "dialogfragment_displayoptions".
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
			else  //Service not yet running
			{
				new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.service_start_error_title)
					.setMessage(R.string.service_not_yet_running)
					.setPositiveButton(R.string.service_start_error_button, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {}
		    	    	})
		    	    .setCancelable(false)
		    	    .show();
			}
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenresongDisplayOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Maps the index to an ORDER BY clause and a header icon. For example, which = 2 gives "year
	 * DESC, " followed by the title key and " ASC", with the year_descending icon. Any other index
	 * leaves both the sort string and the icon unchanged. This method has no try block, so a
	 * missing sort icon or fragment reference throws to the caller.
	 */
	public void sortOrderSelector(int which, boolean bReloadList)
	{
        m_sortOrderId = which;

        ImageView imgSortOrder = (ImageView)findViewById(R.id.imgSortOrder);
		
		switch (which)
		{
        	case 0:
        		m_genresongsSortOrder = MediaStore.Audio.Genres.Members.TITLE_KEY + " ASC";
        		imgSortOrder.setImageResource(R.drawable.az);
        		break;
        	case 1:
        		m_genresongsSortOrder = MediaStore.Audio.Genres.Members.TITLE_KEY + " DESC";
        		imgSortOrder.setImageResource(R.drawable.za);
        		break;
        	case 2:
        		m_genresongsSortOrder = "year DESC, " + MediaStore.Audio.Genres.Members.TITLE_KEY + " ASC";
        		imgSortOrder.setImageResource(R.drawable.year_descending);
        		break;
        	case 3:
        		m_genresongsSortOrder = "year ASC, " + MediaStore.Audio.Genres.Members.TITLE_KEY + " ASC";
        		imgSortOrder.setImageResource(R.drawable.year_ascending);
        		break;
        	default:
        		break;
		}
		
		if (bReloadList)
		{
			// Restarting loader 13 with the fragment as callbacks makes the fragment rebuild its
			// cursor after the sort string has changed.
			m_genresongListFragment.getLoaderManager().restartLoader(13, null, m_genresongListFragment);

			//record most recent sort order prefs
	    	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	    	// Saved only when a reload is requested, so a call made only to apply the icon and
	    	// sort string writes nothing.
	    	editor.putInt("defaultGenresongsSortOrder", which);
	    	editor.commit();

			// A backup is requested after the commit so that it includes the new preference.
			Utilities.requestBackup(m_currentContext);
		}
	}
	
	/**
	 * Switches between list style (0) and grid style (1) and returns the item layout it chose. The
	 * return is 0 for any other index or when an exception occurs before the layout is assigned.
	 * The scroll state of whichever view is visible is captured first and restored into whichever
	 * view is visible afterwards.
	 */
	public int genresongDisplayViewSelector(int which, boolean bReloadList)
	{
		int selectedLayoutResource = 0;

		try
		{
	        ImageView imgDisplayView = (ImageView)findViewById(R.id.imgDisplayView);

	        Parcelable listState = null;
	        GridView gv = ((GridView)findViewById(R.id.gvGenresongsList));

			//to preserve the scroll position
	        if (findViewById(R.id.llGenresongsListContainer).getVisibility() == View.VISIBLE)
	        	listState = m_genresongListFragment.getListView().onSaveInstanceState();
	        else if (gv.getVisibility() == View.VISIBLE)
	        	listState = gv.onSaveInstanceState();
	        
			switch (which)
			{
		    	case 0:
		        	gv.setVisibility(View.INVISIBLE);
		        	findViewById(R.id.llGenresongsListContainer).setVisibility(View.VISIBLE);
	        		imgDisplayView.setImageResource(R.drawable.listview);
		    		selectedLayoutResource = R.layout.listitem_genresongs;
			    	break;
		    	case 1:
		        	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());

					// Grid column width depends on screen width and right padding. At 540 or
					// wider, the width becomes 154 only when there is no padding and is otherwise
					// left as it was. From 480 to 539, padding gives 114 and no padding gives 144.
					// Below 480 the width is always 114.
					if (m_utilities.getScreenWidth() >= 540)
					{
						if (gv.getPaddingRight() <= 0)
							gv.setColumnWidth(154);
					}
					else if (m_utilities.getScreenWidth() >= 480)
					{
						if (gv.getPaddingRight() > 0)
							gv.setColumnWidth(114);
						else
							gv.setColumnWidth(144);
					}
					else //less than 480
					{
						gv.setColumnWidth(114);
					}
		        	
		        	// INVISIBLE rather than GONE keeps the hidden container's layout space.
		        	findViewById(R.id.llGenresongsListContainer).setVisibility(View.INVISIBLE);
		        	gv.setVisibility(View.VISIBLE);
	        		imgDisplayView.setImageResource(R.drawable.gridview);
		    		selectedLayoutResource = R.layout.griditem_genresongs;
			    	break;
		    	default:
		    		break;
			}
			
			if (bReloadList)
			{
				// Both resource setters receive the same layout so the adapter inflates the new
				// item view style.
				m_genresongsAdapter.setViewResource(selectedLayoutResource);
				m_genresongsAdapter.setResource(selectedLayoutResource);
				m_genresongsAdapter.notifyDataSetChanged();

				gv.setAdapter(m_genresongsAdapter);

				m_genresongListFragment.getListView().setAdapter(m_genresongsAdapter);

		    	gv.setAdapter(m_genresongsAdapter);

	    		// Restarting loader 11 requeries, so the rows are rebuilt with the new layout.
	    		m_genresongListFragment.getLoaderManager().restartLoader(11, null, m_genresongListFragment);
				
		    	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		    	// Saved only on reload, like the sort preference.
		    	editor.putInt("defaultGenresongsDisplayView", which);
	    		editor.commit();
				
				Utilities.requestBackup(m_currentContext);
			}
			
			// A ClassCastException while restoring is logged as a warning only, and the view keeps
			// its default position.
			if (listState != null)
			{
				try {
					if (findViewById(R.id.llGenresongsListContainer).getVisibility() == View.VISIBLE)
						m_genresongListFragment.getListView().onRestoreInstanceState(listState);
					else if (gv.getVisibility() == View.VISIBLE)
						gv.onRestoreInstanceState(listState);
				} catch (ClassCastException e) {
					if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
				} catch (Exception e) {
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e);
				} 
			}
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", e.getMessage(), e);
		}
		
		return selectedLayoutResource;
	}

	/**
	 * Redraws the rows from the adapter's current data without requerying; it does nothing before
	 * the adapter exists.
	 */
	@Override
	public void updateList() {
		if (m_genresongsAdapter != null)
			m_genresongsAdapter.notifyDataSetChanged();
	}
}
