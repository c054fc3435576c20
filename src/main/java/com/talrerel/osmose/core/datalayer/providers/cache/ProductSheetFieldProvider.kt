/*
 * One query over product sheet fields by id, where the catalog id is a Guava Optional that may be
 * absent.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import app.datalayer.DataResult
import com.google.common.base.Optional

/**
 * Read side of a catalog cache table, as ProductSheetFieldCache answers it.
 */
interface ProductSheetFieldProvider {
    fun resultsFor(catalogId: Optional<Long>, productSheetFieldIds: Collection<Long>): DataResult
}
