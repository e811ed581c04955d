/*
 * Keeps a bounded in-memory history of log entries and notifies one listener after every call. A
 * message joins the last entry while that entry has the same type and is under 500 characters;
 * otherwise a new entry is added.
 */
package io.agora.logger

import java.util.concurrent.CopyOnWriteArrayList

class LogToMemory {
    companion object {
        private const val MAX_LOG_ITEM = 100
        private const val SINGLE_MAX_LENGTH = 500
        private const val REMOVE_LOG_BUFFER = 50
    }

    private var logListener: LogListener? = null
    private var logList: CopyOnWriteArrayList<LogData> = CopyOnWriteArrayList()

    fun log(type: Int, string: String) {
        if (logList.size > 0 && logList.last().type == type && logList.last().string.length < SINGLE_MAX_LENGTH) {
            logList.last().appendData(string)
        } else {
            logList.add(LogData(type, string))
            // At 151 entries the filter keeps indices 51 to 150, leaving 100. The list is
            // replaced, so a list returned earlier by getLogList stops seeing new entries.
            if (logList.size > MAX_LOG_ITEM + REMOVE_LOG_BUFFER) {
                logList = logList.filterIndexedTo(
                    CopyOnWriteArrayList()
                ) { index, _ ->
                    index > REMOVE_LOG_BUFFER
                }
            }
        }
        logListener?.newLog(type)
    }

    fun setLogListener(listener: LogListener?) {
        this.logListener = listener
    }

    fun getLogList(): List<LogData> {
        return logList
    }

    interface LogListener {
        fun newLog(type: Int)
    }
}
