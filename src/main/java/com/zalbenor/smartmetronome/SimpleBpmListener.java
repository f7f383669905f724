/*
 * Copies each bpm picker change on the simple page into the fragment's bpm field and its engine.
 */
package com.zalbenor.smartmetronome;

import android.widget.NumberPicker;

import com.zalbenor.smartmetronome.MainActivity.SimpleMetronomeFragment;

class SimpleBpmListener implements NumberPicker.OnValueChangeListener {

    final SimpleMetronomeFragment fragment;

    SimpleBpmListener(SimpleMetronomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Keeps the field current so getBpm, which is read on page switch and in onStop, sees the
        // picker's value.
        fragment.bpm = picker.getValue();
        fragment.engine.setBpm(fragment.bpm);
    }
}
