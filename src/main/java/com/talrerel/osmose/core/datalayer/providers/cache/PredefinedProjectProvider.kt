package com.talrerel.osmose.core.datalayer.providers.cache

import app.datalayer.DataResult

/**
 * Read side of the predefined projects table.
 */
interface PredefinedProjectProvider {
    /**
     * Rows (_id, reference) of the predefined project [predefinedProjectId].
     */
    fun resultsFor(predefinedProjectId: Long): DataResult
}
