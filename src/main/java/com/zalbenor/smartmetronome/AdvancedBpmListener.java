/*
 * Copies each bpm picker change into the advanced fragment's bpm field and its engine, then moves
 * the seek bar so both controls show the same tempo.
 */
package com.zalbenor.smartmetronome;

import android.widget.NumberPicker;

import com.zalbenor.smartmetronome.MainActivity.AdvancedMetronomeFragment;

class AdvancedBpmListener implements NumberPicker.OnValueChangeListener {
	
	final AdvancedMetronomeFragment fragment;
	
	AdvancedBpmListener(AdvancedMetronomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		fragment.bpm = picker.getValue();
		fragment.engine.setBpm(fragment.bpm);
		// Seek bar progress is bpm minus 20, so 62 bpm puts the bar at 42.
		fragment.seekBar.setProgress(fragment.bpm - 20);
	}
}
