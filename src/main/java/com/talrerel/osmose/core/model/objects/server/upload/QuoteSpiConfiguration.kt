/*
 * Turns one configuration into the single "products" map of the SPI quote, with the quantity fixed
 * at 1. The map holds the reference, the name and the first furniture photo's URL. It also has two
 * pairs of prices: base prices from the furniture alone and totals from the whole configuration,
 * each split into a price net of ecotax plus the ecotax itself. Accessories and shades pass
 * through shouldDisplayPart, and each kept part becomes a nested map built by getPartMap with the
 * same split.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import java.math.BigDecimal

/**
 * Specific quote header, for the 'SPI' format.
 *
 * @param configuration the configuration to send.
 */
class QuoteSpiConfiguration(configuration: Configuration) : ConfigurationQuote(configuration, 1L) {
    override fun attributeName(): String = "products"

    override fun toSimpleMaps(): List<Map<String, Any?>> {
        val map: MutableMap<String, Any?> = LinkedHashMap()

        map["reference"] = configuration.reference()
        map["name"] = configuration.name()
        map["quantity"] = quantity

        val photo = configuration.furniture()
            .photos()
            .firstOrNull()
        // The photo_url key is left out entirely, rather than set to null, when there is no photo
        // or the photo has no URL.
        photo?.url()?.let { map["photo_url"] = it }

        run {
            // The !! throws if the configuration has no furniture, so callers must only pass
            // configurations that have one.
            val furniture = configuration.furniture()!!
            val ecotax = furniture.ecotax()
            val basePrice = furniture.price()
            // For example, a price of 100 with an ecotax of 2.50 gives base_price 97.50 and
            // base_ecotax 2.50.
            map["base_price"] = priceWithoutEcotax(basePrice, ecotax)
            map["base_ecotax"] = ecotax
        }

        run {
            val ecotax = configuration.ecotax()
            val totalPrice = configuration.price()
            map["total_price"] = priceWithoutEcotax(totalPrice, ecotax)
            map["total_ecotax"] = ecotax
        }

        // Parts are taken from the map's values, so their order follows that map's iteration
        // order.
        map["accessories"] = configuration.accessories().values
            .filter { shouldDisplayPart(it) }
            .map { getPartMap(configuration, it) }

        map["shades"] = configuration.shades().values
            .filter { shouldDisplayPart(it) }
            .map { getPartMap(configuration, it) }

        return listOf(map)
    }

    companion object {
        /**
         * Builds one accessory or shade entry: reference, name, optional photo URL, net price,
         * ecotax and the name of the target it applies to.
         */
        private fun getPartMap(configuration: Configuration, part: BasePart<*>): MutableMap<String, Any?> {
            val partMap = LinkedHashMap<String, Any?>()

            partMap["reference"] = part.reference()
            partMap["name"] = part.name()

            part.photo().orNull()?.let { partPhoto ->
                partPhoto.url()?.let { partMap["photo_url"] = it }
            }

            run {
                val ecotax = part.ecotax()
                val price = part.price()
                partMap["price"] = priceWithoutEcotax(price, ecotax)
                partMap["ecotax"] = ecotax
            }

            // The target name is given the parent accessory only when the part's parent modifiable
            // is an Accessory; otherwise it gets null.
            val associatedModifiable: Modifiable? = part.parentModifiable().orNull()
            val accessory: Accessory? =
                if (associatedModifiable is Accessory) associatedModifiable else null
            val target: BaseTarget? = part.parentTarget<BaseTarget>().orNull()
            // Without a target the key still exists and holds an empty string.
            partMap["target"] = target?.name(configuration, accessory) ?: ""

            return partMap
        }

        /**
         * Clamps the result at zero, so a price of 1 with an ecotax of 3 yields 0, not -2.
         */
        private fun priceWithoutEcotax(price: BigDecimal, ecotax: BigDecimal): BigDecimal {
            return price.subtract(ecotax).let {
                if (it < BigDecimal.ZERO) {
                    BigDecimal.ZERO
                } else {
                    it
                }
            }
        }

        /**
         * Accessories/shades are sent only if their target is overridable or if they cost something.
         *
         * A price of 0 is interpreted as a non-paying customization, let us not annoy user with this.
         */
        private fun shouldDisplayPart(part: BasePart<*>): Boolean {
            // An overridable target keeps the part whatever its price. A part with no target, or
            // with a non-overridable target, is kept only when its price is above zero: 0.01
            // passes, 0 does not.
            return part.parentTarget<BaseTarget>().orNull()
                ?.takeIf { it.overridable() }
                ?.let { true }
                ?: (part.price() > BigDecimal.ZERO)
        }
    }
}
