package app.billing4

/**
 * Release builds: lines go through the app's logger, which decides what is written.
 */
class ReleaseLogger : Logger {
    override fun debug(tag: String, message: String) {
        app.core.Logger.debug(tag, message)
    }

    override fun warn(tag: String, message: String) {
        app.core.Logger.warn(tag, message)
    }

    override fun error(tag: String, message: String) {
        app.core.Logger.error(tag, message, null)
    }

    override fun error(tag: String, message: String, error: Throwable) {
        app.core.Logger.error(tag, message, error)
    }
}
