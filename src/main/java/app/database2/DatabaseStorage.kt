/*
 * Opens the app's local SQLite database as one shared instance. When upgrading from a schema
 * version below 37, it rewrites stored file paths that point into a previous storage directory so
 * they point into the current one. onUpgrade runs the base upgrade first, then calls
 * updateFilePaths once per table that holds path columns. Each call reads every row, rewrites the
 * non-null path columns and writes them back by _id.
 */
package app.database2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.database.Database
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.settings.SdkFileImpl

class DatabaseStorage private constructor(pContext: Context) : SqlDatabase(pContext, Database.getStorageManager(), "local_database.db", 39, useConstraints = true) {
    companion object {
        @JvmStatic
        var instance: DatabaseStorage? = null

        /**
         * Creates the instance only on the first call, from the application context; later calls
         * keep the existing one.
         */
        @JvmStatic
        fun init(context: Context) {
            if (instance == null) {
                instance = DatabaseStorage(context.applicationContext)
            }
        }
    }

    private fun updateFilePaths(
        oldDirectory: String,
        newDirectory: String,
        tableName: String,
        vararg fileColumns: String,
    ) {
        // "_id" column first, then one string column per file column
        val columns = mutableListOf(DBResult.DataType.LONG)
        // For fileColumns ("photo", "original_photo") this gives [LONG, STRING, STRING], which
        // matches the column order of the select below.
        for (index in 1..fileColumns.size) {
            columns.add(DBResult.DataType.STRING)
        }

        // Query all rows with file paths
        val selectAll =
            SQLBuilder.createQuery(100).run {
                selectColumns(tableName, true, "_id", *fileColumns)
                from(tableName)
                toString()
            }

        query(selectAll, *columns.toTypedArray()).use { cursor ->
            while (cursor.moveToNext()) {
                val typedValues = TypedValues()
                var hasChanges = false

                // Update each file path column
                fileColumns.forEachIndexed { i, column ->
                    cursor.asStringOrNull(i + 1)?.let { oldValue ->
                        val newValue = oldValue.replace(oldDirectory, newDirectory)
                        // Cursor index i + 1 skips _id at index 0. Every occurrence of
                        // oldDirectory is replaced, so "/old/p.jpg" with "/old" → "/new" becomes
                        // "/new/p.jpg". A non-null value is written back even when it held no
                        // match.
                        typedValues.putString(column, newValue)
                        hasChanges = true
                    }
                }

                // Only update rows holding at least one file path
                if (hasChanges) {
                    // Only the row whose _id matches the one just read is changed.
                    update(
                        listOf(TableRows(tableName, listOf(typedValues))),
                        SQLBuilder.equalsLong(tableName, "_id", cursor.asLongOrZero(0)),
                    )
                }
            }
        }
    }

    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int,
    ) {
        super.onUpgrade(db, oldVersion, newVersion)

        if (oldVersion < 37) {
            // temporaryDatabase holds the database being upgraded while the rewrites run and is
            // cleared afterwards. If no previous directory exists, no paths are touched.
            temporaryDatabase = db
            val oldDirectory = SdkFileImpl.previousDirectory(pContext)?.absolutePath
            if (oldDirectory != null) {
                val newDirectory = SdkFileImpl.currentDirectory(pContext).absolutePath

                // Migrate project file paths
                updateFilePaths(oldDirectory, newDirectory, "project", "project_photo")

                // Migrate capture file paths
                updateFilePaths(oldDirectory, newDirectory, "user_capture", "photo", "original_photo")
                updateFilePaths(oldDirectory, newDirectory, "whitepage_capture", "photo", "original_photo")

                // Migrate mask file paths
                updateFilePaths(oldDirectory, newDirectory, "user_capture_mask", "mask_file")
                updateFilePaths(oldDirectory, newDirectory, "whitepage_capture_mask", "mask_file")
            }

            temporaryDatabase = null
        }
    }
}
