package app.datalayer.storage

import app.capture.factory.EnvironmentData
import app.datalayer.DataResult
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * Persistence for captures; most lookups need the capture type as well as the id.
 */
interface CaptureStorage {
    fun getCapture(
            type: BaseCapture.CaptureType,
            id: Long): DataResult

    fun getCaptures(
            type: BaseCapture.CaptureType,
            ids: List<Long>): DataResult

    /**
     * Returns one id per inserted capture; a Set input means duplicate captures are stored once.
     */
    fun insertCaptures(
            type: BaseCapture.CaptureType,
            capture: Set<BaseCapture>): List<Long>

    /**
     * Same as insertCaptures, but every inserted capture is attached to the given parent id.
     */
    fun insertCapturesForParent(
            type: BaseCapture.CaptureType,
            captures: Set<BaseCapture>,
            parent: Long): List<Long>

    fun saveCapture(param: BaseCapture)
    /**
     * The vararg may be empty, in which case no saving mode is passed.
     */
    fun saveCaptureWithPages(
            capture: BaseCapture,
            vararg pagesOption: EnvironmentData.CaptureSavingMode
    )

    /**
     * Each pair carries two Long values for one capture's order update.
     */
    fun updateOrders(orders: List<Pair2<Long, Long>>)
    /**
     * Returns a list of Long ids for the requested removals.
     */
    fun removeCaptures(withIds: List<Pair2<Long, Long>>): List<Long>
    fun deleteCapture(type: BaseCapture.CaptureType, id: Long)
    fun getCaptureById(id: Long): DataResult
    fun getCaptureByType(type: BaseCapture.CaptureType, captureId: Long): DataResult
    fun findCapture(type: BaseCapture.CaptureType, id: Long): DataResult
    fun archiveCapture(type: BaseCapture.CaptureType, id: Long)
    fun findCaptureGroup(id: Long): DataResult
}
