/*
 * Turns the simple page's tempo and beat pickers and presses its play button, checking both the
 * page's fields and its engine's. It also finds the pendulum weight in the drawn face to see that
 * the weight moves down as the tempo rises.
 */
package com.zalbenor.smartmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zalbenor.smartmetronome.MainActivity.SimpleMetronomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimplePageTest {

    private SimpleMetronomeFragment page;

    @Before
    public void launch() throws Exception {
        page = (SimpleMetronomeFragment) RunningApp.<MainActivity>launch().get().fragments[0];
    }

    @Test
    public void pickersSetTempoAndBeatsAndThePendulumWeightFollowsTheTempo() {
        Bitmap face = RunningApp.createSurface(page.rootView, 300, 400);
        // Measured at the launch tempo of 62 bpm, before any picker is turned.
        int weightAt62 = weightTop(face);

        RunningApp.turn(page.bpmPicker, 300);
        RunningApp.turn(page.beatPicker, 7);

        assertEquals(300, page.bpm);
        assertEquals(7, page.beat);
        assertEquals(300, (int) ReflectionHelpers.getField(page.engine, "bpm"));
        assertEquals(7, (int) ReflectionHelpers.getField(page.engine, "beatsPerBar"));
        // At 300 bpm the weight sits half the needle's length lower than at 20 bpm.
        assertTrue(weightTop(face) - weightAt62 > 100);
    }

    @Test
    public void playButtonStartsPausesAndResumesTheTicking() throws Exception {
        // At 300 bpm a beat is 200 ms long, so the helper's waits for two beats end quickly.
        RunningApp.turn(page.bpmPicker, 300);
        RunningApp.playPauseResume(page.playButton, page.engine);
    }

    /** The first row of the weight's colour in the upright pendulum's column. */
    private static int weightTop(Bitmap face) {
        for (int y = 0; y < face.getHeight(); ++y) {
            // The match is exact, so a pixel of any other shade does not stop the scan.
            if (face.getPixel(face.getWidth() / 2, y) == 0xFFFFC107) {
                return y;
            }
        }
        // Failing here keeps a face drawn without the weight from passing the comparison.
        throw new AssertionError("no weight drawn");
    }
}
