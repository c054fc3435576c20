package com.talrerel.osmose.core.model.objects.server.upload

/**
 * Represents a generic sendable list.
 */
interface SendableList : Sendable {

    /**
     * Splits the current list to many specific Maps.
     */
    fun toSimpleMaps(): List<Map<String, Any?>>
}
