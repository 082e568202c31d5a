/*
 * Shows the genres whose name contains the host search activity's query, loading them from the
 * media store's external genre table through a loader and handing the rows to an adapter that the
 * activity holds. onActivityCreated registers this fragment and a new adapter on the activity,
 * starts the loader and wires the activity's genre click listener. When rows arrive, the fragment
 * updates the activity's shared found and loaded flags and may switch to the composers tab. Once
 * all five result lists have loaded with nothing found, it shows the no-results view. Reset and
 * destroy detach the cursor and the alphabet index from the adapter.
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
public class SearchGenreListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * When true, each lifecycle and loader step writes an info line to the log.
	 */
	private static boolean m_INFO = true;
    private static boolean m_ERROR = true;  //Log.e flag
    
    /**
     * Serves as both the query projection in onCreateLoader and the adapter's from-column list, so
     * the cursor carries exactly the columns the adapter is told to bind.
     */
    private String[] m_uiBindFrom = {
			MediaStore.Audio.Genres._ID,
			MediaStore.Audio.Genres.NAME
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SearchGenreListFragment onCreate", "onCreate");
		}
		
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SearchGenreListFragment onActivityCreated", "onActivityCreated");
		}
        
        ((SearchresultsRBFActivity)getActivity()).m_genreListFragment = this;
        
        // setFastScrollAlwaysVisible only exists from API 11, so older devices skip these two
        // calls.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getListView().setFastScrollAlwaysVisible(true);
    		getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }

        // The adapter built next starts with a null cursor, so the list stays empty until
        // onLoadFinished swaps in the query result.
        getListView().setPadding(0, 0, 0, 0);

        ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter = new SimpleSearchGenresAdapter(
                getActivity(),
                2130903168,
                null,
                m_uiBindFrom,
                null,
                Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        // 21 is the genres loader id
        getLoaderManager().initLoader(
        		21,
        		null,
                this);
        
        // The list shows the same adapter object that the loader callbacks reach through the
        // activity field, so a cursor swap there refreshes this list.
        setListAdapter(((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter);
        getListView().setOnItemClickListener(((SearchresultsRBFActivity)getActivity()).GenreItemClickListener);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SearchGenreListFragment onCreateView", "onCreateView");
		}
		
		 View myFragmentView = inflater.inflate(2130903141, container, false);

	     return myFragmentView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;
		try {
			if(m_INFO) {
	            Log.i("com.velbelor.musicplayerremix:SearchGenreListFragment Loader onCreateLoader", "beginning");
	        }

			String strOrderBy = MediaStore.Audio.Genres.NAME;
			
			// Builds a substring match on the genre name. For the query rock the clause is name
			// LIKE '%rock%', and sqlEscapeString quotes the value and doubles single quotes, so
			// it's becomes '%it''s%'.
			String strQuery = MediaStore.Audio.Genres.NAME + " LIKE " +
	        			DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity)getActivity()).m_query + "%");

			// No selection arguments are passed because the value is already inlined in the
			// clause.
			cl = new CursorLoader(getActivity(),  
					MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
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
		// Stays null if building the loader threw; the exception is only logged.
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			// A null cursor skips every flag and view update but still reaches the swap below,
			// which leaves the adapter empty.
			if(data != null) {
		        if(m_INFO) {
		            Log.i("com.velbelor.musicplayerremix:SearchGenreListFragment Loader onLoadFinished",
		                    "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
		        }
		        // If the activity has already decided there are no results, this list only hides
		        // the tabs and shows the no-results text, and it records neither its count nor its
		        // loaded flag.
		        if(((SearchresultsRBFActivity)getActivity()).m_noSearchResultsFound) {
         			((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
         			((SearchresultsRBFActivity)getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
         		}
         		else {
         			// Any non-empty list marks the whole search as having results. An empty one
         			// never clears a flag that another list set.
         			if(data.getCount() > 0) {
	         			((SearchresultsRBFActivity)getActivity()).m_foundResults = true;
	         		}
	         		else {
	         			// With no rows here and none found so far, the tabs move to composers, but
	         			// only while the composer list has not finished loading.
	         			if(!((SearchresultsRBFActivity)getActivity()).m_foundResults &&
	         					!((SearchresultsRBFActivity)getActivity()).m_composerListLoaded) {
	         				((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setCurrentTabByTag("composers");
	         			}
	         		}
	         		
	         		((SearchresultsRBFActivity)getActivity()).m_genreListLoaded = true;
	         		
	         		// Whichever list finishes last sees all five loaded flags true. If no list had
	         		// rows, that callback hides the tabs and shows the no-results text. For
	         		// example, if four lists loaded empty and genres now loads empty, the view
	         		// switches here.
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
					Log.i("com.velbelor.musicplayerremix:SearchGenreListFragment Loader onLoadFinished",
                			"onLoadFinished - data cursor is NULL");
				}
			}
			((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.swapCursor(data);
	         //create AlphabetIndexer or delete current AlphabetIndexer
	         ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.setupAlphabetIndexer(data);
		}
		catch(Exception e) {
			// Any exception in the callback is logged and swallowed, so if it is thrown before the
			// swap, the adapter keeps its previous cursor.
			if(m_ERROR) {
		        Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
		    }
		}
        
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			// The alphabet index is cleared along with the cursor, so neither one keeps using the
			// cursor that is about to close.
			if(m_INFO) {
	            Log.i("com.velbelor.musicplayerremix:SearchGenreListFragment Loader onLoaderReset", "onLoaderReset");
	        }
			// This is called when the last Cursor provided to onLoadFinished()
	        // above is about to be closed.  We need to make sure we are no
	        // longer using it.
			((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.swapCursor(null);
	        ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.setupAlphabetIndexer(null);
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
    		// Clears the index and then drops the activity's adapter reference; a later
    		// onActivityCreated builds a new one.
    		if(((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter != null) {
	    		((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.setupAlphabetIndexer(null);
	        	((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter = null;
    		}
    	}
    	catch(Exception e) {
    		if(m_ERROR) {
    	        Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
    	    }
    	}
    }
}
