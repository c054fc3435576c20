/*
 * Prepares file-backed models for furniture structures. createFromStructure builds the base model
 * from the structure's models, always with ModelType.furniture. createFromModel then copies the
 * configuration's parametric dimensions onto the model. It also sets the marker center, the axes
 * and the shared view position before returning the same download object.
 */
package app.configurator.actions

import app.analytics.ServiceLocator
import app.cache.ViewAxes
import app.project.load.ModelDownloads
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import sdk.helpers.ResourceProvider
import render.model.FileModel
import java.io.File

class StructureFileConfigurator :
    ModelLoaders.StructureModelFactory<ModelDownloads<out FileModel<File>>> {
  override fun createFromStructure(
      structure: Structure,
      name: String,
  ): ModelDownloads<out FileModel<File>> {
    return ModelLoaders
        .createBaseModel(
            structure.models(),
            ModelType.furniture,
            name)
  }

  override fun createFromModel(
      modelPreLoad: ModelDownloads<out FileModel<File>>,
      configuration: Configuration,
  ): ModelDownloads<out FileModel<File>> {
    // The wrapped model is mutated in place, so the caller gets back the same modelPreLoad with
    // updated fields.
    val model = modelPreLoad.model
    model.depth = configuration.parametricInformation().depth
    model.doorPanelCount = configuration.parametricInformation().doorPanelCount
    model.fixedIndividualDoorWidth = configuration.parametricInformation().fixedIndividualDoorWidth
    model.height = configuration.parametricInformation().height
    model.width = configuration.parametricInformation().width
    // A positive depth counts as forward. For example, depth 600 gives a NORTH marker center and a
    // FRONT depth axis, while depth 0 or below gives CENTER and BACK.
    val isForward: Boolean = configuration.parametricInformation().depth > 0
    val markerCenter: Model3D.MarkerCenter =
        if (isForward) Model3D.MarkerCenter.NORTH else Model3D.MarkerCenter.CENTER
    val axisXPosition = Model3D.AxisPosition.CENTER
    val axisYPosition = Model3D.AxisPosition.FRONT
    val axisZPosition = if (isForward) axisYPosition else Model3D.AxisPosition.BACK
    // Cached once, shared by all configured models
    if (ViewAxes.position == null) {
      ViewAxes.position = ServiceLocator.get<ResourceProvider>()
          .axesPosition()
    }
    // Asserted non-null because the block above assigns it whenever it was null.
    val viewAxesPosition = ViewAxes.position!!
    model.markerCenter = markerCenter
    model.horizontalAxis = axisXPosition
    model.verticalAxis = axisYPosition
    model.depthAxis = axisZPosition
    model.position = viewAxesPosition
    return modelPreLoad
  }
}
