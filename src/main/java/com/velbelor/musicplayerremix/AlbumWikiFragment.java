/*
 * Loads an album's wiki page into the activity's WebView, taking the start URL from the hosting
 * AlbumsongsRBFActivity.
 */
package com.velbelor.musicplayerremix;

import android.os.Bundle;
import android.webkit.WebView;

public class AlbumWikiFragment extends WikiFragment {	
	public AlbumWikiFragment() {
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		m_wikiHomeUrl = ((AlbumsongsRBFActivity) getActivity()).m_wikiHomeUrl;
		
		// The WebView comes from the activity's layout, not this fragment's view.
		m_webWiki = (WebView) getActivity().findViewById(R.id.webWiki);
		m_webWiki.getSettings().setLoadWithOverviewMode(true);
		m_webWiki.getSettings().setUseWideViewPort(true);
		m_webWiki.setWebViewClient(m_wvcWiki);
		m_webWiki.setWebChromeClient(m_wccWiki);
		m_webWiki.loadUrl(m_wikiHomeUrl);
	}
}
