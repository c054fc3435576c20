package app.binding.lookup

import app.database.sql.SQLBuilder
import app.util.CommonUtils
import com.talrerel.osmose.core.model.enums.documents.InternalType
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Deletes the rows of [tableName] matching [sourceItems], 700 ids at a time, and emits each deleted count.
 * For the "documents" table, the ids are matched against Talrerel internal ids.
 */
internal class ChunkedIdPublisher(
    private val database: CacheManager,
    private val sourceItems: List<Long>,
    private val tableName: String,
) : FlowableOnSubscribe<Long> {

    override fun subscribe(subscriber: FlowableEmitter<Long>) {
        try {
            // Ids are deleted in chunks of 700, so 1500 ids give three deletes of 700, 700 and 100
            // rows.
            CommonUtils.partition(sourceItems, 700) { longs ->
                val whereClause: String
                // Documents are matched by internal_id, and only rows whose internal_type is the
                // Talrerel value are deleted.
                whereClause = if (tableName == "documents") {
                    val isSource = InternalType.TALREREL.value()
                    SQLBuilder.joinConditions(
                        SQLBuilder.inClause(tableName, "internal_id", longs),
                        SQLBuilder.equalsValue(tableName, "internal_type", isSource),
                    )
                } else {
                    SQLBuilder.inClause(tableName, "_id", longs)
                }
                subscriber.onNext(database.driver().delete(tableName, whereClause).toLong())
            }
            // Completion is skipped once the subscriber has cancelled; any exception from a chunk
            // goes to onError instead.
            if (!subscriber.isCancelled) {
                subscriber.onComplete()
            }
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }
}
