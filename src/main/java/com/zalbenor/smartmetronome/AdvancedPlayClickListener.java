/*
 * Makes each play button click on the advanced page pause a playing engine, resume a paused one,
 * or start the worker and the engine on the first click. The button is selected while the engine
 * plays, which shows the pause icon.
 */
package com.zalbenor.smartmetronome;

import android.view.View;

import com.zalbenor.smartmetronome.MainActivity.AdvancedMetronomeFragment;

class AdvancedPlayClickListener implements View.OnClickListener {
	
	final AdvancedMetronomeFragment fragment;
	
	AdvancedPlayClickListener(AdvancedMetronomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Once the worker is running, clicks only toggle pause and resume.
			if (fragment.engine.isWorkerRunning()) {
				if (!fragment.engine.isPaused()) {
					fragment.engine.pause();
					fragment.playButton.setSelected(false);
				} else {
					fragment.engine.resume();
					fragment.playButton.setSelected(true);
				}
			} else {
				// The worker is started before start is called.
				fragment.engine.startWorker();
				fragment.engine.start();
				fragment.playButton.setSelected(true);
			}
		} catch (InterruptedException e) {
		}
		// Redraws the button so its new selected state shows.
		fragment.playButton.invalidate();
	}
}
