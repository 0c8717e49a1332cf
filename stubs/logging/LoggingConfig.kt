// Stand-in for the app's logging SDK (obfuscated members a/c as the app calls them):
// installs logcat's Android logger at the given level.
package logging

import android.content.Context
import logcat.AndroidLogcatLogger
import logcat.LogPriority
import logcat.LogcatLogger

enum class LogLevel(val priority: LogPriority) {
    VERBOSE(LogPriority.VERBOSE),
    DEBUG(LogPriority.DEBUG),
    INFO(LogPriority.INFO),
    WARN(LogPriority.WARN),
    ERROR(LogPriority.ERROR),
}

class LoggingConfig private constructor() {
    fun a(context: Context, level: LogLevel) {
        if (!LogcatLogger.isInstalled) LogcatLogger.install()
        LogcatLogger.loggers.removeAll { it is AndroidLogcatLogger }
        LogcatLogger.loggers += AndroidLogcatLogger(level.priority)
    }

    companion object {
        val c = LoggingConfig()
    }
}
