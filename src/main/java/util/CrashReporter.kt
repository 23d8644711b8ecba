package util

import android.util.Log

/**
 * Reports problems worth looking into: exceptions, and messages about work that was skipped or
 * refused. Short log lines are kept as breadcrumbs and go out with the next report. Everything is
 * written to the Android log under "CrashReporter".
 */
class CrashReporter private constructor() {

    private val breadcrumbs = ArrayDeque<String>()

    @Synchronized
    fun log(message: String?) {
        if (breadcrumbs.size == MAX_BREADCRUMBS) breadcrumbs.removeFirst()
        breadcrumbs.addLast(message.toString())
    }

    @Synchronized
    fun recordException(throwable: Throwable) {
        Log.e(TAG, "exception; recent log: $breadcrumbs", throwable)
    }

    @Synchronized
    fun recordMessage(message: String) {
        Log.w(TAG, "$message; recent log: $breadcrumbs")
    }

    companion object {
        private const val TAG = "CrashReporter"
        private const val MAX_BREADCRUMBS = 32
        private val instance = CrashReporter()

        @JvmStatic
        fun getInstance(): CrashReporter = instance
    }
}
