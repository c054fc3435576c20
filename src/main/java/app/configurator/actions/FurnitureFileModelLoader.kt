/*
 * Builds file-backed model downloads for furniture parts. createFromPart passes the part's models
 * and part type to ModelLoaders.createBaseModel.
 */
package app.configurator.actions

import app.project.load.ModelDownloads
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import render.model.FileModel
import java.io.File

class FurnitureFileModelLoader : ModelLoaders.PartModelFactory<ModelDownloads<out FileModel<File>>> {
  override fun createFromPart(
      part: FurniturePart,
      name: String,
  ): ModelDownloads<out FileModel<File>> {
    return ModelLoaders
        .createBaseModel(
            part.models(),
            part.partType(),
            name)
  }

  override fun createFromModel(
      model: ModelDownloads<out FileModel<File>>,
      configuration: Configuration,
  ): ModelDownloads<out FileModel<File>> {
    // The configuration is ignored, so the prepared download passes through unchanged.
    return model
  }
}
