/*
 * Shows the genres library screen as either a one-column list fragment or a two-column grid, with
 * both views fed by the same adapter. Header controls for sort order and display view open option
 * dialogs, and those dialogs call back into sortOrderSelector and displayViewSelector. When asked
 * to update, the selectors restart the list fragment's loader and save the choice to preferences.
 * A missing mService stops either dialog from opening and shows an alert instead. A tap on a grid
 * item either adds that genre's songs to the playlist in multi-add mode or opens the genre details
 * screen.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class GenresRBFActivity extends RemixBrowsingFragmentActivity 
{
	/**
	 * Static switches that turn on or off the info, warning and error logging in this class; all
	 * start enabled.
	 */
	private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;
	
	/**
	 * Sort clause kept in step with m_sortOrderId by sortOrderSelector: id 0 gives "name ASC" and
	 * id 1 gives "name DESC".
	 */
	public String m_genresSortOrder = "name ASC";
	public int m_sortOrderId 		= 0; //Ascending ("A to Z" order) option is selected by default
	/**
	 * One adapter is attached to both the grid and the list fragment's list view, so refreshing it
	 * refreshes whichever of the two is visible.
	 */
	public SimpleGenresAdapter m_genresAdapter; 
	public GridView m_gvGenresList;
	
	/**
	 * Each time a dialog is opened, a new instance replaces the previous one in these fields.
	 */
	private GenreSortOptionsDialogFragment m_genreSortOptionsDialog;
	private GenreDisplayOptionsDialogFragment m_genreDisplayOptionsDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The try also covers super.onCreate, so a failure during base creation is only logged and
		// the activity is left partly set up.
		try
		{
			super.onCreate(savedInstanceState);
			completeActivityCreation(savedInstanceState, R.layout.genres_container, 2131427350, 2131427349);			
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in GenresRBFActivity onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayout, int regularTheme, int useSysWallpaperTheme)
	{
		// The base call runs first because the listener wiring below uses m_rlSortOrder without a
		// null check.
		super.completeActivityCreation(savedInstanceState, contentLayout, regularTheme, useSysWallpaperTheme);

		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		m_gvGenresList = (GridView) this.findViewById(R.id.gvList);
		
		//The display view selector may be missing from the layout
		if(m_rlDisplayView != null)
			m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
	}
	
	/**
	 * Builds a fresh sort dialog on every call, gives it this activity through newInstance and
	 * shows it under the tag "dialogfragment_sortoptions"; the alert branch runs only when
	 * mService is null.
	 */
	private void showGenresSortOptionsDialog()
	{
		
		try
		{
			if(mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
		    	m_genreSortOptionsDialog  = new GenreSortOptionsDialogFragment();
		    	m_genreSortOptionsDialog.newInstance(this);
		    	m_genreSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			}
			else
			{
				// The alert is built on RemixActivity.m_currentContext rather than this activity,
				// cannot be cancelled, and its OK button only closes it.
				new AlertDialog.Builder(RemixActivity.m_currentContext)
			    .setTitle(R.string.st_spotify_service_problem_title)
				.setMessage(R.string.st_spotify_service_problem_message)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) 
		            {
		            }
		        })
		        .setCancelable(false)
		        .show();
			}
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " showGenresSortOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Works the same way as showGenresSortOptionsDialog but opens the display options dialog under
	 * the tag "dialogfragment_displayoptions".
	 */
	private void showGenreDisplayOptionsDialog()
	{
		try
		{
			if(mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
		    	m_genreDisplayOptionsDialog	= new GenreDisplayOptionsDialogFragment();
		    	m_genreDisplayOptionsDialog.newInstance(this);
		    	m_genreDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			}
			else
			{
				new AlertDialog.Builder(RemixActivity.m_currentContext)
			    .setTitle(R.string.st_spotify_service_problem_title)
				.setMessage(R.string.st_spotify_service_problem_message)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) 
		            {
		            }
		        })
		        .setCancelable(false)
		        .show();
			}
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " showGenreDisplayOptionsDialog", e.getMessage(), e);
		}
	}
	
	/***
	 * Handles the selection of display view option for the genres list
	 * @param displayViewOption 0 for the one column list, 1 for the two columns grid
	 * @param updateView whether to reload the list and save the option
	 * @return the item layout resource of the selected view
	 */
    public int displayViewSelector(int displayViewOption, boolean updateView)
    {
    	// Stays 0 when the option is neither 0 nor 1 or when an exception is thrown, so callers
    	// then get 0 instead of a layout.
    	int displayViewResource = 0;
    	try
    	{
	        ImageView imgDisplayView = (ImageView) this.findViewById(R.id.imgDisplayView);
	        
	        // The scroll state is captured from whichever view is visible before the switch, so it
	        // can be reapplied after it; the list fragment is checked before the grid.
	        Parcelable savedState = null; /* saved state of the list or gridview */
	        GenreListFragment listFragment = (GenreListFragment) getSupportFragmentManager().findFragmentById(R.id.frgGenreList);
	        GridView gv = (GridView) this.findViewById(R.id.gvList);
	        
	        if(this.findViewById(R.id.frgGenreList).getVisibility() == View.VISIBLE)
        		savedState = listFragment.getListView().onSaveInstanceState();
            else if(this.findViewById(R.id.gvList).getVisibility() == View.VISIBLE)
            	savedState = gv.onSaveInstanceState();
	        
	        // Any other option value matches no case, so visibility and the icon stay as they
	        // were.
	        switch(displayViewOption)
	        {
	        	case 0:
					//Display One Column view
	        		gv.setVisibility(View.INVISIBLE);
	    			this.findViewById(R.id.frgGenreList).setVisibility(View.VISIBLE);
	    			
	    			//Set display view image
	                if(imgDisplayView != null)
	                	imgDisplayView.setImageResource(R.drawable.ic_menu_list);
	    			
	    			displayViewResource = R.layout.genre;
	        		
	    			break;
	        	// Worked cases: a screen width of 600 with a right padding of 0 gives 154; a width
	        	// of 500 with padding 8 gives 114; a width of 500 with padding 0 gives 144; a
	        	// width of 400 gives 114 whatever the padding.
	        	case 1:
					//Display Two Columns view
	        		//The column width depends on the screen width and on the grid's right padding
	        		if(m_utilities.getScreenWidth() >= 540)
	        		{
						if (gv.getPaddingRight() > 0)
							;// column width is left unchanged
						else
							gv.setColumnWidth(154);
	        		}
	        		else if(m_utilities.getScreenWidth() >= 480)
	        		{
						if (gv.getPaddingRight() > 0)
							gv.setColumnWidth(114);
						else
							gv.setColumnWidth(144);
	        		}
	        		else
	        			gv.setColumnWidth(114);
	        		        		
	    			this.findViewById(R.id.frgGenreList).setVisibility(View.INVISIBLE);
	        		gv.setVisibility(View.VISIBLE);
	                
	                //Set display view image
	                if(imgDisplayView != null)
	                	imgDisplayView.setImageResource(R.drawable.ic_menu_grid);
			
	    			displayViewResource = R.layout.genre_grid_2_col;
	    			
	    			break;
	        }

	        // With updateView false, only visibility, the icon and the returned layout change; the
	        // adapter, the loader and the preferences are left untouched.
	        if(updateView)
	        {
	        	// Both setters get the same layout id, so the adapter builds its items from the
	        	// layout that was just chosen.
	        	m_genresAdapter.setViewResource(displayViewResource);
		        m_genresAdapter.setResource(displayViewResource);
		        m_genresAdapter.notifyDataSetChanged();
		        
		        // The adapter is reattached to both views so each one rebuilds its item views with
		        // the new layout.
		        m_gvGenresList.setAdapter(m_genresAdapter);
		        listFragment.getListView().setAdapter(m_genresAdapter);
		        
		        LoaderManager manager = listFragment.getLoaderManager();
		        // Restarting loader 8 on the list fragment reloads the cursor behind the shared
		        // adapter.
		        manager.restartLoader(8, null, listFragment);
	
		        //Save default prefs
			    SharedPreferences.Editor editor = ((MusicPlayerRemix) this.getApplication()).m_prefs.edit();
			    // Stored under "defaultGenresDisplayView"; apply() writes asynchronously, so the
			    // value may not be on disk yet when the backup request is made.
			    editor.putInt("defaultGenresDisplayView", displayViewOption);
			    editor.apply();
			    
			    Utilities.requestBackup(RemixActivity.m_currentContext);
	        }
	        
	        // The saved state is restored into whichever view is visible now, so state taken from
	        // the list can be handed to the grid; the ClassCastException this can cause is logged
	        // only as a warning.
	        if(savedState != null)
	        {
	        	try
	        	{
	        		if(this.findViewById(R.id.frgGenreList).getVisibility() == View.VISIBLE)
	        			listFragment.getListView().onRestoreInstanceState(savedState);
	    			
        			else if(this.findViewById(R.id.gvList).getVisibility() == View.VISIBLE)
        				gv.onRestoreInstanceState(savedState);
	        	}
	        	catch(ClassCastException e)
	        	{
	        		if(m_WARNING)
	        			Log.w("com.velbelor.musicplayerremix:WARNING in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
	        	}
	        	catch(Exception e)
	        	{
	        		if(m_ERROR)
	        			Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ERROR while restoring instance state - " + e.getMessage(), e );
	        	}
	        }
    	}
    	catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " displayViewSelecto", e.getMessage(), e);
		}
		
        return displayViewResource;
    }
	
	/**
	 * m_sortOrderId is set before the switch, so a value other than 0 or 1 is stored while the
	 * sort clause and icon stay unchanged.
	 */
	public void sortOrderSelector(int v, boolean updateList)
	{
		m_sortOrderId = v;
		ImageView imgSortOrder = (ImageView) this.findViewById(R.id.imgSortOrder);
		
		switch(v)
		{
			case 0:
				//Ascending
				m_genresSortOrder = "name ASC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_alphabetically);
				break;
			case 1:
				//Descending
				m_genresSortOrder = "name DESC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size);
				break;
		}
		
		// With updateList true, the loader is restarted so the new m_genresSortOrder can take
		// effect, and the id is saved under "defaultGenresSortOrder" followed by a backup request.
		if(updateList)
		{
			//The gridview shares the list's adapter, so restarting the loader updates both
			GenreListFragment listFragment = (GenreListFragment) getSupportFragmentManager().findFragmentById(R.id.frgGenreList);
			LoaderManager manager = listFragment.getLoaderManager();
	        manager.restartLoader(8, null, listFragment);
	        
	        //Save default prefs
		    SharedPreferences.Editor editor = ((MusicPlayerRemix) this.getApplication()).m_prefs.edit();
		    editor.putInt("defaultGenresSortOrder", v);
		    editor.apply();
		    
		    Utilities.requestBackup(RemixActivity.m_currentContext);
		}
	}
	
	/**
	 * Created as a field initializer, so the listener already exists when completeActivityCreation
	 * registers it on m_rlSortOrder.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
		    try
		    {
		    	if(m_INFO)
		    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
		    	
		    	// mService is checked here and again inside showGenresSortOptionsDialog; both
		    	// branches show the same alert when it is null.
		    	if(mService != null)
		    		showGenresSortOptionsDialog();
				else
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
				    .setTitle(R.string.st_spotify_service_problem_title)
					.setMessage(R.string.st_spotify_service_problem_message)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) 
			            {
			            }
			        })
			        .setCancelable(false)
			        .show();
				}
		    }
		    catch(Exception e)
		    {
		    	if(m_ERROR)
		    		Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
		    }
		}
	};
	
	/**
	 * Mirrors SortOrderClickListener for the display view control and is registered only when
	 * m_rlDisplayView is present.
	 */
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
		    try
		    {
		    	if(m_INFO)
		    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
		    	
		    	if(mService != null)
		    		showGenreDisplayOptionsDialog();
				else
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
				    .setTitle(R.string.st_spotify_service_problem_title)
					.setMessage(R.string.st_spotify_service_problem_message)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) 
			            {
			            }
			        })
			        .setCancelable(false)
			        .show();
				}
		    }
		    catch(Exception e)
		    {
		    	if(m_ERROR)
		    		Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
		    }
		}
	};
	
	/***
	 * Handle the click for the gridview (2 columns view) genres list
	 */
	public AdapterView.OnItemClickListener GenreItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// When the main menu is open, the tap only closes it and no genre action runs.
			if(m_sdMainMenu.isOpened())
				m_sdMainMenu.animateClose();
			else
			{
				String errDetails = "";
				
				try
				{
					if(m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " GenreItemClickListener", "genres list item click detected, position = " + position);
					
					// A null cursor sets the generic display error text, and an empty cursor sets
					// the no-genres text; either one is then shown in the alert below.
					if(m_genresAdapter.getCursor() != null)
					{
						// The genre id and name are read from the cursor's current row, and the
						// position argument is only logged; a multi-add id of -1 means multi-add
						// mode is off.
						if(m_genresAdapter.getCursor().getCount() > 0)
						{
								//MultiTracks Add mode is enabled
								if(((MusicPlayerRemix) GenresRBFActivity.this.getApplication()).getPlaylistMultiAddId() != -1)
								{
									//Get selected genre songs
									SongInfo[] songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, m_genresAdapter.getCursor().getLong(m_genresAdapter.getCursor().getColumnIndexOrThrow("_id")), "title_key ASC");
									
									//Add the tracks to the selected playlist
									MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songIds, ((MusicPlayerRemix) GenresRBFActivity.this.getApplication()).getPlaylistMultiAddId());
									
				    				//Informs the user about the playlist in which the suitable items will be added
				    				displayPlaylistMultiAddInfo(true);
								}
								else // adding tracks to playlist is not enabled
								{
									// The details screen receives the genre's _id as "genreId" and
									// its name as "genreName".
									Intent intent = new Intent(RemixActivity.m_currentContext, GenredetailsRBFActivity.class);
									intent.putExtra("genreId", m_genresAdapter.getCursor().getLong(m_genresAdapter.getCursor().getColumnIndexOrThrow("_id")));
									intent.putExtra("genreName", m_genresAdapter.getCursor().getString(m_genresAdapter.getCursor().getColumnIndexOrThrow("name")));
									
									startActivity(intent);
								}
						}
						else
							errDetails = getResources().getString(R.string.st_there_are_no_available_genres);
					}
					else
						errDetails = getResources().getString(R.string.st_error_displaying_genres_list);	
				}
				catch(Exception e)
				{
					if(m_ERROR)
						Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (GenreItemClickListener onClick)", e.getMessage(), e);
					
					// The exception message becomes the error details shown in the alert, prefixed
					// with "Error Details: ".
					errDetails = e.getMessage();
				}
				
				if(errDetails != "")
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
				    .setTitle(R.string.st_genres_title)
				    .setMessage("Error Details: " + errDetails)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) 
			            {
			            }
			        })
			        .setCancelable(false)
			        .show();
				}
			}
		}//END: public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	};

	@Override
	public void mediaServiceReady() 
	{
		
		
	}
	
    /***
	 * Refreshes the genres list
	 */
	@Override
	public void updateList() 
	{
		// Only tells the adapter's observers to redraw; the loader is not restarted, so the cursor
		// is not queried again here.
		if(m_genresAdapter != null)
			m_genresAdapter.notifyDataSetChanged();
	}
}
