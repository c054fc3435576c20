package com.talrerel.osmose.core.model.objects.server.upload

/**
 * Represents a generic sendable object.
 */
interface SendableObject : Sendable {

    /**
     * Turns the current object into a Map.
     */
    fun toSimpleMap(): Map<String, Any?>
}
