package com.velbelor.musicplayerremix;

/**
 * Settings hub that lists and opens the settings screens (the *PrefsRBFActivity classes). Only the
 * members its base class requires are declared so far; their bodies are not written yet.
 */
public class PrefsRBFActivity extends RemixBrowsingFragmentActivity {

	@Override
	public void mediaServiceReady() {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateList() {
		throw new UnsupportedOperationException("not written yet");
	}
}
