/*
 * Shows the songs of one album as a list, loading them from the MediaStore external audio table
 * through a CursorLoader whose album filter and sort order are read from the host
 * AlbumsongsRBFActivity. onActivityCreated registers the fragment with that activity, applies the
 * saved default sort order, creates the list adapter and stores it on the activity, starts the
 * loader, and then attaches the adapter and the activity's item click listener. The three loader
 * callbacks feed cursors into that shared adapter and keep its alphabet indexer in step with it.
 * onDestroy clears the indexer and drops the adapter from the activity. The host must be an
 * AlbumsongsRBFActivity and the application a MusicPlayerRemix, or the casts throw
 * ClassCastException.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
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
import android.widget.Adapter;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AlbumsongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	// Debug control parameters
	//
	private static boolean m_INFO = true;
	/**
	 * m_INFO gates the Log.i calls and m_ERROR gates the Log.e calls; both are static, so changing
	 * one affects every instance of the fragment.
	 */
	private static boolean m_ERROR = true;
					  
    // Media DB query parameters
    //
	private String[] m_uiBindFrom = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    if (m_INFO)
	    {
	        Log.i("com.velbelor.musicplayerremix:AlbumsongListFragment onCreate", "onCreate");
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
	    if (m_INFO)
	    {
	        Log.i("com.velbelor.musicplayerremix:AlbumsongListFragment onActivityCreated", "onActivityCreated");
	    }
	       
	    ((AlbumsongsRBFActivity)getActivity()).setFragmentRef(this); 
	    
        // Reads the stored default sort index, which is 0 when the preference is absent, and hands
        // it to the activity before the loader starts. Any sort state that sortOrderSelector sets
        // is therefore in place when onCreateLoader reads m_albumsongsSortOrder.
        int defaultAlbumsongsSortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultAlbumsongsSortOrder", 0);
        ((AlbumsongsRBFActivity)getActivity()).sortOrderSelector(defaultAlbumsongsSortOrder, false);

        ((AlbumsongsRBFActivity)getActivity()).m_albumsongsAdapter = new SimpleAlbumsongsAdapter(getActivity(), R.layout.albumsong_list_item,
        															  null, m_uiBindFrom, null, Adapter.NO_SELECTION,
        															  ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
		
	    // Prepare the loader.  Either re-connect with an existing one or start a new one.
	    // 10 is the album song loader id
	    getLoaderManager().initLoader(10, null, this);
	            
		// The adapter was created with a null cursor, so the list stays empty until onLoadFinished
		// swaps the query result in.
		setListAdapter(((AlbumsongsRBFActivity)getActivity()).m_albumsongsAdapter);
	    getListView().setOnItemClickListener(((AlbumsongsRBFActivity)getActivity()).AlbumsongItemClickListener);
	}
	    						  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	    if (m_INFO)
	    {
	        Log.i("com.velbelor.musicplayerremix:AlbumsongListFragment onCreateView", "onCreateView");
	    }
	    
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.albumsonglistfragment, container, false);
    }
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
	    // This is called when a new Loader needs to be created.  This
	    // fragment only has one Loader, so the ID is not used.
	    CursorLoader cursorLoader = null;

    	try
    	{
			if (m_INFO)
			{
				Log.i("com.velbelor.musicplayerremix:AlbumsongListFragment Loader onCreateLoader", "beginning");
			}
			
		    // Projects the columns in m_uiBindFrom and filters by concatenating the activity's
		    // albumId into the selection, with no selection arguments; for albumId 42 the
		    // selection is "album_id = 42". The ORDER BY comes straight from
		    // m_albumsongsSortOrder, for example "track ASC" after the sort dialog's first option.
		    cursorLoader = new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, m_uiBindFrom,
		    										MediaStore.Audio.Media.ALBUM_ID + " = " + ((AlbumsongsRBFActivity)getActivity()).albumId,
		    										null, ((AlbumsongsRBFActivity)getActivity()).m_albumsongsSortOrder);
	    }
		catch (Exception e)
		{
        	if (m_ERROR)
        	{
        		Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onCreateLoader", e.getMessage(), e);
        	}
        	// Any failure while building the loader, such as the activity not being an
        	// AlbumsongsRBFActivity, is logged and null is returned to the LoaderManager.
        	cursorLoader = null;
        }
	    
        return cursorLoader;
	}

	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
    	try
    	{
		    // A null cursor is only logged here; it is still swapped into the adapter below, which
		    // leaves the list empty. The indexer is rebuilt from the same cursor as the adapter so
		    // that section positions match the rows shown.
		    if (data != null)
		    {
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:AlbumsongListFragment Loader onLoadFinished",
																	"onLoadFinished - column count = "+data.getColumnCount()+", row count = "+data.getCount());
				}
		    }
		    else
		    {
				if (m_INFO)
				{
					Log.i("com.velbelor.musicplayerremix:AlbumsongListFragment Loader onLoadFinished",
																	"onLoadFinished - data cursor is NULL");
				}
		    }	        
	    		
    		// Swap the new cursor in.  (The framework will take care of closing the old cursor for us.)
            ((AlbumsongsRBFActivity)getActivity()).m_albumsongsAdapter.swapCursor(data);        	            	
			((AlbumsongsRBFActivity)getActivity()).m_albumsongsAdapter.setupAlphabetIndexer(data);
    	}
		catch (Exception e)
		{
        	if (m_ERROR)
        	{
        		Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onLoadFinished", e.getMessage(), e);
        	}
        }
    }

	@Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    	try
    	{
		    // Both the cursor and the indexer built on it are released, mirroring the two calls in
		    // onLoadFinished.
		    if (m_INFO)
		    {
		        Log.i("com.velbelor.musicplayerremix:AlbumsongListFragment Loader onLoaderReset", "onLoaderReset");
		    }
	        		        
		    // This is called when the last Cursor provided to onLoadFinished()
		    // above is about to be closed.  We need to make sure we are no
		    // longer using it.
            ((AlbumsongsRBFActivity)getActivity()).m_albumsongsAdapter.swapCursor(null);        	            
        	((AlbumsongsRBFActivity)getActivity()).m_albumsongsAdapter.setupAlphabetIndexer(null);
	    }
		catch (Exception e)
		{
        	if (m_ERROR)
        	{
        		Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onLoaderReset", e.getMessage(), e);
        	}
        }
    }
	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();

    	// super.onDestroy runs first. After it, the indexer is cleared and the activity's
    	// m_albumsongsAdapter is set to null, so a later fragment instance builds a fresh adapter
    	// in onActivityCreated.
    	try
    	{
		    if (m_INFO)
		    {
				Log.i(this.getClass().getSimpleName()+" onDestroy", "onDestroy");
			}
		    
        	((AlbumsongsRBFActivity)getActivity()).m_albumsongsAdapter.setupAlphabetIndexer(null);
        	((AlbumsongsRBFActivity)getActivity()).m_albumsongsAdapter = null;
        }
        catch (Exception e)
        {
        	if (m_ERROR)
        	{
        		Log.e("com.velbelor.musicplayerremix:ERROR in "+this.getClass().getSimpleName()+" onDestroy", e.getMessage(), e);
        	}
        }
    }
}
