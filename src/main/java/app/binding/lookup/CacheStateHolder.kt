package app.binding.lookup

import app.database.DatabaseDriver
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import com.talrerel.osmose.core.model.objects.server.CurrentDBState

/**
 * Holds the [CurrentDBState] stored in the cache_state table.
 * Clear this state via [clearState], update it via [updateState]
 */
object CacheStateHolder {
    /**
     * This DB's latest state. Set by [CurrentStateReader], updated via [updateState],
     * cleared by [clearState].
     */
    var currentState: CurrentDBState? = null

    /**
     * Clears the currentState, and empties the cache_state table, or drops it if [dropTable] is set.
     */
    fun clearState(database: DatabaseDriver, dropTable: Boolean = false) {
        // The cached state is dropped first, so later reads come from the table again.
        currentState = null
        if (dropTable) {
            database.execSQL("DROP TABLE IF EXISTS cache_state")
        } else {
            // A null where clause deletes every row, keeping the table for later inserts.
            database.delete("cache_state", null)
        }
    }

    /**
     * Updates the cache state to the given values (if they're not null)
     */
    fun updateState(
        database: DatabaseDriver, isApiDownloadFinished: Boolean? = null, isPostProcessFinished: Boolean? = null,
        lastJsonSize: Long? = null, lastEstimatedDocumentSize: Long? = null
    ) {
        // Only checks whether row 1 exists, to choose between update and insert.
        val cacheSelect = SQLBuilder.createQuery(50).apply {
            selectColumns("cache_state", true, "_id")
            from("cache_state")
            whereLong("cache_state", "_id", 1L)
        }.toString()
        database
            .query(cacheSelect, *arrayOf())
            .use { cacheCursor ->
                // Collect the given values
                TypedValues().apply {
                    // Only non-null arguments become columns, so omitted values keep their stored
                    // contents on update.
                    if (isApiDownloadFinished != null) {
                        // The cached state is only patched if it has already been loaded; a null
                        // currentState is left null.
                        currentState?.isApiDownloadFinished = isApiDownloadFinished
                        putBoolean("is_api_download_finished", isApiDownloadFinished)
                    }
                    if (isPostProcessFinished != null) {
                        currentState?.isPostProcessFinished = isPostProcessFinished
                        putBoolean("is_post_process_finished", isPostProcessFinished)
                    }
                    if (lastJsonSize != null) {
                        currentState?.lastJsonSize = lastJsonSize
                        putLong("last_json_size", lastJsonSize)
                    }
                    if (lastEstimatedDocumentSize != null) {
                        currentState?.lastEstimatedDocumentSize = lastEstimatedDocumentSize
                        putLong("last_estimated_document_size", lastEstimatedDocumentSize)
                    }
                }.let {
                    // Update the row or create it if it doesn't exist
                    if (cacheCursor.moveToNext()) {
                        database.update(
                            listOf(TableRows("cache_state", listOf(it))),
                            SQLBuilder.equalsLong("cache_state", "_id", 1L)
                        )
                    } else {
                        database.insert("cache_state", it)
                    }
                }
            }
    }
}
