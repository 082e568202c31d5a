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
 * Album browsing screen that shows the same albums cursor either as a one column list fragment
 * (AlbumListFragment, loader 6) or as a grid, with sort and display options chosen through dialog
 * fragments. A tapped album opens its songs, or is added to the playlist in multi-add mode.
 */
public class AlbumsRBFActivity extends RemixBrowsingFragmentActivity 
{
	private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;
	
	public String m_albumsSortOrder = MediaStore.Audio.Albums.ALBUM_KEY + " ASC";
	public int m_sortOrderId 		= 0; //Album "A to Z" order is selected by default
	public SimpleAlbumsAdapter m_albumsAdapter; 
	public GridView m_gvAlbumsList;
	
	private AlbumSortOptionsDialogFragment m_albumSortOptionsDialog;
	private AlbumDisplayOptionsDialogFragment m_albumDisplayOptionsDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			completeActivityCreation(savedInstanceState, R.layout.albums_container, R.style.RemixBrowserTheme, R.style.RemixBrowserSysWallpaperTheme);			
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in AlbumsRBFActivity onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayout, int regularTheme, int useSysWallpaperTheme)
	{
		super.completeActivityCreation(savedInstanceState, contentLayout, regularTheme, useSysWallpaperTheme);

		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		m_gvAlbumsList = (GridView) this.findViewById(R.id.gvAlbumsList);
		
		//The display view selector may be missing from the layout
		if(m_rlDisplayView != null)
			m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
	}
	
	private void showAlbumsSortOptionsDialog()
	{
		try
		{
			if(mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
		    	m_albumSortOptionsDialog  = new AlbumSortOptionsDialogFragment();
		    	m_albumSortOptionsDialog.newInstance(this);
		    	m_albumSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			}
			else
				showServiceNotReadyDialog();
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " showAlbumsSortOptionsDialog", e.getMessage(), e);
		}
	}

	private void showAlbumDisplayOptionsDialog()
	{
		try
		{
			if(mService != null)
			{
				FragmentManager fm = getSupportFragmentManager();
		    	m_albumDisplayOptionsDialog	= new AlbumDisplayOptionsDialogFragment();
		    	m_albumDisplayOptionsDialog.newInstance(this);
		    	m_albumDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			}
			else
				showServiceNotReadyDialog();
		}
		catch(Exception e)
		{
			if(m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " showAlbumDisplayOptionsDialog", e.getMessage(), e);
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
	 * Handles the selection of display view option for the albums list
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
	        AlbumListFragment listFragment = (AlbumListFragment) getSupportFragmentManager().findFragmentById(R.id.frgAlbumList);
	        GridView gv = (GridView) this.findViewById(R.id.gvAlbumsList);
	        
	        // The scroll state is taken from whichever view shows before the switch
	        if(this.findViewById(R.id.frgAlbumList).getVisibility() == View.VISIBLE)
        		savedState = listFragment.getListView().onSaveInstanceState();
            else if(gv.getVisibility() == View.VISIBLE)
            	savedState = gv.onSaveInstanceState();
	        
	        switch(displayViewOption)
	        {
	        	case 0:
					//Display One Column view
	        		gv.setVisibility(View.INVISIBLE);
	    			this.findViewById(R.id.frgAlbumList).setVisibility(View.VISIBLE);
	    			
	                if(imgDisplayView != null)
	                	imgDisplayView.setImageResource(R.drawable.ic_menu_list);
	    			
	    			displayViewResource = R.layout.albums_list_item;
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
	        		        		
	    			this.findViewById(R.id.frgAlbumList).setVisibility(View.INVISIBLE);
	        		gv.setVisibility(View.VISIBLE);
	                
	                if(imgDisplayView != null)
	                	imgDisplayView.setImageResource(R.drawable.ic_menu_grid);
			
	    			displayViewResource = R.layout.albums_grid_item;
	    			break;
	        }

	        // The adapter is shared by the grid and the list fragment, so it is reset on both and
	        // the loader restarted to rebind rows with the new item layout.
	        if(updateView && displayViewResource != 0)
	        {
	        	m_albumsAdapter.setViewResource(displayViewResource);
		        m_albumsAdapter.setResource(displayViewResource);
		        m_albumsAdapter.notifyDataSetChanged();
		        
		        m_gvAlbumsList.setAdapter(m_albumsAdapter);
		        listFragment.getListView().setAdapter(m_albumsAdapter);
		        
		        // Loader id 6 is the one AlbumListFragment uses for its albums loader
		        LoaderManager manager = listFragment.getLoaderManager();
		        manager.restartLoader(6, null, listFragment);
	
		        //Save default prefs
			    SharedPreferences.Editor editor = ((MusicPlayerRemix) this.getApplication()).m_prefs.edit();
			    editor.putInt("defaultAlbumsDisplayView", displayViewOption);
			    editor.apply();
			    
			    Utilities.requestBackup(RemixActivity.m_currentContext);
	        }
	        
	        // The saved state is restored into whichever view shows now
	        if(savedState != null)
	        {
	        	try
	        	{
	        		if(this.findViewById(R.id.frgAlbumList).getVisibility() == View.VISIBLE)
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
	 * which selects the sort order: 0 album ascending, 1 album descending, 2 year newest first, 3
	 * year oldest first (the order of AlbumSortOptionsDialogFragment's rows; SimpleAlbumsAdapter
	 * indexes years newest first for 2). Other values keep the previous order.
	 */
	public void sortOrderSelector(int which, boolean reloadList)
	{
		ImageView imgSortOrder = (ImageView) this.findViewById(R.id.imgSortOrder);
		
		switch(which)
		{
			case 0:
				m_albumsSortOrder = MediaStore.Audio.Albums.ALBUM_KEY + " ASC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_alphanumeric);
				break;
			case 1:
				m_albumsSortOrder = MediaStore.Audio.Albums.ALBUM_KEY + " DESC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_alphanumeric_reverse);
				break;
			case 2:
				// Albums of the same year keep their alphabetical order
				m_albumsSortOrder = "minyear DESC, " + MediaStore.Audio.Albums.ALBUM_KEY + " ASC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_chronological_reverse);
				break;
			case 3:
				m_albumsSortOrder = "minyear ASC, " + MediaStore.Audio.Albums.ALBUM_KEY + " ASC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.ic_menu_sort_chronological);
				break;
			default:
				return;
		}
		m_sortOrderId = which;
		
		if(reloadList)
		{
			//The gridview shares the list's adapter, so restarting the loader updates both
			AlbumListFragment listFragment = (AlbumListFragment) getSupportFragmentManager().findFragmentById(R.id.frgAlbumList);
			LoaderManager manager = listFragment.getLoaderManager();
	        manager.restartLoader(6, null, listFragment);
	        
	        //Save default prefs
		    SharedPreferences.Editor editor = ((MusicPlayerRemix) this.getApplication()).m_prefs.edit();
		    editor.putInt("defaultAlbumsSortOrder", which);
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
		    	
		    	showAlbumsSortOptionsDialog();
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
		    	
		    	showAlbumDisplayOptionsDialog();
		    }
		    catch(Exception e)
		    {
		    	if(m_ERROR)
		    		Log.e("com.velbelor.musicplayerremix:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
		    }
		}
	};
	
	/***
	 * Handles a tap on an album of the list or the grid (the tap has moved the cursor to its row)
	 */
	public AdapterView.OnItemClickListener AlbumItemClickListener = new AdapterView.OnItemClickListener()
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
						Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " AlbumItemClickListener", "albums list item click detected, position = " + position);
					
					if(m_albumsAdapter.getCursor() != null)
					{
						if(m_albumsAdapter.getCursor().getCount() > 0)
						{
							long albumId = m_albumsAdapter.getCursor().getLong(m_albumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
							
							//MultiTracks Add mode is enabled
							if(((MusicPlayerRemix) AlbumsRBFActivity.this.getApplication()).getPlaylistMultiAddId() != -1)
							{
								//Add the album's songs, in track order, to the selected playlist
								SongInfo[] songIds = MusicUtils.getAlbumSongsById(RemixActivity.m_currentContext, albumId, "track ASC");
								MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songIds, ((MusicPlayerRemix) AlbumsRBFActivity.this.getApplication()).getPlaylistMultiAddId());
								
			    				//Informs the user about the playlist in which the items are added
			    				displayPlaylistMultiAddInfo(true);
							}
							else
							{
								Intent intent = new Intent(RemixActivity.m_currentContext, AlbumsongsRBFActivity.class);
								intent.putExtra("albumId", albumId);
								intent.putExtra("albumName", m_albumsAdapter.getCursor().getString(m_albumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
								intent.putExtra("artistName", m_albumsAdapter.getCursor().getString(m_albumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST)));
								
								startActivity(intent);
							}
						}
						else
							errDetails = getResources().getString(R.string.st_there_are_no_available_albums);
					}
					else
						errDetails = getResources().getString(R.string.st_error_displaying_albums_list);	
				}
				catch(Exception e)
				{
					if(m_ERROR)
						Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (AlbumItemClickListener onClick)", e.getMessage(), e);
					
					errDetails = e.getMessage();
				}
				
				if(errDetails != "")
				{
					new AlertDialog.Builder(RemixActivity.m_currentContext)
				    .setTitle(R.string.st_albums_title)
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
	 * Refreshes the albums list
	 */
	@Override
	public void updateList() 
	{
		if(m_albumsAdapter != null)
			m_albumsAdapter.notifyDataSetChanged();
	}
}
