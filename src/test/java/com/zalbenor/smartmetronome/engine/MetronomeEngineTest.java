/*
 * Tests MetronomeEngine's timing and sound logic by calling it directly. playBeats counts and
 * sounds a beat when the phase drops, and render takes the phase from a clock that a subclass
 * overrides. MetronomeWorker's pause removes a queued render frame and queues an acknowledgement.
 */
package com.zalbenor.smartmetronome.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zalbenor.smartmetronome.RunningApp.sounds;

import android.content.Context;

import com.zalbenor.smartmetronome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetronomeEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A beat sounds at each drop of the phase: the accent on a bar's first beat, else the tick. */
    @Test
    public void accentOnEachBarsFirstBeatTicksOnTheOthersAndOnlyTicksWithOneBeatABar() {
        MetronomeEngine bar = new MetronomeEngine(context, 120, 3);
        // The first call counts a beat, then the phase drops three times (0.5 to 0.1, 0.9 to 0.2,
        // 0.3 to 0.0), giving four beats. With three beats a bar, beats 1 and 4 are accents and
        // beats 2 and 3 are ticks.
        for (float phase : new float[]{0.0f, 0.5f, 0.1f, 0.9f, 0.2f, 0.3f, 0.0f}) {
            bar.playBeats(bar.state, phase);
        }
        assertEquals(4, bar.state.beatCount);
        assertEquals(2, sounds(bar).getResourcePlaybacks(R.raw.accent).size());
        assertEquals(2, sounds(bar).getResourcePlaybacks(R.raw.tick).size());

        MetronomeEngine single = new MetronomeEngine(context, 120, 1);
        // One first call plus two drops make three beats, and with one beat a bar none of them is
        // an accent.
        for (float phase : new float[]{0.0f, 0.5f, 0.0f, 0.5f, 0.0f}) {
            single.playBeats(single.state, phase);
        }
        assertFalse(sounds(single).wasResourcePlayed(R.raw.accent));
        assertEquals(3, sounds(single).getResourcePlaybacks(R.raw.tick).size());
    }

    @Test
    public void phaseIsTheTimeSinceStartWithinOneBeatsLength() throws Exception {
        long[] now = {7_000_000_000L};
        // currentNanos is overridden so the test sets the clock instead of reading the system one.
        MetronomeEngine engine = new MetronomeEngine(context, 120, 4) {
            @Override
            protected long currentNanos() {
                return now[0];
            }
        };
        // Paused, so that render draws this one frame and posts no next one.
        engine.state.paused = true;
        engine.render(engine.state, null);
        assertEquals(0.0f, engine.state.lastPhase, 1e-6f);
        now[0] += 250_000_000L;
        engine.render(engine.state, null);
        // At 120 bpm a beat lasts 500 ms, so 250 ms in gives phase 0.5.
        assertEquals(0.5f, engine.state.lastPhase, 1e-6f);
        assertEquals(1, engine.state.beatCount);
        now[0] += 375_000_000L;
        engine.render(engine.state, null);
        // At 625 ms in, 625 mod 500 leaves 125 ms, which is phase 0.25, and the wrap counted the
        // second beat.
        assertEquals(0.25f, engine.state.lastPhase, 1e-6f);
        assertEquals(2, engine.state.beatCount);
    }

    @Test
    public void pauseDropsThePendingFrameSoTheRenderLoopStops() throws Exception {
        MetronomeEngine engine = new MetronomeEngine(context, 120, 4);
        MetronomeWorker worker = new MetronomeWorker(engine);
        MessageThread.Message frame = new MessageThread.Message();
        frame.what = MetronomeEngine.WorkType.kMsgRender.ordinal();
        frame.payload = engine.state;
        // Holding the lock keeps the worker's own thread from taking messages meanwhile.
        synchronized (worker.lock) {
            // The render frame is queued first, so the pause has a pending frame to drop.
            worker.queue.add(frame);
            worker.handleMessage(MetronomeEngine.WorkType.kMsgPause.ordinal(), engine.state);
            assertTrue(engine.state.paused);
            // Only one message is left and it is the acknowledgement, so the render frame was
            // removed.
            assertEquals(1, worker.queue.size());
            assertEquals(MetronomeEngine.WorkType.kMsgPauseAck.ordinal(), worker.queue.firstElement().what);
        }
    }
}
