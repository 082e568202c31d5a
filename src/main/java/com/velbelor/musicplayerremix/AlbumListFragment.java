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

//
//  Class AlbumListFragment
//
//  This Fragment subclass is used to hold the list of albums displayed with a
//  standard list view or a grid view in UI
//

@TargetApi(11)
public class AlbumListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
    /**
     * These flags switch info and error logging for the whole class.
     */
    private static boolean  m_INFO  = true;
    private static boolean  m_ERROR = true;
	
	/**
	 * This projection is used both to query and to bind the adapter, so column order and set must
	 * stay in step with SimpleAlbumsAdapter.
	 */
	private String[]		m_uiBindFrom = { MediaStore.Audio.Albums._ID ,
											 MediaStore.Audio.Albums.ALBUM ,
											 MediaStore.Audio.Albums.ARTIST ,
                                             MediaStore.Audio.Albums.FIRST_YEAR ,
											 MediaStore.Audio.Albums.NUMBER_OF_SONGS ,
											 MediaStore.Audio.Albums.ALBUM_ART };
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
    	
        if (m_INFO)
        	Log.i("com.velbelor.musicplayerremix:AlbumListFragment onCreate", "onCreate");

   }  // end onCreate

	/**
	 * The host activity must be AlbumsRBFActivity with m_gvAlbumsList already created, because
	 * every cast below assumes it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        int                			albumsUiSelectView;
        int                			albumsSortOrderView;

		super.onActivityCreated(savedInstanceState);
  	
        if (m_INFO)
        	Log.i("com.velbelor.musicplayerremix:AlbumListFragment onActivityCreated", "onActivityCreated");

        // initialize the variables
        albumsUiSelectView		= 0;
        albumsSortOrderView		= 0;

        // Always display the fast scroller; don't allow it to fade out
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	// The fast-scroll visibility and scrollbar style APIs need Honeycomb or later, so
        	// older devices skip them.
        	getListView().setFastScrollAlwaysVisible(true);
            ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setFastScrollAlwaysVisible(true);
            getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }

        // The ListView and the grid get the same 10 pixel top and bottom padding, so switching
        // views keeps the same spacing.
        getListView().setPadding(0, 10, 0, 10);
    	((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setPadding(0, 10, 0, 10);

    	
        // retrieve the Albums view selection stored in Preferences
    	albumsUiSelectView = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.
     					     getInt( "defaultAlbumsDisplayView", albumsUiSelectView );
        // initialize the UI settings for album lists
    	albumsUiSelectView = ((AlbumsRBFActivity) getActivity()).displayViewSelector(albumsUiSelectView, false);                                     
     	// retrieve the Albums sort order value stored in Preferences 
    	albumsSortOrderView = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.
					     getInt( "defaultAlbumsSortOrder", albumsSortOrderView );
    	((AlbumsRBFActivity) getActivity()).sortOrderSelector( albumsSortOrderView, false );
    	
        // Create an empty adapter we will use to display the loaded data.
    	((AlbumsRBFActivity) getActivity()).m_albumsAdapter = new SimpleAlbumsAdapter( getActivity(), 
                                                            		    				    albumsUiSelectView, 
                                                            		    				    null,
                                                            		    				    m_uiBindFrom, 
                                                            		    				    null,
                                                            		    				    Integer.MIN_VALUE,
                                                            		    				    ((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor() );
		
        // Prepare the loader.  Either re-connect with an existing one, or start a new one.
        // The albums list loader uses id 6
        LoaderManager loaderManager = getLoaderManager();
        // The adapter must exist before initLoader, because a loader that already has data can
        // call onLoadFinished at once and use m_albumsAdapter.
        loaderManager.initLoader(6, null, this);
        
        // The ListView and the grid share one adapter, so one cursor swap updates whichever view
        // is showing.
        setListAdapter(((AlbumsRBFActivity) getActivity()).m_albumsAdapter);

        // Enable the fast scroller
        getListView().setFastScrollEnabled(true);

        // List item clicks are handled by the activity's album click listener
        getListView().setOnItemClickListener(((AlbumsRBFActivity) getActivity()).AlbumItemClickListener);

        // Set the Adapter to be used if the grid view is selected
        ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setAdapter( ((AlbumsRBFActivity) getActivity()).m_albumsAdapter );
        // Grid item clicks are handled by the same album click listener
        ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setOnItemClickListener(((AlbumsRBFActivity) getActivity()).AlbumItemClickListener);

	}  // end onActivityCreated

   /**
    * The returned layout must hold a ListView with the standard list id for ListFragment to find
    * it.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      if (m_INFO)
       	Log.i("com.velbelor.musicplayerremix:AlbumListFragment onCreateView", "onCreateView");

      // attachToRoot is false because the fragment manager adds the view to its container itself.
      return(inflater.inflate( R.layout.album_listfragment, container, false));
   }  // end onCreateView

   
	// Create a new CursorLoader with the following query parameters: (if error logs and returns null)
    // 1) selection and selectionArgs are always null
    // 2) sort order is based on value in user selected sortOrder
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id argument is ignored; every loader made by this fragment queries all albums.
		Loader<Cursor> albumsLoader;

		try{
	        
    		if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:AlbumListFragment Loader onCreateLoader", "beginning");

    	
			// The sort order is read when the loader is created, so a new sort only applies once
			// the loader is restarted.
			albumsLoader = new CursorLoader( 
					              getActivity(), 
					              MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					              m_uiBindFrom, 
					              null, 
					              null, 
					              ((AlbumsRBFActivity) getActivity()).m_albumsSortOrder);
						
    	}catch(Exception e){
    		
    		if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);

    		// Returning null here makes the LoaderManager have no loader for id 6 after a failure.
    		albumsLoader = null;
    	}
    	
    	return albumsLoader;
		 
	}  // end onCreateLoader

	// This is called when a previously created loader has finished loading with the data cursor
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		try{
			
        	// The null check only changes the log; a null cursor still reaches swapCursor and
        	// clears the list.
        	if (data != null) {
        		if (m_INFO)
        			Log.i("com.velbelor.musicplayerremix:AlbumListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
			
        	} else {
        		if (m_INFO)
        			Log.i("com.velbelor.musicplayerremix:AlbumListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");        		
        	}

			// Set the new data in the listView
			((AlbumsRBFActivity) getActivity()).m_albumsAdapter.swapCursor(data);
			// Create an alphabet indexer to make the fast scroller display nicely
			((AlbumsRBFActivity) getActivity()).m_albumsAdapter.setupAlphabetIndexer(data);
			
		}catch(Exception e){
    		if (m_ERROR)
        		Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
    	}  // end catch
    	
	}  // end onLoadFinished
   
	// This is called when a previously created loader is reset, making the data unavailable
	public void onLoaderReset(Loader<Cursor> loader) {

		// The adapter must drop the cursor here because the loader closes it after this returns.
		try{
	        
    		if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:AlbumListFragment Loader onLoaderReset", "onLoaderReset");

    		// This is called when the last Cursor provided to onLoadFinished() above is about to be closed.  We need to clear any references to it.
			((AlbumsRBFActivity) getActivity()).m_albumsAdapter.swapCursor(null);
        	((AlbumsRBFActivity) getActivity()).m_albumsAdapter.setupAlphabetIndexer(null);
			
    	}catch(Exception e){
    		
    		if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);

    	}  // end catch
    	
	}  // end onLoaderReset

	// onDestroy releases the alphabet indexer and drops the activity's album adapter
	public void onDestroy() {
				
		// super runs first; if the activity is already gone, the casts below throw and are only
		// logged.
		super.onDestroy();
		try{
			
    		if (m_INFO)
    			Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
				
    		((AlbumsRBFActivity) getActivity()).m_albumsAdapter.setupAlphabetIndexer(null);
    		((AlbumsRBFActivity) getActivity()).m_albumsAdapter = null;
 
		}catch(Exception e){
			
    		if (m_ERROR)
    			Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);

		}  // end catch
	
	}  // end OnDestroy

}  // end class AlbumListFragment
