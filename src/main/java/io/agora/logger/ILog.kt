/*
 * Logging contract with one method per level, each taking a tag and message, plus a LogToMemory
 * listener hook and a nullable list of stored entries.
 */
package io.agora.logger

/**
 * @Description:  日志抽象.<p>
 */
interface ILog {

    fun e(tag: String, msg: String)

    fun e(tag: String, msg: String, throwable: Throwable = Throwable())

    fun w(tag: String, msg: String)

    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun setLogListener(listener: LogToMemory.LogListener?)

    fun getLogList(): List<LogData>?

}
