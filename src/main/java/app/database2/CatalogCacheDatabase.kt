package app.database2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.database.DataManager
import app.database.Database
import com.talrerel.osmose.core.model.application.Model
import org.apache.commons.io.FileUtils
import app.settings.SdkFileImpl
import com.google.common.base.Optional
import java.io.File

class CatalogCacheDatabase private constructor(context: Context) :
    SqlDatabase(
        context,
        Database.getCacheManager(),
        "catalog_cache.db",
        127,
        false,
    ) {

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Recorded rather than acted on at once, so the caches are emptied only after
        // super.onUpgrade has finished.
        var moveFailed = false
        // Before version 119 the cache file lived elsewhere: move it next to the current one.
        if (oldVersion < 119) {
            val file = SdkFileImpl.previousCacheFile(pContext)
            if (file != null && file.exists()) {
                try {
                    val target = SdkFileImpl.cacheFile(pContext)
                    // Deleting the current file first lets the renamed file take its name without
                    // colliding.
                    Model.files().delete(target.absolutePath)
                    val parentFile = target.parentFile
                    FileUtils.moveFileToDirectory(file, parentFile, true)
                    // moveFileToDirectory keeps the old file name, so this rename gives it the
                    // current cache file's name.
                    File(parentFile, file.name).renameTo(File(parentFile, target.name))
                } catch (ignored: Throwable) {
                    moveFailed = true
                }
            }
        }

        super.onUpgrade(db, oldVersion, newVersion)

        if (moveFailed) {
            DataManager.cacheManager().emptyCaches(Optional.absent(), ERROR_CONSUMER)
        }
    }

    companion object {
        @Suppress("StaticFieldLeak")
        var instance: CatalogCacheDatabase? = null

        fun initialize(context: Context) {
            if (instance == null) {
                // The application context is stored, so the long-lived instance does not hold the
                // caller's context.
                instance = CatalogCacheDatabase(context.applicationContext)
            }
        }
    }
}
