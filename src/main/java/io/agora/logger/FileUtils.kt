package io.agora.logger

import android.os.Environment
import java.io.File

/**
 * Gives the external files dir when storage is mounted, otherwise the internal files dir.
 */
internal object FileUtils {
    fun getFileDir(type: String? = null): File {
        var dir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Logger.appContext.getExternalFilesDir(type)
        } else null
        // getExternalFilesDir can return null even when storage is mounted, so fall back to
        // internal storage.
        if (dir == null) {
            dir = Logger.appContext.filesDir
        }
        return dir
    }
}
