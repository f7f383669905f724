/*
 * Checks that the application installs CrashHandler as the default uncaught-exception handler.
 * When external storage is mounted, the handler appends the stack trace to a log there, and in
 * every tested case it hands the exception on to the handler set before it. A recording handler
 * takes the runtime's place and collects what is handed on.
 */
package com.zalbenor.smartmetronome.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * The log file the handler is expected to write, under the external storage directory.
     */
    private final File log = new File(Environment.getExternalStorageDirectory(), "crashs/error-crashs.log");

    private final List<Throwable> chained = new ArrayList<>();

    /** As on a device, the runtime's own handler, which ends the process, is there before the app starts. */
    @Before
    public void startTheAppAfterTheRuntimesHandler() {
        // Set before onCreate, so CrashHandler's init finds this as the handler to pass exceptions
        // on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, cause) -> chained.add(cause));
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void theAppWritesAnUncaughtExceptionToTheCrashLogThenHandsItOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);
        IllegalStateException crash = new IllegalStateException("beat lost");

        // Called directly on the test thread; the recording handler ends nothing, so the test goes
        // on.
        handler.uncaughtException(Thread.currentThread(), crash);

        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("java.lang.IllegalStateException: beat lost"));
        // The exception was created in this test, so its trace names this class.
        assertTrue(text.contains("at com.zalbenor.smartmetronome.crash.CrashHandlerTest"));
        assertEquals(Arrays.asList(crash), chained);
    }

    @Test
    public void aCrashOnAThreadWithoutALooperIsWrittenToTheCrashLogToo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("worker lost");
        });
        thread.start();
        // The JVM runs the uncaught-exception handler on the dying thread before it ends, so join
        // returns only after the log has been written.
        thread.join();

        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("java.lang.IllegalStateException: worker lost"));
        assertEquals(1, chained.size());
    }

    @Test
    public void aNullThrowableIsHandedOnAndNothingIsWrittenToUnmountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), null);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException());
        // Both calls reach the previous handler, the null one included.
        assertEquals(2, chained.size());
        assertFalse(log.exists());
    }
}
