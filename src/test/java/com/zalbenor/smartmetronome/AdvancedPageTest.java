/*
 * Drives the advanced page of a freshly launched app through its tempo picker, seek bar, beat
 * spinner and play button. It checks that each control moves the others and the engine's private
 * fields, and that the drawn beat lights follow the beat count. Native graphics mode lets the
 * surface drawing land in a real bitmap whose pixels can be read.
 */
package com.zalbenor.smartmetronome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zalbenor.smartmetronome.MainActivity.AdvancedMetronomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvancedPageTest {

    private AdvancedMetronomeFragment page;

    @Before
    public void launch() throws Exception {
        page = (AdvancedMetronomeFragment) RunningApp.<MainActivity>launch().get().fragments[1];
    }

    @Test
    public void pickerSeekBarAndSpinnerSetTempoAndBeatsAndTheLightsFollow() {
        // Created before the controls change, so the redraws they cause go into this bitmap, which
        // the last check reads.
        Bitmap face = RunningApp.createSurface(page.rootView, 800, 205);

        RunningApp.turn(page.bpmPicker, 120);
        // The seek bar holds bpm minus 20: 120 gives progress 100, and progress 0 gives back 20.
        assertEquals(100, page.seekBar.getProgress());
        page.seekBar.setProgress(0);
        assertEquals(20, page.bpmPicker.getValue());
        page.seekBar.setProgress(100);
        assertEquals(120, page.bpmPicker.getValue());
        assertEquals(120, (int) ReflectionHelpers.getField(page.engine, "bpm"));

        SpinnerAdapter beats = page.beatPicker.getAdapter();
        assertEquals(16, beats.getCount());
        assertEquals("16", beats.getItem(15));
        page.beatPicker.setSelection(8);
        // The spinner reports a selection through the main looper, so the looper is idled before
        // the page's beat count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Spinner positions start at one beat, so position 8 is nine beats.
        assertEquals(9, page.beat);
        assertEquals(9, (int) ReflectionHelpers.getField(page.engine, "beatsPerBar"));
        assertEquals(0xFFFFFFFF, ((TextView) page.beatPicker.getSelectedView()).getCurrentTextColor());
        TextView dropDown = (TextView) beats.getDropDownView(0, null, page.beatPicker);
        assertEquals(0xFF000000, dropDown.getCurrentTextColor());
        // Nine beats are drawn in two rows, the unlit accent first in the upper one.
        assertEquals(0xFF8B2A2A, face.getPixel(80, 50));
    }

    @Test
    public void playButtonStartsPausesAndResumesTheTicking() throws Exception {
        // At 300 bpm a beat lasts 60000 / 300 = 200 ms, so the helper's waits for two beats end
        // quickly.
        RunningApp.turn(page.bpmPicker, 300);
        RunningApp.playPauseResume(page.playButton, page.engine);
    }
}
