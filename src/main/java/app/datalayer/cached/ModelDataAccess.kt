package app.datalayer.cached

import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import com.talrerel.osmose.core.model.objects.server.Structure

/**
 * The 3D model documents of the catalog cache.
 */
class ModelDataAccess(instance: DataLayer) : DataLayerComponent(instance) {

    /**
     * Gives each structure the documents of its 3D model (the file types of
     * [DocumentData.MODEL_FILE_TYPES]), unless it has them already.
     */
    fun fill(structures: Collection<Structure>) {
        for (structure in structures) {
            if (structure.models.isNotEmpty()) continue
            val info = structure.getFileableInfo()
            structure.models.addAll(
                instance.documents().documentsOf(info.first, info.second)
                    .filter { DocumentData.MODEL_FILE_TYPES.contains(it.fileType()) }
            )
        }
    }
}
