/*
 * Holds the primary-key column name that the user database tables share.
 */
package app.cache.storage

/**
 * Column names shared by the tables of the user database.
 */
internal object BaseQueries {
    const val ID = "_id"
}
