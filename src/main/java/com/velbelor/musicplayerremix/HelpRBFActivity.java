package com.velbelor.musicplayerremix;

import android.widget.AdapterView;
import android.widget.SimpleAdapter;

/**
 * Help screen hosting the help topics (HelpListFragment) and the support topics
 * (SupportListFragment); the adapters and click listeners live here. Only the members its callers
 * use are declared so far; their bodies are not written yet.
 */
public class HelpRBFActivity extends RemixBrowsingFragmentActivity {

	public SimpleAdapter m_helpAdapter;
	public SimpleAdapter m_supportAdapter;
	public AdapterView.OnItemClickListener HelpItemClickListener;
	public AdapterView.OnItemClickListener SupportItemClickListener;

	@Override
	public void mediaServiceReady() {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateList() {
		throw new UnsupportedOperationException("not written yet");
	}
}
