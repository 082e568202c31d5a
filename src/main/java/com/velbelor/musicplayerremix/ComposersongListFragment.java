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
 * List of one composer's songs (the song tab of ComposersongsRBFActivity), read from the external
 * MediaStore audio table with loader 14 and shown in both the fragment's ListView and its grid
 * through one shared adapter held by the activity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ComposersongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
	// logging flags
	private static boolean m_INFO = true;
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
    	if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:ComposersongListFragment onCreate", "onCreate");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
    	if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:ComposersongListFragment onActivityCreated", "onActivityCreated");
    	
    	// the activity reaches this fragment through the reference to restart its loader
    	((ComposersongsRBFActivity)getActivity()).setFragmentRef(this);
		
		// check preferences and set default sort order; onCreateLoader reads the chosen order
    	int defaultComposersongsSortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt(
    			"defaultComposersongsSortOrder", 0);
		((ComposersongsRBFActivity)getActivity()).sortOrderSelector(defaultComposersongsSortOrder, false);
		
		// check preferences and set default display view; the returned row layout is the adapter's
    	int defaultComposersongsDisplayView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt(
    			"defaultComposersongsDisplayView", 0);
        int uiResource = ((ComposersongsRBFActivity)getActivity()).composersongDisplayViewSelector(defaultComposersongsDisplayView, false);
		
    	// initialize adapter and cursor
    	((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter = new SimpleComposersongsAdapter(getActivity(), 
    			uiResource, null,
    			m_uiBindFrom, null, Integer.MIN_VALUE, 
    			((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
    	
        // prepare the loader (id 14 = composer songs loader)
        getLoaderManager().initLoader(14, null, this);
        
        // The ListView and the GridView share the same adapter and click listener, so a cursor
        // swap in onLoadFinished updates both at once.
		setListAdapter(((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter);
		getListView().setFastScrollEnabled(true);
		getListView().setOnItemClickListener(((ComposersongsRBFActivity)getActivity()).ComposersongItemClickListener);
		GridView gv = (GridView)getView().findViewById(R.id.gv);
		gv.setAdapter(((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter);
	    gv.setOnItemClickListener( ((ComposersongsRBFActivity)getActivity()).ComposersongItemClickListener );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:ComposersongListFragment onCreateView", "onCreateView");
		return inflater.inflate(R.layout.composersonglistfragment, container, false);
	}

	/**
	 * Selects the songs whose composer is the activity's composerName, sorted by the activity's
	 * current m_composersongsSortOrder, as MusicUtils.getComposerSongsByName lists them for play.
	 * A null return means there is nothing to load.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader returnLoader = null;
		try 
		{
			if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:ComposersongListFragment Loader onCreateLoader", "beginning");
			
			returnLoader = new CursorLoader(getActivity(),
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					m_uiBindFrom, MediaStore.Audio.Media.COMPOSER + " = ?", 
					new String[] { ((ComposersongsRBFActivity)getActivity()).composerName }, 
					((ComposersongsRBFActivity)getActivity()).m_composersongsSortOrder);
		}	
		catch (Exception ex)
		{
			if ( m_ERROR ) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", 
					ex.getMessage(), ex);
			returnLoader = null;
		}
		
		return returnLoader;
	}

	/**
	 * Hands the new cursor, or null, to the shared adapter and rebuilds its index to match.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		try
		{
			if (data != null)
			{
				if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:ComposersongListFragment Loader onLoadFinished", 
						"onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount() );
			}
			else
			{
				if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:ComposersongListFragment Loader onLoadFinished", 
						"onLoadFinished - data cursor is NULL" );
			}
			((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter.swapCursor(data);
			((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter.setupAlphabetIndexer(data);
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
			if ( m_INFO ) Log.i("com.velbelor.musicplayerremix:ComposersongListFragment Loader onLoaderReset", 
					"onLoaderReset" );
			// the loader closes its cursor after this, so the adapter lets go of it first
			((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter.swapCursor(null);
			((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter.setupAlphabetIndexer(null);
		} 
		catch (Exception ex)
		{
			if ( m_ERROR ) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset",  
					ex.getMessage(), ex);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			if ( m_INFO ) Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
			((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter.setupAlphabetIndexer(null);
			((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter = null;
		} 
		catch (Exception ex) 
		{
		    if ( m_ERROR ) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy",
		    		ex.getMessage(), ex);
		}
	}
}
