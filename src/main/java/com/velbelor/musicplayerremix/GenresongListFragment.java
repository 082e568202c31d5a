package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * List of a genre's songs, read from the external MediaStore audio table and shown in both the
 * fragment's ListView and the activity's genresong GridView through one shared adapter held by
 * GenredetailsRBFActivity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GenresongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
	// logging flags
	private static boolean m_INFO = true;
	/**
	 * Warning and error logging can be switched off separately from info logging.
	 */
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;
	
    // UI binding from
    private String[] m_uiBindFrom = new String []{
    		BaseColumns._ID, MediaColumns.TITLE, 
    		AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.ARTIST_ID, 
    		AudioColumns.ALBUM_ID, AudioColumns.YEAR, AudioColumns.DURATION}; 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment onCreate", "onCreate");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
    	if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment onActivityCreated", "onActivityCreated");
    	
    	// set this fragment in the hosting activity so other classes can access the reference to its childmost fragment
    	((GenredetailsRBFActivity)getActivity()).setGenresongFragmentRef(this);
		
		// query mediaStore for list of genre's songs
		((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(
				getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);

		// check preferences and set default sort order
    	int defaultGenresongsSortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt(
    			"defaultGenresongsSortOrder", 0);
		((GenredetailsRBFActivity)getActivity()).genresongSortOrderSelector(defaultGenresongsSortOrder, false);
		
		// check preferences and set default display view
    	int defaultGenresongsDisplayView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt(
    			"defaultGenresongsDisplayView", 0);
        // The selector returns the row layout resource for the chosen display view, and the
        // adapter below is built with it, so the view must be selected before the adapter is
        // created.
        int uiResource = ((GenredetailsRBFActivity)getActivity()).genresongDisplayViewSelector(defaultGenresongsDisplayView, false);
		
    	// initialize adapter and cursor
    	((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter = new SimpleGenresongsAdapter(getActivity(), 
    			uiResource, null,
    			m_uiBindFrom, null, Integer.MIN_VALUE, 
    			((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
    	
        // prepare the loader - the loader will load and interact with the Music store and give us the data as a cursor
        // initialize using ID each time to independently manage the lifecycle of each created fragment
        getLoaderManager().initLoader(13, null, this);
        
        // set adapter for fragment's internal listview, assign click-listener for list actions, and set adapter for gridview 
		setListAdapter(((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter);
		// The ListView and the GridView share the same adapter and click listener, so a cursor
		// swap in onLoadFinished updates both at once.
		getListView().setOnItemClickListener(((GenredetailsRBFActivity)getActivity()).GenresongItemClickListener);
		// The grid is looked up in the activity's layout, not in this fragment's view, so the
		// activity must already have inflated R.id.gvbrowse_gv_grid or the cast and setAdapter fail.
		GridView gv = (GridView)getActivity().findViewById(R.id.gvbrowse_gv_grid);
		gv.setAdapter(((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter);
	    gv.setOnItemClickListener( ((GenredetailsRBFActivity)getActivity()).GenresongItemClickListener );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment onCreateView", "onCreateView");
		return inflater.inflate(R.layout.module_genre_song_list, container, false);
	}

	/**
	 * Builds a query that selects only the genre's songs by id, sorted by the activity's current
	 * m_genresongsSortOrder. If songIds is null or empty it retries the lookup once, because the
	 * lookup in onActivityCreated may have returned nothing. A null return means there is nothing
	 * to load.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader returnLoader = null;
		try 
		{
			if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment Loader onCreateLoader", "beginning");
			/*
			 * Prepare for a full query to get all the data you need from
			 * the provider, and return it as a new Loader.
			 */
			if ( ((GenredetailsRBFActivity)getActivity()).songIds == null )
			{
				if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment Loader onCreateLoader", 
						"songIds is null - song list retrieval attempt #2");
				((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(
						getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);
			}
			else
			{
				if ( ((GenredetailsRBFActivity)getActivity()).songIds.length <= 0)
				{
					if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment Loader onCreateLoader", 
							"songIds is empty - song list retrieval attempt #2");
					((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(
							getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);
				}
			}
			if ( ((GenredetailsRBFActivity)getActivity()).songIds != null )
			{
				if ( ((GenredetailsRBFActivity)getActivity()).songIds.length > 0)
				{
					// With song ids 5, 9 and 12 this builds "_id IN (5,9,12)". The loop is only
					// entered with at least one id, so the closing parenthesis is always appended.
					String whereStr = "_id IN (";
					for (int i = 0; i < ((GenredetailsRBFActivity)getActivity()).songIds.length; i++)
					{
						if (i < ((GenredetailsRBFActivity)getActivity()).songIds.length-1)
							whereStr += ((GenredetailsRBFActivity)getActivity()).songIds[i].songId + ",";
						else
							whereStr += ((GenredetailsRBFActivity)getActivity()).songIds[i].songId + ")";
					}
					// The projection is m_uiBindFrom, so the cursor's columns match those the
					// adapter binds.
					returnLoader = new CursorLoader(getActivity(),
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
							m_uiBindFrom, whereStr, null, ((GenredetailsRBFActivity)getActivity()).m_genresongsSortOrder);
				}
				else
				{
					if ( m_WARNING ) Log.w("com.velbelor.musicplayerremix:WARNING in GenresongListFragment Loader onCreateLoader", 
							"songIds is empty - unable to list genre songs");
					// return null cursor meaning nothing was found
					returnLoader = null;
				}
			}
			else
			{
				if ( m_WARNING ) Log.w("com.velbelor.musicplayerremix:WARNING in GenresongListFragment Loader onCreateLoader", 
						"songIds is null - unable to list genre songs");
				// return null cursor meaning nothing was found
				returnLoader = null;
			}
		}	
		catch (Exception ex)
		{
			if ( m_ERROR ) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", 
					ex.getMessage(), ex);
			// Any failure while building the query is logged, and no loader is returned.
			returnLoader = null;
		}
		
		return returnLoader;
	}

	/**
	 * Hands the new cursor, or null, to the shared adapter and rebuilds its alphabet index to
	 * match. Both calls take the same cursor so the index never describes a different data set.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		try
		{
			if (data != null)
			{
				if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment Loader onLoadFinished", 
						"onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount() );
			}
			else
			{
				if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment Loader onLoadFinished", 
						"onLoadFinished - data cursor is NULL" );
			}
			// move the query results into the adapter, causing the list fronting it to re-display
			((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter.swapCursor(data);
			((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter.setupAlphabetIndexer(data);
		} 
		catch (Exception ex)
		{
			if ( m_ERROR ) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished",  
					ex.getMessage(), ex);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		try
		{
			if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:GenresongListFragment Loader onLoaderReset", 
					"onLoaderReset" );
			/*
			 * Clears out the adapter's reference to the Cursor.
			 * This prevents memory leaks.
			 */
			((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter.swapCursor(null);
			((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter.setupAlphabetIndexer(null);
		} 
		catch (Exception ex)
		{
			if ( m_ERROR ) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset",  
					ex.getMessage(), ex);
		}
	}
	
	/**
	 * The adapter is released after super.onDestroy(). Any exception, such as the activity being
	 * gone, is logged instead of thrown.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			if ( m_INFO ) Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
			// clear the adapter's alphabet indexer
			((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter.setupAlphabetIndexer(null);
			// nullify the adapter that contains the reference to this activity
			((GenredetailsRBFActivity)getActivity()).m_genresongsAdapter = null;
		} 
		catch (Exception ex) 
		{
		    if ( m_ERROR ) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy",
		    		ex.getMessage(), ex);
		}
	}
}
