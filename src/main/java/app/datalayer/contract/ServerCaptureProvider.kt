package app.datalayer.contract

import app.datalayer.DataResult
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.SortingOrder

/**
 * Read side of the server captures table.
 */
interface ServerCaptureProvider {
    /**
     * Rows of the capture [serverCaptureId] and/or of the captures linked to [categoryIds], in
     * [sorting] order.
     */
    fun resultsFor(
        serverCaptureId: Optional<Long>,
        categoryIds: Optional<Set<Long>>,
        sorting: SortingOrder
    ): DataResult
}
