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

/**
 * Fragment that lists artists from the MediaStore and shares one adapter between its own ListView
 * and the host activity's GridView. It must be hosted by ArtistsRBFActivity, since every lifecycle
 * step casts getActivity() to that type.
 */
@TargetApi (Build.VERSION_CODES.HONEYCOMB)
public class ArtistListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
    // These are the MediaStore constants that are used to request information
    // from the content provider when populating the Artists list and its custom
    // indexer.
    private String[] m_uiBindFrom = { MediaStore.Audio.Artists._ID
    		                         ,MediaStore.Audio.Artists.ARTIST
    		                         ,"number_of_albums"
                                     ,"number_of_tracks"
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:ArtistListFragment onCreate", "onCreate");			
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:ArtistListFragment onActivityCreated", "onActivityCreated");			
		// ------------------------------------------------------------------------------------------------
		// after creating either the listview or the gridview, initialize the adapter
		// used to populate it
		// ------------------------------------------------------------------------------------------------
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    getListView().setFastScrollAlwaysVisible(true);	
		    ((ArtistsRBFActivity)getActivity()).m_gvArtistsList.setFastScrollAlwaysVisible(true);
		    getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		    ((ArtistsRBFActivity)getActivity()).m_gvArtistsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		}
		getListView().setPadding(0, 10, 0, 10);
		((ArtistsRBFActivity)getActivity()).m_gvArtistsList.setPadding(0, 10, 0, 10);
		
		// The saved display view (default 0) picks the item layout handed to the adapter, so this
		// must run before the adapter is built below.
		int lastDisplayedArtistsView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultArtistsDisplayView", 0);
		int albumsDisplayView = ((ArtistsRBFActivity)getActivity()).displayViewSelector(lastDisplayedArtistsView,false);
		
		// The sort order is applied before the loader starts because onCreateLoader reads
		// m_artistsSortOrder from the activity.
		int defaultArtistsSortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultArtistsSortOrder", 0);
		
		((ArtistsRBFActivity)getActivity()).sortOrderSelector(defaultArtistsSortOrder,false);
		
		((ArtistsRBFActivity)getActivity()).m_artistsAdapter = new SimpleArtistsAdapter(
				getActivity(),
				albumsDisplayView,
				null, // pass in null for cursor, will take care of that in the loader that'll be executed a little later
				m_uiBindFrom, // Each element in this array corresponds to a specific MediaStore database column
				null,
				Integer.MIN_VALUE,
				((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor()
				);
		
		// Loader id 7 is the only loader here. After a configuration change initLoader reconnects
		// to the existing loader and its cursor instead of querying again.
		LoaderManager artistsLM = getLoaderManager();
		// Initialize the loader for the artists list
		artistsLM.initLoader(7, null, this);
		
		// initialize the list adapter with our custom cursor adapter
		// and set the on item click listener
		setListAdapter(((ArtistsRBFActivity)getActivity()).m_artistsAdapter);
		getListView().setFastScrollEnabled(true);
		getListView().setOnItemClickListener(((ArtistsRBFActivity)getActivity()).ArtistItemClickListener);
		// initialize the gridview with our custom adapter
		// and set the on item click listener
		((ArtistsRBFActivity)getActivity()).m_gvArtistsList.setAdapter(((ArtistsRBFActivity)getActivity()).m_artistsAdapter);
		((ArtistsRBFActivity)getActivity()).m_gvArtistsList.setOnItemClickListener(((ArtistsRBFActivity)getActivity()).ArtistItemClickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:ArtistListFragment onCreateView", "onCreateView");			
		return inflater.inflate(R.layout.fragment_artistslist, container,false);
	}
	
    // ------------------------------------------------------------------------
    // callbacks from the loader class for the artists list
    // ------------------------------------------------------------------------
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		//onCreateLoader - this is called when the LoaderManager.initLoader() method is called
		//             for the calling Activity.  In this method create and return a new
		//             CursorLoader instance with the supplied arguments.
        // This fragment only has one Loader, so we don't care about the ID.
		CursorLoader cl = null;
		try {
		   if (m_INFO) Log.i("com.velbelor.musicplayerremix:ArtistListFragment Loader onCreateLoader", "beginning");			
		   // Queries every artist on external storage with the same columns the adapter binds. On
		   // failure this returns null, which LoaderManager does not expect from onCreateLoader.
		   cl = new CursorLoader(getActivity(),
	    		                  MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
	    		                  m_uiBindFrom,
	    		                  null,
	    		                  null,
	    		                  ((ArtistsRBFActivity)getActivity()).m_artistsSortOrder);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onCreateLoader",e.getMessage(),e);						
		}
		return cl;	    		
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter gets the cursor first and the alphabet indexer is rebuilt from it
		// afterwards, so the fast-scroll sections match the rows shown. A null cursor is passed
		// through unchanged.
		try {
		    if (data != null) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:ArtistListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());			
		    } else {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:ArtistListFragment Loader onLoadFinished","onLoadFinished - data cursor is NULL");
		    }
            ((ArtistsRBFActivity)getActivity()).m_artistsAdapter.swapCursor(data);
		    ((ArtistsRBFActivity)getActivity()).m_artistsAdapter.setupAlphabetIndexer(data);
	    } catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onLoadFinished",e.getMessage(),e);						
	    }
	
	}

	// The loader is about to close its cursor, so the adapter and indexer have to drop every
	// reference to it before that happens.
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// onLoaderReset - this is called when the last Cursor provided to onLoadFinished()
		//                 above is about to be closed.  We need to make sure we are no
		//                 longer using it; thus, pass in null to the CursorAdapter instance for the Artists display
		try {
            if (m_INFO) Log.i("com.velbelor.musicplayerremix:ArtistListFragment Loader onLoaderReset", "onLoaderReset");			
            
            ((ArtistsRBFActivity)getActivity()).m_artistsAdapter.swapCursor(null);
            
            // swapCursor - Swap in a new Cursor, returning the old Cursor.  Unlike 
        	// changeCursor(Cursor), the returned old Cursor is not closed.
		    ((ArtistsRBFActivity)getActivity()).m_artistsAdapter.setupAlphabetIndexer(null);
		    
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onLoaderReset",e.getMessage(),e);						
		}		
	}
	
	// Clearing the activity's adapter field means any later callback that reaches it through the
	// activity throws, and the catch below only logs that error.
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
            if (m_INFO) Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
            // release the indexer and the adapter held by the activity
		    ((ArtistsRBFActivity)getActivity()).m_artistsAdapter.setupAlphabetIndexer(null);
		    ((ArtistsRBFActivity)getActivity()).m_artistsAdapter = null;
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onDestroy",e.getMessage(),e);						
		}
	}
}
