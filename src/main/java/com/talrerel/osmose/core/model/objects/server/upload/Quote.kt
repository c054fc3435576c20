/*
 * Builds the map sent for a quote by merging the simple maps of its sendables, keyed by each
 * sendable's attribute name.
 */
package com.talrerel.osmose.core.model.objects.server.upload

/**
 * Represents a quote, built from its sendables.
 */
abstract class Quote internal constructor(
    private val sendables: List<Sendable>,
) {
    open fun toSimpleMap(): Map<String, Any?> {
        val output: MutableMap<String, Any?> = LinkedHashMap()

        // List sendables that share an attribute name are joined in input order, while a later
        // object sendable replaces an earlier one of the same name. Lists are written to the
        // output first, so an object with the same name as a list overwrites it. Any other
        // sendable type throws IllegalArgumentException.
        val objectLists: MutableMap<String, MutableList<Map<String, Any?>>> = LinkedHashMap()
        val objects: MutableMap<String, Map<String, Any?>> = LinkedHashMap()
        for (sendable: Sendable in sendables) {
            if (sendable is SendableList) {
                val attributeName: String = sendable.attributeName()
                val items: MutableList<Map<String, Any?>>? = objectLists[attributeName]
                if (items == null) {
                    val newItems: MutableList<Map<String, Any?>> =
                        ArrayList()
                    newItems.addAll(sendable.toSimpleMaps())
                    objectLists[attributeName] = newItems
                } else {
                    items.addAll(sendable.toSimpleMaps())
                }
            } else if (sendable is SendableObject) {
                val attributeName: String = sendable.attributeName()
                objects[attributeName] = sendable.toSimpleMap()
            } else {
                throw IllegalArgumentException("Unsupported sendable class")
            }
        }
        output.putAll(objectLists)
        output.putAll(objects)
        return output
    }
}
