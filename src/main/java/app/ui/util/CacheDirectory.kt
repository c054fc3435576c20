/*
 * Hands out files inside a fixed subfolder of the app cache. Each request first sums the folder's
 * size and deletes the whole folder through Model.files() when it exceeds the limit, then
 * recreates the folder.
 */
package app.ui.util

import android.content.Context
import com.talrerel.osmose.core.model.application.Model
import java.io.File
import java.io.IOException

object CacheDirectory {
    private const val CACHE_DIR_NAME = "TalrerelCache"
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private const val CACHE_SIZE = 5 * 1024 * 1024

    fun getCacheFile(context: Context, pathInCache: String): File {
        val cacheDir = File(context.cacheDir, CACHE_DIR_NAME)
        // The size is checked before the returned file is written, so a new write can exceed the
        // limit until the next call.
        if (directorySize(cacheDir) > CACHE_SIZE /* bytes */) {
            Model.files().delete(cacheDir.absolutePath)
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw IOException("Could not create cache directory")
        }
        return File(cacheDir, pathInCache)
    }

    /**
     * Sums file lengths recursively; a missing or unreadable folder gives null from listFiles and
     * counts as 0.
     */
    private fun directorySize(dir: File): Long {
        var result: Long = 0
        dir.listFiles()?.forEach { fileEntry ->
            result += when {
                fileEntry.isFile -> fileEntry.length()
                fileEntry.isDirectory -> directorySize(fileEntry)
                else -> return@forEach
            }
        }
        return result
    }
}
