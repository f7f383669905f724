/*
 * Applies a beat count chosen in the advanced page's spinner to the fragment and its engine, and
 * redraws only when the engine is not playing.
 */
package com.zalbenor.smartmetronome;

import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.smartmetronome.MainActivity.AdvancedMetronomeFragment;

class BeatSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final AdvancedMetronomeFragment fragment;
	
	BeatSpinnerListener(AdvancedMetronomeFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Spinner positions are zero-based, so position 3 means 4 beats.
		fragment.beat = fragment.beatPicker.getSelectedItemPosition() + 1;
		fragment.engine.setBeatsPerBar(fragment.beat);
		
		// A stopped or paused engine is refreshed so the new beat count shows; a playing one is
		// left alone.
		if (!fragment.engine.isWorkerRunning() || fragment.engine.isPaused()) {
			fragment.engine.refresh();
		}
	}
	
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
