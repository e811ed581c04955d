/*
 * Appends log text to rotating files on a dedicated background thread. log() posts each string to
 * LogHandler, whose looper runs on a HandlerThread, so every listing, rename and write happens in
 * order on that one thread. For each message the handler resolves the current file through
 * getLogFile, writes a device header on the first message only, then appends the text. Files sit
 * in a Log folder under FileUtils.getFileDir(null) and are named avc-log_N.log or
 * avc-screen-share-log_N.log by Logger.isMainProcess, with N only 1 or 2. Logger.init must run
 * before the first message because the header reads Logger.appInfo.
 */
package io.agora.logger

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.regex.Pattern

internal object LogToFile {
    private const val TAG = "LogToFile"
    /**
     * Re-resolved on every message, so a rotation takes effect on the next write; null when
     * creation failed, and then writeLog drops the text.
     */
    private var logFile: File? = null
    /**
     * Touched only on the handler thread, so the header is written once per process, before the
     * first logged line.
     */
    private var isAppFirst = true
    private val handler: LogHandler

    private val lineSeparator: String = System.getProperty("line.separator") ?: "/"

    private const val LOG_PREFIX_AVC = "avc-log"
    private const val LOG_PREFIX_SHARE = "avc-screen-share-log"
    private const val LOG_UNDERLINE = "_"
    private const val LOG_FILE_NAME_SEP = "."
    private const val LOG_SUFFIX = "log"

    /**
     * Only indices 1 and 2 match, so other files in the folder are ignored by listing and
     * rotation.
     */
    private const val REG_AVC_LOG = "^avc-log\\_[1-2]\\.log$"
    private const val REG_SHARE_LOG = "^avc-screen-share-log\\_[1-2]\\.log$"

    private const val LOG_MAX_COUNT = 2

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; a file at or above this size is no longer appended to.
     */
    private const val LOG_MAX_SIZE = 5 * 1024 * 1024//单个文件大小5M

    /**
     * The thread starts when the object is first used and is never quit.
     */
    init {
        val handlerThread = HandlerThread(LOG_PREFIX_AVC)
        handlerThread.priority = Thread.NORM_PRIORITY - 1
        handlerThread.start()
        handler = LogHandler(handlerThread.looper)
    }

    /**
     * Begins with a line separator to set the header apart from earlier text in the same file.
     */
    private fun getFirstLog(): String = lineSeparator +
            "App Init Platform:Android APP:${Logger.appInfo.appVersionName}.${Logger.appInfo.appVersionCode} " +
            "Device:${Logger.appInfo.brand} " +
            "Mode:${Logger.appInfo.model} $lineSeparator"

    private class LogHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Looking the file up before each write costs a directory listing per message but lets
            // a full file rotate between two messages.
            logFile = getLogFile()
            if (isAppFirst) {
                writeLog(getFirstLog())
                isAppFirst = false
            }
            writeLog(msg.obj as String)
        }
    }

    fun log(text: String) {
        // Only enqueues; returns before anything reaches disk.
        handler.sendMessage(Message.obtain(handler, 0, text))
    }

    /**
     * Opens in append mode per call and closes through use, so no handle is kept between messages;
     * failures go to logcat and the text is lost.
     */
    private fun writeLog(text: String) {
        try {
            logFile?.apply {
                BufferedWriter(FileWriter(this, true)).use {
                    it.write(text + lineSeparator)
                    it.flush()
                }
            }
        } catch (e: IOException) {
            Log.i(TAG, "write log", e)
        } catch (e: Exception) {
            Log.i(TAG, "write log", e)
        }
    }

    /**
     * Trace with _1 and _2 present and _2 at 5 MiB: size 2 reaches LOG_MAX_COUNT, so _1 is deleted
     * and dropped from the list, _2 is renamed to _1, and createLogFile(1 + 1) makes an empty _2.
     * With only a full _1, nothing is deleted and _2 is created.
     */
    private fun getLogFile(): File? {
        var result: File? = null
        val fileList: ArrayList<File>? = getLogFiles()
        if (fileList.isNullOrEmpty()) {
            result = createLogFile()
        } else {
            val logFile = getLatestFile(fileList)
            if (null == logFile) {
                result = createLogFile()
            } else if (logFile.length() < LOG_MAX_SIZE) {
                result = logFile
            } else {
                if (fileList.size >= LOG_MAX_COUNT) {
                    deleteOldestFile(fileList)
                    renameLogFiles(fileList)
                }
                result = createLogFile(fileList.size + 1)
            }
        }
        return result
    }

    /**
     * Reuses an existing file of that name; returns null when createNewFile throws.
     */
    private fun createLogFile(index: Int = 1): File? {
        val fileName = if (Logger.isMainProcess)
            "${LOG_PREFIX_AVC}$LOG_UNDERLINE${index}${LOG_FILE_NAME_SEP}$LOG_SUFFIX"
        else
            "${LOG_PREFIX_SHARE}$LOG_UNDERLINE${index}${LOG_FILE_NAME_SEP}$LOG_SUFFIX"
        val logFile = File(getLogPath() + File.separator + fileName)
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: Exception) {
                Log.i(TAG, "create log file exception", e)
                return null
            }
        }
        return logFile
    }

    /**
     * Parses the number between the first underscore and the last dot and renames each file to
     * that number minus one, so _2 becomes _1; relies on deleteOldestFile having freed _1 first.
     */
    private fun renameLogFiles(fileList: ArrayList<File>?) {
        fileList?.forEach {
            val fileName = it.name
            val startIndex = fileName.indexOf(LOG_UNDERLINE)
            val endIndex = fileName.lastIndexOf(LOG_FILE_NAME_SEP)
            // Equal only when neither character occurs (both -1); a non-numeric middle part is
            // caught below.
            if (startIndex != endIndex) {
                val indexString: String = fileName.substring(startIndex + 1, endIndex)
                try {
                    val index: Int = indexString.toInt()
                    val strPre = fileName.substring(0, startIndex + 1)
                    val strSuffix = fileName.substring(endIndex, fileName.length)

                    val newFileName = strPre + (index - 1) + strSuffix
                    it.renameTo(
                        File("${it.parent}${File.separator}$newFileName")
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "Log file name conversion exception", e)
                }
            }
        }
    }

    /**
     * smallIndex starts at LOG_MAX_COUNT, so only index 1 qualifies; removing it from the list
     * keeps renameLogFiles from touching the deleted file.
     */
    private fun deleteOldestFile(fileList: ArrayList<File>?) {
        var smallIndex = LOG_MAX_COUNT
        var smallFile: File? = null
        fileList?.forEach {
            val fileName = it.name
            val startIndex = fileName.indexOf(LOG_UNDERLINE)
            val endIndex = fileName.lastIndexOf(LOG_FILE_NAME_SEP)
            if (startIndex != endIndex) {
                val indexString: String = fileName.substring(startIndex + 1, endIndex)
                try {
                    val index: Int = indexString.toInt()
                    if (index < smallIndex) {
                        smallIndex = index
                        smallFile = it
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Log file name conversion exception", e)
                }
            }
        }
        if (null != smallFile) {
            fileList?.remove(smallFile)
            if (smallFile!!.exists()) smallFile!!.delete()
        }
    }

    /**
     * Highest parsed index wins; null when no name parses.
     */
    private fun getLatestFile(fileList: ArrayList<File>?): File? {
        var bigIndex = -1
        var bigFile: File? = null
        fileList?.forEach {
            val fileName = it.name
            val startIndex = fileName.indexOf(LOG_UNDERLINE)
            val endIndex = fileName.lastIndexOf(LOG_FILE_NAME_SEP)
            if (startIndex != endIndex) {
                val indexString: String = fileName.substring(startIndex + 1, endIndex)
                try {
                    val index: Int = indexString.toInt()
                    if (bigIndex < index) {
                        bigIndex = index
                        bigFile = it
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Log file name conversion exception", e)
                }
            }
        }
        return bigFile
    }

    /**
     * Returns an empty list, not null, when the folder cannot be listed; sorting by name puts _1
     * before _2.
     */
    private fun getLogFiles(): ArrayList<File>? {
        val fileList: ArrayList<File> = ArrayList()

        val file = File(getLogPath())
        val files: Array<File>? = file.listFiles()
        if (files == null) {
            Log.i(TAG, "There is no log file in this file directory")
            return fileList
        } else {
            files.forEach {
                if (Logger.isMainProcess && isLog(REG_AVC_LOG, it.name)) {
                    fileList.add(it)
                } else if (!Logger.isMainProcess && isLog(REG_SHARE_LOG, it.name)) {
                    fileList.add(it)
                }
            }
        }
        if (fileList.size > 1) {
            fileList.sortBy { file -> file.name }
        }
        return fileList
    }

    private fun isLog(regex: String?, input: CharSequence?): Boolean {
        if (input == null) {
            return false
        }
        if (input.isNotEmpty() && regex != null) {
            return Pattern.matches(regex, input)
        }
        return false
    }

    private fun resetLogFile(file: File) {
        val name = if (Logger.isMainProcess)
            "last-avc-Log.txt"
        else
            "last-avc-screen-share-log.txt"
        val lastFile = File("${file.parent}" + File.separator + name)
        if (lastFile.exists()) lastFile.delete()
        file.renameTo(lastFile)
        try {
            file.createNewFile()
        } catch (e: IOException) {
            Log.i(TAG, "create log file exception ${file.absolutePath}", e)
        } catch (e: Exception) {
            Log.i(TAG, "create log file exception ${file.absolutePath}", e)
        }
    }

    /**
     * mkdir creates only the last level, so the base directory must already exist; an empty base
     * path yields an empty string.
     */
    private fun getLogPath(): String {
        val filePath = FileUtils.getFileDir(null).absolutePath
        if (TextUtils.isEmpty(filePath)) {
            return ""
        }
        val logFileDir = File("$filePath${File.separator}Log${File.separator}")

        if (!logFileDir.exists()) {
            logFileDir.mkdir()
        }
        return logFileDir.absolutePath
    }

    /**
     * These only build paths in the Log folder and create no files.
     */
    fun getRtcLogPath(): String = "${getLogPath()}${File.separator}rtc.log"

    fun getRtcScreenShareLogPath(): String {
        return "${getLogPath()}${File.separator}rtc-screen-share.log"
    }

    fun getRtcVideoDumpPath(): String {
        return "${getLogPath()}${File.separator}avc-dump"
    }

    fun getRtmLogPath(): String {
        return "${getLogPath()}${File.separator}rtm.log"
    }
}
