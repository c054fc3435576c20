package com.talrerel.osmose.core.datalayer.providers.cache.target.overrides

import app.datalayer.DataResult

/**
 * The stored location overrides.
 */
interface LocationOverrideProvider {
    /**
     * The overrides of the objects [objectIds] of [objectType]: object_id, target_id, name,
     * guidance, config_target, rotation_increment.
     */
    fun overridesOf(objectType: String, objectIds: Collection<Long>): DataResult
}
