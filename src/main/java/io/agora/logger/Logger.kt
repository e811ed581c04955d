/*
 * Holds process-wide settings and forwards every logging call to the ILog set through printer().
 * Until a printer is set, or after it is set to null, calls are dropped and getLogList returns
 * null. init must run before appInfo is read because it is lateinit; isMainProcess picks the file
 * prefix LogToFile uses.
 */
package io.agora.logger

import android.content.Context

object Logger : ILog {

    const val TAG = "VCall-Logger"

    var DEBUG = false
    lateinit var appContext: Context
        private set
    var isMainProcess = false
    private var log: ILog? = null
    lateinit var appInfo: AppInfo
        private set

    fun init(context: Context, isProcess: Boolean, debug: Boolean, appInfo: AppInfo) {
        appContext = context.applicationContext
        isMainProcess = isProcess
        DEBUG = debug
        this.appInfo = appInfo
    }

    fun printer(log: ILog?) {
        this.log = log
    }

    override fun e(tag: String, msg: String, throwable: Throwable) {
        log?.e(tag, msg, throwable)
    }

    override fun e(tag: String, msg: String) {
        log?.e(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        log?.w(tag, msg)
    }

    override fun d(tag: String, msg: String) {
        log?.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        log?.i(tag, msg)
    }

    override fun setLogListener(listener: LogToMemory.LogListener?) {
        log?.setLogListener(listener)
    }

    override fun getLogList(): List<LogData>? {
        return log?.getLogList()
    }
}
