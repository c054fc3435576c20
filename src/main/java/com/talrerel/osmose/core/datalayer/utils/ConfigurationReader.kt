/*
 * Implements ConfigurationCreator by delegating each step to the DataLayer singletons.
 * Configurations are created through DataLayer.configurations. Parts are resolved or checked for
 * availability through the accessory or shade layer, chosen by the part's type. Post-processing
 * uses the fill scopes and shade flag fixed at construction, and non-fatal errors go to the
 * instance's handler. The companion offers lazily built presets that share one static
 * errorHandler, which must be assigned before any preset is first read.
 */
package com.talrerel.osmose.core.datalayer.utils

import app.configuration.FillScope
import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationCreator
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.tools.Pair

/**
 * The scopes and shade flag never change after construction and are passed to every
 * post-processing call below.
 */
class ConfigurationReader(
    private val errorHandler: (Throwable) -> Unit,
    private val accessoryFillScope: FillScope = FillScope.ALL,
    private val shadeFillScope: FillScope = FillScope.ALL,
    private val isShadeAlreadyAdded: Boolean = false
) : ConfigurationCreator {
    /**
     * Returns false; registerNewPart and registerRemovedParts below have empty bodies.
     */
    override fun needsDiff(): Boolean = false
    override fun createConfiguration(productReference: String, includeDefaultConfigId: Boolean): Configuration =
        DataLayer.configurations().create(productReference, includeDefaultConfigId)

    override fun createPart(target: Configuration, partToDisplay: PartToDisplay): BasePart<*>? {
        val partId = partToDisplay.partId
        // The same text goes to exactly one of the two parameters. With usesConfigChoice true,
        // partAsText is null and the choice text is set; with false, it is the reverse.
        val partAsText = partToDisplay.partAsText.takeUnless { partToDisplay.usesConfigChoice }
        val partConfigurationChoiceAsText = partToDisplay.partAsText.takeIf { partToDisplay.usesConfigChoice }
        // A null type throws here; the when needs no else branch because ModifiableType has only
        // these two values.
        return when (partToDisplay.type!!) {
            // orNull turns an absent lookup result into null, so an unresolved part yields null.
            Modifiable.ModifiableType.ACCESSORIES -> DataLayer.accessories().getAccessoryForInstance(
                target,
                partId,
                partAsText,
                partConfigurationChoiceAsText,
                location = partToDisplay.partInstance.location(),
                compatibility = partToDisplay.partInstance.compatibility()
            ).orNull()
            // The shade lookup also receives the whole part instance and the parent's surface.
            Modifiable.ModifiableType.SHADES -> DataLayer.shades().getShadeForInstance(
                configuration = target,
                partId = partId,
                partAsText = partAsText,
                partConfigurationChoiceAsText = partConfigurationChoiceAsText,
                partInstance = partToDisplay.partInstance,
                filledFromRestResults = partToDisplay.parent.surface()
            ).orNull()
        }
    }

    override fun registerNewPart(newParts: MutableMap<Pair<ModelType, Long>, BasePart<*>>?) {
    }

    override fun registerRemovedParts(removedParts: MutableMap<Pair<ModelType, Long>, BasePart<*>>?) {
    }

    override fun fillAccessoryData(catalog: Catalog, accessories: MutableList<Accessory>) {
        // Uses the scope given at construction: ALL by default, NO_OPTIONS for the noOptions
        // preset.
        DataLayer.accessories().postProcess(accessories, catalog, accessoryFillScope)
    }

    override fun fillConstructionData(catalog: Catalog, accessories: MutableList<Accessory>) {
        // Construction data always uses CONSTRUCTION_ONLY, whatever accessoryFillScope is.
        DataLayer.accessories().postProcess(accessories, catalog, FillScope.CONSTRUCTION_ONLY)
    }

    override fun fillShadesData(catalog: Catalog, shades: List<Shade>) {
        // isShadeAlreadyAdded comes from the constructor; among the presets below, only
        // alreadyLoadedShades sets it to true.
        DataLayer.shades().postProcess(shades, shadeFillScope, isShadeAlreadyAdded)
    }

    override fun isPartAvailable(target: Configuration, partToDisplay: PartToDisplay): Boolean {
        val partId = partToDisplay.partId
        // Splits the text the same way as createPart.
        val partAsText = partToDisplay.partAsText.takeUnless { partToDisplay.usesConfigChoice }
        val partConfigurationChoiceAsText = partToDisplay.partAsText.takeIf { partToDisplay.usesConfigChoice }
        return when (partToDisplay.type!!) {
            Modifiable.ModifiableType.ACCESSORIES -> DataLayer.accessories().isAccessoryAvailable(
                partId = partId,
                partAsText = partAsText,
                partConfigurationChoiceAsText = partConfigurationChoiceAsText,
                partInstance = partToDisplay.partInstance
            )
            Modifiable.ModifiableType.SHADES -> DataLayer.shades().isShadeAvailable(
                partId,
                partAsText,
                partConfigurationChoiceAsText,
                partToDisplay.partInstance
            )
        }
    }

    override fun onConfigurationReady(configuration: Configuration) {
        DataLayer.configurationEvents().onConfigurationReady(configuration)
    }

    override fun onNonFatalError(error: Throwable) {
        // This uses the constructor's handler, because inside the class the instance property
        // shadows the companion's.
        errorHandler.invoke(error)
    }

    companion object {
        /**
         * Reading any preset before this is assigned throws UninitializedPropertyAccessException.
         * Each preset captures the handler once, on its first read, so later assignments do not
         * reach it.
         */
        lateinit var errorHandler: (Throwable) -> Unit

        /**
         * Uses full fill scopes for both accessories and shades.
         */
        val defaultReader: ConfigurationReader by lazy { ConfigurationReader(errorHandler) }
        val alreadyLoadedShades: ConfigurationReader by lazy {
            ConfigurationReader(
                errorHandler = errorHandler,
                isShadeAlreadyAdded = true
            )
        }
        /**
         * Limits both accessory and shade post-processing to NO_OPTIONS.
         */
        val noOptions: ConfigurationReader by lazy {
            ConfigurationReader(
                errorHandler = errorHandler,
                accessoryFillScope = FillScope.NO_OPTIONS,
                shadeFillScope = FillScope.NO_OPTIONS
            )
        }
        val constructionOnly: ConfigurationReader by lazy {
            ConfigurationReader(
                errorHandler = errorHandler,
                accessoryFillScope = FillScope.NO_OPTIONS,
                shadeFillScope = FillScope.NO_OPTIONS
            )
        }
    }
}
