/*
 * One query that returns the field links of several fieldables, all of a single FieldableType, as
 * DataResult rows.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import app.datalayer.DataResult
import com.talrerel.osmose.core.model.enums.fields.FieldableType

/**
 * Read side of a catalog cache table, as DynamicFieldLinkCache answers it.
 */
interface DynamicFieldLinkProvider {
    fun resultsFor(fieldableIds: Collection<Long>, fieldableType: FieldableType): DataResult
}
