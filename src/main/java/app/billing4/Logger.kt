/*
 * Log levels for billing code: DebugLogger writes to Logcat, and ReleaseLogger hands lines to the
 * app's logger.
 */
package app.billing4

/**
 * The billing layer's log.
 */
interface Logger {
    fun debug(tag: String, message: String)

    fun warn(tag: String, message: String)

    fun error(tag: String, message: String)

    fun error(tag: String, message: String, error: Throwable)
}
