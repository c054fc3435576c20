/*
 * Builds a one-entry list of maps that sends one configured furniture by its reference and
 * furniture id, along with its quantity, the configuration price and a free-text description. The
 * description has one "name : value" line for each dimension the furniture has, with the dimension
 * name taken from the catalog. The collection's technical information is added after these lines
 * when it exists. attributeName returns "furnitures" as the key for these maps.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Defines how furniture is actually sent through quotes,
 * with both its reference and its id.
 *
 * @param configuration [Configuration] the good old configuration, representing the furniture and its customizations, with all its metadata.
 * @param quantity [Long] the quantity of this furniture.
 */
class QuoteFurnitureByReference(
    configuration: Configuration,
    quantity: Long
) : ConfigurationQuote(configuration, quantity) {

    override fun toSimpleMaps(): List<Map<String, Any?>> {
        val maps: MutableList<Map<String, Any?>> = ArrayList()
        val map: MutableMap<String, Any?> = LinkedHashMap()
        maps.add(map)
        map["reference"] = configuration.reference()
        map["id"] = configuration.furniture().id()
        map["quantity"] = quantity
        // The 400 is only the starting capacity; the builder grows past it as needed.
        val buffer = StringBuilder(400)
        // Each dimension is checked separately, so the catalog is only required for a dimension
        // the furniture actually has. For example, with only X and Y the text is "<xName> :
        // <x>\n<yName> : <y>\n".
        if (configuration.furniture().hasX()) {
            buffer.append(configuration.requireCatalog().xDimensionName())
            buffer.append(" : ")
            buffer.append(configuration.furniture().getXAsString(true))
            buffer.append('\n')
        }
        if (configuration.furniture().hasY()) {
            buffer.append(configuration.requireCatalog().yDimensionName())
            buffer.append(" : ")
            buffer.append(configuration.furniture().getYAsString(true))
            buffer.append('\n')
        }
        if (configuration.furniture().hasZ()) {
            buffer.append(configuration.requireCatalog().zDimensionName())
            buffer.append(" : ")
            buffer.append(configuration.furniture().getZAsString(true))
            buffer.append('\n')
        }
        // The technical information goes last, with no trailing newline, and only when both a
        // collection and its information are present.
        if (configuration.hasCollection()) {
            val technicalInformation = configuration.collection().get().technicalInformation()
            if (technicalInformation.isPresent) {
                buffer.append(technicalInformation.get())
            }
        }
        // With no dimensions and no technical information the description is an empty string, not
        // null.
        map["description"] = buffer.toString()
        map["price"] = configuration.price()
        return maps
    }

    override fun attributeName(): String {
        return "furnitures"
    }
}
