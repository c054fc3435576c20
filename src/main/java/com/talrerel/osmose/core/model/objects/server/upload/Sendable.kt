package com.talrerel.osmose.core.model.objects.server.upload

/**
 * Represents a generic sendable object.
 *
 * See [QuoteSpiConfiguration], [QuoteSpiProjectInfo], [QuoteFurnitureByReference].
 */
interface Sendable {
    /**
     * Provides the attribute name to use for server compatibility with
     * the related object<->json translation.
     */
    fun attributeName(): String
}
