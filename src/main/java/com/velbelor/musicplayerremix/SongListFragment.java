/*
 * Lists songs from the external MediaStore audio table and feeds one cursor-backed
 * SimpleSongsAdapter to both this fragment's ListView and the host activity's grid view, so either
 * layout shows the same rows. Most of the state lives on the host SongsRBFActivity.
 * onActivityCreated restores the saved display view and sort order through it, stores the new
 * adapter in its m_songsAdapter field and starts loader 5. That loader's query is built from the
 * activity's projection, selection and sort-order fields. The loader callbacks swap each cursor
 * into the shared adapter and rebuild its alphabet indexer, and the sort dialog restarts the same
 * loader id to query again.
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
public class SongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Turns the Log.i calls in this class on or off; m_ERROR does the same for the Log.e calls.
	 */
	private static boolean m_INFO = true;

	private static boolean m_ERROR = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(m_INFO)Log.i("com.velbelor.musicplayerremix:SongListFragment onCreate", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SongListFragment onActivityCreated", "onActivityCreated");
		}

		//Turn on fastscroll and set the scrollbar style for both the list and grid views
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getListView().setFastScrollAlwaysVisible(true);
			((SongsRBFActivity)getActivity()).m_gvSongsList.setFastScrollAlwaysVisible(true);
			getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			((SongsRBFActivity)getActivity()).m_gvSongsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		}
		// Ten pixels of top and bottom padding go on both views on every API level, unlike the
		// fast-scroll settings above.
		getListView().setPadding(0, 10, 0, 10);
		((SongsRBFActivity)getActivity()).m_gvSongsList.setPadding(0, 10, 0, 10);

		//Set the adapter from the saved display view and sort order prefs
		int displayViewId = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultSongsDisplayView", 0);
		// The saved index, or 0 if none was saved, is passed in, and the returned layout resource
		// is what each adapter row is inflated from.
		int songsLayoutResId = ((SongsRBFActivity)getActivity()).displayViewSelector(displayViewId, false);

		// The sort order is restored before initLoader below, so whatever sort state
		// sortOrderSelector puts on the activity is in place when onCreateLoader builds the first
		// query. The adapter starts with a null cursor and gets its data in onLoadFinished. Loader
		// id 5 must stay in step with the restartLoader call in SongSortOptionsDialogFragment.
		int sortOrderId = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultSongsSortOrder", 0);
		((SongsRBFActivity)getActivity()).sortOrderSelector(sortOrderId, false);
		
		((SongsRBFActivity)getActivity()).m_songsAdapter = new SimpleSongsAdapter(getActivity(),
																						songsLayoutResId, 
																						null, 
																						((SongsRBFActivity)getActivity()).m_uiBindFrom, 
																						null, 
																						Integer.MIN_VALUE,
																						((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
		//Initialise the loader, using the callbacks onCreateLoader, onLoadFinished and onLoaderReset further below
		getLoaderManager().initLoader(5, null, this);
		
		//Connect list adapter to this fragment's list view
		setListAdapter(((SongsRBFActivity)getActivity()).m_songsAdapter);	
		//Connect listener to this fragment's list view - for when item from ListView is clicked
		getListView().setOnItemClickListener(((SongsRBFActivity)getActivity()).SongItemClickListener);
		
		//Also connect adapter to grid view
		((SongsRBFActivity)getActivity()).m_gvSongsList.setAdapter(((SongsRBFActivity)getActivity()).m_songsAdapter);
		//Also connect listener to gridview for when item from GridView is clicked
		((SongsRBFActivity)getActivity()).m_gvSongsList.setOnItemClickListener(((SongsRBFActivity)getActivity()).SongItemClickListener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SongListFragment onCreateView", "onCreateView");
		}

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_songs_fragment, container, false);
	}

	// Called when a new Loader needs to be created
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Projection, selection and sort order are read from the host activity when the loader is
		// created, so a restartLoader after m_songsSortOrder changes queries again in the new
		// order. Selection args are null, so m_whereStr must hold any values inline. If building
		// fails, the exception is logged and null is returned.
		CursorLoader cl = null;
		try{
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:SongListFragment Loader onCreateLoader", "beginning");
			}
			//Create the cursor loader along with its connected cursor
			cl = new CursorLoader(
					getActivity(), 
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					((SongsRBFActivity)getActivity()).m_uiBindFrom, 
					((SongsRBFActivity)getActivity()).m_whereStr, 
					null, 
					((SongsRBFActivity)getActivity()).m_songsSortOrder
					);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
			}
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor is only logged, then swapped in like any other, which leaves the adapter
		// empty. The adapter gets the cursor before the alphabet indexer is rebuilt from it, so
		// the fast-scroll sections match the rows shown. The loader owns the cursors, and
		// swapCursor does not close the one it replaces.
		try{
			if (data != null){
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:SongListFragment Loader onLoadFinished" , "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
				}
			} else {
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:SongListFragment Loader onLoadFinished" , "onLoadFinished - data cursor is NULL");
				}
			}

			// Swap the new cursor in, to the adapter
			((SongsRBFActivity)getActivity()).m_songsAdapter.swapCursor(data);
			
			((SongsRBFActivity)getActivity()).m_songsAdapter.setupAlphabetIndexer(data);
			
						
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Runs when the loader's cursor is about to be closed. Clearing both the adapter and the
		// indexer stops them from reading it afterwards.
		try{
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:SongListFragment Loader onLoaderReset", "onLoaderReset");
			}
			// Swap out the now late cursor
			((SongsRBFActivity)getActivity()).m_songsAdapter.swapCursor(null);
			((SongsRBFActivity)getActivity()).m_songsAdapter.setupAlphabetIndexer(null);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Clears the indexer and drops the activity's adapter reference, so a later
		// onActivityCreated builds a fresh adapter. Any failure here, such as no host activity, is
		// logged instead of thrown.
		try{
			if (m_INFO) {
				Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
			}
			((SongsRBFActivity) getActivity()).m_songsAdapter.setupAlphabetIndexer(null);
			((SongsRBFActivity)getActivity()).m_songsAdapter = null;

		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
			}
		}
	}
}
