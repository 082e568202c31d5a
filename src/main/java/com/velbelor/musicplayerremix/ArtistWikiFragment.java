/*
 * Once the host activity exists, takes the home URL from ArtistdetailsRBFActivity, finds the
 * webWiki view, turns on overview-mode and wide-viewport fitting, attaches the inherited clients
 * and loads that URL.
 */
package com.velbelor.musicplayerremix;

import android.os.Bundle;
import android.webkit.WebView;

public class ArtistWikiFragment extends WikiFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// get the webview set up so it's ready to view any entered urls
		m_wikiHomeUrl = ((ArtistdetailsRBFActivity)getActivity()).m_wikiHomeUrl;
		m_webWiki = ((WebView)getActivity().findViewById(com.velbelor.musicplayerremix.R.id.webWiki));
		m_webWiki.getSettings().setLoadWithOverviewMode(true);
		m_webWiki.getSettings().setUseWideViewPort(true);
        m_webWiki.setWebViewClient(m_wvcWiki);
        m_webWiki.setWebChromeClient(m_wccWiki);
		m_webWiki.loadUrl(m_wikiHomeUrl);
	}
	
}
