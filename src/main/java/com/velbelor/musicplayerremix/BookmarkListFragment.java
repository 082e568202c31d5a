/*
 * Loads the distinct bookmarked songs through a CursorLoader and shows them both in this
 * fragment's list and in the activity's grid, which share one adapter kept on the host activity.
 * At start-up the fragment reads the saved display view and sort order and applies them through
 * the activity's selectors. It then creates the adapter with no cursor and starts loader 15. The
 * loader's query takes its ORDER BY from the activity's current sort order. Each finished or reset
 * load swaps the cursor into that adapter and sets up its alphabet indexer for that cursor.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookmarkListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

	/**
	 * This column list serves both as the loader projection and as the adapter's source columns.
	 * The query fills _id by aliasing the song name.
	 */
	private String[] m_uiBindFrom = {"_id", "BookmarkSongName", "BookmarkAlbumName", "BookmarkArtistName"};

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:BookmarkListFragment onCreate", "onCreate");
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:BookmarkListFragment onActivityCreated", "onActivityCreated");

        int bookmarkDisplayView;
        int bookmarkSortOrder;
        
        // Both preferences default to 0 when they were never saved. The stored display view is
        // passed through displayViewSelector with false, and the adapter is built with the value
        // that call returns, not with the raw preference.
        bookmarkDisplayView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultBookmarksDisplayView", 0);
        bookmarkDisplayView = ((BookmarksRBFActivity)getActivity()).displayViewSelector(bookmarkDisplayView, false);
        
        bookmarkSortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultBookmarksSortOrder", 0);
        ((BookmarksRBFActivity)getActivity()).sortOrderSelector(bookmarkSortOrder, false);
        
        ((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter = new SimpleBookmarksListAdapter(getActivity(),
        		bookmarkDisplayView, null,
        		m_uiBindFrom,
        		null, Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
         
        // Prepare the cursorLoader (bookmarks loader id 15)
        getLoaderManager().initLoader(15, null, BookmarkListFragment.this);
        
        // The adapter starts with a null cursor, and rows appear once onLoadFinished swaps the
        // loaded cursor into this same adapter. The adapter is created before initLoader because a
        // loader that already holds data can report it during that call.
        setListAdapter(((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter);
         
        getListView().setOnItemClickListener(((BookmarksRBFActivity)getActivity()).BookmarkItemClickListener);
        
        // the grid view shares the list's adapter and click listener
        ((BookmarksRBFActivity)getActivity()).m_gvBookmarksList.setAdapter(((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter);
        ((BookmarksRBFActivity)getActivity()).m_gvBookmarksList.setOnItemClickListener(((BookmarksRBFActivity)getActivity()).BookmarkItemClickListener);
    }
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         if (m_INFO) Log.i("com.velbelor.musicplayerremix:BookmarkListFragment onCreateView", "onCreateView");
         
         return inflater.inflate(R.layout.bookmark_fragment, container, false);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int bundleId, Bundle args) 
	{
		CursorLoader cursorLoader = null;
		Uri tblUri = null;
        // whereVal and orderBy stay null because the whole query, including its ORDER BY, is
        // passed as the selection string. The sort order, such as BookmarkSongName ASC, is read
        // from the activity when the loader is created, so a new order takes effect only when the
        // loader is restarted.
        String where = null;
        String whereVal[] = null;
        String orderBy = null;
        
        try
        {
	        tblUri = BookmarksContentProvider.CONTENT_URI;
	        where = "SELECT DISTINCT BookmarkSongName As _id, BookmarkSongName, BookmarkAlbumName, BookmarkArtistName FROM tblBookmarks ORDER BY " + ((BookmarksRBFActivity)getActivity()).m_bookmarksSortOrder; // added alias as _id, otherwise adapter will not work correctly
	       
	        cursorLoader = new CursorLoader(getActivity(), tblUri, m_uiBindFrom, where, whereVal, orderBy);
        }
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader",  e.getMessage(), e);
        }

        // If an exception occurred, it was logged and null is returned as the loader.
        return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
        try
        {
			// Only the logging depends on whether the cursor is null; the swap and the indexer
			// setup run with whatever was delivered.
			if (data != null)
			{
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:BookmarkListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
			}
			else
			{
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:BookmarkListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
			}
        
			((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.swapCursor(data);
			
			((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.setupAlphabetIndexer(data);
		}
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished",  e.getMessage(), e);
        }	
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
        try
        {
        	if (m_INFO) Log.i("com.velbelor.musicplayerremix:BookmarkListFragment Loader onLoaderReset", "onLoaderReset");
       
        	// This is called when the last Cursor provided to onLoadFinished()
        	// is about to be closed. We need to make sure we are no
        	// longer using it.
        	((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.swapCursor(null);
        	
        	((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.setupAlphabetIndexer(null);
		}
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset",  e.getMessage(), e);
        }	
	}
	
	@Override
	public void onDestroy()
	{
		// super.onDestroy runs first. If the activity is already gone or its adapter field is null
		// by then, the resulting exception is logged rather than thrown. Clearing the field means
		// the activity no longer refers to the adapter this fragment built.
		super.onDestroy();
		
		try
		{
        	if (m_INFO) Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
        	
    		// destroy the Alphabet Indexer
    		((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.setupAlphabetIndexer(null);
    		((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter = null;
        }
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy",  e.getMessage(), e);
        } 		
	}
}
