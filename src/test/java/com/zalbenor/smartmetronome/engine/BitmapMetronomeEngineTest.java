/*
 * Draws BitmapMetronomeEngine's beat lights straight into a bitmap holder, calling refresh and
 * drawFrame on the test thread. It samples pixels at the light centres to check the layout for a
 * given beats-per-bar, and which light is lit for a given beat count and phase.
 */
package com.zalbenor.smartmetronome.engine;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalbenor.smartmetronome.BitmapSurfaceHolder;
import com.zalbenor.smartmetronome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapMetronomeEngineTest {

    private static final int ACCENT_ON = 0xFFFF1744;
    private static final int ACCENT_OFF = 0xFF8B2A2A;
    private static final int TICK_ON = 0xFFFFEA00;
    private static final int TICK_OFF = 0xFF6B6530;
    private static final int BACKGROUND = 0xFF333333;

    // 800 x 205 px at 160 dpi: a 5 px strip below, lights of 90 px centred at y 100 in one row,
    // at y 50 and y 150 in two.
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(800, 205);
    private BitmapMetronomeEngine engine;

    @Before
    public void setUp() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        engine = new BitmapMetronomeEngine(RuntimeEnvironment.getApplication(), 120, 4);
        // The holder and the four mipmap images are supplied before any refresh or drawFrame
        // draws.
        engine.setSurfaceBitmaps(holder,
                BitmapFactory.decodeResource(resources, R.mipmap.metronome_rectangle),
                BitmapFactory.decodeResource(resources, R.mipmap.metronome_gold_needle),
                BitmapFactory.decodeResource(resources, R.mipmap.metronome_gold_weight),
                BitmapFactory.decodeResource(resources, R.mipmap.metronome_gold_mark));
    }

    private int pixel(int x, int y) {
        return holder.bitmap.getPixel(x, y);
    }

    @Test
    public void oneRowUpToEightBeatsAndTwoAboveWithTheLargerHalfAndTheAccentOnTop() {
        engine.setBeatsPerBar(8);
        engine.refresh();
        for (int i = 0; i < 8; ++i) {
            // Eight lights share 800 px at 100 px each, so their centres fall at 50 + 100 i: 50,
            // 150, and so on up to 750.
            assertEquals(i == 0 ? ACCENT_OFF : TICK_OFF, pixel(50 + 100 * i, 100));
        }
        assertEquals(BACKGROUND, pixel(50, 50));

        engine.setBeatsPerBar(9);
        engine.refresh();
        for (int i = 0; i < 5; ++i) {
            // With nine beats the top row takes five lights, each 800 / 5 = 160 px wide with
            // centres at 80 + 160 i. The bottom four are 200 px wide, centred at 100 + 200 i.
            assertEquals(i == 0 ? ACCENT_OFF : TICK_OFF, pixel(80 + 160 * i, 50));
        }
        for (int i = 0; i < 4; ++i) {
            assertEquals(TICK_OFF, pixel(100 + 200 * i, 150));
        }
        assertEquals(BACKGROUND, pixel(100, 100));
    }

    @Test
    public void theSoundingBeatIsLitOnlyInTheFirstFortyPercentOfItsPeriodWhileTimed() {
        MetronomeEngine.BeatState state = engine.state;
        state.beatCount = 2;
        // Before startTime is set the frame is not timed, so no light is lit even early in the
        // beat.
        engine.drawFrame(state, 0.3f);
        assertEquals(TICK_OFF, pixel(300, 100));

        state.startTime = 1;
        engine.drawFrame(state, 0.3f);
        assertEquals(ACCENT_OFF, pixel(100, 100));
        // With four beats the lights are 200 px wide, centred at 100, 300, 500 and 700. Beat count
        // 2 lights index (2 − 1) mod 4 = 1, at x 300, because phase 0.3 is below 0.4.
        assertEquals(TICK_ON, pixel(300, 100));
        // The progress strip runs to 30% of the width.
        assertEquals(0xFF0066BB, pixel(230, 203));
        // 30% of 800 px is 240, so x 230 is inside the strip and x 250 is past it; y 203 lies
        // within the 5 px strip.
        assertEquals(BACKGROUND, pixel(250, 203));

        engine.drawFrame(state, 0.5f);
        // Phase 0.5 is past the first 40% of the beat, so the light is off.
        assertEquals(TICK_OFF, pixel(300, 100));

        state.beatCount = 5;
        engine.drawFrame(state, 0.1f);
        // Beat count 5 gives (5 − 1) mod 4 = 0, which is the accent light at x 100.
        assertEquals(ACCENT_ON, pixel(100, 100));
    }
}
