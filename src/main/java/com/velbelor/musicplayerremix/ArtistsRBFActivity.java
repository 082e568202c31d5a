package com.velbelor.musicplayerremix;

import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Artist browser: the artists in a list (ArtistListFragment, loader 7) or a grid sharing one
 * adapter, sorted and displayed as the artist option dialogs choose. Only the members its callers
 * use are declared so far; their bodies are not written yet.
 */
public class ArtistsRBFActivity extends RemixBrowsingFragmentActivity {

	public SimpleArtistsAdapter m_artistsAdapter;
	public GridView m_gvArtistsList;
	public String m_artistsSortOrder;
	public AdapterView.OnItemClickListener ArtistItemClickListener;

	/**
	 * Returns the item layout for the chosen display view.
	 */
	public int displayViewSelector(int displayViewOption, boolean updateView) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void sortOrderSelector(int which, boolean reloadList) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void mediaServiceReady() {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateList() {
		throw new UnsupportedOperationException("not written yet");
	}
}
