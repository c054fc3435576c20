/*
 * Builds 3D model downloads for furniture parts. createFromPart passes the part's models and part
 * type to ModelLoaders.createBaseModelPreload rather than createBaseModel.
 */
package app.configurator.actions

import app.project.load.ModelDownloads
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

class FurnitureModel3DLoader : ModelLoaders.PartModelFactory<ModelDownloads<out Model3D<File>>> {
  override fun createFromPart(
      part: FurniturePart,
      name: String,
  ): ModelDownloads<out Model3D<File>> {
    return ModelLoaders
        .createBaseModelPreload(
            part.models(),
            part.partType(),
            name)
  }

  override fun createFromModel(
      model: ModelDownloads<out Model3D<File>>,
      configuration: Configuration,
  ): ModelDownloads<out Model3D<File>> {
    // No per-configuration adjustment is made; the same download object is returned as received.
    return model
  }
}
