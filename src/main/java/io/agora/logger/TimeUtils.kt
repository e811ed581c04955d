/*
 * Formats the current time using the device's default time zone and locale.
 */
package io.agora.logger

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object TimeUtils {
    private const val LONG_DATE_FORMAT_WITH_T = "yyyy-MM-dd'T'HH:mm:ss.SSS"
    private const val LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z"

    fun getCurrentDateTime(): String {
        return SimpleDateFormat(LONG_DATE_FORMAT, Locale.getDefault())
            .format(Calendar.getInstance().time)
    }

    /**
     * Calendar months are zero-based, hence the +1; parts are not zero-padded, so month 3 and day
     * 5 end in "-3-5".
     */
    fun getCurrentDate(): String {
        val calendar = Calendar.getInstance()
        return StringBuilder().append(calendar.get(Calendar.YEAR)).append('-')
            .append((calendar.get(Calendar.MONTH) + 1)).append('-')
            .append(calendar.get(Calendar.DATE)).toString()
    }
}
