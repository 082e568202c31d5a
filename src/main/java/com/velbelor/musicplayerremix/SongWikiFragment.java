/*
 * Loads one URL into a WebView held by the parent WikiFragment, using the view and chrome clients
 * WikiFragment provides. newInstance sets the URL before the fragment is added. The page loads in
 * onActivityCreated, which runs after onCreateView has stored the inflated view that loadPage
 * searches for the WebView.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class SongWikiFragment extends WikiFragment {

	//Members
	Context context = null;
	View fragmentView;
	final boolean m_INFO = true;
	final boolean m_ERROR = true;

	public SongWikiFragment() {
		super();
	}

	public final void newInstance(Context context, String wikiHomeUrl) {
		Log.i("com.velbelor.musicplayerremix:SongWikiFragment newInstance", "wikiHomeUrl = " + wikiHomeUrl);

		this.context = context;
		m_wikiHomeUrl = wikiHomeUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.i("com.velbelor.musicplayerremix:SongWikiFragment onCreate", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("com.velbelor.musicplayerremix:SongWikiFragment onCreateView", "onCreateView");
		fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 

		super.onActivityCreated(savedInstanceState);

		Log.i("com.velbelor.musicplayerremix:SongWikiFragment onActivityCreated", "onActivityCreated");

		loadPage();
	}

	private void loadPage() {
		try {
			Log.i("com.velbelor.musicplayerremix:SongWikiFragment loadPage", "wikiHomeUrl = " + m_wikiHomeUrl);
			m_webWiki = (WebView) fragmentView.findViewById(R.id.webWiki);
			// Overview mode with a wide viewport zooms out so the full page width fits the screen.
			m_webWiki.getSettings().setLoadWithOverviewMode(true);
			m_webWiki.getSettings().setUseWideViewPort(true);
			// Installing the inherited clients before loadUrl lets them handle the very first
			// navigation.
			m_webWiki.setWebViewClient(m_wvcWiki);
			m_webWiki.setWebChromeClient(m_wccWiki);
			m_webWiki.loadUrl(m_wikiHomeUrl);
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in SongWikiFragment loadPage", e.getMessage(), e);
		}
	}
}
