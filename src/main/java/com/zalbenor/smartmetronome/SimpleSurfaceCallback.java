/*
 * Keeps the simple engine's surface holder in step with the SurfaceView's lifecycle. The holder is
 * set on creation and on size or format changes and cleared on destruction, each time under the
 * engine's lock. After each set, the engine is asked to refresh.
 */
package com.zalbenor.smartmetronome;

import android.view.SurfaceHolder;

import com.zalbenor.smartmetronome.MainActivity.SimpleMetronomeFragment;

class SimpleSurfaceCallback implements SurfaceHolder.Callback {

    final SimpleMetronomeFragment fragment;

    SimpleSurfaceCallback(SimpleMetronomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Locking on the engine keeps this swap from interleaving with any other block
        // synchronized on the same engine object.
        synchronized (fragment.engine) {
            fragment.engine.setSurfaceHolder(holder);
        }
        // The refresh comes after the new holder is in place, and outside the lock.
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
