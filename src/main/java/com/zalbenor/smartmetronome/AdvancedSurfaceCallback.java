/*
 * Keeps the advanced engine's surface holder in step with the SurfaceView's lifecycle. The holder
 * is set on creation and on change and cleared on destruction, each time under the engine's lock,
 * and each set is followed by a refresh.
 */
package com.zalbenor.smartmetronome;

import android.view.SurfaceHolder;

import com.zalbenor.smartmetronome.MainActivity.AdvancedMetronomeFragment;

class AdvancedSurfaceCallback implements SurfaceHolder.Callback {
	
	final AdvancedMetronomeFragment fragment;
	
	AdvancedSurfaceCallback(AdvancedMetronomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Locking on the engine keeps this swap from interleaving with any other block
		// synchronized on the same engine object.
		synchronized (fragment.engine) {
			fragment.engine.setSurfaceHolder(holder);
		}
		fragment.engine.refresh();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (fragment.engine) {
			fragment.engine.setSurfaceHolder(holder);
		}
		fragment.engine.refresh();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (fragment.engine) {
			// The engine is left with no holder once the surface is gone.
			fragment.engine.setSurfaceHolder(null);
		}
	}
}
