package io.agora.logger

/**
 *  This is simple logged data.
 */
data class LogData(val type: Int, var string: String) {
    /**
     * Joins with a newline, e.g. "a" then appendData("b") gives "a\nb".
     */
    fun appendData(data: String) {
        string = "$string\n$data"
    }
}
