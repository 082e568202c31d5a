/*
 * Lists the songs whose title contains the host search activity's query, querying the media
 * store's external audio table for music entries through a loader and feeding the rows to an
 * adapter that the activity owns. During activity creation the fragment registers itself and a new
 * adapter on the activity, starts the loader and attaches the activity's song click listener. Each
 * finished load sets the activity's shared found and loaded flags and may move the tabs to albums.
 * When all five result lists have loaded without rows, it shows the no-results text. Reset and
 * destroy release the cursor and the alphabet index.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

@TargetApi(11)
public class SearchSongListFragment extends ListFragment  implements
		LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Turns the Log.i tracing in every callback on or off.
	 */
	private static boolean m_INFO = true;
    private static boolean m_ERROR = true;  //Log.e flag
    
    /**
     * Used as the query projection and as the adapter's from-column list, so the seven columns the
     * adapter binds are exactly the ones the cursor returns; the album and artist ids ride along
     * with the displayed text columns.
     */
    private String[] m_uiBindFrom = {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.YEAR,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ARTIST_ID
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SearchSongListFragment onCreate", "onCreate");
		}
		
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SearchSongListFragment onActivityCreated", "onActivityCreated");
		}
        
        ((SearchresultsRBFActivity)getActivity()).m_songListFragment = this;
        
        // Fast scroll and inset scroll bars are set only on API 11 and above, where
        // setFastScrollAlwaysVisible exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getListView().setFastScrollAlwaysVisible(true);
    		getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }

        // The adapter that follows is created without a cursor, so no rows show until
        // onLoadFinished supplies one.
        getListView().setPadding(0, 0, 0, 0);

        ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter = new SimpleSearchSongsAdapter(
                getActivity(),
                2130903185,
                null,
                m_uiBindFrom,
                null,
                Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        // 18 is the all-songs loader id
        getLoaderManager().initLoader(
        		18,
        		null,
                this);
        
        // The list is bound to the adapter object held by the activity, the same one the loader
        // callbacks swap cursors into.
        setListAdapter(((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter);
        
        getListView().setOnItemClickListener(((SearchresultsRBFActivity)getActivity()).SongItemClickListener);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SearchSongListFragment onCreateView", "onCreateView");
		}
		
		 View myFragmentView = inflater.inflate(2130903148, container, false);

	     return myFragmentView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;
		try {
			if(m_INFO) {
	            Log.i("com.velbelor.musicplayerremix:SearchSongListFragment Loader onCreateLoader", "beginning");
	        }

			// TITLE_KEY is the media store's sort key for titles, used here in place of the raw
			// title text.
			String strOrderBy = MediaStore.Audio.Media.TITLE_KEY;
			
			// Keeps only rows flagged as music whose title contains the query. For the query love
			// the clause is is_music=1 AND title LIKE '%love%'. sqlEscapeString adds the quotes
			// and doubles any single quote inside.
			String strQuery = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + android.provider.MediaStore.Audio.Media.TITLE + " LIKE " +
	        			DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity)getActivity()).m_query + "%");

			// The filter is inlined in the clause, so the selection arguments are null.
			cl = new CursorLoader(getActivity(),  
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					m_uiBindFrom,
					strQuery,
					null,
					strOrderBy);
		}
		catch(Exception e) {			
			if(m_ERROR) {
		        Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
		    }
		}
		// Null when the loader could not be built; the exception is only logged.
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			// Without a cursor, no flag or view changes here, but the swap below still runs and
			// clears the adapter.
			if(data != null) {
		        if(m_INFO) {
		            Log.i("com.velbelor.musicplayerremix:SearchSongListFragment Loader onLoadFinished",
		                    "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
		        }
		        // Once the activity has marked the search as empty, this list just keeps the tabs
		        // hidden and the no-results text visible, without setting its loaded flag.
		        if(((SearchresultsRBFActivity)getActivity()).m_noSearchResultsFound) {
         			((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
         			((SearchresultsRBFActivity)getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
         		}
         		else {
	         		// One list with rows is enough to mark the search as successful; an empty list
	         		// leaves a flag set by another list alone.
	         		if(data.getCount() > 0) {
	         			((SearchresultsRBFActivity)getActivity()).m_foundResults = true;
	         		}
	         		else {
	         			// An empty song list with nothing found yet moves the tabs to albums, as
	         			// long as the album list has not loaded; otherwise the current tab stays.
	         			if(!((SearchresultsRBFActivity)getActivity()).m_foundResults &&
	         					!((SearchresultsRBFActivity)getActivity()).m_albumListLoaded) {
	         				((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setCurrentTabByTag("albums");
	         			}
	         		}
	         		
	         		((SearchresultsRBFActivity)getActivity()).m_songListLoaded = true;
	         		
	         		// This branch fires in the last of the five lists to load. For example, if
	         		// albums, artists, genres and composers are loaded and empty and songs now
	         		// load empty, the tabs hide and the no-results text appears.
	         		if(((SearchresultsRBFActivity)getActivity()).m_songListLoaded &&
	         				((SearchresultsRBFActivity)getActivity()).m_albumListLoaded &&
	         				((SearchresultsRBFActivity)getActivity()).m_artistListLoaded &&
	         				((SearchresultsRBFActivity)getActivity()).m_genreListLoaded &&
	         				((SearchresultsRBFActivity)getActivity()).m_composerListLoaded &&
	         				!((SearchresultsRBFActivity)getActivity()).m_foundResults) {
	         			
	         			((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
         				((SearchresultsRBFActivity)getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
	         		}
	         	}
		        ((SearchresultsRBFActivity)getActivity()).updateTitle();
			}
			else {
				if(m_INFO) {
					Log.i("com.velbelor.musicplayerremix:SearchSongListFragment Loader onLoadFinished",
                			"onLoadFinished - data cursor is NULL");
				}
			}
			((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.swapCursor(data);
	         //create AlphabetIndexer or delete current AlphabetIndexer
	         ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.setupAlphabetIndexer(data);
		}
		catch(Exception e) {
			// Exceptions are logged and swallowed; one thrown before the swap leaves the old
			// cursor in place.
			if(m_ERROR) {
		        Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
		    }
		}
        
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		try {
			// Both the cursor and the alphabet index are detached, so the adapter drops every use
			// of the cursor being closed.
			if(m_INFO) {
	            Log.i("com.velbelor.musicplayerremix:SearchSongListFragment Loader onLoaderReset", "onLoaderReset");
	        }
			// This is called when the last Cursor provided to onLoadFinished()
	        // above is about to be closed.  We need to make sure we are no
	        // longer using it.
			((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.swapCursor(null);
	        ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.setupAlphabetIndexer(null);
		}
		catch(Exception e) {
			if(m_ERROR) {
		        Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
		    }
		}
	}

	@Override
	public void onDestroy() {
    	super.onDestroy();
    	try {
    		if(m_INFO) {
                Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
            }
    		// Clears the index before releasing the activity's adapter reference;
    		// onActivityCreated creates a fresh adapter if the fragment is built again.
    		if(((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter != null) {
	    		((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.setupAlphabetIndexer(null);
	        	((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter = null;
    		}
    	}
    	catch(Exception e) {
    		if(m_ERROR) {
    	        Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
    	    }
    	}
    }
	
}
