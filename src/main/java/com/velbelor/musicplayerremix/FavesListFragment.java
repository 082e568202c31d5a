/*
 * Lists the saved faves ordered by highest SortOrder first. It loads them from
 * FavesContentProvider with a CursorLoader and shows them through a SimpleFavesAdapter held on the
 * hosting RemixFragmentActivity. onActivityCreated registers the fragment with the activity,
 * creates that adapter with no cursor, starts the loader and wires the activity's item click
 * listener. The loader callbacks then swap each cursor into the shared adapter. Every use casts
 * getActivity() to RemixFragmentActivity, so any other host ends in a logged exception.
 */
package com.velbelor.musicplayerremix;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FavesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
	/**
	 * Static logging switches shared by all instances.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	/**
	 * Columns handed to the adapter, picked by index from FavesTable.availableColumns: _ID,
	 * FaveTitle, FaveSubtitle, FaveType and FaveIdJSON, in that order. Reordering availableColumns
	 * changes what is bound here.
	 */
	private String[] m_uiBindFrom = { FavesTable.availableColumns[0], 
			FavesTable.availableColumns[3], 
			FavesTable.availableColumns[4],
			FavesTable.availableColumns[1],
			FavesTable.availableColumns[2]};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(m_INFO)
		{
			Log.i("com.velbelor.musicplayerremix:FavesListFragment onCreate", "onCreate");
		}
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created with a null cursor before the loader starts, because
        // onLoadFinished swaps results into it. Rows appear once a cursor arrives. A failure at
        // any step is logged and leaves the later steps undone.
        try
        {
        	if(m_INFO)
    		{
    			Log.i("com.velbelor.musicplayerremix:FavesListFragment onActivityCreated", "onActivityCreated");
    		}
        	
        	// give RemixFragmentActivity access to this fragment
        	((RemixFragmentActivity)getActivity()).setFavesFragmentRef(this);
        	
        	((RemixFragmentActivity)getActivity()).m_favesAdapter = new SimpleFavesAdapter(getActivity(), 2130903164, null, m_uiBindFrom, null, 0, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
            
        	// loader id of the faves list
            getLoaderManager().initLoader(2, null, this);
            
        	setListAdapter(((RemixFragmentActivity)getActivity()).m_favesAdapter);
        	
            getListView().setOnItemClickListener(((RemixFragmentActivity)getActivity()).FaveItemClickListener);
        	
    	    // A transparent hint of 0 keeps scrolling from painting a solid colour behind the
    	    // rows.
    	    getListView().setCacheColorHint(0);
        }
        catch(Exception e)
        {
        	if(m_ERROR)
        	{
        		Log.e("com.velbelor.musicplayerremix:ERROR in FavesListFragment onActivityCreated", e.getMessage(), e);
        	}
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if(m_INFO)
		{
			Log.i("com.velbelor.musicplayerremix:FavesListFragment onCreateView", "onCreateView");
		}
		
		// Not attached here, because the fragment manager adds the returned view to the container
		// itself.
		return inflater.inflate(2130903139, container, false);
	}

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
    	Loader<Cursor> oLoader = null;
    	
    	try
		{
			if(m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:FavesListFragment Loader onCreateLoader", "onCreateLoader");
			}
			 
			// Queries every column with no selection, sorted by SortOrder (index 5) in descending
			// order. If construction throws, null is returned.
			oLoader = new CursorLoader(getActivity(), FavesContentProvider.CONTENT_URI, FavesTable.availableColumns, null, null, FavesTable.availableColumns[5] + " DESC");
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
			}
		}
    	
    	return oLoader;	
    }
	
	@SuppressWarnings("deprecation")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
    {
    	try
		{
			if(m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:FavesListFragment Loader onLoadFinished", "onLoadFinished");
			}
    
			// Only an open cursor is swapped in. A null or closed one is just logged, and the
			// adapter keeps its previous data. The cursor being replaced is closed here if it is
			// still open.
			if(data != null)
			{
				if(!data.isClosed())
				{
					Cursor oldCursor = ((RemixFragmentActivity)getActivity()).m_favesAdapter.swapCursor(data);
					
				    if (oldCursor != null)
				    {
				    	if(!oldCursor.isClosed())
				    	{
				    		oldCursor.close();
				    	}
				    }
				}
				else
				{
					if(m_INFO)
					{
						Log.i("com.velbelor.musicplayerremix:FavesListFragment Loader onLoadFinished", "data is CLOSED");
					}
				}
			}
			else
			{
				if(m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:FavesListFragment Loader onLoadFinished", "data is NULL");
				}
			}
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
			}
		}
    }
	
	@Override
    public void onLoaderReset(Loader<Cursor> loader) 
    {
		// Runs when the loader's data is going away, so the adapter must stop referring to it.
		try
		{
			if(m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:FavesListFragment Loader onLoaderReset", "onLoaderReset");
			}
		
	    	// release the Cursor when we clear items from the adapter
	    	((RemixFragmentActivity)getActivity()).m_favesAdapter.swapCursor(null);
		}
		catch(Exception e)
		{
			if(m_ERROR)
			{
				Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
			}
		}
    }
}
