/*
 * Turns seek bar movement on the advanced page into a bpm and passes it to the fragment, its
 * engine and the bpm picker. The touch start and stop callbacks do nothing.
 */
package com.zalbenor.smartmetronome;

import android.widget.SeekBar;

import com.zalbenor.smartmetronome.MainActivity.AdvancedMetronomeFragment;

class BpmSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final AdvancedMetronomeFragment fragment;
	
	BpmSeekBarListener(AdvancedMetronomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// progress 0..280 maps to 20..300 bpm
		fragment.bpm = progress + 20;
		// This runs for programmatic setProgress calls too, such as the one in
		// AdvancedBpmListener, where the picker already holds this value.
		fragment.engine.setBpm(fragment.bpm);
		fragment.bpmPicker.setValue(fragment.bpm);
	}
}
