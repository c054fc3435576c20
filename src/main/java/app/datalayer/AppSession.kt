/*
 * Gives the app one process-wide session that holds no data of its own. Each call is passed to
 * DataLayer.instance, so almost everything here throws before DataLayer.attach has run. Feature
 * switches come from the Version that the VERSION component loads on each call; when no version is
 * stored, a Version built with no arguments takes its place. User, UserContext, Settings and Cart
 * wrap that version. register matches stored documents to an item by file type, and the companion
 * offers static shortcuts to the session and to the components of the data layer.
 */
package app.datalayer

import app.datalayer2.DataProviders
import app.datalayer.cached.VersionSettings
import app.datalayer.cached.CatalogData
import app.datalayer.cached.OptionData
import app.binding.lookup.CacheStateHolder
import app.binding.lookup.CurrentStateReader
import app.cache.storage.CartStorage
import app.configuration2.ProjectData
import app.database.DataManager
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.interfaces.Documentable
import com.talrerel.osmose.core.model.interfaces.DocumentableWithKeys
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableWithKeys
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import com.talrerel.osmose.core.model.objects.server.Version

/**
 * The session of the app over its [DataLayer]: what the app reads is asked of the data layer
 * attached to the databases.
 */
class AppSession private constructor() {

    /**
     * The catalog the app shows; [unique] asks for the only catalog.
     */
    fun currentCatalog(unique: Boolean): Catalog? = dataLayer().catalogs().defaultCatalog(unique)

    fun catalogById(id: Long): Catalog? = dataLayer().catalogs().fromId(id)

    /**
     * The version settings stored in the catalog cache, absent before the first download.
     */
    fun version(): Optional<Version> =
        (dataLayer().dataFor(DataLayer.DataLayerType.VERSION) as VersionSettings).loadVersion()

    /**
     * Gives [item] its photos from the documents stored for it: the "photo" document for a
     * single photo, the document of each key's file type for keyed photos and keyed documents.
     */
    fun register(item: Documentable) {
        // The two values of the pair select which stored documents belong to the item.
        val info = item.fileableInfo
        // The documents are read once, and every key matched below searches this same list.
        val documents = dataLayer().documents().documentsOf(info.first, info.second)
        // Picks the first document of the given file type; the result is absent when none matches.
        fun photoOfType(fileType: String): Optional<Photo> =
            Optional.fromNullable(documents.firstOrNull { it.fileType() == fileType }?.let { Photo(it) })
        // The branches are tried in order, so an item that is both PhotoableSingle and keyed only
        // gets its single photo. Any other Documentable is left unchanged.
        when (item) {
            is PhotoableSingle -> item.setPhoto(photoOfType(PHOTO_FILE_TYPE))
            is PhotoableWithKeys -> item.photoKeys().forEach { key -> item.setPhoto(key, photoOfType(key)) }
            is DocumentableWithKeys -> item.documentKeys().forEach { key ->
                item.setDocument(key, Optional.fromNullable(documents.firstOrNull { it.fileType() == key }))
            }
        }
    }

    /** The catalogs of the session's data layer. */
    fun catalogData(): CatalogData = dataLayer().catalogData()

    /** The catalog holding the category [categoryId], null when none does. */
    fun catalogOf(categoryId: Long): Catalog? = catalogData().getCatalogOfCategory(categoryId)

    /** Bookmarks are offered in the configurator when the model configuration enables them. */
    fun isBookmarksEnabled(): Boolean = ModelConfiguration.enableConfiguratorBookmarks

    /** Datasheets are offered in the configurator when the model configuration enables them. */
    fun isDatasheetsEnabled(): Boolean = ModelConfiguration.enableConfiguratorDatasheet

    /**
     * Gives the predefined projects their documents (their project files), before the files are
     * resolved.
     */
    fun prepareProjects(projects: Collection<PredefinedProject>) {
        // Each project goes through register, so it gets documents only when it is one of the
        // kinds matched there.
        projects.forEach { register(it) }
    }

    /**
     * Same as [register]: fills [item] with its photos.
     */
    fun populate(item: Documentable) = register(item)

    /** What the user of the session may do, read from the version stored in the catalog cache. */
    fun user(): User = User(version().orNull() ?: Version())

    /** The context the user works in: the organization's settings of the stored version. */
    fun userContext(): UserContext = UserContext(version().orNull() ?: Version())

    /**
     * Whether the catalog cache is downloaded and post-processed and, when [catalog] is given,
     * holds that catalog.
     */
    fun isLoaded(catalog: Optional<Catalog>): Boolean {
        // Takes the state the same way CachedDataStatus does: from memory when it is held,
        // otherwise from a read of the cache database.
        val state = CacheStateHolder.currentState ?: CurrentStateReader(dataLayer().cacheManager().database()).invoke()
        // Both the download and the post-process must be finished before any catalog counts as
        // loaded.
        if (!state.isApiDownloadFinished || !state.isPostProcessFinished) return false
        // An absent catalog skips the membership test; a present one must be among the catalogs
        // read now, compared by equals.
        return !catalog.isPresent || catalogData().getCatalogsNow(false).contains(catalog.get())
    }

    /** Whether the projects are offered: the stored version displays them. */
    /** Where the renderer's models come from: the session's data layer. */
    val modelSource: DataLayer
        get() = dataLayer()

    /**
     * Reads the stored version again on every call, because it goes through user().
     */
    fun projectsAvailable(): Boolean = user().canAddToProjects()

    /** The session is active once its data is downloaded and post-processed (see [isLoaded]). */
    fun isActive(): Boolean = isLoaded(Optional.absent())

    /** Whether the catalog cache holds a catalog to show. */
    fun hasContent(): Boolean = currentCatalog(false) != null

    /** The settings of the session, read from the version stored in the catalog cache. */
    fun settings(): Settings = Settings(version().orNull() ?: Version())

    /**
     * The feature settings of the server version; before the first download every feature is off.
     */
    class Settings(private val version: Version) {
        val displayWebLinkIn3d: Boolean
            get() = version.displayWebLinkIn3d

        // Hands out the wrapped version itself, so callers can read flags that have no accessor
        // here.
        fun featureFlags(): Version = version

        /** Whether the device is connected to a network (seen from the current screen; offline without one). */
        val isOnline: Boolean
            get() = app.settings.ApiComponent.currentActivity()?.let { app.ui.util.NetworkUtil.isNetworkConnected(it) } ?: false

        fun isMultimeubleEnabled(): Boolean = version.enableMultimeuble

        fun isPoicEnabled(): Boolean = version.displayPoic

        // Reads the model configuration rather than the wrapped version, like isDatasheetsEnabled
        // of the session.
        fun isDatasheetEnabled(): Boolean = ModelConfiguration.enableConfiguratorDatasheet

        /**
         * A selected furniture is activated (its files downloaded) one by one when the catalog was
         * downloaded in preview mode, as the stored user info says.
         */
        fun isSelectionActivationEnabled(): Boolean =
            (DataLayer.instance.dataFor(DataLayer.DataLayerType.USER_INFOS) as app.datalayer.cached.UserInfosData)
                .fetchUserInfo().orNull()?.isPreviewModeEnabled ?: false
    }

    /** What the user may do, by the features the stored version enables. */
    class User(private val version: Version) {
        fun canAddToProjects(): Boolean = version.displayProjects

        fun hasUserCaptures(): Boolean = version.enableUserCaptures

        /** AR, as the stored version enables it on rooms. */
        fun canUseAr(): Boolean = version.enableArOnRooms
    }

    /** The context of the user: the settings of the organization whose version is stored. */
    class UserContext(private val version: Version) {
        /**
         * Returns the wrapped version, the same one the other members of this class are built
         * from.
         */
        fun organizationContext(): Version = version

        /**
         * These login checks read the roles from the sign-in state, not from the version.
         */
        fun isCommLogin(): Boolean = app.signin.SignIn.has(app.signin.SignIn.Role.COMMERCIAL)

        fun isModelerLogin(): Boolean = app.signin.SignIn.has(app.signin.SignIn.Role.MODELER)

        fun isBackLogin(): Boolean = app.signin.SignIn.has(app.signin.SignIn.Role.BACK_OFFICE)
    }

    /** The cart of the session: shown when the stored version displays it. */
    class Cart(private val version: Version) {
        fun isEnabled(): Boolean = version.displayCart

        /**
         * The storage does not depend on the version; only isEnabled reads it.
         */
        fun storage(): CartStorage = DataManager.cart()
    }

    /**
     * Clears a component of the session's data layer.
     */
    class ComponentSlot(private val dataLayer: DataLayer, private val type: DataLayer.DataLayerType) {
        /**
         * Drops the component, so its next use builds a new one (see DataLayer.clear).
         */
        fun clear() = dataLayer.clear(type)
    }

    /**
     * The single session is built when the companion is initialized; current, getInstance and
     * instance all return that same object.
     */
    companion object {
        /**
         * The file type that register looks for when an item has a single photo.
         */
        private const val PHOTO_FILE_TYPE = "photo"

        private val session = AppSession()

        @JvmStatic
        fun current(): AppSession = session

        @JvmStatic
        fun getInstance(): AppSession = session

        @JvmStatic
        fun instance(): AppSession = session

        /**
         * Throws IllegalStateException until DataLayer.attach has run.
         */
        @JvmStatic
        fun dataLayer(): DataLayer = DataLayer.instance

        fun settings(): Settings = session.settings()

        @JvmStatic
        fun optionData(): OptionData = DataLayer.instance.optionData()

        @JvmStatic
        fun catalogs(): CatalogData = DataLayer.instance.catalogs()

        @JvmStatic
        fun projectData(): ProjectData = DataLayer.instance.projectData()

        /** The local tags (of the projects): LocalTagData.tags(type) lists those of a type. */
        @JvmStatic
        fun tags(): app.configuration2.LocalTagData = DataLayer.instance.localTagData()

        /** The environments and captures of the projects (EnvironmentData). */
        @JvmStatic
        fun captures(): app.capture.factory.EnvironmentData = DataLayer.instance.environmentData()

        /**
         * Builds a new Cart on each call, from the version stored at that moment.
         */
        @JvmStatic
        fun cart(): Cart = Cart(session.version().orNull() ?: Version())

        /** The price rules of the price-configurable parts (PriceConfigurationCache). */
        @JvmStatic
        fun priceManager(): app.datalayer.cached.PriceConfigurationCache =
            DataLayer.instance.dataFor(DataLayer.DataLayerType.PRICE_CONFIGURATIONS) as app.datalayer.cached.PriceConfigurationCache

        /**
         * The component of [type] in the session's data layer, or null when no data layer is
         * attached yet.
         */
        @JvmStatic
        fun forDataLayer(type: DataLayer.DataLayerType): ComponentSlot? =
            try {
                // DataLayer.instance throws before attach; that exception is turned into the null
                // result below.
                ComponentSlot(DataLayer.instance, type)
            } catch (e: IllegalStateException) {
                null
            }

        /**
         * A data layer over other providers (a project file read as a database).
         */
        @JvmStatic
        fun localData(providers: DataProviders, api: ApiClient?): DataLayer = DataLayer(providers, api)
    }
}
