/*
 * Builds download packages for the 3D models of furniture configurations: one package per
 * structure, accessory and shade. Each package carries a model that is filled in from the server
 * objects. Each converter asks a factory for a base package, fills its `Model3D` fields, and
 * passes the package through the factory's `createFromModel`. `buildModelPreloads` sends
 * non-parametric input to `Model3D` factories and parametric input to file-bundling factories,
 * then gives both lists to `ProjectContents`. Structure conversion also fills the process-wide
 * `ViewAxes` values from Android resources on first use, and reuses them for every later
 * structure.
 */
package app.configurator.actions

import app.analytics.ServiceLocator

import android.content.Context
import android.util.TypedValue
import app.cache.GdxTransformMapper
import app.cache.ViewAxes
import app.datalayer.DataLayer
import app.download.DocumentDownload
import app.download.DocumentFiles
import app.function.Function2
import app.geometry.SurfaceType
import app.geometry.Vector32
import app.project.load.ModelDownloads
import app.project.load.ProjectContents
import app.render.files.FileModel
import app.render.overlay.CollisionType
import app.scene.objects.FurnitureObj
import app.util.CommonUtils
import app.util.Pair2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.parts.PartsUtils
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import sdk.ResourceIds
import sdk.helpers.ResourceProvider
import java.io.File
import java.util.ArrayList

object ModelLoaders {

    /**
     * Two-step factory used for accessories and shades. `createFromPart` gives the package whose
     * model the converters fill in. `createFromModel` then turns that filled package into the one
     * added to the result list.
     */
    interface PartModelFactory<T : ModelDownloads<*>> {
        fun createFromPart(part: FurniturePart, name: String): T

        fun createFromModel(model: T, configuration: Configuration): T
    }

    /**
     * Structure counterpart of `PartModelFactory`, used by `convertConfigurations`. It starts from
     * a `Structure` instead of a part, and ends the same way with `createFromModel`.
     */
    interface StructureModelFactory<T : ModelDownloads<*>> {
        fun createFromStructure(structure: Structure, name: String): T

        fun createFromModel(model: T, configuration: Configuration): T
    }

    /**
     * Wraps a single configuration for `buildModelPreloads`. Its accessories and shades go into
     * either the parametric maps or the non-parametric maps, keyed by that configuration, and the
     * other pair of maps stays empty. No structures or extra documents are passed, and automatic
     * positioning is off. So only accessory and shade packages come out.
     */
    fun createModelSets(
        configuration: Configuration,
        accessories: List<Accessory>,
        shades: List<Pair2<Shade, InstanceState>>
    ): ProjectContents {
        val nonParamAccessories = mutableMapOf<Configuration, List<Accessory>>()
        val paramAccessories = mutableMapOf<Configuration, List<Accessory>>()

        val nonParamShades = mutableMapOf<Configuration, List<Pair2<Shade, InstanceState>>>()
        val paramShades = mutableMapOf<Configuration, List<Pair2<Shade, InstanceState>>>()

        // A parametric configuration goes to the file-model loaders (bundled list). Any other
        // configuration goes to the `Model3D` loaders (regular list).
        if (configuration.isParametric) {
            paramAccessories[configuration] = accessories
            paramShades[configuration] = shades
        } else {
            nonParamAccessories[configuration] = accessories
            nonParamShades[configuration] = shades
        }

        return buildModelPreloads(
            modelConfigurations = emptyList(),
            modelAccessories = nonParamAccessories,
            modelShades = nonParamShades,
            parametricConfigurations = emptyList(),
            parametricAccessories = paramAccessories,
            parametricShades = paramShades,
            extraDocuments = emptyList(),
            automaticPosition = false
        )
    }

    /**
     * Walks every configuration in the map and every shade/state pair under it. Each pair gives
     * one package, so the result follows map iteration order and then list order.
     */
    fun <T : ModelDownloads<out Model3D<File>>> convertShades(
        shades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        factory: PartModelFactory<T>
    ): List<T> {
        val shadeModels = ArrayList<T>()

        for ((configuration, configShades) in shades) {
            for (shadeState in configShades) {
                val shade = shadeState.first
                val instanceState = shadeState.second
                // The shade's `toString` becomes the model name given to the factory.
                val identifier = shade.toString()
                val shadeModelPreload = factory.createFromPart(shade, identifier)

                //Fill the instance data
                val location = shade.relationship()
                // A non-null state is passed here, so `applyInstanceInfo` also sets the
                // transparency, default-layer and editable flags.
                val model = applyInstanceInfo(shadeModelPreload, location, instanceState, configuration)
                val model3D: Model3D<File> = model.model

                //Add the compatibility targets
                val targets = CommonUtils.toStringArray(location.location().targetsForCompatibility)
                model3D.setLabels(Array.with(*targets))

                // `model` is the same package object returned by `applyInstanceInfo`, so the
                // fields filled above reach `createFromModel`.
                shadeModels += factory.createFromModel(model, configuration)

                //set the rotation offset
                model.model.rotationOffset = configuration.rotationOffset(shade)
            }
        }

        return shadeModels
    }

    /**
     * Produces two lists. The regular list is made with the `Model3D` loaders and the bundled list
     * with the file-model loaders. Inside each list, structures come first, then accessories, then
     * shades. `replaceAll` then puts both lists and the extra documents into a new
     * `ProjectContents`.
     */
    fun buildModelPreloads(
        modelConfigurations: List<Configuration>,
        modelAccessories: Map<Configuration, List<Accessory>>,
        modelShades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        parametricConfigurations: List<Configuration>,
        parametricAccessories: Map<Configuration, List<Accessory>>,
        parametricShades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        extraDocuments: List<Document>,
        automaticPosition: Boolean
    ): ProjectContents {
        val apiResponse = ProjectContents()
        // `+=` on this read-only list variable builds a new list each time, and that new list is
        // reassigned to the variable.
        var regularModels = listOf<ModelDownloads<out Model3D<File>>>()
        regularModels += convertConfigurations(modelConfigurations, automaticPosition, StructureModel3DLoader())
        regularModels += convertAccessories(modelAccessories, FurnitureModel3DLoader())
        regularModels += convertShades(modelShades, FurnitureModel3DLoader())

        var bundledModels = listOf<ModelDownloads<out FileModel<File>>>()

        bundledModels += convertConfigurations(
            parametricConfigurations, automaticPosition, StructureFileConfigurator()
        )
        bundledModels += convertAccessories(parametricAccessories, FurnitureFileModelLoader())
        bundledModels += convertShades(parametricShades, PartFileModelLoader())

        apiResponse.replaceAll(regularModels, bundledModels, extraDocuments)

        return apiResponse
    }

    /**
     * Gives one package per configuration, in input order. For each configuration it builds the
     * structure package and copies furniture and structure data onto its model. It also applies
     * the cached view-axis settings, then fills in the modifiable targets.
     */
    fun <T : ModelDownloads<out Model3D<File>>> convertConfigurations(
        configurations: List<Configuration>,
        automaticPositioning: Boolean,
        factory: StructureModelFactory<T>
    ): List<T> {
        val furnitureModels = ArrayList<T>()

        for (config in configurations) {
            //Get transformation for this config
            var originalData = config.transformations()
            // The configuration's transformation data is mapped into a `Model3D` pose.
            var transforms: Model3D.Pose? = GdxTransformMapper.toModel3DTransform(originalData)

            //If it is not a room, the furniture is positioned automatically and the position and
            //rotation are the default ones, no transformation is applied to this part.
            if (!config.isRoom && automaticPositioning && transforms!!.position.isZero && transforms.rotation.isIdentity) {
                transforms = null
            }

            //create the model of the structure
            val furniture: Furniture = config.furniture()
            val furnitureName = furniture.toString()
            val structure: Structure = config.structure()
            // The package is named after the furniture's `toString`, not the structure's.
            val structurePackage: T = factory.createFromStructure(structure, furnitureName)
            val structureModel3D: Model3D<File> = structurePackage.model

            //Add basic info to the result
            structureModel3D.isRoom = structure.isRoom //is roomItem?
            structureModel3D.instanceId = config.instanceId()
            structureModel3D.pose = transforms //assign the transform

            // Any support type outside these six throws `IllegalArgumentException`, which ends the
            // conversion of the whole list.
            structureModel3D.orientation = when (val support = structure.support()) {
                SurfaceType.floor -> Model3D.Orientation.floor
                SurfaceType.wall -> Model3D.Orientation.wall
                SurfaceType.floor_and_wall -> Model3D.Orientation.floor_and_wall
                SurfaceType.wall_or_ceiling -> Model3D.Orientation.wall_or_ceiling
                SurfaceType.ceiling -> Model3D.Orientation.ceiling
                SurfaceType.floor_or_wall_or_ceiling -> Model3D.Orientation.floor_or_wall_or_ceiling
                else -> throw IllegalArgumentException("Unsuported orientation : $support")
            }

            //set the structure transformation preference
            structureModel3D.transformationFlag = structure.transformationFlag()

            //set shelf status
            structureModel3D.isShelf = structure.isShelf
            structureModel3D.needsShelf = structure.needsShelf()

            //Get data from config
            structureModel3D.size.set(
                config.furniture().x?.toFloat() ?: 0f,
                config.furniture().y?.toFloat() ?: 0f,
                config.furniture().z?.toFloat() ?: 0f
            )
            structureModel3D.overallDimensions.set(
                config.furniture().xOverall?.toFloat() ?: 0f,
                config.furniture().yOverall?.toFloat() ?: 0f,
                config.furniture().zOverall?.toFloat() ?: 0f
            )
            // The left, front and up excess values go into the x, y and z slots, in that order.
            structureModel3D.excess.set(
                config.furniture().leftExcess?.toFloat() ?: 0f,
                config.furniture().frontExcess?.toFloat() ?: 0f,
                config.furniture().upExcess?.toFloat() ?: 0f
            )

            //Long press
            structureModel3D.longPressEnabled = config.furniture().isLongPressConfigurationEnabled

            // The modular display is used only when the configuration has furniture and that
            // furniture is modular. Every other case gets the plain configuration display.
            structureModel3D.attributes = if (config.hasFurniture() && config.furniture().isModular) {
                ServiceLocator.apiComponent().getModularConfigurationDisplay()
            } else ServiceLocator.apiComponent().getConfigurationDisplay()

            // marker center, resolved from the referenced resource
            if (ViewAxes.markerCenter == null) {
                val resourceProvider = ServiceLocator.get<ResourceProvider>()
                val context: Context = resourceProvider.context
                val value = TypedValue()
                // With `resolveRefs` set to true, `value.resourceId` holds the id of the resource
                // that the setting points to. That id is compared with the nine marker-position
                // ids.
                context.resources.getValue(ResourceIds.inn_marker_position_value, value, true)
                ViewAxes.markerCenter = when (value.resourceId) {
                    ResourceIds.inn_marker_position_center -> Model3D.MarkerCenter.CENTER
                    ResourceIds.inn_marker_position_n -> Model3D.MarkerCenter.NORTH
                    ResourceIds.inn_marker_position_ne -> Model3D.MarkerCenter.NORHT_EAST
                    ResourceIds.inn_marker_position_e -> Model3D.MarkerCenter.EAST
                    ResourceIds.inn_marker_position_se -> Model3D.MarkerCenter.SOUTH_EAST
                    ResourceIds.inn_marker_position_s -> Model3D.MarkerCenter.SOUTH
                    ResourceIds.inn_marker_position_sw -> Model3D.MarkerCenter.SOUTH_WEST
                    ResourceIds.inn_marker_position_w -> Model3D.MarkerCenter.WEST
                    ResourceIds.inn_marker_position_nw -> Model3D.MarkerCenter.NORTH_WEST
                    else -> {
                        val currentValue = TypedValue()
                        val currentContext: Context = resourceProvider.context
                        currentContext.resources.getValue(ResourceIds.inn_marker_position_value, currentValue, true)
                        throw IllegalArgumentException("Could not find marcker center for ${currentValue.resourceId}")
                    }
                }
            }

            // axis position
            if (ViewAxes.axisXPosition == null) {
                ViewAxes.axisXPosition = ServiceLocator.get<ResourceProvider>()
                    .axisPosition(ResourceIds.inn_furniture_position_x_value)
            }
            if (ViewAxes.axisYPosition == null) {
                ViewAxes.axisYPosition = ServiceLocator.get<ResourceProvider>()
                    .axisPosition(ResourceIds.inn_furniture_position_y_value)
            }
            if (ViewAxes.axisZPosition == null) {
                ViewAxes.axisZPosition = ServiceLocator.get<ResourceProvider>()
                    .axisPosition(ResourceIds.inn_furniture_position_z_value)
            }

            // axes position
            if (ViewAxes.position == null) {
                ViewAxes.position = ServiceLocator.get<ResourceProvider>().axesPosition()
            }

            // After the lazy fills these values are expected to be set. A provider that returned
            // null makes this throw `NullPointerException` for every structure.
            val markerCenter = ViewAxes.markerCenter ?: throw NullPointerException()
            val xpos = ViewAxes.axisXPosition ?: throw NullPointerException()
            val ypos = ViewAxes.axisYPosition ?: throw NullPointerException()
            val zpos = ViewAxes.axisZPosition ?: throw NullPointerException()
            val pos = ViewAxes.position ?: throw NullPointerException()

            structureModel3D.markerCenter = markerCenter
            structureModel3D.horizontalAxis = xpos
            structureModel3D.verticalAxis = ypos
            structureModel3D.depthAxis = zpos
            structureModel3D.position = pos

            // dimension unit
            val catalog = config.requireCatalog()
            // The dimension unit comes from the catalog's measurement system. Any system other
            // than metric or imperial throws.
            structureModel3D.unit = when (catalog.measurementSystem()) {
                MeasurementSystem.METRIC -> Model3D.DimensionUnit.METRIC
                MeasurementSystem.IMPERIAL -> Model3D.DimensionUnit.IMPERIAL
                else -> throw IllegalArgumentException("Unsuported measurement system !")
            }

            // The furniture's collision status selects the physics mode: box, convex hull or none.
            // Any other status throws.
            structureModel3D.physicsMode = when (val status = furniture.collisionStatus()) {
                CollisionStatus.BOX -> CollisionType.BOX_COLLISION
                CollisionStatus.CONVEX -> CollisionType.HULL_COLLISION
                CollisionStatus.NO_COLLISION -> CollisionType.NO_PHYSIC
                else -> throw IllegalArgumentException("Unrecognized collision status : $status")
            }

            // This `when` has no `else` branch, so as an expression it has to cover every
            // classifier value. A new classifier needs a mapping here.
            structureModel3D.loadState = when (furniture.classifier) {
                FurnitureClassifier.DEFAULT -> FurnitureObj.FurnitureType.UNDEFINED
                FurnitureClassifier.ARMCHAIR -> FurnitureObj.FurnitureType.ARMCHAIR
                FurnitureClassifier.CARPET -> FurnitureObj.FurnitureType.CARPET
                FurnitureClassifier.CHAIR -> FurnitureObj.FurnitureType.CHAIR
                FurnitureClassifier.PARQUET -> FurnitureObj.FurnitureType.PARQUET
                FurnitureClassifier.ROOLS -> FurnitureObj.FurnitureType.ROOLS
                FurnitureClassifier.SOFA -> FurnitureObj.FurnitureType.SOFA
                FurnitureClassifier.TABLE -> FurnitureObj.FurnitureType.TABLE
                FurnitureClassifier.TILES -> FurnitureObj.FurnitureType.TILES
            }

            // Borders are shown only when the banner recap is disabled and the configuration is
            // not an in-app configuration.
            structureModel3D.showBorders = !ModelConfiguration.enableConfiguratorBannerRecap && !config.useInAppConfig()

            // Default to not composite products
            structureModel3D.isComposite = false

            // volume checker workspace
            val workspace = furniture.volumeCheckerWorkspace().workspace()
            val offset = furniture.volumeCheckerWorkspace().offset()
            structureModel3D.volumeCheckerDimensions = Vector3(workspace.x, workspace.y, workspace.z)
            // the offset is converted but not applied
            Vector3(offset.x, offset.y, offset.z)

            // The targets are filled in before the package goes through `createFromModel`.
            setModifiableInfo(structureModel3D, config, structure)
            furnitureModels.add(factory.createFromModel(structurePackage, config))
        }

        return furnitureModels
    }
    /**
     * Saves the overridable targets of the modifiable into the model.
     *
     * @param model  the model in which to save the overridable targets
     * @param config the configuration of the model
     * @param modifiable the structure or accessory providing the targets
     */
    fun <T : Model3D<File>> setModifiableInfo(model: T, config: Configuration, modifiable: Modifiable) {
        // These lists stay null unless a branch below creates them. So "no assembly" or "no
        // dressing" gives null, while an in-app configuration gives empty lists.
        var accessoriesTargets: ArrayList<String>? = null
        var zonesTargets: ArrayList<String>? = null

        // in-app configurations get empty target lists
        if (config.useInAppConfig()) {
            accessoriesTargets = ArrayList()
            zonesTargets = ArrayList()
        } else {
            // Accessory targets are collected only when the furniture has an assembly id.
            val hasAccessories = config.furniture().assemblyId().isPresent
            if (hasAccessories) {
                accessoriesTargets = ArrayList()
                for (location in modifiable.overridableTargets<BaseTarget>(Modifiable.ModifiableType.ACCESSORIES)) {
                    // Each accessory target is cast to `AssemblyLocation`. A target of another
                    // type throws `ClassCastException`.
                    val accessory = location as AssemblyLocation
                    accessoriesTargets.add(accessory.internalId())
                }
            }

            // Zone material ids are collected only when the furniture has a dressing id.
            val hasShades = config.furniture().getDressingId().isPresent
            if (hasShades) {
                zonesTargets = ArrayList()
                for (zoneMask in modifiable.overridableTargets<BaseTarget>(Modifiable.ModifiableType.SHADES)) {
                    // Every zone adds all of its material ids. Ids repeated across zones stay in
                    // the list more than once.
                    val zone = zoneMask as Zone

                    zonesTargets.addAll(zone.materialIds())
                }
            }
        }

        model.accessoryTargets = accessoriesTargets
        model.zoneMaterialIds = zonesTargets
    }

    /**
     * Copies the dimensions into a new `Vector3`, so the model does not share the caller's vector.
     */
    fun setVolumeCheckerData(model: Model3D<*>, dimensions: Vector32, offset: Vector32) {
        model.volumeCheckerDimensions = Vector3(dimensions.x, dimensions.y, dimensions.z)
        // the offset is converted but not applied
        Vector3(offset.x, offset.y, offset.z)
    }

    /**
     * Gives one package per accessory, grouped by configuration. Each model gets instance links,
     * volume-checker data, targets, size, modularity, type, parent-location flags and, when it is
     * not the default, a pose.
     */
    fun <T : ModelDownloads<out Model3D<File>>> convertAccessories(
        accessories: Map<Configuration, List<Accessory>>,
        factory: PartModelFactory<T>
    ): List<T> {
        val accessoryModels = ArrayList<T>()

        for ((configuration, configAccessories) in accessories) {
            //Sort the accessories before loading them
            PartsUtils.sortAccessories(configAccessories)

            for (accessory in configAccessories) {
                val identifier = accessory.toString()
                val accessoryModelPreload = factory.createFromPart(accessory, identifier)

                //Get the linking data
                val accessoryLocation = accessory.relationship()
                // A null state leaves the transparency, default-layer and editable flags unset for
                // accessories.
                val extraData = applyInstanceInfo(
                    accessoryModelPreload,
                    accessoryLocation,
                    null,
                    configuration
                )

                //set the volume checker data
                val model3D = extraData.model
                setVolumeCheckerData(
                    model3D,
                    accessory.volumeCheckerData().dimensions(),
                    accessory.volumeCheckerData().offset()
                )

                setModifiableInfo(model3D, configuration, accessory)

                //set dimensions
                model3D.size.set(
                    accessory.x().toFloat(),
                    accessory.y().toFloat(),
                    accessory.z().toFloat()
                )
                // Set modularity
                model3D.isModular =   !ModelConfiguration.enableConfiguratorBannerRecap ||
                        (configuration.furniture().isModular && accessory.isModular)

                // Set FurnitureType
                model3D.loadState = when (accessory.classifier) {
                    "seat" -> FurnitureObj.FurnitureType.SEAT
                    "foot" -> FurnitureObj.FurnitureType.FOOT
                    "armrest" -> FurnitureObj.FurnitureType.ARMREST
                    null -> FurnitureObj.FurnitureType.UNDEFINED
                    else -> throw IllegalArgumentException("Unsuported accessoryClassifier : ${accessory.classifier}")
                }

                // Without a parent location, the deletable, rotatable, parent-rotation and
                // shade-panel flags keep whatever values the model already has.
                accessory.parentLocation().orNull()?.let { parentLocation ->
                    model3D.deletable = parentLocation.isRemovable()
                    model3D.rotatable = parentLocation.isRotatable()
                    model3D.allowParentRotation = parentLocation.allowParentRotation()
                    model3D.allowShadePanel = parentLocation.allowShadePanel()
                }

                //Set the Transform informations for this accessory
                val originalData = accessory.transformations()
                val transforms = GdxTransformMapper.toModel3DTransform(originalData)

                //If the position and rotation are the default ones, no transformation
                //is applied to this part.
                if (!transforms.position.isZero || !transforms.rotation.isIdentity) {

                    model3D.pose = transforms
                }

                // `accessoryModelPreload` is the same package returned as `extraData`, so
                // everything set above goes to `createFromModel`.
                accessoryModels.add(factory.createFromModel(accessoryModelPreload, configuration))
            }
        }

        return accessoryModels
    }

    /**
     * Changes the package's model in place and returns the same package, so callers can use either
     * reference.
     */
    fun <T : ModelDownloads<out Model3D<File>>> applyInstanceInfo(
        modelDownloads: T,
        instance: PartInstance,
        state: InstanceState?,
        configuration: Configuration
    ): T {
        val modelPreload = modelDownloads.model

        // classic parts are not inside a container
        val isClassic = instance.compatibility().containerId <= 0
        modelPreload.isGroupOrigin = isClassic

        modelPreload.configurationInstanceId = configuration .instanceId()
        modelPreload.anchorTarget = instance.location().firstTargetAsAnchor().targetFor3D()
        modelPreload.instanceId = instance.id()
        modelPreload.parentId = instance.location().parentId

        // Without a state, only the instance, anchor and parent links above are written.
        if (state != null) {
            // set the opacity
            modelPreload.isTransparent = !state.isOpaque

            modelPreload.isDefaultLayer = isClassic

            modelPreload.isEditable = isClassic
        }

        return modelDownloads
    }

    /**
     * Builds a file-bundled package from the already downloaded documents, grouped by file type.
     * The "model" and "anchor" groups supply the main and collision files, and the "param" group
     * supplies the parameter files. The download list covers every group found.
     */
    fun createBaseModel(
        documents: List<Document>,
        type: ModelType,
        name: String
    ): ModelDownloads<FileModel<File>> {
        //Collect the resources from the documents
        val availableDocuments = DocumentFiles.groupDownloads(
            DocumentDownloadChecker.instance, //will find downloaded documents
            documents,
            *DocumentFiles.fileTypes //the file types to collect
        ).mapValues { it.value.filterNotNull() }

        //flat the downloads structures with all values and get an array
        val allDowloads = ArrayList<DocumentDownload>()
        for (list in availableDocuments.values) {
            allDowloads.addAll(list)
        }

        val mainModel = selectModelFile(availableDocuments["model"])
        val collisionModel = selectModelFile(availableDocuments["anchor"])

        //Create a new preloaded package for this file
        val documentsPath = mainModel?.path.toString()
        val model3DType = when (type) {
            ModelType.furniture -> Model3D.Type.furniture
            ModelType.accessory -> Model3D.Type.accessory
            ModelType.shade -> Model3D.Type.shade
            else -> throw IllegalArgumentException("Unsuported model type : $type")
        }
        val furnitureModel = FileModel<File>(mainModel, collisionModel, documentsPath, model3DType, name)

        //Attach the param files
        val packs = availableDocuments["param"] ?: emptyList()
        val packArray = CommonUtils.toFileArray(packs.map { it.file })
        furnitureModel.paramFiles = Array.with(*packArray)

        return ModelDownloads(furnitureModel, allDowloads)
    }

    /**
     * Follows the same steps as `createBaseModel`, but builds a plain `Model3D` and attaches no
     * parameter files.
     */
    fun createBaseModelPreload(
        documents: List<Document>,
        type: ModelType,
        name: String
    ): ModelDownloads<out Model3D<File>> {
        //Collect the resources from the documents
        val availableDocuments = DocumentFiles.groupDownloads(
            DocumentDownloadChecker.instance, //will find downloaded documents
            documents,
            *DocumentFiles.fileTypes //the file types to collect
        ).mapValues { it.value.filterNotNull() }

        //flat the downloads structures with all values and get an array
        val allDowloads = ArrayList<DocumentDownload>()
        for (list in availableDocuments.values) {
            allDowloads.addAll(list)
        }

        val mainModel = selectModelFile(availableDocuments["model"])
        val collisionModel = selectModelFile(availableDocuments["anchor"])

        //Create a new preloaded package for this file
        val documentsPath = mainModel?.path.toString()
        val model3DType = when (type) {
            ModelType.furniture -> Model3D.Type.furniture
            ModelType.accessory -> Model3D.Type.accessory
            ModelType.shade -> Model3D.Type.shade
            else -> throw IllegalArgumentException("Unsuported model type : $type")
        }
        val furnitureModel = Model3D<File>(mainModel, collisionModel, documentsPath, model3DType, name)

        return ModelDownloads(furnitureModel, allDowloads)
    }


    // helpers

    class DocumentDownloadChecker : Function2<Document, Boolean> {

        companion object {
            val instance = DocumentDownloadChecker()
        }

        override fun apply(document: Document): Boolean? {
            return DataLayer.instance.isDownloaded(document)
        }
    }

    /**
     * A null or empty list gives null, and a single entry gives its file. With several entries,
     * the one with the smallest `modifiedDate` wins. Because the comparison is strict, ties keep
     * the earlier entry: dates 5, 3, 3 pick the second document.
     */
    fun selectModelFile(documents: List<DocumentDownload>?): File? {
        if (documents == null) {
            return null
        }

        return if (documents.isEmpty()) {
            null
        } else if (documents.size == 1) {
            documents[0].file
        } else {
            // keep the first document with the smallest modifiedDate
            var bestDocument: DocumentDownload? = null
            for (download in documents) {
                if (bestDocument == null || bestDocument.modifiedDate > download.modifiedDate) {
                    bestDocument = download
                }
            }

            bestDocument?.file
        }
    }
}
