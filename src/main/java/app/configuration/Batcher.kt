package app.configuration

import app.datalayer.DataResult
import com.google.common.base.Optional
import io.reactivex.FlowableEmitter

/**
 * `Batcher` is used to process large amount of queries.
 */

class Batcher<T>
/**
 * Creates a Batcher with a given batch size.
 *
 * @param batchSize the maximum number of objects that can be processed at once.
 */
private constructor(private val batchSize: Int) {

    /* Attributes */
    /** The rows to process.  */
    private var result: DataResult? = null
    var extractor: ((DataResult) -> T)? = null
    private var optExtractor: ((DataResult) -> Optional<T>)? = null
    /** A `Listener` to get batched objects, if any.  */
    var extraAction: ((List<T>) -> Any)? = null
    private var addingCondition: ((T) -> Boolean)? = null
    /** A subscriber to notify record processing. */
    var subscriber: FlowableEmitter<in T>? = null

    /**
     * With a subscriber, items go only to it, filtered by addingCondition, and output stays empty;
     * without one, all items go to output unfiltered. The buffer is always cleared for reuse.
     */
    private fun endBatch(itemBatch: MutableList<T>, output: MutableList<T>?) {
        if (extraAction != null) {
            extraAction!!.invoke(itemBatch)
        }
        if (subscriber != null) {
            val subscriberNonNull = subscriber!!
            for (element in itemBatch) {
                // Once cancelled, the rest of this batch is dropped.
                if (subscriberNonNull.isCancelled) break
                if (addingCondition != null) {
                    val condition: (T) -> Boolean = addingCondition!!
                    if (condition.invoke(element)) {
                        subscriberNonNull.onNext(element)
                    }
                } else {
                    subscriberNonNull.onNext(element)
                }
            }
        } else {
            output!!.addAll(itemBatch)
        }
        itemBatch.clear()
    }

    /**
     * Set the `DataResult` to use. Previous `result` will be discarded if one was previously set.
     *
     * @param result the rows to process.
     * @return the current `Batcher` instance.
     */
    fun setDataResult(result: DataResult): Batcher<T> {
        this.result = result
        return this
    }

    fun setExtractor(extractor: (DataResult) -> T): Batcher<T> {
        this.extractor = extractor
        return this
    }

    /**
     * Launches the processing. This method reads every row of the result and passes it to the extractor. Then, it
     * passes the object batches to the extra action, and emits them to the subscriber if and only if one was provided.
     *
     * @return a List containing every processed object, when no subscriber was provided.
     */
    fun batchWithResult(): List<T> {
        val workingBuffer: MutableList<T> = ArrayList<T>()
        val toRetrun = ArrayList<T>()
        // Stops reading early once the subscriber is cancelled, so cancelled streams do not
        // consume the remaining rows.
        while ((subscriber == null || !subscriber!!.isCancelled) && result!!.moveToNext()) {
            // A full batch is flushed before the next row is added, so with batchSize 3 and 7 rows
            // the batches are 3, 3 and 1; the last one is flushed after the loop.
            if (workingBuffer.size >= batchSize) {
                endBatch(workingBuffer, toRetrun)
            }
            // The extractor wins when both are set; with neither set this throws. An absent
            // Optional or a null result skips the row.
            val currentObject = if (extractor != null) extractor!!.invoke(result!!) else optExtractor!!.invoke(result!!).orNull()
            currentObject?.let { workingBuffer.add(it) }
        }
        // Flushes the trailing partial batch, which may be empty when there are no rows or the
        // size divided evenly.
        endBatch(workingBuffer, toRetrun)
        // Release any references
        this.extraAction = null
        this.result = null
        this.extractor = null
        this.subscriber = null

        return toRetrun
    }

    /** Same as [batchWithResult]. */
    fun batch(): List<T> = batchWithResult()

    companion object {
        fun <T> create(batchSize: Int) = Batcher<T>(batchSize)
    }
}
