/*
 * Sends tagged messages to Android's log and, when file logging is on, appends them with a
 * timestamp to a text file under the app's external files directory. Every level method writes
 * only while the private enabled flag is set, but error and logError report to the crash reporter
 * before that check, so those reports happen even when logging is off. setContext must be called
 * before any file write, because writeToFile reads the stored context.
 */
package app.core;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {

    /**
     * A second switch, checked only inside the enabled branch, that also copies each message to
     * the log file.
     */
    public static boolean fileLoggingEnabled;
    private static boolean enabled;


    private static android.content.Context appContext;

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message, null);
            if (fileLoggingEnabled) writeToFile(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if(enabled) {
            Log.i(tag, message, null);
            if (fileLoggingEnabled) writeToFile(tag, message);
        }
    }

    public static void debug(String tag, String message) {

        if (enabled) {
            Log.d(tag, message);
            if (fileLoggingEnabled) writeToFile(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {

        reportThrowable(message, throwable);
        if(enabled) {

            // Appends the full stack trace to the message, so the file and logcat keep the same
            // text.
            Log.e(tag, message + "\n" + Log.getStackTraceString(throwable));
            if (fileLoggingEnabled) writeToFile(tag,  message + "\n" + Log.getStackTraceString(throwable));
        }

    }

    public static void logError(String tag, String message, Throwable throwable) {

        reportThrowable(message, throwable);
        if(enabled) {

            Log.e(tag,  message, null);
            if (fileLoggingEnabled) writeToFile(tag, message);
        }
    }

    /**
     * With no throwable, the message is wrapped in a RuntimeException so the reporter always has
     * an exception to record.
     */
    private static void reportThrowable(String message, Throwable throwable) {
        if (throwable != null)
            util.CrashReporter.getInstance().recordException(throwable);
        else
            util.CrashReporter.getInstance().recordException(new RuntimeException(message));
    }



    public static void setContext(android.content.Context context) {
        appContext = context;
    }

    public static boolean isExternalStorageMounted() {
        String state = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static int writeToFile(String tag, String logToWrite) {

        if (isExternalStorageMounted()) {
            // Asks for an external files subfolder named after the data directory's absolute path;
            // if getExternalFilesDir returns null, this line throws.
            File appDirectory = new File(appContext.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath());

            File logDirectory = new File(appDirectory + "/tracker_logs");
            // Writes only if the folder exists or can be created; otherwise the message is dropped
            // without notice.
            if (logDirectory.exists() || logDirectory.mkdirs()) {
                File logFile = new File(logDirectory, "log.txt");
                // Append mode adds one line per call, shaped like "<time> (Tracker)\tstarted";
                // try-with-resources closes the writer even after an IOException.
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                    writer.append(TimeUtil.getCurrentTime() + " (" + tag + ")\t" + logToWrite);
                    writer.newLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns 0 whether or not anything was written.
        return 0;
    }

}
