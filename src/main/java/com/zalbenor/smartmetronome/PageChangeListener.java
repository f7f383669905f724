/*
 * Handles a page change by stopping the page being left, carrying its bpm and beat into the newly
 * selected page, making that page current on the activity and starting it. Scroll callbacks are
 * ignored.
 */
package com.zalbenor.smartmetronome;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	
	final MainActivity activity;
	
	PageChangeListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		if (activity.currentFragment != null) {
			// Values are read before stop and written after the switch, so the new page receives
			// the old page's settings.
			int bpm = activity.currentFragment.getBpm();
			int beat = activity.currentFragment.getBeat();
			activity.currentFragment.stop();
			activity.currentFragment = activity.fragments[position];
			activity.currentFragment.setBpm(bpm);
			activity.currentFragment.setBeat(beat);
		} else {
			activity.currentFragment = activity.fragments[position];
		}
		activity.currentFragment.start();
	}
}
