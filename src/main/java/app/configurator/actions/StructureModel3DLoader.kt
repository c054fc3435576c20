/*
 * Builds 3D model downloads for furniture structures. createFromStructure passes the structure's
 * models to ModelLoaders.createBaseModelPreload, always with ModelType.furniture.
 */
package app.configurator.actions

import app.project.load.ModelDownloads
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

class StructureModel3DLoader :
    ModelLoaders.StructureModelFactory<ModelDownloads<out Model3D<File>>> {
  override fun createFromStructure(
      structure: Structure,
      name: String,
  ): ModelDownloads<out Model3D<File>> {
    return ModelLoaders
        .createBaseModelPreload(
            structure.models(),
            ModelType.furniture,
            name)
  }

  override fun createFromModel(
      modelPreLoad: ModelDownloads<out Model3D<File>>,
      configuration: Configuration,
  ): ModelDownloads<out Model3D<File>> {
    // Unlike the file-backed structure configurator, no dimensions or axes are applied here.
    return modelPreLoad
  }
}
