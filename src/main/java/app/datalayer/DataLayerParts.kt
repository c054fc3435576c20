/*
 * Declares what each component of the DataLayer answers for its part of the data. The DataLayer
 * getters cast a component to these interfaces, so the class named for a DataLayerType must
 * implement every interface read for that type. Lookups report a missing part either as null or as
 * an absent Guava Optional, and most calls take a FillScope.
 */
package app.datalayer

import app.cache.tables.PredefinedProjectCache
import app.configuration.FillScope
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import java.math.BigDecimal

/**
 * What the configuration readers ask of each part of the [DataLayer]: the component of the
 * part's [DataLayer.DataLayerType] answers it.
 */
interface FurnitureParts {
    /**
     * Furniture lookups return null for no match, while accessory and shade lookups return
     * Optional.
     */
    fun findByRef(reference: String): Furniture?
    fun getById(id: Long): Furniture?
    fun fill(furniture: Collection<Furniture>, scope: FillScope)
}

/**
 * Every accessory lookup is made against a Configuration, and single results come back as
 * Optional.
 */
interface AccessoryParts {
    fun findCompatible(
        configuration: Configuration,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
        scope: FillScope
    ): List<Accessory>

    fun defaultAccessories(configuration: Configuration, parent: Accessory?): List<Accessory>
    fun extractAccessory(configuration: Configuration, modelId: Long): Optional<Accessory>
    fun extractAccessoryAt(
        configuration: Configuration,
        modelId: Long,
        instanceId: Long,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility
    ): Optional<Accessory>

    /**
     * Callers that pass no scope get CONSTRUCTION_ONLY. A Kotlin default on an interface applies
     * to every implementation, and overrides cannot change it.
     */
    fun saveConstructionData(
        accessories: Collection<Accessory>,
        catalog: Catalog,
        scope: FillScope = FillScope.CONSTRUCTION_ONLY
    )

    /**
     * The part may be given by id, by text or by configuration-choice text; all three are
     * nullable.
     */
    fun getAccessoryForInstance(
        configuration: Configuration,
        partId: Long?,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility
    ): Optional<Accessory>

    fun isAccessoryAvailable(
        partId: Long?,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        partInstance: PartInstance
    ): Boolean

    fun postProcess(accessories: List<Accessory>, catalog: Catalog, scope: FillScope)
}

/**
 * The shade lookups mirror the accessory ones, with an extra optional BigDecimal passed with
 * extractShade and getShadeForInstance.
 */
interface ShadeParts {
    fun findCompatible(
        configuration: Configuration,
        output: ShadeSearch.ShadeSearchOutput,
        partInstance: PartInstance,
        categoryId: Optional<Long>,
        scope: FillScope
    ): List<BasePart<*>>

    fun extractShade(
        configuration: Configuration,
        modelId: Long,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        partInstance: PartInstance,
        surface: Optional<BigDecimal>
    ): Optional<Shade>

    /**
     * fill and postProcess take the same scope and the same alreadyAdded flag.
     */
    fun fill(shades: Collection<Shade>, scope: FillScope, alreadyAdded: Boolean)

    fun getShadeForInstance(
        configuration: Configuration,
        partId: Long?,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        partInstance: PartInstance,
        filledFromRestResults: Optional<BigDecimal>
    ): Optional<Shade>

    fun isShadeAvailable(
        partId: Long?,
        partAsText: String?,
        partConfigurationChoiceAsText: String?,
        partInstance: PartInstance
    ): Boolean

    fun postProcess(shades: List<Shade>, scope: FillScope, alreadyAdded: Boolean)
}

/**
 * findStructure returns null when there is no match; saveConstructionData gets the same default
 * scope as AccessoryParts.
 */
interface StructureParts {
    fun findStructure(id: Long): Structure?
    fun saveConstructionData(
        structures: Collection<Structure>,
        associatedCatalog: Catalog,
        scope: FillScope = FillScope.CONSTRUCTION_ONLY
    )
}

/**
 * DataLayer reads T as Theme or AssemblyTheme through an unchecked cast, so T is not verified when
 * the component is fetched.
 */
interface ThemeParts<T> {
    fun defaultTheme(target: Configuration): Optional<T>
    fun extractTheme(themeId: Long, target: Configuration): Optional<T>
}

interface PredefinedProjectParts {
    fun predefinedProjectCache(): PredefinedProjectCache

    /**
     * Fills the given projects; returns the ids of those that could not be filled.
     */
    fun fill(predefinedProjects: Collection<PredefinedProject>): Collection<Long>
}

/**
 * defaultCatalog backs AppSession.currentCatalog; fromId declares a non-null Catalog.
 */
interface CatalogParts {
    fun defaultCatalog(unique: Boolean): Catalog?
    fun fromId(id: Long): Catalog
}

/**
 * Only the root category is asked of the categories component.
 */
interface CategoryParts {
    /**
     * The root category of the current catalog; with [unique], only when there is one.
     */
    fun rootCategory(unique: Boolean): Category?
}

/**
 * link and linkCategories both connect a server capture; the second takes the categories keyed by
 * id.
 */
interface CaptureParts {
    fun link(capture: ServerCapture)

    /**
     * Links the capture to the categories it was read under.
     */
    fun linkCategories(capture: ServerCapture, categoriesById: Map<Long, Category>)
}

interface ConfigurationFactory {
    fun create(productReference: String, includeDefaultConfigId: Boolean): Configuration
}

/**
 * DataLayer.configurationEvents reads the CONFIGURATIONS component as this interface.
 */
interface ConfigurationEvents {
    fun onConfigurationReady(configuration: Configuration)
}
