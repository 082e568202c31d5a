/*
 * Drives the composer browsing screen, on top of the shared browsing base class. After the base
 * class builds the layout, handlers are attached to the sort-order and display-view controls. Each
 * handler opens an options dialog fragment only if the media service is bound; otherwise it shows
 * a "not ready" alert. The public selector methods switch between list and grid views or between
 * ascending and descending name order, restart the list fragment's loader with id 9, and save the
 * choice to preferences. Tapping a composer either adds that composer's songs to the playlist
 * being filled or opens that composer's songs screen.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class ComposersRBFActivity extends RemixBrowsingFragmentActivity 
{
	/**
	 * These three flags gate info, warning and error logging for this class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;
	private ComposerSortOptionsDialogFragment m_composerSortOptionsDialog;
	private ComposerDisplayOptionsDialogFragment m_composerDisplayOptionsDialog;
	/**
	 * The default sort string and id 0 are the same values that case 0 of sortOrderSelector sets.
	 */
	public String m_composersSortOrder = "ComposerName ASC";
	public int m_sortOrderId = 0;
	/**
	 * This field is not assigned in this class, yet the item click and displayViewSelector use it
	 * without a null check; only updateList checks it for null.
	 */
	public SimpleComposersAdapter m_composersAdapter;
	public GridView m_gvComposersList;

	/**
	 * Wired to the sort-order control in completeActivityCreation; any exception is logged, not
	 * rethrown.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			try
			{
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
				
				// If no media service is bound, a non-cancelable alert appears instead of the
				// dialog. Its OK button only dismisses it.
				if (mService != null)
					showComposersSortOptionsDialog();
				else
					new AlertDialog.Builder(m_currentContext)
		    		.setTitle(R.string.media_service_not_ready_title)
					.setMessage(R.string.media_service_not_ready_dlg_msg)
					.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener()	{
						public void onClick(DialogInterface dialog, int whichButton)	{	}
					} )
					.setCancelable(false)
					.show();	
			}
			catch (Exception e)
			{
				if (m_ERROR)
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}
    };
    
    /**
     * Follows the same pattern as SortOrderClickListener, but opens the display-options dialog.
     */
    View.OnClickListener DisplayViewClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			try
			{
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
					
				if (mService != null)
					showComposerDisplayOptionsDialog();
				else
					new AlertDialog.Builder(m_currentContext)
		    		.setTitle(R.string.media_service_not_ready_title)
					.setMessage(R.string.media_service_not_ready_dlg_msg)
					.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener()	{
						public void onClick(DialogInterface dialog, int whichButton)	{	}
					} )
					.setCancelable(false)
					.show();
			}
			catch (Exception e)
			{
				if (m_ERROR)
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
			}
		}
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
    	// Failures during creation, including those in the base class, are logged and swallowed,
    	// so the activity stays open.
    	try
    	{
	        super.onCreate(savedInstanceState);
	        int layout = R.layout.composerlist;
	        int regularBgTheme = R.style.BlackBackgroundTheme;
	        int sysWallpaperBgTheme = R.style.WallpaperBackgroundTheme;
	        
	        completeActivityCreation(savedInstanceState, layout, regularBgTheme, sysWallpaperBgTheme);
    	}
    	catch (Exception e)
    	{
    		if (m_ERROR)
    			Log.e("com.velbelor.musicplayerremix:ERROR in ComposersRBFActivity onCreate", e.getMessage(), e);
    	}

    }
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
    {
        // The base call runs first. After it, the sort-order control is dereferenced without a
        // null check, so it must exist. The display-view control may be absent and is checked.
        super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
        
        m_rlSortOrder.setOnClickListener(SortOrderClickListener);
        m_gvComposersList = (GridView)findViewById(R.id.composerslist);
        if (m_rlDisplayView != null) 
        	m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
    }
    
    /**
     * If the sliding main menu is open, a tap only closes it. The tapped item is not acted on.
     */
    public AdapterView.OnItemClickListener ComposerItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
        {
        	if (m_sdMainMenu.isOpened())
        		m_sdMainMenu.animateClose();
        	else
        	{
        		// An empty string means success; any failure below stores the text to show the
        		// user.
        		String errDetails = "";
        		try
        		{
	        		if (m_INFO)
	        			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ComposerItemClickListener", "composers list item click detected, position = " + position);
	    	        
	    	        // A null cursor is reported as a composer database update error. A cursor with
	    	        // no rows is reported as no composers found.
	    	        if (m_composersAdapter.getCursor() != null)
	    	        {
	    	        	if(m_composersAdapter.getCursor().getCount() > 0)
	    	        	{
	    	        		// in playlist multi-add mode, the composer's songs go straight into the playlist
	    	        		if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1)
	    	        		{
	    	        			// Reads the ComposerName column from the adapter's cursor and
	    	        			// fetches that composer's songs, sorted by title_key ascending.
	    	        			SongInfo[] songIds = MusicUtils.getComposerSongsByName(m_currentContext, m_composersAdapter.getCursor().getString(m_composersAdapter.getCursor().getColumnIndexOrThrow("ComposerName")), "title_key ASC");
	    	        			
	    	        			// A multi-add id other than -1 selects the target playlist; after
	    	        			// the songs are added, the multi-add info is refreshed.
	    	        			MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
	    	        			
	    	        			displayPlaylistMultiAddInfo(true);
	    	        		}
	    	        		else
	    	        		{
	    	        			// Passes the composer's name to the songs screen under the extra
	    	        			// key "composerName".
	    	        			Intent intent = new Intent(m_currentContext, ComposersongsRBFActivity.class);
	    		                intent.putExtra("composerName", m_composersAdapter.getCursor().getString(m_composersAdapter.getCursor().getColumnIndexOrThrow("ComposerName")));
	    		                startActivity(intent);
	    	        		}
	    	        	}
	    	        	else
	    	        		errDetails = getResources().getString(R.string.no_composers_found);
	    	        }
	    	        else
	    	        	errDetails = getResources().getString(R.string.ERROR_updating_composers_db);
        		}
        		catch (Exception e)
        		{
        			if (m_ERROR)
        	    		Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (ComposerItemClickListener onClick)", e.getMessage(), e);
        			// The exception message becomes the detail text in the error dialog below.
        			errDetails = e.getMessage();
        		}
        		
        		
        		// An error dialog appears only when one of the branches above set errDetails.
        		if (errDetails != "")
        			new AlertDialog.Builder(m_currentContext)
        			.setTitle(R.string.composers_frg_alert_err)
        			.setMessage("Error Details: " + errDetails)
        			.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener()	{
        				public void onClick(DialogInterface dialog, int whichButton)	{	}
        			})
        			.setCancelable(false)
        			.show();
        	}
        }   
    };
    
    /**
     * Creates a new dialog fragment on each call, passes it this activity through newInstance, and
     * shows it under a fixed tag. The service check repeats the one in the click listener.
     */
    private void showComposersSortOptionsDialog()
    {
    	try
    	{
    		if (mService != null)
        	{
    			FragmentManager fm = getSupportFragmentManager();
				m_composerSortOptionsDialog = new ComposerSortOptionsDialogFragment();
    			m_composerSortOptionsDialog.newInstance(this);
				m_composerSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
        	}
        	else
        		new AlertDialog.Builder(m_currentContext)
	    		.setTitle(R.string.media_service_not_ready_title)
				.setMessage(R.string.media_service_not_ready_dlg_msg)
				.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener()	{
					public void onClick(DialogInterface dialog, int whichButton)	{	}
				} )
				.setCancelable(false)
				.show();
    	}
    	catch (Exception e)
		{
    		if (m_ERROR)
    			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showComposersSortOptionsDialog", e.getMessage(), e);
		}
    }
    
    /**
     * Mirrors showComposersSortOptionsDialog for the display-options dialog, with its own tag.
     */
    private void showComposerDisplayOptionsDialog()
    {
    	try
    	{
    		if (mService != null)
        	{
    			FragmentManager fm = getSupportFragmentManager();
    			m_composerDisplayOptionsDialog = new ComposerDisplayOptionsDialogFragment();
    			m_composerDisplayOptionsDialog.newInstance(this);
    			m_composerDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
        	}
        	else
        		new AlertDialog.Builder(m_currentContext)
	    		.setTitle(R.string.media_service_not_ready_title)
				.setMessage(R.string.media_service_not_ready_dlg_msg)
				.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener()	{
					public void onClick(DialogInterface dialog, int whichButton)	{	}
				} )
				.setCancelable(false)
				.show();
    	}
    	catch (Exception e)
		{
    		if (m_ERROR)
    			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showComposerDisplayOptionsDialog", e.getMessage(), e);
		}
    }
    
    /**
     * which 0 shows the list fragment and 1 shows the grid. The method returns the matching item
     * layout id, or 0 for any other value or an early exception. The scroll state of whichever
     * view is visible is saved before the switch and restored into whichever view is visible
     * afterwards.
     */
    public int displayViewSelector(int which, boolean reloadList)
    {
    	int layout = 0;
    	try
    	{
    		ImageView imgDisplayView = (ImageView)findViewById(R.id.compdisplayview);
            
        	Parcelable listState = null;
	        ComposerListFragment fragment = (ComposerListFragment)getSupportFragmentManager().findFragmentById(R.id.composerslistfragment);
	        GridView gv = (GridView)findViewById(R.id.composerslist);
	        if ((findViewById(R.id.composerslistfragment).getVisibility() == View.VISIBLE))
	        	listState = fragment.getListView().onSaveInstanceState();
	        else if ((findViewById(R.id.composerslist).getVisibility() == View.VISIBLE))
	        	listState = gv.onSaveInstanceState();
	    	
	        switch (which)
	        {
	        case 0: //list view selected
	        	gv.setVisibility(View.INVISIBLE);
	        	(findViewById(R.id.composerslistfragment)).setVisibility(View.VISIBLE);
	        	if (imgDisplayView != null) 
	            	imgDisplayView.setImageResource(R.drawable.dv_list_av);
                layout = R.layout.composerlistitem;
	        	break;
	        case 1: //grid view selected
	        	// The column width depends on screen width and right padding. Examples: width 500
	        	// with no padding gives 144. Width 500 with padding gives 114. Width 400 always
	        	// gives 114. Width 540 or more with padding leaves the current width unchanged.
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
	        	else
	        		gv.setColumnWidth(114);
	        	
	        	(findViewById(R.id.composerslistfragment)).setVisibility(View.INVISIBLE);
	        	gv.setVisibility(View.VISIBLE);
	        	if (imgDisplayView != null) 
	            	imgDisplayView.setImageResource(R.drawable.dv_grid_av);
                layout = R.layout.composergriditem;
	        	break;
	        }
	        
	        // The item layout is applied to the adapter, and the adapter is set on both the grid
	        // and the fragment's list. Then loader 9 is restarted and the choice is stored as
	        // defaultComposersDisplayView, followed by a backup request.
	        if (reloadList)
	        {
	        	m_composersAdapter.setViewResource(layout);
	        	m_composersAdapter.setResource(layout);
	        	m_composersAdapter.notifyDataSetChanged();
	        	m_gvComposersList.setAdapter(m_composersAdapter);
	        	fragment.getListView().setAdapter(m_composersAdapter);
	        	fragment.getLoaderManager().restartLoader(9, null, fragment);
  		        
	        	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		        editor.putInt("defaultComposersDisplayView", which);
		        editor.apply();
		        Utilities.requestBackup(m_currentContext);
	        }
	       
	        if (listState != null)
	    	{
	        	try 
	        	{
		        	if ((findViewById(R.id.composerslistfragment).getVisibility() == View.VISIBLE))
	        			fragment.getListView().onRestoreInstanceState(listState);
		        	else if ((findViewById(R.id.composerslist).getVisibility() == View.VISIBLE))
		        		gv.onRestoreInstanceState(listState);
		        } 
		        catch (ClassCastException e)
		        {
		        	if (m_WARNING)
		        		Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
		        } 
	        	catch (Exception e) 
		        {
	        		if (m_ERROR)
		        		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ERROR while restoring instance state - " + e.getMessage(), e);
		        } 
	    	}
	        
    	}
    	catch (Exception e)
    	{
    		if (m_ERROR)
    			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", e.getMessage(), e);
    	}
    	return layout;
    }
    
    /**
     * which 0 sets ascending and 1 sets descending name order. Any other value still updates
     * m_sortOrderId but keeps the previous sort string and icon.
     */
    public void sortOrderSelector(int which, boolean reloadList)
    {
        m_sortOrderId = which;
        ImageView imgSortOrder = (ImageView)findViewById(R.id.compsortorder);
        switch (which)
        {
        case 0: 
        	m_composersSortOrder = "ComposerName ASC";
        	if (imgSortOrder != null) 
        		imgSortOrder.setImageResource(R.drawable.ic_sort_by_abc_dark);
        	break;
        case 1: 
        	m_composersSortOrder = "ComposerName DESC";
        	if (imgSortOrder != null) 
        		imgSortOrder.setImageResource(R.drawable.ic_sort_by_abc_desc);
        	break;
        }
                
        // When reloadList is set, restarting loader 9 reloads the list, and the choice is
        // persisted as defaultComposersSortOrder, followed by a backup request.
        if (reloadList)
        {
        	ComposerListFragment fragment = (ComposerListFragment)getSupportFragmentManager().findFragmentById(R.id.composerslistfragment);
        	fragment.getLoaderManager().restartLoader(9, null, fragment);
        	
        	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        editor.putInt("defaultComposersSortOrder", which);
	        editor.apply();
	        Utilities.requestBackup(m_currentContext);
        }
    }
    
    @Override
    public void updateList() 
    {
        // Only refreshes the existing adapter's views; nothing is queried again.
        if (m_composersAdapter != null)
        	m_composersAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void mediaServiceReady(){}
}
