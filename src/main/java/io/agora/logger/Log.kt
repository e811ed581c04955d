/*
 * Formats each message into one timestamped line and sends it to logcat when Logger.DEBUG is set,
 * to an in-memory buffer in the main process, and to LogToFile. Debug lines are the exception and
 * never reach the file.
 */
package io.agora.logger

/**
 * @Description: 默认日志实现<p>
 */
class Log : ILog {

    companion object {
        const val LOG_LEVEL_DEBUG = 0x0001

        const val LOG_LEVEL_INFO = 0x0002

        const val LOG_LEVEL_ERROR = 0x0004

        const val LOG_LEVEL_WARNING = 0x0008
    }

    /**
     * Owned per instance, so the listener and getLogList only see lines logged through this
     * object.
     */
    private var logToMemory: LogToMemory = LogToMemory()

    override fun e(tag: String, msg: String) {
        if (Logger.DEBUG) {
            android.util.Log.e(tag, msg)
        }
        val logStr: String = parseLog(LOG_LEVEL_ERROR, tag, msg)
        // Only the main process keeps lines in memory, while the file write below runs in every
        // process.
        if (Logger.isMainProcess) {
            logToMemory.log(LOG_LEVEL_ERROR, logStr)
        }
        LogToFile.log(logStr)
    }

    override fun e(tag: String, msg: String, throwable: Throwable) {
        if (Logger.DEBUG) {
            android.util.Log.e(tag, msg, throwable)
        }
        // The stack trace is folded into the message, so the file line keeps it even with logcat
        // output off.
        val logStr: String =
                parseLog(LOG_LEVEL_ERROR, tag, "$msg exception: ${android.util.Log.getStackTraceString(throwable)}")
        if (Logger.isMainProcess) {
            logToMemory.log(LOG_LEVEL_ERROR, logStr)
        }
        LogToFile.log(logStr)
    }

    override fun w(tag: String, msg: String) {
        if (Logger.DEBUG) {
            android.util.Log.w(tag, msg)
        }
        val logStr: String = parseLog(LOG_LEVEL_WARNING, tag, msg)
        if (Logger.isMainProcess) {
            logToMemory.log(LOG_LEVEL_WARNING, logStr)
        }

        LogToFile.log(logStr)
    }

    /**
     * Debug lines are dropped unless Logger.DEBUG is set, skip LogToFile, and are stored under
     * LOG_LEVEL_INFO, so they print as INFO.
     */
    override fun d(tag: String, msg: String) {
        if (Logger.DEBUG) {
            android.util.Log.d(tag, msg)
            if (Logger.isMainProcess) {
                logToMemory.log(LOG_LEVEL_INFO, parseLog(LOG_LEVEL_INFO, tag, msg))
            }
        }
    }

    override fun i(tag: String, msg: String) {
        if (Logger.DEBUG) {
            android.util.Log.i(tag, msg)
        }
        val logStr: String = parseLog(LOG_LEVEL_INFO, tag, msg)
        if (Logger.isMainProcess) {
            logToMemory.log(LOG_LEVEL_INFO, logStr)
        }

        LogToFile.log(logStr)
    }

    /**
     * Level INFO, tag "UI" and msg "x" give "<time> INFO  UI  x". INFO carries a trailing space to
     * fill five characters, and %2s left-pads the one-character msg to two.
     */
    private fun parseLog(level: Int, tag: String, msg: String): String {
        val sb = StringBuilder()
        sb.append(TimeUtils.getCurrentDateTime()).append(" ")
        when (level) {
            LOG_LEVEL_DEBUG -> sb.append("DEBUG")
            LOG_LEVEL_INFO -> sb.append("INFO ")
            LOG_LEVEL_ERROR -> sb.append("ERROR")
            LOG_LEVEL_WARNING -> sb.append("WARN")
            else -> sb.append("VERBO")
        }

        sb.append(String.format(" %1s %2s", tag, msg))
        return sb.toString()
    }

    override fun setLogListener(listener: LogToMemory.LogListener?) {
        logToMemory.setLogListener(listener)
    }

    override fun getLogList(): List<LogData> = logToMemory.getLogList()
}
