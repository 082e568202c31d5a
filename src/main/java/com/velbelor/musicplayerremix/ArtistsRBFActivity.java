package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Artist browsing screen that shows the same artists cursor either as a one column list fragment
 * (ArtistListFragment, loader 7) or as a grid, with sort and display options chosen through
 * dialog fragments. A tapped artist opens its details, or its songs are added to the playlist in
 * multi-add mode.
 */
public class ArtistsRBFActivity extends RemixBrowsingFragmentActivity 
{
	private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;
	
	public String m_artistsSortOrder = MediaStore.Audio.Artists.ARTIST_KEY + " ASC";
	public int m_sortOrderId 		= 0; //Artist "A to Z" order is selected by default
	public SimpleArtistsAdapter m_artistsAdapter; 
	public GridView m_gvArtistsList;
	
	private ArtistSortOptionsDialogFragment m_artistSortOptionsDialog;
	private ArtistDisplayOptionsDialogFragment m_artistDisplayOptionsDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			completeActivityCreation(savedInstanceState, R.layout.artists_container, R.style.RemixBrowserTheme, R.style.RemixBrowserSysWallpaperTheme);			
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in ArtistsRBFActivity onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayout, int regularTheme, int useSysWallpaperTheme)
	{
		super.completeActivityCreation(savedInstanceState, contentLayout, regularTheme, useSysWallpaperTheme);

		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		m_gvArtistsList = (GridView) this.findViewById(R.id.gvArtistsList);
		
		//The display view selector may be missing from the layout
		if(m_rlDisplayView != null)
			m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
	}
	
	private void showArtistsSortOptionsDialog()
	{
		try
		{
			if(mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
		    	m_artistSortOptionsDialog  = new ArtistSortOptionsDialogFragment();
		    	m_artistSortOptionsDialog.newInstance(this);
		    	m_artistSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			}
			else
				showServiceNotReadyDialog();
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " showArtistsSortOptionsDialog", e.getMessage(), e);
		}
	}

	private void showArtistDisplayOptionsDialog()
	{
		try
		{
			if(mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
		    	m_artistDisplayOptionsDialog	= new ArtistDisplayOptionsDialogFragment();
		    	m_artistDisplayOptionsDialog.newInstance(this);
		    	m_artistDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			}
			else
				showServiceNotReadyDialog();
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " showArtistDisplayOptionsDialog", e.getMessage(), e);
		}
	}
	
	private void showServiceNotReadyDialog()
	{
		new AlertDialog.Builder(RemixActivity.m_currentContext)
	    .setTitle(R.string.media_service_not_ready_title)
		.setMessage(R.string.media_service_not_ready_dlg_msg)
		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            }
        })
        .setCancelable(false)
        .show();
	}
	
	/***
	 * Handles the selection of display view option for the artists list
	 * @param displayViewOption 0 for the one column list, 1 for the grid
	 * @param updateView whether to reload the list and save the option
	 * @return the item layout resource of the selected view, 0 for an unknown option
	 */
    public int displayViewSelector(int displayViewOption, boolean updateView)
    {
    	int displayViewResource = 0;
    	try
    	{
	        ImageView imgDisplayView = (ImageView) this.findViewById(R.id.imgDisplayView);
	        
	        Parcelable savedState = null; /* saved state of the list or gridview */
	        ArtistListFragment listFragment = (ArtistListFragment) getSupportFragmentManager().findFragmentById(R.id.frgArtistList);
	        GridView gv = (GridView) this.findViewById(R.id.gvArtistsList);
	        
	        // The scroll state is taken from whichever view shows before the switch
	        if(this.findViewById(R.id.frgArtistList).getVisibility() == View.VISIBLE)
        		savedState = listFragment.getListView().onSaveInstanceState();
            else if(gv.getVisibility() == View.VISIBLE)
            	savedState = gv.onSaveInstanceState();
	        
	        switch(displayViewOption)
	        {
	        	case 0:
					//Display One Column view
	        		gv.setVisibility(View.INVISIBLE);
	    			this.findViewById(R.id.frgArtistList).setVisibility(View.VISIBLE);
	    			
	                if(imgDisplayView != null)
	                	imgDisplayView.setImageResource(R.drawable.ic_menu_list);
	    			
	    			displayViewResource = R.layout.artists_list_item;
	    			break;
	        	case 1:
					//Display grid view; the column width depends on the screen width and on the grid's right padding
	        		if(m_utilities.getScreenWidth() >= 540)
	        		{
						if (gv.getPaddingRight() <= 0)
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
	        		        		
	    			this.findViewById(R.id.frgArtistList).setVisibility(View.INVISIBLE);
	        		gv.setVisibility(View.VISIBLE);
	                
	                if(imgDisplayView != null)
	                	imgDisplayView.setImageResource(R.drawable.ic_menu_grid);
			
	    			displayViewResource = R.layout.artists_grid_item;
	    			break;
	        }

	        // The adapter is shared by the grid and the list fragment, so it is reset on both and
	        // the loader restarted to rebind rows with the new item layout.
	        if(updateView && displayViewResource != 0)
	        {
	        	m_artistsAdapter.setViewResource(displayViewResource);
		        m_artistsAdapter.setResource(displayViewResource);
		        m_artistsAdapter.notifyDataSetChanged();
		        
		        m_gvArtistsList.setAdapter(m_artistsAdapter);
		        listFragment.getListView().setAdapter(m_artistsAdapter);
		        
		        // Loader id 7 is the one ArtistListFragment uses for its artists loader
		        LoaderManager manager = listFragment.getLoaderManager();
		        manager.restartLoader(7, null, listFragment);
	
		        //Save default prefs
			    SharedPreferences.Editor editor = ((MusicPlayerRemix) this.getApplication()).m_prefs.edit();
			    editor.putInt("defaultArtistsDisplayView", displayViewOption);
			    editor.apply();
			    
			    Utilities.requestBackup(RemixActivity.m_currentContext);
	        }
	        
	        // The saved state is restored into whichever view shows now
	        if(savedState != null)
	        {
	        	try
	        	{
	        		if(this.findViewById(R.id.frgArtistList).getVisibility() == View.VISIBLE)
	        			listFragment.getListView().onRestoreInstanceState(savedState);
        			else if(gv.getVisibility() == View.VISIBLE)
        				gv.onRestoreInstanceState(savedState);
	        	}
	        	catch(ClassCastException e)
	        	{
	        		if(m_WARNING)
	        			Log.w("com.velbelor.musicplayerremix:WARNING in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " displayViewSelector", "ClassCastException ERROR while restoring instance state");
	        	}
	        	catch(Exception e)
	        	{
	        		if(m_ERROR)
	        			Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " displayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e );
	        	}
	        }
    	}
    	catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " displayViewSelector", e.getMessage(), e);
		}
		
        return displayViewResource;
    }
	
	/**
	 * which selects the sort order (the rows of ArtistSortOptionsDialogFragment): 0 artist
	 * ascending, 1 artist descending, 2 most albums first, 3 most tracks first; artists with as
	 * many albums or tracks keep their alphabetical order. Other values keep the previous order.
	 */
	public void sortOrderSelector(int which, boolean reloadList)
	{
		ImageView imgSortOrder = (ImageView) this.findViewById(R.id.imgSortOrder);
		
		switch(which)
		{
			case 0:
				m_artistsSortOrder = MediaStore.Audio.Artists.ARTIST_KEY + " ASC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_alphanumeric);
				break;
			case 1:
				m_artistsSortOrder = MediaStore.Audio.Artists.ARTIST_KEY + " DESC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_alphanumeric_reverse);
				break;
			case 2:
				m_artistsSortOrder = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS + " DESC, " + MediaStore.Audio.Artists.ARTIST_KEY + " ASC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size);
				break;
			case 3:
				m_artistsSortOrder = MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " DESC, " + MediaStore.Audio.Artists.ARTIST_KEY + " ASC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_by_size_rev);
				break;
			default:
				return;
		}
		m_sortOrderId = which;
		
		if(reloadList)
		{
			//The gridview shares the list's adapter, so restarting the loader updates both
			ArtistListFragment listFragment = (ArtistListFragment) getSupportFragmentManager().findFragmentById(R.id.frgArtistList);
			LoaderManager manager = listFragment.getLoaderManager();
	        manager.restartLoader(7, null, listFragment);
	        
	        //Save default prefs
		    SharedPreferences.Editor editor = ((MusicPlayerRemix) this.getApplication()).m_prefs.edit();
		    editor.putInt("defaultArtistsSortOrder", which);
		    editor.apply();
		    
		    Utilities.requestBackup(RemixActivity.m_currentContext);
		}
	}
	
	View.OnClickListener SortOrderClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
		    try
		    {
		    	if(m_INFO)
		    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
		    	
		    	showArtistsSortOptionsDialog();
		    }
		    catch(Exception e)
		    {
		    	if(m_ERROR)
		    		Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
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
		    		Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
		    	
		    	showArtistDisplayOptionsDialog();
		    }
		    catch(Exception e)
		    {
		    	if(m_ERROR)
		    		Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
		    }
		}
	};
	
	/***
	 * Handles a tap on an artist of the list or the grid (the tap has moved the cursor to its row)
	 */
	public AdapterView.OnItemClickListener ArtistItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// A tap while the main menu is open only closes the menu
			if(m_sdMainMenu.isOpened())
				m_sdMainMenu.animateClose();
			else
			{
				String errDetails = "";
				
				try
				{
					if(m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " ArtistItemClickListener", "artists list item click detected, position = " + position);
					
					if(m_artistsAdapter.getCursor() != null)
					{
						if(m_artistsAdapter.getCursor().getCount() > 0)
						{
							long artistId = m_artistsAdapter.getCursor().getLong(m_artistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
							
							//MultiTracks Add mode is enabled
							if(((MusicPlayerRemix) ArtistsRBFActivity.this.getApplication()).getPlaylistMultiAddId() != -1)
							{
								//Add the artist's songs to the selected playlist
								SongInfo[] songIds = MusicUtils.getArtistSongsById(RemixActivity.m_currentContext, artistId, "title_key ASC");
								MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songIds, ((MusicPlayerRemix) ArtistsRBFActivity.this.getApplication()).getPlaylistMultiAddId());
								
			    				//Informs the user about the playlist in which the items are added
			    				displayPlaylistMultiAddInfo(true);
							}
							else
							{
								Intent intent = new Intent(RemixActivity.m_currentContext, ArtistdetailsRBFActivity.class);
								intent.putExtra("artistId", artistId);
								intent.putExtra("artistName", m_artistsAdapter.getCursor().getString(m_artistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
								
								startActivity(intent);
							}
						}
						else
							errDetails = getResources().getString(R.string.st_there_are_no_available_artists);
					}
					else
						errDetails = getResources().getString(R.string.st_error_displaying_artists_list);	
				}
				catch(Exception e)
				{
					if(m_ERROR)
						Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (ArtistItemClickListener onClick)", e.getMessage(), e);
					
					errDetails = e.getMessage();
				}
				
				if(errDetails != "")
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
				    .setTitle(R.string.st_artists_title)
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
	 * Refreshes the artists list
	 */
	@Override
	public void updateList() 
	{
		if(m_artistsAdapter != null)
			m_artistsAdapter.notifyDataSetChanged();
	}
}
