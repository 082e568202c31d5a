package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.database.Cursor;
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
 * Fragment class for the artist's song list tab, a list of the artist's songs, showing all songs from that artist.
 * 
 * 
 */

@TargetApi(11)
public class ArtistsongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
    private static final String MUSICPLAYERREMIX_PACKAGE = "com.velbelor.musicplayerremix";
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    /**
     * Serves both as the query projection and as the adapter's bind-from columns. _ID must stay in
     * it because cursor adapters need an _id column.
     */
    private String[] m_uiBindFrom = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.DURATION };

    /**
     * Called when a fragment is first created.
     * 
     * 
     */

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if (m_INFO) Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " onCreate", "onCreate");
    }

    /**
     * Called when the fragment's parent activity has been created.
     * 
     * 
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        if (m_INFO) Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " onActivityCreated", "onActivityCreated");
        ((ArtistdetailsRBFActivity)getActivity()).setArtistsongFragmentRef(this);
        int iDefaultArtistsongsSortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultArtistsongsSortOrder", 0);
        ((ArtistdetailsRBFActivity)getActivity()).artistsongSortOrderSelector(iDefaultArtistsongsSortOrder, false, false);
        int iDefaultArtistsongsDisplayView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultArtistsongsDisplayView", 0);
        // The returned layout id is used as the row layout of the adapter built below.
        int iLayout = ((ArtistdetailsRBFActivity)getActivity()).artistsongDisplayViewSelector(iDefaultArtistsongsDisplayView, false, false);
        ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter =
                new SimpleArtistsongsAdapter(getActivity(), iLayout, null, m_uiBindFrom, null, Integer.MIN_VALUE,
                        ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
        // 11 is the loader id of the artist's song list
        getLoaderManager().initLoader(11, null, this);
        // The list and the grid share one adapter and one click listener. Whichever view the
        // layout shows, the same cursor feeds it.
        setListAdapter(((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter);
        getListView().setOnItemClickListener(((ArtistdetailsRBFActivity)getActivity()).ArtistsongItemClickListener);

        // Needs the fragment view to be in the activity's hierarchy by now, because the grid is
        // found through the activity rather than through getView().
        GridView gv = (GridView)getActivity().findViewById(R.id.tab2GridView);
        gv.setAdapter(((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter);
        gv.setOnItemClickListener(((ArtistdetailsRBFActivity)getActivity()).ArtistsongItemClickListener);
    }

    /**
     * Creates the view from the fragment's XML layout file.
     * 
     * @param inflater
     * @param container
     * @param savedInstanceState
     * 
     * @return the inflated fragment view.
     * 
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        if (m_INFO) Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " onCreateView", "onCreateView");
        return inflater.inflate(R.layout.tabbed_artistsonglist, container, false);
    }

    /**
     * Initialize a new CursorLoader.
     * 
     * @param id
     *            the ID of the loader
     * @param args
     *            any optional arguments for the CursorLoader instance.
     * 
     * @return a CursorLoader object.
     * 
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
        // Stays null if building the loader throws, and the null is returned to the LoaderManager.
        CursorLoader cursorLoader = null;
        try
        {
            if (m_INFO) Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " Loader onCreateLoader", "beginning");
            // fetch all songs by this artist
            cursorLoader = new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                                            m_uiBindFrom, 
                /* where clause */  MediaStore.Audio.Media.ARTIST_ID + " = " + ((ArtistdetailsRBFActivity)getActivity()).artistId, 
                /* where values */  null, 
                                    ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsSortOrder);
        }
        catch (Exception e)
        {
            if (m_ERROR) Log.e(MUSICPLAYERREMIX_PACKAGE + ":ERROR in " + getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
            cursorLoader = null;
        }
        return cursorLoader;
    }

    /**
     * Move the Cursor returned by the query into the ListView adapter. This refreshes the existing UI with the data in the Cursor.
     * 
     * @param loader
     *            the CursorLoader object
     * @param data
     *            the Cursor object returned by the query
     * 
     */

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
    {
        try
        {
            if (data != null)
            {
                if (m_INFO) Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " Loader onLoadFinished",
                        "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
            }
            else
            {
                if (m_INFO) Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " Loader onLoadFinished",
                        "onLoadFinished - data cursor is NULL");
            }
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.swapCursor(data);
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.setupAlphabetIndexer(data);
        }
        catch (Exception e)
        {
            if (m_ERROR) Log.e(MUSICPLAYERREMIX_PACKAGE + ":ERROR in " + getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
        }
    }

    /**
     * Reset the ListView adapter's cursor.
     * 
     * @param loader
     *            the CursorLoader object
     * 
     */

    @Override
    public void onLoaderReset(Loader<Cursor> loader) 
    {
        try
        {
            if (m_INFO) Log.i(MUSICPLAYERREMIX_PACKAGE + ":" + getClass().getSimpleName() + " Loader onLoaderReset", "onLoaderReset");
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.swapCursor(null);
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.setupAlphabetIndexer(null);
        }
        catch (Exception e)
        {
            if (m_ERROR) Log.e(MUSICPLAYERREMIX_PACKAGE + ":ERROR in " + getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
        }
    }

    /**
     * Called when the fragment is no longer in use.
     * 
     * 
     */

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        try
        {
            if (m_INFO) Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.setupAlphabetIndexer(null);
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter = null;
        }
        catch (Exception e)
        {
            if (m_ERROR) Log.e(MUSICPLAYERREMIX_PACKAGE + ":ERROR in " + getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
        }
    }

}
