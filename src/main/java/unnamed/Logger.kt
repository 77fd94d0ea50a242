/*
 * Process-wide logger that drops messages above a settable level and writes the rest through Log.d
 * under one fixed tag.
 */
package unnamed

import android.util.Log

object Logger {
    var logLevel = LogLevel.ERROR

    private fun log(level: LogLevel, message: String, throwable: Throwable? = null) {
        // A message passes when its level value is at or below the configured one.
        if (level.value <= logLevel.value) {
            Log.d("AudioPlayers", message, throwable)
        }
    }

    fun error(message: String) {
        log(LogLevel.ERROR, message)
    }

    fun error(message: String, throwable: Throwable) {
        log(LogLevel.ERROR, message, throwable)
    }

    @Suppress("unused")
    fun info(message: String) {
        log(LogLevel.INFO, message)
    }
}
