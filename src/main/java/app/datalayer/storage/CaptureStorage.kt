package app.datalayer.storage

import app.capture.factory.EnvironmentData
import app.datalayer.DataResult
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * Persistence for captures; most lookups need the capture type as well as the id.
 */
interface CaptureStorage {
    fun queryCaptures(
            type: BaseCapture.CaptureType,
            id: Long): DataResult

    fun queryVerticalityFiles(
            type: BaseCapture.CaptureType,
            ids: List<Long>): DataResult

    /**
     * Returns one id per inserted mask row; a Set input means duplicate captures are stored once.
     */
    fun insertMasks(
            type: BaseCapture.CaptureType,
            capture: Set<BaseCapture>): List<Long>

    /**
     * Every inserted capture is attached to the given parent id; returns one id per capture.
     */
    fun insertCaptures(
            type: BaseCapture.CaptureType,
            captures: Set<BaseCapture>,
            parent: Long): List<Long>

    fun updateMask(capture: BaseCapture)
    /**
     * The vararg may be empty, in which case no saving mode is passed.
     */
    fun updateCapture(
            capture: BaseCapture,
            vararg pagesOption: EnvironmentData.CaptureSavingMode
    )

    /**
     * Each pair is (project id, configuration id) of one room link.
     */
    fun linkConfigurations(orders: List<Pair2<Long, Long>>)
    /**
     * Each pair is (project id, server capture id); returns the ids of the new links.
     */
    fun linkServerCaptures(withIds: List<Pair2<Long, Long>>): List<Long>
    fun deleteMask(type: BaseCapture.CaptureType, id: Long)
    fun queryRoom(id: Long): DataResult
    fun queryMask(type: BaseCapture.CaptureType, captureId: Long): DataResult
    fun queryCaptureFiles(type: BaseCapture.CaptureType, id: Long): DataResult
    fun deleteCapture(type: BaseCapture.CaptureType, id: Long)
    fun queryServerCapture(id: Long): DataResult
}
