/*
 * Declares a controller for parametric input and the serializable state it keeps. ParametricData
 * stores the three dimensions as BigDecimal values and the item properties as integers, each in a
 * map keyed by an enum. Writing null removes a key, so a missing key means an unset value.
 * isComplete checks the keys that the parametric type requires, and export turns a complete state
 * into ParametricInformation. retrieveState merges values from a saved Bundle into the maps and
 * restores the flag and the type.
 */
package app.catalog.navigation

import android.os.Bundle
import com.google.common.collect.Maps
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import java.io.Serializable
import java.math.BigDecimal

interface ParametricController {
    fun onDimensionsValidated(origin: CatalogItem)

    fun onItemCountValidated(origin: CatalogItem)

    fun onRetrieveInstanceState(savedState: Bundle?)

    fun onSaveInstanceState(outState: Bundle)

    fun data(): ParametricData

    class ParametricData : Serializable {
        /**
         * Sized for every enum value, but a key is present only once a value has been set.
         */
        val bigDecimals: HashMap<Dimension, BigDecimal> = Maps.newHashMapWithExpectedSize(Dimension.values().size)
        val integers: HashMap<ItemProperty, Int> = Maps.newHashMapWithExpectedSize(ItemProperty.values().size)

        var parametricType: ParametricType? = null

        var postFurnitureData = false

        /** Whether the entered values were already used; cleared with them when the parametric screens are left. */
        var consumed = false

        // True once every dimension and every property required by the parametric type is set
        val isComplete: Boolean
            get() {
                // With no type set, the state is never complete. For example, OPTIMUM_OPTISSIME
                // with all three dimensions and ITEM_COUNT set, but no ITEM_WIDTH, gets
                // {ITEM_WIDTH} back as invalid and so returns false.
                parametricType?.let {
                    val dimensions = arrayOf(Dimension.HEIGHT, Dimension.WIDTH, Dimension.DEPTH)
                    // The when has no else branch, so each new ParametricType value needs its own
                    // branch here to compile.
                    val properties: Array<ItemProperty> = when (it) {
                        ParametricType.OPTIMUM_CLASSIC -> arrayOf(ItemProperty.ITEM_COUNT)
                        ParametricType.OPTIMUM_OPTISSIME -> arrayOf(ItemProperty.ITEM_COUNT, ItemProperty.ITEM_WIDTH)
                    }
                    return invalidKeysIn(*dimensions).isEmpty() && invalidKeysIn(*properties).isEmpty()
                }
                return false
            }

        /**
         * The entered values as the parametric information of a configuration: the dimensions, the
         * item count as door panel count and, for optissime, the item width. The state must be
         * complete.
         */
        fun export(): ParametricInformation {
            // Throws IllegalStateException when there is no type. getValue throws
            // NoSuchElementException for a missing dimension or item count, while a missing item
            // width is exported as 0.
            val type = checkNotNull(parametricType) { "No parametric type" }
            return ParametricInformation(
                type,
                bigDecimals.getValue(Dimension.DEPTH).toFloat(),
                bigDecimals.getValue(Dimension.HEIGHT).toFloat(),
                bigDecimals.getValue(Dimension.WIDTH).toFloat(),
                integers.getValue(ItemProperty.ITEM_COUNT),
                integers[ItemProperty.ITEM_WIDTH] ?: 0
            )
        }

        fun getBigDecimal(key: Dimension): BigDecimal? {
            return bigDecimals[key]
        }

        fun getInteger(key: ItemProperty): Int? {
            return integers[key]
        }

        /**
         * Returns the given keys that have no stored value. An empty result means all of them are
         * set, and repeated keys collapse into one.
         */
        fun invalidKeysIn(vararg keys: Dimension): Set<Dimension> {
            val invalidKeys: MutableSet<Dimension> = HashSet()
            for (key in keys) {
                if (!bigDecimals.containsKey(key)) {
                    invalidKeys.add(key)
                }
            }
            return invalidKeys
        }

        fun invalidKeysIn(vararg keys: ItemProperty): Set<ItemProperty> {
            val invalidKeys: MutableSet<ItemProperty> = HashSet()
            for (key in keys) {
                if (!integers.containsKey(key)) {
                    invalidKeys.add(key)
                }
            }
            return invalidKeys
        }

        /**
         * Null clears the key, so it counts as invalid again.
         */
        fun setBigDecimal(key: Dimension, bigDecimal: BigDecimal?) {
            if (bigDecimal != null) {
                bigDecimals[key] = bigDecimal
            } else {
                bigDecimals.remove(key)
            }
        }

        fun setInteger(key: ItemProperty, integer: Int?) {
            if (integer != null) {
                integers[key] = integer
            } else {
                integers.remove(key)
            }
        }

        /**
         * A null bundle leaves the state as it is. putAll merges, so keys that are set here but
         * absent from the bundle remain. Both maps must be in the bundle, because the non-null
         * casts fail on null.
         */
        fun retrieveState(savedState: Bundle?) {
            if (savedState != null) {
                @Suppress("unchecked_cast")
                bigDecimals.putAll(savedState.getSerializable(BIG_DECIMALS) as HashMap<Dimension, BigDecimal>)
                @Suppress("unchecked_cast")
                integers.putAll(savedState.getSerializable(INTEGERS) as HashMap<ItemProperty, Int>)
                postFurnitureData = savedState.getBoolean(IS_POST_FURNITURE_DATA, false)

                // Resets the type to null when the bundle has none.
                parametricType = if (savedState.containsKey(PARAMETRIC_TYPE)) {
                    savedState.getSerializable(PARAMETRIC_TYPE) as ParametricType
                } else {
                    null
                }
            }
        }

        enum class Dimension {
            DEPTH,
            HEIGHT,
            WIDTH
        }

        enum class ItemProperty {
            ITEM_COUNT,
            ITEM_WIDTH
        }

        /**
         * Bundle keys read by retrieveState.
         */
        private companion object {
            const val BIG_DECIMALS = "bigdecimals"
            const val INTEGERS = "integers"
            const val IS_POST_FURNITURE_DATA = "isPostFurnitureData"
            const val PARAMETRIC_TYPE = "parametricType"
        }
    }
}
