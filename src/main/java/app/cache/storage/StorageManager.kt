package app.cache.storage

import app.database.TransactionalDatabase

/**
 * Manager of the user database (local_database.db): owns one storage per [StorageType], creates
 * their tables, and runs their writes in nestable transactions.
 */
class StorageManager : TransactionalDatabase() {

    enum class StorageType {
        PROJECTS,
        CONFIGURATIONS,
        CAPTURES,
        BOOKMARKS,
        TAGS,
        CART,
    }

    private val storages = LinkedHashMap<StorageType, Any>()
    private val creators = LinkedHashMap<StorageType, () -> Unit>()

    /**
     * Registers the storage of [type]; [create] makes its tables with the database.
     */
    fun register(type: StorageType, storage: Any, create: () -> Unit) {
        storages[type] = storage
        creators[type] = create
    }

    fun storageFor(type: StorageType): Any =
        storages[type] ?: throw IllegalStateException("No storage registered for $type")

    /**
     * User data is kept across versions: the tables stay, only file paths are migrated.
     */
    override fun needsUpgrade(oldVersion: Int, newVersion: Int): Boolean = false

    override fun onCreate() {
        for (create in creators.values) {
            create()
        }
    }
}
