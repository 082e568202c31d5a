/*
 * An activity that browses saved bookmarks, showing one shared cursor adapter either as a list
 * fragment or as a grid, with header controls for sort order and display style. The sort and
 * display controls open option dialogs only once the media service field mService is set;
 * otherwise a notice asks the user to wait. sortOrderSelector and displayViewSelector change the
 * sort clause or the visible view. When asked to reload, they restart loader 15 on
 * BookmarkListFragment and store the choice in the application's shared preferences. Tapping a
 * bookmark either adds its song to the playlist being multi-added or passes it to optionSelector.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class BookmarksRBFActivity extends RemixBrowsingFragmentActivity{
	
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;

	private BookmarkSortOptionsDialogFragment m_bookmarkSortOptionsDialog;
	/**
	 * This is an SQL ORDER BY clause over the bookmark table's columns. Its default equals case 0
	 * of sortOrderSelector, so the list starts sorted A to Z.
	 */
	public String m_bookmarksSortOrder = "BookmarkSongName ASC";
	public int m_sortOrderId;
	
	private BookmarkDisplayOptionsDialogFragment m_bookmarkDisplayOptionsDialog;
	public GridView m_gvBookmarksList;
	public SimpleBookmarksListAdapter m_bookmarksAdapter;
	
	
	/**
	 * mService is checked here and again inside showBookmarkSortOptionsDialog, so either check
	 * alone shows the wait notice.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    		try
    		{
    			if(m_INFO)
    			{
	    			Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName()
	    					+ " SortOrderClickListener", "SortOrderClickListener onClick");
    			}
				if(mService != null)
				{
					showBookmarkSortOptionsDialog();
				}
				else
				{
					// The notice cannot be cancelled, and its OK button only closes it.
					new AlertDialog.Builder(RemixActivity.m_currentContext).setTitle(R.string.service_start_error_title).setMessage(R.string.wait_for_scanner)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int whichButton) {
							// do nothing
						}
						}).setCancelable(false).show();
				}
    		}
    		catch(Exception e)
    		{
    			if(m_ERROR)
    			{
	    			Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName()
	    					+ " SortOrderClickListener onClick", e.getMessage(), e);
    			}
    		}
    	}
    };
    
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener()
    {
    	public void onClick(View v)
    	{
    		try
    		{
    			if(m_INFO)
    			{
	    			Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName()
	    					+ " DisplayViewClickListener", "DisplayViewClickListener onClick");
    			}
				if(mService != null)
				{
					showBookmarkDisplayOptionsDialog();
				}
				else
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext).setTitle(R.string.service_start_error_title).setMessage(R.string.wait_for_scanner)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int whichButton) {
							// do nothing
						}
						}).setCancelable(false).show();
				}
    		}
    		catch(Exception e)
    		{
    			if(m_ERROR)
    			{
	    			Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName()
	    					+ " DisplayViewClickListener onClick", e.getMessage(), e);
    			}
    		}
    	}
    };
	
	/**
	 * While the main menu is open, a tap only closes the menu. Otherwise the song, album and
	 * artist names are read from the adapter's cursor.
	 */
	public AdapterView.OnItemClickListener BookmarkItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	    {
			if(m_sdMainMenu.isOpened())
				m_sdMainMenu.animateClose();
			else
			{
				// This stays empty unless the cursor is null, the cursor has no rows, or an
				// exception occurs. Any of these cases fills it and triggers the alert below.
				String errDetails = "";
				try 
				{
					if(m_INFO)
					{
						Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName()
								+ " BookmarkItemClickListener",
								"bookmarks list item click detected, position = " + position);
					}
					if(m_bookmarksAdapter.getCursor() != null)
					{
						if(m_bookmarksAdapter.getCursor().getCount() > 0)
						{
							// A multi-add id of -1 means no playlist is being filled, so the
							// bookmark is passed to optionSelector with option 19. Any other id is
							// taken as the target playlist, and the song is added to it.
							if(((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1)
							{
								SongInfo[] songToAdd = MusicUtils.getSongByName(RemixActivity.m_currentContext,
										m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkSongName")),
										m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkAlbumName")),
										m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkArtistName")));
								MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songToAdd, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
								displayPlaylistMultiAddInfo(true);
							}
							else
							{
								((RemixFragmentActivity)RemixActivity.m_currentContext).optionSelector(19, -1, m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkSongName")),
									m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkAlbumName")),
									m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkArtistName")),-1,  -1, null, -1, null, -1, -1);
							}
						}
						else
							errDetails = getResources().getString(R.string.bookmark_library_empty);
					}
					else
						errDetails = getResources().getString(R.string.no_bookmarks_cursor);	
				}
		        catch(Exception e)
		        {
		        	if(m_ERROR)
		        	{
		        		Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName()
		        				+ " onCreate (BookmarkItemClickListener onClick)", e.getMessage(), e); 
		        	}
					errDetails = e.getMessage();
		        }
				// The alert appears only in the failure cases that set errDetails above.
				if(errDetails != "")
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext).setTitle(R.string.main_list_problem).setMessage("Error Details: " + errDetails)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					        // do nothing
					}
					}).setCancelable(false).show();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			
			int viewToInflate = R.layout.bookmarks_rbf_activity;
			int theme = R.style.Theme_Sherlock, useSysWallTheme = R.style.Theme_Sherlock_WithWallpaper;
			// The layout and both theme choices are handed to completeActivityCreation, which this
			// class overrides to wire the header controls.
			completeActivityCreation(savedInstanceState, viewToInflate, theme, useSysWallTheme);
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName()
						+ " onCreate", e.getMessage(), e);
			}
		}
	}
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int viewToInflate, int theme, int useSysWallTheme)
	{
		// The base call comes first because m_rlSortOrder is used right after it without a null
		// check, so it must be set by then. m_rlDisplayView is checked for null because it can be
		// absent.
		super.completeActivityCreation(savedInstanceState, viewToInflate, theme, useSysWallTheme);
		
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		
		m_gvBookmarksList = (GridView)findViewById(R.id.gvBookmarksList);
		
		if(m_rlDisplayView != null)
		{
			m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
		}
	}
	
	private void showBookmarkSortOptionsDialog()
	{
		try 
		{
			if(mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
				// A new fragment is created on every tap and given this activity through
				// newInstance before it is shown under its tag.
				m_bookmarkSortOptionsDialog = new BookmarkSortOptionsDialogFragment();
				m_bookmarkSortOptionsDialog.newInstance(BookmarksRBFActivity.this);
				m_bookmarkSortOptionsDialog.show(fm, "dialogfragment_sortoptions");

			}
			else
			{
				new AlertDialog.Builder(m_currentContext).setTitle(R.string.service_start_error_title).setMessage(R.string.wait_for_scanner)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						// do nothing
					}
					}).setCancelable(false).show();
			}
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName()
						+ " showBookmarkSortOptionsDialog", e.getMessage(), e);
			}
		}
	}
	
	private void showBookmarkDisplayOptionsDialog()
	{
		try 
		{
			if(mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
				m_bookmarkDisplayOptionsDialog = new BookmarkDisplayOptionsDialogFragment();
				m_bookmarkDisplayOptionsDialog.newInstance(BookmarksRBFActivity.this);
				m_bookmarkDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");

			}
			else
			{
				new AlertDialog.Builder(m_currentContext).setTitle(R.string.service_start_error_title).setMessage(R.string.wait_for_scanner)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						// do nothing
					}
					}).setCancelable(false).show();
			}
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName()
						+ " showBookmarkDisplayOptionsDialog", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Left empty: this screen does no extra work when the service becomes ready, because its click
	 * handlers test mService at tap time instead.
	 */
	@Override
	public void mediaServiceReady()
	{
		
	}
	
	/**
	 * Option 0 shows the list with bookmark_row cells, and option 1 shows the grid with
	 * bookmarks_gv_cell cells. The method returns that layout id, or 0 for any other option or on
	 * an exception. The scroll state of whichever view is visible before the switch is restored
	 * into whichever view is visible after it. A list state given to the grid can throw
	 * ClassCastException, which is logged only as a warning.
	 */
	public int displayViewSelector (int selectedOptionId, boolean reloadList)
    {
		int viewId = 0;
		try
		{
			ImageView imgDisplayView = (ImageView)findViewById(R.id.imgDisplayView);
			Parcelable gvState = null;
			BookmarkListFragment bookmarksList = (BookmarkListFragment) getSupportFragmentManager().findFragmentById(R.id.bookmarksList);
			GridView gv = (GridView)findViewById(R.id.gvBookmarksList);
			if(findViewById(R.id.bookmarksList).getVisibility() == View.VISIBLE)
            {
				gvState = bookmarksList.getListView().onSaveInstanceState();
            }
			else if(findViewById(R.id.gvBookmarksList).getVisibility() == View.VISIBLE)
            {
				gvState = gv.onSaveInstanceState();
            }
			
			switch (selectedOptionId)
		    {
		   		case 0:
		   			gv.setVisibility(View.INVISIBLE);
		   			findViewById(R.id.bookmarksList).setVisibility(View.VISIBLE);
		   			if(imgDisplayView != null)
		   				imgDisplayView.setImageResource(R.drawable.cd_bookmarks);
		   			viewId = R.layout.bookmark_row;
		   			break;
		   			
		   		case 1:
		   			if(m_INFO)
	    			{
	    				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName()
	    						+ " displayViewSelector", "screen width = " + m_utilities.getScreenWidth() 
	    						+ ", padding right = " + gv.getPaddingRight());
	    			}
		   			// For example, a screen 600 wide with no right padding gets 154-wide columns,
		   			// and one with padding keeps its width. A screen 500 wide gets 114 with
		   			// padding or 144 without, and anything under 480 gets 114.
		   			if(m_utilities.getScreenWidth() >= 540)
		   			{
		   				if(gv.getPaddingRight() <= 0)
		   					gv.setColumnWidth(154);
		   			}
		   			else if(m_utilities.getScreenWidth() >= 480)
					{
		   				if(gv.getPaddingRight() > 0)
		   					gv.setColumnWidth(114);
		   				else
		   					gv.setColumnWidth(144);
					}
		   			else
					{
		   				gv.setColumnWidth(114);
					}
		   			findViewById(R.id.bookmarksList).setVisibility(View.INVISIBLE);
		   			gv.setVisibility(View.VISIBLE);
		   			if(imgDisplayView != null)
		   				imgDisplayView.setImageResource(R.drawable.cd_bookmark);
		   			viewId = R.layout.bookmarks_gv_cell;
		   			break;
		   			
		   		default:
		   			break;
		    }
			// Both views share m_bookmarksAdapter, so the new cell layout is set on it and it is
			// attached to both views before the loader is restarted. When reloadList is false,
			// only the visibility and the icon change, and nothing is stored in preferences.
			if(reloadList)
			{
				m_bookmarksAdapter.setViewResource(viewId);
				m_bookmarksAdapter.setResource(viewId);
				m_bookmarksAdapter.notifyDataSetChanged();
				m_gvBookmarksList.setAdapter(m_bookmarksAdapter);
				bookmarksList.getListView().setAdapter(m_bookmarksAdapter);
				bookmarksList.getLoaderManager().restartLoader(15, null, bookmarksList);
				SharedPreferences.Editor ed = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		   		ed.putInt("defaultBookmarksDisplayView", selectedOptionId);
		   		ed.apply();
		   		Utilities.requestBackup(m_currentContext);
			}
			if(gvState != null)
			{
				try
				{
					if(findViewById(R.id.bookmarksList).getVisibility() == View.VISIBLE)
		            {
						bookmarksList.getListView().onRestoreInstanceState(gvState);
		            }
					else if(findViewById(R.id.gvBookmarksList).getVisibility() == View.VISIBLE)
		            {
						gv.onRestoreInstanceState(gvState);
		            }
				}
				catch(ClassCastException e)
				{
					if(m_WARNING)
					{
						Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName()
								+ " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
					}
				}
				catch(Exception e)
				{
					if(m_ERROR)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName()
								+ " displayViewSelecto", "ERROR while restoring instance state - " + e.getMessage(), e);
					}
				}
			}
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName()
						+ " displayViewSelecto", e.getMessage(), e);
			}
		}
		return viewId;
    }
	
	/**
	 * Option 0 sorts A to Z and option 1 sorts Z to A. Any other id leaves the sort clause and
	 * icon unchanged but is still stored in m_sortOrderId, and also in preferences when reloading.
	 */
	public void sortOrderSelector (int selectedOptionId, boolean reloadList)
	{
		m_sortOrderId = selectedOptionId;
		ImageView imgSortOrder = (ImageView)findViewById(R.id.imgSortOrder);
		switch (selectedOptionId)
		{
			case 0:
				m_bookmarksSortOrder = "BookmarkSongName ASC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.cd_atoz);
				break;
				
			case 1:
				m_bookmarksSortOrder = "BookmarkSongName DESC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.cd_ztoa);
				break;
				
			default:
					break;
		}
		if(reloadList)
		{
			BookmarkListFragment bookmarksList = (BookmarkListFragment) getSupportFragmentManager().findFragmentById(R.id.bookmarksList);
   			// Only restarting the loader makes the new m_bookmarksSortOrder take effect. Without a
   			// reload, the change waits for the next load.
   			bookmarksList.getLoaderManager().restartLoader(15, null, bookmarksList);
   			SharedPreferences.Editor ed = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
   			ed.putInt("defaultBookmarksSortOrder", selectedOptionId);
   			ed.apply();
   			Utilities.requestBackup(m_currentContext);
		}
		
	}
	
	/**
	 * This is a no-op until m_bookmarksAdapter has been assigned. Once assigned, the notification
	 * redraws both views, since they share that adapter.
	 */
	public void updateList()
	{
		if(m_bookmarksAdapter != null)
		{
			m_bookmarksAdapter.notifyDataSetChanged();
		}
	}
}
