/*
 * Builds the six storages of the user database once, in init, and hands them out by type; the
 * typed accessors cast the registered object to the interface asked for. When the database is
 * first created, [onCreate] runs each storage's table creator in registration order.
 */
package app.cache.storage

import app.database.TransactionalDatabase
import app.datalayer.DataLayer
import app.datalayer.storage.ProjectStorage
import app.datalayer.storage.CaptureStorage
import app.datalayer.storage.ConfigurationStorage
import app.datalayer.storage.ProjectProvider
import app.datalayer.storage.Storage
import app.datalayer2.DatabaseProvider

/**
 * Manager of the user database (local_database.db): owns one storage per [StorageType], creates
 * their tables, and runs their writes in nestable transactions.
 */
class StorageManager : TransactionalDatabase(), DatabaseProvider, Storage {

    enum class StorageType {
        PROJECTS,
        CONFIGURATIONS,
        CAPTURES,
        BOOKMARKS,
        TAGS,
        CART,
    }

    /**
     * LinkedHashMap keeps the registration order. Registering a type again replaces its storage
     * and creator but keeps its first position.
     */
    private val storages = LinkedHashMap<StorageType, Any>()
    private val creators = LinkedHashMap<StorageType, () -> Unit>()

    init {
        // Projects first: the capture rows refer to them.
        val projects = com.talrerel.osmose.core.database.storage.ProjectStorage(this, DataLayer.DataLayerType.PROJECTS)
        register(StorageType.PROJECTS, projects) { projects.create() }
        // Configurations next: their rows belong to the projects.
        val configurations = com.talrerel.osmose.core.database.storage.ConfigurationStorage(this, DataLayer.DataLayerType.CONFIGURATIONS)
        register(StorageType.CONFIGURATIONS, configurations) { configurations.create() }
        val captures = CaptureTableStorage(this, DataLayer.DataLayerType.ENVIRONMENTS)
        register(StorageType.CAPTURES, captures) { captures.create() }
        val bookmarks = BookmarkStorage(this, null)
        register(StorageType.BOOKMARKS, bookmarks) { bookmarks.create() }
        val tags = LocalTagTable(this, DataLayer.DataLayerType.LOCAL_TAGS)
        register(StorageType.TAGS, tags) { tags.create() }
        // Bookmarks and the cart get no data layer type.
        val cart = CartStorage(this, null)
        register(StorageType.CART, cart) { cart.create() }
    }

    /**
     * Registers the storage of [type]; [create] makes its tables with the database.
     */
    fun register(type: StorageType, storage: Any, create: () -> Unit) {
        storages[type] = storage
        creators[type] = create
    }

    /**
     * All six types are registered in init, so no built-in type reaches this exception.
     */
    fun storageFor(type: StorageType): Any =
        storages[type] ?: throw IllegalStateException("No storage registered for $type")

    override fun projectStorage(): ProjectStorage = projectProvider()

    /**
     * The cast fails with ClassCastException if the object registered for PROJECTS does not
     * implement ProjectProvider. The same holds for the accessors below.
     */
    override fun projectProvider(): ProjectProvider = storageFor(StorageType.PROJECTS) as ProjectProvider

    override fun captureStorage(): CaptureStorage = storageFor(StorageType.CAPTURES) as CaptureStorage

    override fun configuration(): ConfigurationStorage = storageFor(StorageType.CONFIGURATIONS) as ConfigurationStorage

    override fun storage(): Storage = this

    /**
     * User data is kept across versions: the tables stay, only file paths are migrated.
     */
    override fun needsUpgrade(oldVersion: Int, newVersion: Int): Boolean = false

    /**
     * Runs the creators in map order: projects, then configurations, captures, bookmarks, tags and
     * cart.
     */
    override fun onCreate() {
        for (create in creators.values) {
            create()
        }
    }
}
