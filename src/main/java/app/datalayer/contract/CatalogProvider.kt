/*
 * Declares the catalog reads of the data layer. Each read answers with a DataResult of rows, and
 * the catalog lookup takes its filters as Guava Optionals.
 */
package app.datalayer.contract

import app.datalayer.DataResult
import app.util.Pair2
import com.google.common.base.Optional

/**
 * Read side of the catalogs table.
 */
interface CatalogProvider {
    /**
     * What a catalog can be looked up by, besides its id.
     */
    enum class ForeignKeyType {
        /**
         * This is the sole constant, so every foreign key passed to databaseResultFor is typed
         * CATEGORIES.
         */
        CATEGORIES,
    }

    /**
     * Rows of the catalog [catalogId] and/or of the catalog owning [foreignKeyId]; every catalog
     * when both are absent.
     */
    fun databaseResultFor(catalogId: Optional<Long>, foreignKeyId: Optional<Pair2<ForeignKeyType, Long>>): DataResult

    /**
     * The currency of the configurations of the catalog [catalogId].
     */
    fun catalogConfigurations(catalogId: Long): DataResult
}
