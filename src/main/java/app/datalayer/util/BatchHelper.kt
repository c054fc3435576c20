/*
 * The helper is configured through its mutable function fields and setDataResult before batch is
 * called. batch walks the result once and reuses one buffer of up to batchSize items, which handOn
 * empties after each delivery. While a subscriber is set, every item goes to it and the returned
 * list stays empty.
 */
package app.datalayer.util

import app.datalayer.DataResult
import com.google.common.base.Optional
import io.reactivex.FlowableEmitter

/**
 * Reads the rows of a data result in batches: each row is turned into an item (a row that gives
 * none is skipped), the items the filter accepts are gathered, and each full batch, then the last
 * one, goes through the extra action before it is handed on: to the subscriber when there is one,
 * otherwise into the list [batch] returns.
 */
class BatchHelper<T> private constructor(private val batchSize: Int) {
    /**
     * This stays null until setDataResult; batch then returns an empty list without reading
     * anything.
     */
    private var dataResult: DataResult? = null

    /** Whether an item is kept. */
    var extractor: (T) -> Boolean = { true }

    /** The item of the current row, absent when the row gives none. */
    var optExtractor: (DataResult) -> Optional<T> = { Optional.absent() }

    /** Runs on each batch before it is handed on; it may drop items from it. */
    var extraAction: (MutableList<T>) -> Unit = {}

    /** Where the items go, one by one; null to have them returned by [batch]. */
    var subscriber: FlowableEmitter<in T>? = null

    fun setDataResult(result: DataResult) {
        dataResult = result
    }

    /** Reads every row; stops early once the subscriber has cancelled. */
    fun batch(): List<T> {
        val result = dataResult ?: return emptyList()
        val all = ArrayList<T>()
        // The buffer is preallocated to batchSize, so a negative size makes this constructor throw
        // IllegalArgumentException.
        val current = ArrayList<T>(batchSize)
        // The cancel check comes first, so no further row is read once the subscriber cancels;
        // without a subscriber only the end of the result stops the loop.
        while (subscriber?.isCancelled != true && result.moveToNext()) {
            val item = optExtractor(result)
            if (item.isPresent && extractor(item.get())) {
                current.add(item.get())
                // With batchSize 3 and seven accepted items, batches of 3 and 3 go out here and
                // the last 1 after the loop. A batchSize of 0 or 1 hands every item on alone.
                if (current.size >= batchSize) {
                    handOn(current, all)
                }
            }
        }
        if (current.isNotEmpty()) {
            handOn(current, all)
        }
        return all
    }

    private fun handOn(current: MutableList<T>, all: MutableList<T>) {
        extraAction(current)
        val target = subscriber
        if (target != null) {
            for (item in current) {
                // Cancel is checked per item, so the rest of a batch is dropped as soon as the
                // subscriber cancels.
                if (target.isCancelled) break
                target.onNext(item)
            }
        } else {
            all.addAll(current)
        }
        // The buffer is emptied for reuse, so the next batch counts from zero again.
        current.clear()
    }

    companion object {
        fun <T> create(batchSize: Int): BatchHelper<T> = BatchHelper(batchSize)
    }
}
