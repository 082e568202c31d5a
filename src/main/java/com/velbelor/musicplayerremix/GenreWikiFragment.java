/*
 * Sets up the wiki WebView found in the activity's layout, wires in the inherited client objects,
 * and loads the home url copied from the hosting GenredetailsRBFActivity.
 */
package com.velbelor.musicplayerremix;

import android.os.Bundle;
import android.webkit.WebView;

public class GenreWikiFragment extends WikiFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        // Save a reference to the activity's own wiki url
        m_wikiHomeUrl = ((GenredetailsRBFActivity)getActivity()).m_wikiHomeUrl;

        m_webWiki = (WebView)getActivity().findViewById(R.id.webWiki);

        // Together, overview mode and a wide viewport make the page open zoomed out to fit the
        // screen width.
        m_webWiki.getSettings().setLoadWithOverviewMode(true);
        m_webWiki.getSettings().setUseWideViewPort(true);

        m_webWiki.setWebViewClient(m_wvcWiki);
        m_webWiki.setWebChromeClient(m_wccWiki);

        m_webWiki.loadUrl(m_wikiHomeUrl);
    }

}
