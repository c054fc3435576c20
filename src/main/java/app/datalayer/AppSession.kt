package app.datalayer

import app.datalayer2.DataProviders
import app.datalayer.cached.VersionSettings
import com.google.common.base.Optional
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
        val info = item.fileableInfo
        val documents = dataLayer().documents().documentsOf(info.first, info.second)
        fun photoOfType(fileType: String): Optional<Photo> =
            Optional.fromNullable(documents.firstOrNull { it.fileType() == fileType }?.let { Photo(it) })
        when (item) {
            is PhotoableSingle -> item.setPhoto(photoOfType(PHOTO_FILE_TYPE))
            is PhotoableWithKeys -> item.photoKeys().forEach { key -> item.setPhoto(key, photoOfType(key)) }
            is DocumentableWithKeys -> item.documentKeys().forEach { key ->
                item.setDocument(key, Optional.fromNullable(documents.firstOrNull { it.fileType() == key }))
            }
        }
    }

    /**
     * Gives the predefined projects their documents (their project files), before the files are
     * resolved.
     */
    fun prepareProjects(projects: Collection<PredefinedProject>) {
        projects.forEach { register(it) }
    }

    /**
     * Same as [register]: fills [item] with its photos.
     */
    fun populate(item: Documentable) = register(item)

    /**
     * Clears a component of the session's data layer.
     */
    class ComponentSlot(private val dataLayer: DataLayer, private val type: DataLayer.DataLayerType) {
        fun clear() = dataLayer.clear(type)
    }

    companion object {
        private const val PHOTO_FILE_TYPE = "photo"

        private val session = AppSession()

        @JvmStatic
        fun current(): AppSession = session

        @JvmStatic
        fun getInstance(): AppSession = session

        @JvmStatic
        fun instance(): AppSession = session

        @JvmStatic
        fun dataLayer(): DataLayer = DataLayer.instance

        /**
         * The component of [type] in the session's data layer, or null when no data layer is
         * attached yet.
         */
        @JvmStatic
        fun forDataLayer(type: DataLayer.DataLayerType): ComponentSlot? =
            try {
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
