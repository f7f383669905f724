/*
 * Makes each play button click on the simple page pause a playing engine, resume a paused one, or
 * start the worker and the engine on the first click. The button's selected state follows
 * playback, so it shows the pause icon while the engine plays and the play icon otherwise.
 */
package com.zalbenor.smartmetronome;

import android.view.View;

import com.zalbenor.smartmetronome.MainActivity.SimpleMetronomeFragment;

class SimplePlayClickListener implements View.OnClickListener {

    final SimpleMetronomeFragment fragment;

    SimplePlayClickListener(SimpleMetronomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Once the worker is running, the engine has already been started, so clicks only
            // pause or resume it.
            if (fragment.engine.isWorkerRunning()) {
                if (!fragment.engine.isPaused()) {
                    fragment.engine.pause();
                    fragment.playButton.setSelected(false);
                } else {
                    fragment.engine.resume();
                    fragment.playButton.setSelected(true);
                }
            } else {
                // The worker is started before start; the button shows pause from then on.
                fragment.engine.startWorker();
                fragment.engine.start();
                fragment.playButton.setSelected(true);
            }
        } catch (InterruptedException e) {
        }
        // Redraws the button so its new icon appears.
        fragment.playButton.invalidate();
    }
}
