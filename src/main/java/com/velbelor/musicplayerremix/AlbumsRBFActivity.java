package com.velbelor.musicplayerremix;

import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Album browser: the albums in a list (AlbumListFragment, loader 6) or a grid sharing one adapter,
 * sorted and displayed as the album option dialogs choose. Only the members its callers use are
 * declared so far; their bodies are not written yet.
 */
public class AlbumsRBFActivity extends RemixBrowsingFragmentActivity {

	public SimpleAlbumsAdapter m_albumsAdapter;
	public GridView m_gvAlbumsList;
	public String m_albumsSortOrder;
	public int m_sortOrderId;
	public AdapterView.OnItemClickListener AlbumItemClickListener;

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
