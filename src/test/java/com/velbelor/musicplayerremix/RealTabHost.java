package com.velbelor.musicplayerremix;

import org.robolectric.annotation.Implements;

import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

// Robolectric's own TabHost and TabSpec shadows keep tabs out of the TabWidget; these empty
// shadows take their place so that the framework's TabHost runs as on a device.
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
