/*
 * Turns boolean API states into fixed words so log lines read as text rather than true/false, each
 * function returning one of two constant strings.
 */
package io.agora.logger

/**
 *  Here we will convert some api log fields.
 */
internal object LogConverter {
    fun enable(enable: Boolean): String {
        return if (enable) "enable" else "disable"
    }

    fun visible(visible: Boolean): String {
        return if (visible) "visible" else "invisible"
    }

    fun muted(muted: Boolean): String {
        return if (muted) "muted" else "unMuted"
    }

    fun connected(connected: Boolean): String {
        return if (connected) "connected" else "disconnected"
    }

    fun mainProcess(isMain: Boolean): String {
        return if (isMain) "Main" else "Sub"
    }
}
