/*
 * Writes each billing log line to Logcat at its level; both error forms use Log.e, and the second
 * also logs the throwable's stack trace.
 */
package app.billing4

import android.util.Log

/**
 * Debug builds: every line goes straight to Logcat.
 */
class DebugLogger : Logger {
    override fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    override fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    override fun error(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
