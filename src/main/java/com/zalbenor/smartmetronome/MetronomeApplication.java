package com.zalbenor.smartmetronome;

import android.app.Application;

import com.zalbenor.smartmetronome.crash.CrashHandler;

/** Starts the crash log once, when the process starts. */
public class MetronomeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // After this, CrashHandler is the default handler for uncaught exceptions.
        CrashHandler.getInstance().init(this, this);
    }
}
