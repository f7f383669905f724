/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report before the
 * previous handler takes over. init must run first: it stores the context and application,
 * remembers the current default handler and puts this one in its place. On a crash,
 * uncaughtException passes the throwable through handleCrash to writeCrashLog. writeCrashLog joins
 * the extraInfo key=value lines with the stack traces of the whole cause chain and, when external
 * storage is mounted, writes them to one fixed log file.
 */
package com.zalbenor.smartmetronome.crash;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach this
     * single instance.
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * Captured in init before this handler replaces it, so crashes still reach it after the report
     * is written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;
    private Application application;
    /**
     * Each entry becomes one key=value line at the top of the report, in HashMap iteration order.
     */
    private Map<String, String> extraInfo = new HashMap<>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler(){}

    public static CrashHandler getInstance(){
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable cause) {
        // The crash is logged, then handed to the previous default handler, which ends the
        // process; application.onTerminate runs only when there was none.
        handleCrash(cause);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, cause);
        }else {
            application.onTerminate();
        }
    }

    /**
     * Returns false only for a null throwable, which skips the log; uncaughtException ignores the
     * result.
     */
    private boolean handleCrash(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        writeCrashLog(ex);
        return true;
    }

    private void writeCrashLog(Throwable ex){
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = extraInfo.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable cause = ex;
        // The do-while prints the top throwable first, then walks getCause until null, appending
        // each trace in turn.
        do {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        } while (cause != null);
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            String status = Environment.getExternalStorageState();
            // Without mounted external storage no toast is shown, nothing is written and the
            // report is dropped.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crashs";
                // Shows the log directory path as a toast before anything is written, on threads
                // that have a looper, which a toast needs.
                if (Looper.myLooper() != null) {
                    Toast.makeText(context, path, Toast.LENGTH_LONG).show();
                }
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name is fixed and the stream is opened without append, so each crash
                // overwrites the previous report.
                FileOutputStream fos = new FileOutputStream(path + "/error-crashs.log");
                try {
                    fos.write(sb.toString().getBytes());
                    fos.flush();
                } finally {
                    // Closed in finally so the stream is released even when write throws; that
                    // exception then reaches the catch below.
                    fos.close();
                }
            }
        } catch (Exception e) {
            // Any failure while writing, such as a file that cannot be opened, is only logged, so
            // the crash still goes on to the default handler.
            Log.e("CrachHandler", "an error occured while writing file...", e);
        }
    }

    /**
     * Call once, early: a second call would store this handler itself as the previous default.
     */
    public void init(Context context, Application app) {
        application = app;
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
