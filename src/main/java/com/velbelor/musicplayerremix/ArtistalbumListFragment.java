/*
 * Shows the albums of one artist from the device media store, in a list and in a grid that share
 * one adapter held by the hosting ArtistdetailsRBFActivity. When the activity is created, the
 * fragment reads the saved sort order and display mode from preferences, builds that adapter with
 * no cursor and starts a loader. onCreateLoader queries the artist's albums using the activity's
 * artistId and current sort string, and onLoadFinished swaps the result into the shared adapter.
 * The fragment also registers itself with the activity, which lets the sort dialog restart its
 * loader after the order changes.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

@TargetApi(11) 
public class ArtistalbumListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static switches for info and error logging, shared by every instance; both start true and
	 * nothing in this class changes them.
	 */
	private static boolean m_INFO = true, m_ERROR = true;
	/**
	 * The same array is the query projection in onCreateLoader and the adapter's column list, so
	 * the cursor always carries every column the adapter is given; editing it changes both at
	 * once.
	 */
	private String[] m_uiBindFrom = { MediaStore.Audio.Artists.Albums._ID, 
			MediaStore.Audio.Artists.Albums.ALBUM, 
			MediaStore.Audio.Artists.Albums.ARTIST,
			MediaStore.Audio.Artists.Albums.FIRST_YEAR,
			MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS,
			MediaStore.Audio.Artists.Albums.ALBUM_ART};
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState); 

		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:ArtistalbumListFragment onCreate","onCreate");	
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// The steps keep a fixed order: register with the activity, apply the stored sort order,
		// build the shared adapter, then start the loader, so onCreateLoader and onLoadFinished
		// find the sort string and adapter already in place.
		super.onActivityCreated(savedInstanceState);
		
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:ArtistalbumListFragment onActivityCreated","onActivityCreated");
		
		// save ref to fragment in activity
        ((ArtistdetailsRBFActivity) getActivity()).setArtistalbumFragmentRef(this);
		
		// get default sort order from preferences
        int m_artistalbumSortOrderId = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getInt("defaultArtistalbumsSortOrder", 0);
        ((ArtistdetailsRBFActivity) getActivity()).artistalbumSortOrderSelector(m_artistalbumSortOrderId,false,false);
    	
		// get default display mode from preferences
		int m_displayMode =	((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getInt("defaultArtistalbumsDisplayView", 0);
        // Both preference reads fall back to 0 when nothing is stored; the display selector
        // returns the row layout id the adapter is built with.
        int m_artistalbumsLayout = ((ArtistdetailsRBFActivity) getActivity()).artistalbumDisplayViewSelector(m_displayMode,false,false);
        
		((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter = new SimpleArtistalbumsAdapter(
				getActivity(), 
				m_artistalbumsLayout, 
				null, // null cursor
				m_uiBindFrom, 
				null,
				Integer.MIN_VALUE,
				((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor());
				
		// prepare the loader.  Either re-connect with an existing one, or start a new one.
		LoaderManager lm = getLoaderManager();
        // If a loader with this id already exists and holds data, initLoader reuses it and can
        // call onLoadFinished at once, which swaps into the adapter, so the adapter has to be
        // assigned first; otherwise onCreateLoader runs and the query proceeds in the background.
        lm.initLoader(12, null, this);
		
		// bind the cursorAdapter to part of the gui (listview or list fragment)
		setListAdapter(((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter);
		
		// The list and the grid get the same adapter and the same activity click listener, so a
		// tap behaves alike in either view.
		getListView().setOnItemClickListener(((ArtistdetailsRBFActivity) getActivity()).ArtistalbumItemClickListener);
		
		// The grid is looked up in the activity's view hierarchy, not this fragment's, so the
		// activity layout must contain tab1GridView by the time this runs.
		GridView gv = (GridView) getActivity().findViewById(R.id.tab1GridView);
		gv.setAdapter(((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter);
		gv.setOnItemClickListener(((ArtistdetailsRBFActivity) getActivity()).ArtistalbumItemClickListener);
	}
	
	// Called to create the content view for this Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:ArtistalbumListFragment onCreateView","onCreateView");
        // Inflate the layout defined in the layout xml resource
        return inflater.inflate(R.layout.artistalbum_list,container,false);
    }
	
	/*
	 * callback methods for LoaderManager
	 */
	@Override 
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Stays null if building the loader throws; the error is logged and null is handed back to
		// the LoaderManager.
		CursorLoader cursorLoader = null;

		// The query asks the external volume for the albums of the activity's artistId with no
		// filter, ordered by the activity's current sort string; a null sort string leaves the
		// ordering to the provider.
		try 
		{
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:ArtistalbumListFragment Loader onCreateLoader","beginning");
	        
	    	// Supply the data to perform the query.
	        cursorLoader = new CursorLoader(
	        		getActivity(),
	        		MediaStore.Audio.Artists.Albums.getContentUri("external", ((ArtistdetailsRBFActivity) getActivity()).artistId),
	        		m_uiBindFrom,
	        		null, // where clause - null for all rows
	        		null, // no parameters for where clause - null for all rows
	        		((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsSortOrder);
	
    	} 
    	catch (Exception e) 
    	{
    		if (m_ERROR)
    			Log.e("com.velbelor.musicplayerremix:ERROR in "+ this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
    	}

        return cursorLoader;
    }

	@Override 
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// data may be null, so the counts are read only when a cursor arrived; either way the
		// cursor is passed on. swapCursor does not close the previous cursor, which fits here
		// because the CursorLoader closes the cursors it delivers, and the indexer is rebuilt from
		// the same cursor, null included.
		try 
		{
			if (data != null)
			{
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:ArtistalbumListFragment Loader onLoadFinished","onLoadFinished - column count = " 
						+ data.getColumnCount() + ", row count = " + data.getCount());
			}
			else
			{
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:ArtistalbumListFragment Loader onLoadFinished","onLoadFinished - data cursor is NULL");
			}
		      	
			// replace the cursor containing the data
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.swapCursor(data);
			
			// setup the alphabet indexer for the albums
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.setupAlphabetIndexer(data);

    	} 
		catch (Exception e) 
		{	
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+ this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
		}
		
	}

	@Override 
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Runs when the loader's cursor is about to be closed, so the adapter and indexer drop it
		// first and never read a closed cursor.
		try 
		{
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:ArtistalbumListFragment Loader onLoaderReset","onLoaderReset");

			// clear out reference to data with cursorAdapter
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.swapCursor(null);
			
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.setupAlphabetIndexer(null);
			
    	} 
    	catch (Exception e) 
    	{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+ this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
    	}
	}

	@Override 
	public void onDestroy() 
	{

		// The fragment is still attached during onDestroy, so getActivity still reaches the
		// activity. The indexer is cleared and the activity's shared adapter field is set to null;
		// any exception is logged and not rethrown.
		super.onDestroy();
		
		try 
		{
			if (m_INFO)
				Log.i(this.getClass().getSimpleName()+" onDestroy","onDestroy");
			
			// release resources used by indexer
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.setupAlphabetIndexer(null);
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter = null;
    	} 
		catch (Exception e) 
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+ this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
		}
		
	}
}
