/*
 * Keeps one component per DataLayerType. The first dataFor call builds it by reflection from the
 * class name in the enum and starts it; it is then reused until clear drops it. The typed getters
 * cast that component to the class or interface they need, so a type read through two getters
 * needs a component class that implements both. The companion holds the app-wide instance set by
 * attach, which AppSession and the static shortcuts read, and each instance carries a ProjectCache
 * limited in size.
 */
package app.datalayer

import app.binding.lookup.CacheManager
import app.configuration2.ConfigurationData
import app.configuration.DataRequirement
import app.datalayer.cached.DocumentData
import app.datalayer.cached.CatalogData
import app.datalayer.cached.ProductSheetFieldData
import app.datalayer.cached.CachedCategoryData
import app.datalayer.cached.DressingThemeData
import app.datalayer.cached.FurnitureCache
import app.datalayer.cached.OptionData
import app.configuration2.LocalTagData
import app.configuration2.ProjectData
import app.capture.factory.EnvironmentData
import app.datalayer.cached.PriceConfigurationLinkData
import app.datalayer.cached.ServerCaptureData
import app.datalayer.contract.ServerCaptureProvider
import app.datalayer2.DataProviders
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import java.io.File
import java.util.EnumMap

/**
 * The data facade: one [DataLayerComponent] per [DataLayerType], made on first use over the
 * given providers (the two databases, or a project file read as a database).
 */
class DataLayer(val providers: DataProviders, private val apiClient: ApiClient?) {

    /**
     * The components, each named by its class; a cache clears the component of its type when its
     * table is emptied.
     */
    enum class DataLayerType(internal val componentClass: String) {
        /**
         * Each name must be a DataLayerComponent class with a public constructor that takes a
         * DataLayer; otherwise dataFor throws for that type.
         */
        CATALOGS("app.datalayer.cached.CatalogData"),
        CATEGORIES("app.datalayer.cached.CachedCategoryData"),
        STRUCTURES("app.datalayer.cached.StructureDao"),
        FURNITURE_VARIANTS("app.datalayer.cached.FurnitureVariantLoader"),
        FURNITURE_COLLECTIONS("app.datalayer.cached.FurnitureCollectionsLoader"),
        FURNITURE_DYNAMIC_FIELDS("app.datalayer.cached.FurnitureDynamicFieldLoader"),
        SHADES("app.datalayer.cached.ShadeData"),
        SHADE_CATEGORIES("app.datalayer.cached.ShadeCategoryData"),
        /**
         * Read both as ThemeParts<Theme> and as DressingThemeData, so this class must serve both.
         */
        DRESSING_THEMES("app.datalayer.cached.DressingThemeData"),
        THEME_LINKS("app.datalayer.cached.ThemeLinker"),
        ASSEMBLY_LOCATIONS("app.datalayer.cached.AssemblyLocationData"),
        ASSEMBLY_THEME_LINKS("app.datalayer.cached.AssemblyThemeLinkData"),
        TARGET_OVERRIDES("app.datalayer.cached.TargetOverridesWriter"),
        ZONES("app.datalayer.cached.ZoneData"),
        OPTIONS("app.datalayer.cached.OptionData"),
        OPTION_ITEMS("app.datalayer.cached.OptionItemData"),
        ECOLIX_OPTIONS("app.datalayer.cached.EcolixOptionLoader"),
        PRICE_CONFIGURATIONS("app.datalayer.cached.PriceConfigurationCache"),
        PRICE_CONFIGURATION_LINKS("app.datalayer.cached.PriceConfigurationLinkData"),
        PRODUCT_SHEET_FIELDS("app.datalayer.cached.ProductSheetFieldData"),
        SERVER_CAPTURES("app.datalayer.cached.ServerCaptureData"),
        PREDEFINED_PROJECTS("app.datalayer.cached.PredefinedProjectData"),
        PHOTO_VERSIONS("app.datalayer.cached.PhotoVersionData"),
        LANGUAGES("app.datalayer.cached.LanguageData"),
        MODELS("app.datalayer.cached.ModelDataAccess"),
        USER_INFOS("app.datalayer.cached.UserInfosData"),
        VERSION("app.datalayer.cached.VersionSettings"),
        PROJECTS("app.configuration2.ProjectData"),
        /**
         * Read as ConfigurationData and as ConfigurationEvents, so this class must implement both.
         */
        CONFIGURATIONS("app.configuration2.ConfigurationData"),
        /**
         * Read as CaptureParts and as EnvironmentData, so this class must implement both.
         */
        ENVIRONMENTS("app.capture.factory.EnvironmentData"),
        LOCAL_TAGS("app.configuration2.LocalTagData"),
        /**
         * Read as FurnitureParts and as FurnitureCache, so this class must implement both.
         */
        FURNITURES("app.datalayer.cached.FurnitureCache"),
        ACCESSORIES("app.datalayer.cached.AccessoryData"),
        ASSEMBLY_THEMES("app.datalayer.cached.AssemblyThemeData"),
        DOCUMENTS("app.datalayer.cached.DocumentData"),
    }

    /**
     * Guarded by its own monitor in dataFor and clear, because EnumMap is not thread-safe.
     */
    private val components = EnumMap<DataLayerType, DataLayerComponent>(DataLayerType::class.java)

    /**
     * Lives as long as this data layer; clear(type) never touches it.
     */
    private val projectCache = ProjectCache()

    /** The projects read or saved through this data layer, by id. */
    fun projectCache(): ProjectCache = projectCache

    /**
     * The last state of each project read or saved, kept for the projects still in use (at most
     * 50).
     */
    class ProjectCache {
        /**
         * Guava evicts entries once more than 50 are held, so a get can miss a project that was
         * put earlier; the keys are project ids.
         */
        private val projects = com.google.common.cache.CacheBuilder.newBuilder().maximumSize(50)
            .build<Long, com.talrerel.osmose.core.model.objects.runtime.Project>()

        /**
         * A second put with the same id replaces the earlier state.
         */
        fun put(project: com.talrerel.osmose.core.model.objects.runtime.Project) = projects.put(project.id(), project)

        fun putAll(projects: Collection<com.talrerel.osmose.core.model.objects.runtime.Project>) = projects.forEach { put(it) }

        /**
         * Returns null when the project is absent or evicted; nothing is loaded here.
         */
        fun get(projectId: Long): com.talrerel.osmose.core.model.objects.runtime.Project? = projects.getIfPresent(projectId)

        fun clear() = projects.invalidateAll()
    }

    /**
     * The component of [type], made and started on first use.
     */
    fun dataFor(type: DataLayerType): DataLayerComponent = synchronized(components) {
        // getOrPut runs the build inside the lock, so two threads never make two components of one
        // type. start also runs under the lock. A component whose constructor or start throws is
        // not stored, so the next call tries again.
        components.getOrPut(type) {
            (Class.forName(type.componentClass)
                .getConstructor(DataLayer::class.java)
                .newInstance(this) as DataLayerComponent)
                .also { it.start() }
        }
    }

    /**
     * Drops the component of [type]; the next use makes a new one, which reads the database again.
     */
    fun clear(type: DataLayerType) {
        // The component is removed under the lock but invalidated after the lock is released. A
        // type with no component does nothing.
        synchronized(components) {
            components.remove(type)
        }?.invalidate()
    }

    fun configurationData(): ConfigurationData = dataFor(DataLayerType.CONFIGURATIONS) as ConfigurationData

    fun serverCaptureData(): ServerCaptureData = dataFor(DataLayerType.SERVER_CAPTURES) as ServerCaptureData

    /**
     * Throws when this data layer was made without a client, which AppSession.localData allows.
     */
    fun getApiClient(): ApiClient = apiClient ?: throw IllegalStateException("No api client attached")

    /**
     * The catalog cache: the providers run their transactions on it.
     */
    fun cacheManager(): CacheManager = providers.transactionRunner() as CacheManager

    /**
     * Read straight from the cache manager, not through a component, so clear(SERVER_CAPTURES)
     * does not affect it.
     */
    fun serverCaptures(): ServerCaptureProvider =
        cacheManager().cacheFor(CacheManager.CacheId.SERVER_CAPTURES) as ServerCaptureProvider

    /**
     * The same component as furnitures(), seen through FurnitureParts.
     */
    fun furnitureStorage(): FurnitureParts = dataFor(DataLayerType.FURNITURES) as FurnitureParts

    fun accessories(): AccessoryParts = dataFor(DataLayerType.ACCESSORIES) as AccessoryParts

    fun shades(): app.datalayer.cached.ShadeData = dataFor(DataLayerType.SHADES) as app.datalayer.cached.ShadeData

    fun structures(): StructureParts = dataFor(DataLayerType.STRUCTURES) as StructureParts

    /**
     * The generic cast is unchecked: Theme is not verified at runtime, so a mismatch fails later,
     * where an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun themes(): ThemeParts<Theme> = dataFor(DataLayerType.DRESSING_THEMES) as ThemeParts<Theme>

    @Suppress("UNCHECKED_CAST")
    fun assemblyThemes(): ThemeParts<AssemblyTheme> = dataFor(DataLayerType.ASSEMBLY_THEMES) as ThemeParts<AssemblyTheme>

    fun predefinedProjects(): PredefinedProjectParts = dataFor(DataLayerType.PREDEFINED_PROJECTS) as PredefinedProjectParts

    fun categories(): CategoryParts = dataFor(DataLayerType.CATEGORIES) as CategoryParts

    fun catalogs(): CatalogData = dataFor(DataLayerType.CATALOGS) as CatalogData

    /** The furniture of the catalog cache. */
    fun furnitures(): FurnitureCache = dataFor(DataLayerType.FURNITURES) as FurnitureCache

    /**
     * Another name for furnitures(), returning the same component.
     */
    fun furnitureCache(): FurnitureCache = furnitures()

    /** Finds the category of a furniture: [FurnitureCache.categoryOf]. */
    fun furnitureCategories(): FurnitureCache = furnitures()

    /** Whether the file of [document] is downloaded, as stored for it. */
    fun isDownloaded(document: Document): Boolean = document.isDownloaded()

    /**
     * The same component as environmentData(), seen through CaptureParts.
     */
    fun captures(): CaptureParts = dataFor(DataLayerType.ENVIRONMENTS) as CaptureParts

    fun configurations(): ConfigurationData = dataFor(DataLayerType.CONFIGURATIONS) as ConfigurationData

    /**
     * The same component as configurations(), seen through ConfigurationEvents.
     */
    fun configurationEvents(): ConfigurationEvents = dataFor(DataLayerType.CONFIGURATIONS) as ConfigurationEvents

    fun priceConfigurationLinks(): PriceConfigurationLinkData =
        dataFor(DataLayerType.PRICE_CONFIGURATION_LINKS) as PriceConfigurationLinkData

    fun catalogData(): CatalogData = dataFor(DataLayerType.CATALOGS) as CatalogData

    fun categoryData(): CachedCategoryData = dataFor(DataLayerType.CATEGORIES) as CachedCategoryData

    fun projectData(): ProjectData = dataFor(DataLayerType.PROJECTS) as ProjectData

    /** The app's session over this data layer. */
    fun session(): AppSession = AppSession.current()

    fun environmentData(): EnvironmentData = dataFor(DataLayerType.ENVIRONMENTS) as EnvironmentData

    fun optionData(): OptionData = dataFor(DataLayerType.OPTIONS) as OptionData

    fun localTagData(): LocalTagData = dataFor(DataLayerType.LOCAL_TAGS) as LocalTagData

    fun dressingThemeData(): DressingThemeData = dataFor(DataLayerType.DRESSING_THEMES) as DressingThemeData

    fun documentData(): DocumentData = documents()

    fun productSheetFieldData(): ProductSheetFieldData = dataFor(DataLayerType.PRODUCT_SHEET_FIELDS) as ProductSheetFieldData

    fun documents(): DocumentData = dataFor(DataLayerType.DOCUMENTS) as DocumentData

    /**
     * Marks the document row with this database id as downloaded, through the documents component.
     */
    fun setDocumentDownloaded(dbId: Long) = documents().setDocumentDownloaded(dbId)

    /** The file types of the documents downloaded for [requirement]; empty means every type. */
    fun includedTypes(requirement: DataRequirement): List<String> = documents().fileTypesForDownload(requirement)

    /** The fileable types whose documents are not downloaded for [requirement]. */
    fun excludedTypes(requirement: DataRequirement): List<String> = documents().fileableTypesForDownload(requirement)

    /**
     * The photo files of the captures stored for the project, to delete with the project.
     */
    fun projectFiles(projectId: Long): MutableList<File> {
        // Collects up to two file paths for each stored capture row.
        val files = ArrayList<File>()
        val captureStorage = providers.databaseProvider().captureStorage()
        // Every capture type is queried, so the project's captures of all kinds are found.
        for (type in BaseCapture.CaptureType.values()) {
            captureStorage.queryCaptureFiles(type, projectId).use { cursor ->
                while (cursor.moveToNext()) {
                    // Null columns are skipped, so a capture with only one path adds one file.
                    cursor.getStringOrNull(0)?.let { files.add(File(it)) }
                    cursor.getStringOrNull(1)?.let { files.add(File(it)) }
                }
            }
        }
        return files
    }

    companion object {
        /**
         * Set by attach; a later attach replaces it, and the components built by the earlier layer
         * stay with that layer.
         */
        private var current: DataLayer? = null

        /**
         * The data layer of the app's databases; throws IllegalStateException before [attach].
         */
        @JvmStatic
        val instance: DataLayer
            get() = current ?: throw IllegalStateException("DataLayer.attach() was not called")

        /**
         * Makes the data layer of the app's databases, whose components then read [providers].
         */
        @JvmStatic
        fun attach(providers: DataProviders, api: ApiClient) {
            // The components of any previous instance are not cleared or invalidated here.
            current = DataLayer(providers, api)
        }

        fun getApiClient(): ApiClient = instance.getApiClient()

        /**
         * furnitures, furnitureRepository and furnitureCache all return the same FurnitureCache
         * component of the attached instance.
         */
        fun furnitures(): FurnitureCache = instance.furnitures()

        @JvmStatic
        fun furnitureRepository(): FurnitureCache = instance.furnitures()

        fun furnitureCache(): FurnitureCache = instance.furnitures()

        fun catalogs(): CatalogData = instance.catalogs()

        /** What the user of the session may do. */
        @JvmStatic
        fun user(): AppSession.User = AppSession.current().user()

        /**
         * Unlike the other shortcuts here, this one does not need attach, because
         * AppSession.current() never reads the instance.
         */
        @JvmStatic
        fun appSession(): AppSession = AppSession.current()

        fun catalogData(): CatalogData = instance.catalogData()

        fun projects(): ProjectData = instance.projectData()

        fun getProjectData(): ProjectData = instance.projectData()

        fun environments(): EnvironmentData = instance.environmentData()

        @Suppress("UNCHECKED_CAST")
        fun themes(): ThemeParts<Theme> = instance.themes()

        // The parts of the app's data layer, for the readers that have no component of their own.
        fun accessories(): AccessoryParts = instance.accessories()

        fun shades(): app.datalayer.cached.ShadeData = instance.shades()

        fun configurations(): ConfigurationData = instance.configurations()

        fun configurationEvents(): ConfigurationEvents = instance.configurationEvents()
    }
}
