/*
 * Describes one configuration in full, as its furniture id with the accessories and shades
 * attached to it, for sending under the furnitures list.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade

class QuoteFullConfiguration(configuration: Configuration) : ConfigurationQuote(configuration, 1) {
    /**
     * Returns a one-element list, so several configurations in a quote are joined under the same
     * name. Each accessory records the target id of its compatibility as location_id, and each
     * shade records it as zone_id; empty collections give empty lists.
     */
    public override fun toSimpleMaps(): List<Map<String, Any?>> {
        val output: MutableMap<String, Any?> = LinkedHashMap()
        output["id"] = configuration.furniture().id()

        val accessories: MutableList<Map<String, Any?>> = mutableListOf<Map<String, Any?>>()
        for (accessory: Accessory in configuration.accessories().values) {
            val accessoryInfos: MutableMap<String, Any?> = LinkedHashMap()
            accessoryInfos["id"] = accessory.id()
            accessoryInfos["location_id"] =
                accessory.relationship().compatibility().targetId
            accessories.add(accessoryInfos)
        }
        output["accessories"] = accessories

        val shades: MutableList<Any> = mutableListOf()
        for (shade: Shade in configuration.shades().values) {
            val shadeInfos: MutableMap<String, Any?> = LinkedHashMap()
            shadeInfos["id"] = shade.id()
            shadeInfos["zone_id"] = shade.relationship().compatibility().targetId
            shades.add(shadeInfos)
        }
        output["shades"] = shades

        return listOf<Map<String, Any?>>(output)
    }

    override fun attributeName(): String {
        return "furnitures"
    }
}
