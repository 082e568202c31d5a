/*
 * Loads every audio genre from MediaStore with a CursorLoader and feeds the cursor into one
 * adapter held by GenresRBFActivity, which is attached both to this fragment's ListView and to the
 * activity's m_gvGenresList grid. onActivityCreated reads the saved view and sort preferences, has
 * the activity apply them, builds the adapter with no cursor, and only then starts loader 8. The
 * loader callbacks swap the cursor into that shared adapter and rebuild its alphabet indexer, and
 * onDestroy clears the indexer and drops the activity's adapter reference. The host must be a
 * GenresRBFActivity whose application is a MusicPlayerRemix, or the casts throw.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GenreListFragment extends ListFragment
                                implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used both as the query projection and as the adapter's from-columns: the genre _ID and NAME.
     */
    private String[] m_uiBindFrom;
    /**
     * Static, so one pair of switches gates logging for every instance.
     */
    private static boolean m_INFO = true, m_ERROR = true;

    public GenreListFragment() {
        m_uiBindFrom = new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        if (m_INFO) Log.i(this.getClass().getPackage().getName() + ":GenreListFragment onCreate","onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (m_INFO) Log.i(this.getClass().getPackage().getName() + ":GenreListFragment onActivityCreated","onActivityCreated");

        // setFastScrollAlwaysVisible only exists from API 11; the guard keeps these calls off
        // older devices. The list and the grid get identical settings so either view looks the
        // same when shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getListView().setFastScrollAlwaysVisible(true);
        	((GenresRBFActivity)getActivity()).m_gvGenresList.setFastScrollAlwaysVisible(true);

            getListView().setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_INSET);
        	((GenresRBFActivity)getActivity()).m_gvGenresList.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_INSET);
        }

        // setPadding takes pixels, so this is 10 px top and bottom, not density-scaled.
        getListView().setPadding(0,10,0,10);
        ((GenresRBFActivity)getActivity()).m_gvGenresList.setPadding(0,10,0,10);

        // Falls back to 0 when the preference was never saved.
        int defaultGenresDisplayView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultGenresDisplayView", 0);

        // The returned value is a layout resource id, used below as the per-row layout of the
        // adapter; false is passed here, whereas the view dialog passes true on a user tap.
        int genresViewResourceId = ((GenresRBFActivity)getActivity()).displayViewSelector(defaultGenresDisplayView, false);

        // sortOrderSelector runs before initLoader below, and onCreateLoader reads the activity's
        // m_genresSortOrder when the loader is created.
        int defaultGenresSortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultGenresSortOrder", 0);

        ((GenresRBFActivity)getActivity()).sortOrderSelector(defaultGenresSortOrder, false);

    	((GenresRBFActivity)getActivity()).m_genresAdapter = new SimpleGenresAdapter(getActivity(),
                                                                      genresViewResourceId,
                                                                      null,
                                                                      m_uiBindFrom,
                                                                      null,
                                                                      Integer.MIN_VALUE,
                                                                      ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

        // genres loader id
        getLoaderManager().initLoader(8, null, this);

        // The adapter starts with a null cursor, so both views stay empty until onLoadFinished
        // swaps real data in; since the list and grid share this one adapter, a single swap
        // updates both.
        setListAdapter(((GenresRBFActivity)getActivity()).m_genresAdapter);

        getListView().setFastScrollEnabled(true);

        // The same activity listener handles clicks from the list and from the grid.
        getListView().setOnItemClickListener(((GenresRBFActivity)getActivity()).GenreItemClickListener);
    	((GenresRBFActivity)getActivity()).m_gvGenresList.setAdapter(((GenresRBFActivity)getActivity()).m_genresAdapter);
    	((GenresRBFActivity)getActivity()).m_gvGenresList.setOnItemClickListener(((GenresRBFActivity)getActivity()).GenreItemClickListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (m_INFO) Log.i(this.getClass().getPackage().getName() + ":GenreListFragment onCreateView","onCreateView");

        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.genres_fragment_layout, container, false);
    }

    /**
     * Only loader id 8 is ever started, so id and args are not consulted. Any exception leaves cl
     * null and that null is returned.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

    	CursorLoader cl = null;

    	try {
            if (m_INFO) Log.i(this.getClass().getPackage().getName() + ":GenreListFragment Loader onCreateLoader","beginning");

            // A null selection returns every genre, ordered by the activity's current sort string.
            cl = new CursorLoader(getActivity(),
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    m_uiBindFrom,   // projection
                    null,           // selection
                    null,
                    ((GenresRBFActivity)getActivity()).m_genresSortOrder);

    	} catch (Exception e) {
    		if (m_ERROR) Log.e(this.getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onCreateLoader",e.getMessage(), e);
    	}

    	return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    	// The cursor is swapped in first and the indexer is then rebuilt from the same cursor,
    	// keeping fast-scroll sections in step with the rows.
    	try {

            // A null cursor is only logged here; it is still passed on to swapCursor and
            // setupAlphabetIndexer.
            if (data != null) {
                if (m_INFO) Log.i(this.getClass().getPackage().getName() + ":GenreListFragment Loader onLoadFinished","onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
            } else {
                if (m_INFO) Log.i(this.getClass().getPackage().getName() + ":GenreListFragment Loader onLoadFinished","onLoadFinished - data cursor is NULL");
            }

     	    ((GenresRBFActivity)getActivity()).m_genresAdapter.swapCursor(data);
    	    ((GenresRBFActivity)getActivity()).m_genresAdapter.setupAlphabetIndexer(data);

    	} catch (Exception e) {
    		if (m_ERROR) Log.e(this.getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onLoadFinished",e.getMessage(), e);
    	}

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    	// Releases the cursor from the adapter and the indexer, since the loader is about to close
    	// it.
    	try {
    		if (m_INFO) Log.i(this.getClass().getPackage().getName() + ":GenreListFragment Loader onLoaderReset","onLoaderReset");

    	    ((GenresRBFActivity)getActivity()).m_genresAdapter.swapCursor(null);
       	    ((GenresRBFActivity)getActivity()).m_genresAdapter.setupAlphabetIndexer(null);

    	} catch (Exception e) {
    		if (m_ERROR) Log.e(this.getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onLoaderReset",e.getMessage(), e);
    	}
    }

    @Override
    public void onDestroy() {
        // Afterwards m_genresAdapter is null, so any later loader callback that reaches it throws
        // a NullPointerException that its own try block catches and logs.
        super.onDestroy();

        // If the activity is already gone or the adapter was already cleared, the exception is
        // logged and nothing else happens.
        try {

            if (m_INFO) Log.i(this.getClass().getSimpleName() + " onDestroy","onDestroy");

            ((GenresRBFActivity)getActivity()).m_genresAdapter.setupAlphabetIndexer(null);
       	    ((GenresRBFActivity)getActivity()).m_genresAdapter = null;

        } catch (Exception e) {
        	if (m_ERROR) Log.e(this.getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onDestroy",e.getMessage(), e);
        }

    }

}
