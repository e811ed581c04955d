package io.agora.logger

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The README's example, run with `mvn -B test -Dtest=LoggerExample`. Robolectric stands in for the
 * device and gives the application Context; the rest is what an app does. It shows, asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class LoggerExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        Logger.init(context, true, true, AppInfo(appVersionName = "1.2.0", appVersionCode = 12, brand = "Acme", model = "X1"))
        Logger.printer(Log())
        Logger.setLogListener(object : LogToMemory.LogListener {
            override fun newLog(type: Int) {
                println("listener: new line of type $type")
            }
        })
        Logger.i("Example", "connected")
        Logger.w("Example", "slow link")
        Logger.d("Example", "debug detail")
        Logger.e("Example", "timeout", RuntimeException("no answer"))

        println("== Logger.getLogList()")
        Logger.getLogList()?.forEach { println("[type ${it.type}] ${it.string}") }
        ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
        val file = File(context.filesDir, "Log/avc-log_1.log")
        println("== $file")
        println(file.readText())
    }
}
