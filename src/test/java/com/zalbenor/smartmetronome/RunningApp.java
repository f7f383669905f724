package com.zalbenor.smartmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.NumberPicker;

import com.zalbenor.smartmetronome.engine.MetronomeEngine;
import com.zalbenor.smartmetronome.widget.DrawableButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

/** Runs the app as the system and a user would, for the tests and the start command. */
public final class RunningApp {

    /** Starts the activity that the manifest names as the launcher, with the system's launch intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // This is null if the manifest names no launcher activity, and then the next line fails.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        // This runs what those steps posted to the main thread, such as fragment transactions,
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Turns a picker as a finger does: its value changes and its listener hears of it. */
    static void turn(NumberPicker picker, int value) {
        // This is NumberPicker's private setter; true makes it call the value-change listener,
        // which the public setValue does not.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** Creates the page's surface, as the device does, with a holder that draws into a bitmap. */
    static Bitmap createSurface(View page, int width, int height) {
        SurfaceView view = page.findViewById(R.id.surfaceView);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(width, height);
        // Only surfaceCreated is called, so surfaceChanged and surfaceDestroyed never reach the
        // callbacks.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return holder.bitmap;
    }

    public static ShadowSoundPool sounds(MetronomeEngine engine) {
        return shadowOf((SoundPool) ReflectionHelpers.getField(engine, "soundPool"));
    }

    static long beatsCounted(MetronomeEngine engine) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "state"), "beatCount");
    }

    /** Waits, 5 s at most, for the worker thread to make the condition true. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 tries of 10 ms make the 5 s, and the condition is read once more for the assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Presses play, pause and play again, and ends paused. Sounds are read only while the worker
     * is paused, since the sound pool's record is not made for reading while it plays.
     */
    static void playPauseResume(DrawableButton button, MetronomeEngine engine) throws InterruptedException {
        ShadowSoundPool sounds = sounds(engine);
        button.performClick();
        assertTrue(button.isSelected());
        await(() -> beatsCounted(engine) >= 2);

        button.performClick();
        assertFalse(button.isSelected());
        await(engine::isPaused);
        assertTrue(sounds.wasResourcePlayed(R.raw.accent));
        assertTrue(sounds.wasResourcePlayed(R.raw.tick));
        int played = sounds.getResourcePlaybacks(R.raw.accent).size() + sounds.getResourcePlaybacks(R.raw.tick).size();
        long counted = beatsCounted(engine);
        // Half a second is 2.5 beats at 300 bpm, so a worker still running would count more.
        Thread.sleep(500);
        assertEquals(counted, beatsCounted(engine));
        assertEquals(played, sounds.getResourcePlaybacks(R.raw.accent).size() + sounds.getResourcePlaybacks(R.raw.tick).size());

        button.performClick();
        assertTrue(button.isSelected());
        await(() -> !engine.isPaused() && beatsCounted(engine) >= 2);
        button.performClick();
        await(engine::isPaused);
        // Resuming must have played more sounds than the first run did.
        assertTrue(sounds.getResourcePlaybacks(R.raw.accent).size() + sounds.getResourcePlaybacks(R.raw.tick).size() > played);
    }
}
