package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.GridView;

/**
 * Fragment that lists the albums of the genre held by the hosting GenredetailsRBFActivity. It
 * reads and writes songIds, the adapter and the sort order on that activity, so it only works when
 * hosted by that activity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GenrealbumListFragment extends ListFragment implements
	LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Log switches shared by every instance. When one is false, the matching Log calls in this
     * class are skipped.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;

    // These are the Genre Album fields that you want to display for each genre album
    private String[] m_uiBindFrom = { 
    	    MediaStore.Audio.Albums._ID,
    	    MediaStore.Audio.Albums.ALBUM,
    	    MediaStore.Audio.Albums.ARTIST,
    	    MediaStore.Audio.Albums.FIRST_YEAR,
    	    MediaStore.Audio.Albums.NUMBER_OF_SONGS,
    	    MediaStore.Audio.Albums.ALBUM_ART
    	};

    public GenrealbumListFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment onCreate", "onCreate"); }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment onActivityCreated", "onActivityCreated"); }

	((GenredetailsRBFActivity)getActivity()).setGenrealbumFragmentRef(this);

	// get a list of all song IDs in this genre
	((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);

	// retrieve the sort and display options for the genre album grid/list
	int genrealbumSortOrderId = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultGenrealbumsSortOrder", 0);
	((GenredetailsRBFActivity)getActivity()).genrealbumSortOrderSelector(genrealbumSortOrderId, false);
	// The selector returns the row layout used to build the adapter, so it has to run before the
	// adapter is created below.
	int genrealbumDisplayViewId = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultGenrealbumsDisplayView", 0);
	int displayResourceId = ((GenredetailsRBFActivity)getActivity()).genrealbumDisplayViewSelector(genrealbumDisplayViewId, false);

	// create a new adapter for the ListView//GridView
	((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter = new SimpleGenrealbumsAdapter(
		getActivity(), 
		displayResourceId, 
		null,
		m_uiBindFrom,
		null, 
		Integer.MIN_VALUE, 
		((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

	// prepare the loader (id 17 = genre albums loader). Either re-connect with an existing one, or start a new one
	getLoaderManager().initLoader(17, null, this);

	// associate the list adapter with the ListView or GridView
	setListAdapter(((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter);

	// associate the AdapterView item click listener with the ListView or GridView
	getListView().setOnItemClickListener(((GenredetailsRBFActivity)getActivity()).GenrealbumItemClickListener);

	// display view for GridView
	GridView gv = (GridView)getActivity().findViewById(R.id.genrealbums_grid_view);
	// The same adapter and click listener are also attached to the grid view, so that list and
	// grid show the same cursor. findViewById returns null if the current layout has no
	// genrealbums_grid_view, and the next line would then throw.
	gv.setAdapter(((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter);
	gv.setOnItemClickListener(((GenredetailsRBFActivity)getActivity()).GenrealbumItemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment onCreateView", "onCreateView"); }
	return inflater.inflate(R.layout.genrealbumlist_fragment, container, false);      
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

	// Albums are queried from external storage only. The filter is built from the album ids of the
	// genre's songs, not from genre membership directly.
	Uri baseUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
	CursorLoader loader = null;

	try {
	    if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment Loader onCreateLoader", "beginning"); }

	    // songIds can still be null or empty if the lookup in onActivityCreated failed, or if this
	    // loader is created later, for example by restartLoader. So it is looked up one more time
	    // before giving up.
	    if (((GenredetailsRBFActivity)getActivity()).songIds == null) {
		if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment Loader onCreateLoader", "songIds is null - song list retrieval attempt #2"); }
		// last chance (TRY AGAIN) to get a list of all song IDs in this genre
		((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);
	    } else {
		if (((GenredetailsRBFActivity)getActivity()).songIds.length <= 0) {
		    if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment Loader onCreateLoader", "songIds is empty - song list retrieval attempt #2"); }
		    // last chance (TRY AGAIN) to get a list of all song IDs in this genre
		    ((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);
		}
	    }

	    // With no songs in the genre, no loader is built and null is returned. A null loader means
	    // nothing is loaded for id 17.
	    if (((GenredetailsRBFActivity)getActivity()).songIds != null) {
		if (((GenredetailsRBFActivity)getActivity()).songIds.length > 0) {
		    // Builds an IN list of album ids, one per song, so the same id can appear more than
		    // once. For album ids 5, 5 and 9 it builds "_id IN (5,5,9)". The ids are joined into
		    // the text rather than bound as arguments, and the list grows with the number of songs
		    // in the genre.
		    String whereStr = "_id IN (";
		    for (int i = 0; i < ((GenredetailsRBFActivity)getActivity()).songIds.length; i++) {
			// The last element closes the parenthesis instead of adding a comma. The loop only
			// runs for length greater than zero, so the clause is never left unclosed.
			if (i < (((GenredetailsRBFActivity)getActivity()).songIds.length - 1))
			    whereStr += ((GenredetailsRBFActivity)getActivity()).songIds[i].albumId + ",";
			else
			    whereStr += ((GenredetailsRBFActivity)getActivity()).songIds[i].albumId + ")";
		    }
		    // Now create and return a CursorLoader that will take care of creating a Cursor for the data being displayed
		    loader = new CursorLoader(
			    getActivity(),
			    baseUri,
			    m_uiBindFrom, 			// Which columns to return
			    whereStr,	 			// WHERE  clause 
			    null,       			// WHERE clause value substitution
			    ((GenredetailsRBFActivity)getActivity()).m_genrealbumsSortOrder); 	// Sort order
		} else {
		    if (m_WARNING) { Log.w("com.velbelor.musicplayerremix:WARNING in GenrealbumListFragment Loader onCreateLoader", "songIds is empty - unable to list genre songs"); }
		}
	    } else {
		if (m_WARNING) { Log.w("com.velbelor.musicplayerremix:WARNING in GenrealbumListFragment Loader onCreateLoader", "songIds is null - unable to list genre songs"); }
	    }
	} catch (Exception e) {
	    // Any failure, such as the host not being a GenredetailsRBFActivity, is logged and turned
	    // into a null loader instead of being thrown.
	    if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e); }
	    loader = null;
	}

	return loader; 
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	try {
	    // if the data cursor is not null, then the load succeeded
	    if (data != null) {
		// A null cursor is still passed to swapCursor below, which empties the adapter.
		if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount()); }
	    } else {
		if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL"); }
	    }
	    // The cursor takes some time to prepare; when it's ready the loader class notifies the listener with the prepared cursor. 
	    // Populate the list with the columns you prepared in the cursor.
	    ((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.swapCursor(data);
	    ((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.setupAlphabetIndexer(data);
	} catch (Exception e) {
	    // Errors here, such as a null adapter after onDestroy, are logged and swallowed.
	    if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e); }
	}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
	try {
	    // the onLoaderReset method is called when the previously created loader is reset, 
	    // thus making its data unavailable. The application should at this point remove any references it has to the loader's data.
	    if (m_INFO) { Log.i("com.velbelor.musicplayerremix:GenrealbumListFragment Loader onLoaderReset", "onLoaderReset"); }
	    ((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.swapCursor(null);
	    ((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.setupAlphabetIndexer(null);
	} catch (Exception e) {
	    if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e); }
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();

	// The adapter is released from the activity here. Later loader callbacks would meet a null
	// adapter and end in their catch blocks.
	try {
	    if (m_INFO) { Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy"); }

	    // clean up and free up memory
	    ((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.setupAlphabetIndexer(null);
	    ((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter = null;
	} catch (Exception e) {
	    if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e); }
	}
    }
}
