package com.velbelor.musicplayerremix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the tutorial, one TutorialFragment per drawable name, in the order shown. The last
 * page is getCount() - 1.
 */
public class TutorialFragmentPagerAdapter extends FragmentPagerAdapter {

	// drawable resource names of the tutorial pages, looked up by name in TutorialFragment
	private static final String[] TUTORIAL_PAGES = new String[] {
		"tutorial_page1",
		"tutorial_page2",
		"tutorial_page3",
		"tutorial_page4",
		"tutorial_page5"
	};

	public TutorialFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return TutorialFragment.newInstance(TUTORIAL_PAGES[position]);
	}

	@Override
	public int getCount() {
		return TUTORIAL_PAGES.length;
	}
}
