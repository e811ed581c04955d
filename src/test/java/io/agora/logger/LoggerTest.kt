/*
 * These Robolectric tests drive Logger from end to end: init with app info, a Log printer, then
 * level calls. Each call lands in an in-memory list of typed entries and in a rotating file under
 * filesDir/Log. File checks idle every looper before reading, because writes are queued there.
 * Logger keeps static state, so each test that logs calls init and printer again first. One test
 * uses LogToMemory on its own, and another checks the path, converter and time helpers.
 */
package io.agora.logger

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.RandomAccessFile
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val logDir = File(context.filesDir, "Log")
    /**
     * Matches a stamp made of a date, a time with milliseconds and a signed four-digit zone
     * offset, as written at the start of each line.
     */
    private val time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} [+-]\\d{4}"

    private fun start(isMainProcess: Boolean = true, debug: Boolean = false) {
        Logger.init(context, isMainProcess, debug, AppInfo("1.2.0", 12, brand = "Acme", model = "X1"))
        Logger.printer(Log())
    }

    /**
     * Runs the queued work on every looper, so lines posted for writing reach the file before the
     * test reads it.
     */
    private fun idle() = ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }

    /**
     * Reads the file after idling, so it holds every line logged so far.
     */
    private fun written(name: String = "avc-log_1.log"): List<String> {
        idle()
        return File(logDir, name).readLines()
    }

    private fun types() = Logger.getLogList()!!.map { it.type }

    @Test
    fun linesGoToTheFileAfterOneAppHeader() {
        // Sets the private static isAppFirst flag back to true by reflection. Otherwise an earlier
        // test in the same JVM could already have written the header, and lines[0] would be a log
        // line.
        LogToFile::class.java.getDeclaredField("isAppFirst").apply { isAccessible = true }.setBoolean(null, true)
        start()
        Logger.e("Net", "timeout")
        Logger.w("Net", "slow")
        Logger.i("Net", "up")
        val lines = written().filter { it.isNotBlank() }
        assertEquals("App Init Platform:Android APP:1.2.0.12 Device:Acme Mode:X1 ", lines[0])
        assertTrue(lines[1], lines[1].matches(Regex("$time ERROR Net timeout")))
        assertTrue(lines[2], lines[2].matches(Regex("$time WARN Net slow")))
        // INFO is followed by two spaces, while WARN and ERROR are followed by one, and the regex
        // must match that exactly.
        assertTrue(lines[3], lines[3].matches(Regex("$time INFO  Net up")))
        assertEquals(4, lines.size)
    }

    @Test
    fun errorWithThrowableAppendsItsStackTrace() {
        start()
        Logger.e("Net", "failed", IllegalStateException("boom"))
        val line = written().joinToString("\n")
        assertTrue(line, line.contains("ERROR Net failed exception: java.lang.IllegalStateException: boom\n\tat "))
    }

    @Test
    fun debugLinesStayInMemoryOnlyWithDebug() {
        start(debug = false)
        Logger.d("Ui", "hidden")
        Logger.i("Ui", "quiet")
        // With debug off, the d call reaches neither the memory list nor logcat, which ShadowLog
        // captures.
        assertEquals(listOf(Log.LOG_LEVEL_INFO), types())
        assertTrue(ShadowLog.getLogsForTag("Ui").isEmpty())

        start(debug = true)
        Logger.d("Ui", "shown")
        Logger.e("Ui", "loud")
        // With debug on, the d line is kept in memory under the INFO type and sent to logcat, but
        // it is still left out of the file.
        assertEquals(listOf(Log.LOG_LEVEL_INFO, Log.LOG_LEVEL_ERROR), types())
        assertTrue(Logger.getLogList()!![0].string.endsWith("INFO  Ui shown"))
        assertEquals(listOf("shown", "loud"), ShadowLog.getLogsForTag("Ui").map { it.msg })
        val file = written()
        assertFalse(file.any { it.contains("hidden") || it.contains("shown") })
        assertTrue(file.any { it.contains("Ui loud") })
    }

    @Test
    fun memoryListMergesLinesOfOneTypeAndTellsTheListener() {
        start()
        val heard = mutableListOf<Int>()
        Logger.setLogListener(object : LogToMemory.LogListener {
            override fun newLog(type: Int) {
                heard.add(type)
            }
        })
        Logger.i("A", "one")
        Logger.i("A", "two")
        Logger.w("A", "three")
        Logger.w("A", "x".repeat(500))
        Logger.w("A", "four")
        val list = Logger.getLogList()!!
        // Neighbouring lines of one type merge into one entry. The 500-character warning joins
        // "three", and that entry is then long enough that "four" starts a third entry.
        assertEquals(listOf(Log.LOG_LEVEL_INFO, Log.LOG_LEVEL_WARNING, Log.LOG_LEVEL_WARNING), types())
        assertTrue(list[0].string.lines().let { it[0].endsWith("A one") && it[1].endsWith("INFO  A two") })
        assertEquals(2, list[1].string.lines().size)
        assertTrue(list[2].string.endsWith("WARN A four"))
        // The listener is told once per call, merged or not: five calls give five types.
        assertEquals(listOf(2, 2, 8, 8, 8), heard)
    }

    @Test
    fun memoryListTrims151EntriesTo100() {
        val memory = LogToMemory()
        repeat(151) { memory.log(it % 2, "line $it") }
        val list = memory.getLogList()
        assertEquals(100, list.size)
        assertEquals("line 51", list.first().string)
        assertEquals("line 150", list.last().string)
    }

    @Test
    fun screenShareProcessHasItsOwnFileAndNoMemoryList() {
        // A non-main process writes to its own file and keeps an empty list, not null.
        start(isMainProcess = false)
        Logger.i("Share", "frame")
        assertTrue(written("avc-screen-share-log_1.log").any { it.endsWith("INFO  Share frame") })
        assertFalse(File(logDir, "avc-log_1.log").exists())
        assertTrue(Logger.getLogList()!!.isEmpty())
    }

    @Test
    fun fullSecondFileRotatesAndOtherNamesAreLeftAlone() {
        // 5 × 1024 × 1024 = 5,242,880 bytes is a size the rotation treats as full.
        val full = 5L * 1024 * 1024
        logDir.mkdirs()
        File(logDir, "avc-log_1.log").writeText("oldest\n")
        RandomAccessFile(File(logDir, "avc-log_2.log"), "rw").use { it.setLength(full) }
        File(logDir, "avc-log_3.log").writeText("stray\n")
        start()
        Logger.i("Rot", "after")
        // The new line is in file 2 and file 1 now has the full size. The full file 2 took the
        // place of file 1, and file 3 is not renamed or touched.
        assertTrue(written("avc-log_2.log").any { it.endsWith("Rot after") })
        assertEquals(full, File(logDir, "avc-log_1.log").length())
        assertEquals(listOf("stray"), File(logDir, "avc-log_3.log").readLines())
    }

    @Test
    fun fullOnlyFileStaysAndASecondIsMade() {
        val full = 5L * 1024 * 1024
        logDir.mkdirs()
        RandomAccessFile(File(logDir, "avc-log_1.log"), "rw").use { it.setLength(full) }
        start()
        Logger.i("Rot", "next")
        assertTrue(written("avc-log_2.log").any { it.endsWith("Rot next") })
        // Only file 1 exists and it is full, so it keeps its content and the line starts file 2.
        assertEquals(full, File(logDir, "avc-log_1.log").length())
    }

    @Test
    fun logFileThatCannotBeMadeIsSkipped() {
        // A plain file sits where the log directory should be, so no log file can be made. The
        // line is dropped and that file stays empty.
        logDir.writeText("")
        start()
        Logger.e("Disk", "lost")
        idle()
        assertTrue(logDir.isFile)
        assertEquals(0, logDir.length())
    }

    @Test
    fun callsBeforePrinterAreDropped() {
        // With a null printer, calls are dropped and getLogList returns null.
        Logger.init(context, true, true, AppInfo())
        Logger.printer(null)
        Logger.e("Early", "gone")
        idle()
        assertNull(Logger.getLogList())
        assertFalse(File(logDir, "avc-log_1.log").exists())
    }

    @Test
    fun moduleHelpers() {
        start()
        assertEquals("${logDir.absolutePath}/rtc.log", LogToFile.getRtcLogPath())
        // getRtcLogPath creates the Log directory as well as returning the path.
        assertTrue(logDir.isDirectory)
        assertEquals("${logDir.absolutePath}/rtc-screen-share.log", LogToFile.getRtcScreenShareLogPath())
        assertEquals("${logDir.absolutePath}/avc-dump", LogToFile.getRtcVideoDumpPath())
        assertEquals("${logDir.absolutePath}/rtm.log", LogToFile.getRtmLogPath())
        assertEquals(
            listOf("enable", "invisible", "muted", "disconnected", "Main"),
            listOf(LogConverter.enable(true), LogConverter.visible(false), LogConverter.muted(true),
                LogConverter.connected(false), LogConverter.mainProcess(true))
        )
        val now = Calendar.getInstance()
        // Calendar months start at 0, hence + 1, and getCurrentDate pads nothing: the 5th of March
        // gives YYYY-3-5.
        assertEquals("${now.get(Calendar.YEAR)}-${now.get(Calendar.MONTH) + 1}-${now.get(Calendar.DATE)}",
            TimeUtils.getCurrentDate())
        assertTrue(TimeUtils.getCurrentDateTime().matches(Regex(time)))
    }
}
