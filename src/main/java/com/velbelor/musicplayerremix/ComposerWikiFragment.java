/*
 * Once the activity exists, takes the wiki home URL from the host ComposersongsRBFActivity and the
 * webWiki view from its layout, sets the view to fit pages to its width, attaches the inherited
 * clients, then loads that URL.
 */
package com.velbelor.musicplayerremix;

import android.os.Bundle;
import android.webkit.WebView;

public class ComposerWikiFragment extends WikiFragment {

	@Override
	public void onActivityCreated(Bundle savedInstantceState) {
        super.onActivityCreated(savedInstantceState);
        
        m_wikiHomeUrl = ((ComposersongsRBFActivity)getActivity()).m_wikiHomeUrl;
        m_webWiki = (WebView)getActivity().findViewById(R.id.webWiki);
    	
    	m_webWiki.getSettings().setLoadWithOverviewMode(true);
    	m_webWiki.getSettings().setUseWideViewPort(true);
    	
    	m_webWiki.setWebViewClient(m_wvcWiki);
    	m_webWiki.setWebChromeClient(m_wccWiki);
    	
    	m_webWiki.loadUrl(m_wikiHomeUrl);
        
	}

}
