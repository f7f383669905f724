/*
 * Copies each beat picker change on the simple page into the fragment's beat field and the
 * engine's beats per bar, without a redraw.
 */
package com.zalbenor.smartmetronome;

import android.widget.NumberPicker;

import com.zalbenor.smartmetronome.MainActivity.SimpleMetronomeFragment;

class SimpleBeatListener implements NumberPicker.OnValueChangeListener {

    final SimpleMetronomeFragment fragment;

    SimpleBeatListener(SimpleMetronomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Keeps the field current so getBeat, which is read on page switch and in onStop, returns
        // the picked value.
        fragment.beat = picker.getValue();
        fragment.engine.setBeatsPerBar(fragment.beat);

    }
}
