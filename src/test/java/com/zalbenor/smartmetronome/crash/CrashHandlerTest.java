package com.zalbenor.smartmetronome.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final File log = new File(Environment.getExternalStorageDirectory(), "crashs/error-crashs.log");

    @Test
    public void theAppWritesAnUncaughtExceptionToTheCrashLogOnExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("beat lost"));

        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("java.lang.IllegalStateException: beat lost"));
        assertTrue(text.contains("at com.zalbenor.smartmetronome.crash.CrashHandlerTest"));
    }

    @Test
    public void chainsToThePreviousHandlerOnlyForANullThrowableAndWritesOnlyToMountedStorage() {
        int[] chained = {0};
        Thread.setDefaultUncaughtExceptionHandler((thread, cause) -> ++chained[0]);
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(app, app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        handler.uncaughtException(Thread.currentThread(), null);
        assertEquals(1, chained[0]);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException());
        assertEquals(1, chained[0]);
        assertFalse(log.exists());
    }
}
