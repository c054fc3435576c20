/*
 * Loads the single cache_state row with _id 1 into a new CurrentDBState and publishes it through
 * CacheStateHolder.currentState before returning it. The query selects four columns in a fixed
 * order, and that order ties together the selected names, the data type array and the column
 * indexes read back.
 */
package app.binding.lookup

import app.database.DatabaseDriver
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import com.talrerel.osmose.core.model.objects.server.CurrentDBState

/**
 * Reads the [CurrentDBState] from the cache_state table and stores it in [CacheStateHolder.currentState].
 */
internal class CurrentStateReader(val database: DatabaseDriver) : () -> CurrentDBState {
    override fun invoke(): CurrentDBState {
        val cacheSelect = SQLBuilder.createQuery(30).apply {
            selectColumns(
                "cache_state",
                false,
                "is_api_download_finished", // column
                "is_post_process_finished", // column
                "last_json_size", // column
                "last_estimated_document_size" // column
            )
            from("cache_state")
            whereLong("cache_state", "_id", 1L)
        }.toString()
        // The data types are matched to the selected columns by position, so any added or
        // reordered column must change both lists and the index reads together.
        database
            .query(
                cacheSelect,
                *arrayOf(
                    DBResult.DataType.BOOLEAN, // is_api_download_finished
                    DBResult.DataType.BOOLEAN, // is_post_process_finished
                    DBResult.DataType.LONG, // last_json_size
                    DBResult.DataType.LONG, // last_estimated_document_size
                )
            )
            .use {
                return CurrentDBState()
                    .apply {
                        // If no row with _id 1 exists, a default-constructed state is still
                        // returned and stored in the holder.
                        if (it.moveToNext()) {
                            isApiDownloadFinished = it.asBoolOrFalse(0)
                            isPostProcessFinished = it.asBoolOrFalse(1)
                            lastJsonSize = it.asLongOrZero(2)
                            lastEstimatedDocumentSize = it.asLongOrZero(3)
                        }
                    }
                    .also { CacheStateHolder.currentState = it }
            }
    }
}
