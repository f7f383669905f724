/*
 * Tests MainActivity across page swipes, recreation, a full stop and key presses. A swipe pauses
 * the page left behind and hands its tempo and beats to the page shown. Recreation ends the old
 * engine's worker thread, and a full stop saves the values that the next launch reads. Volume keys
 * step the music stream and are consumed. Page state is read from fragment fields, and engine
 * state through reflection.
 */
package com.zalbenor.smartmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.zalbenor.smartmetronome.MainActivity.AdvancedMetronomeFragment;
import com.zalbenor.smartmetronome.MainActivity.SimpleMetronomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void swipingStopsTheOldPageAndHandsItsTempoAndBeatsToTheNewOne() throws Exception {
        MainActivity activity = RunningApp.<MainActivity>launch().get();
        SimpleMetronomeFragment simple = (SimpleMetronomeFragment) activity.fragments[0];
        AdvancedMetronomeFragment advanced = (AdvancedMetronomeFragment) activity.fragments[1];
        ViewPager pager = activity.findViewById(R.id.vp_contentpager);
        RunningApp.turn(simple.bpmPicker, 150);
        RunningApp.turn(simple.beatPicker, 7);
        // Started here so the check after the swipe can show that leaving the page pauses it.
        simple.playButton.performClick();

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The pause is taken up by the engine's worker thread, so the test polls for it rather
        // than asserting at once.
        RunningApp.await(simple.engine::isPaused);
        assertFalse(simple.playButton.isSelected());
        assertSame(advanced, activity.currentFragment);
        assertEquals(150, advanced.bpmPicker.getValue());
        // The seek bar holds bpm minus 20, so 150 gives 130; seven beats sit at spinner position
        // 6.
        assertEquals(130, advanced.seekBar.getProgress());
        assertEquals(6, advanced.beatPicker.getSelectedItemPosition());
        assertEquals(150, (int) ReflectionHelpers.getField(advanced.engine, "bpm"));
        assertEquals(7, (int) ReflectionHelpers.getField(advanced.engine, "beatsPerBar"));

        // The hand-over also runs the other way: the advanced page's tempo reaches the simple page
        // and its engine.
        RunningApp.turn(advanced.bpmPicker, 90);
        pager.setCurrentItem(0);
        assertSame(simple, activity.currentFragment);
        assertEquals(90, simple.bpmPicker.getValue());
        assertEquals(7, simple.beatPicker.getValue());
        assertEquals(90, (int) ReflectionHelpers.getField(simple.engine, "bpm"));
    }

    @Test
    public void aRecreatedActivityEndsTheOldWorkerAndSwipesBetweenThePagesItGotBack() throws Exception {
        ActivityController<MainActivity> controller = RunningApp.launch();
        SimpleMetronomeFragment old = (SimpleMetronomeFragment) controller.get().fragments[0];
        old.playButton.performClick();
        // Read before recreate, because afterwards the test reads its pages from the new activity.
        Thread worker = ReflectionHelpers.getField(old.engine, "worker");

        controller.recreate();
        // The old thread stops in its own time, so this polls for up to 5 s until it is no longer
        // alive.
        RunningApp.await(() -> !worker.isAlive());
        MainActivity activity = controller.get();
        SimpleMetronomeFragment simple = (SimpleMetronomeFragment) activity.fragments[0];
        RunningApp.turn(simple.bpmPicker, 150);
        ((ViewPager) activity.findViewById(R.id.vp_contentpager)).setCurrentItem(1);
        // The value reaches the new advanced page, which shows that the recreated activity's
        // fragments array holds the pages its pager switches between.
        assertEquals(150, ((AdvancedMetronomeFragment) activity.fragments[1]).bpmPicker.getValue());
    }

    @Test
    public void stoppingSavesTheCurrentPagesTempoAndBeatsForTheNextLaunch() throws Exception {
        ActivityController<MainActivity> first = RunningApp.launch();
        SimpleMetronomeFragment simple = (SimpleMetronomeFragment) first.get().fragments[0];
        RunningApp.turn(simple.bpmPicker, 90);
        RunningApp.turn(simple.beatPicker, 3);
        // The full pause, stop and destroy sequence runs whatever the activity saves on stop
        // before the second launch reads it.
        first.pause().stop().destroy();

        MainActivity next = RunningApp.<MainActivity>launch().get();
        simple = (SimpleMetronomeFragment) next.fragments[0];
        AdvancedMetronomeFragment advanced = (AdvancedMetronomeFragment) next.fragments[1];
        assertEquals(90, simple.bpmPicker.getValue());
        assertEquals(3, simple.beatPicker.getValue());
        assertEquals(90, advanced.bpmPicker.getValue());
        // Three beats sit at spinner position 2 on the advanced page.
        assertEquals(2, advanced.beatPicker.getSelectedItemPosition());
    }

    @Test
    public void volumeKeysRaiseAndLowerTheMusicStreamAndAreConsumed() throws Exception {
        MainActivity activity = RunningApp.<MainActivity>launch().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Starting at 5, one step up gives 6 and then two steps down give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // A true result from dispatchKeyEvent shows that the activity consumed the key.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
