/*
 * Each subclass passes a fixed RowType: CartItemConfig always CONFIG and CartItemProject always
 * PROJECT, so rowType tells the rows apart.
 */
package com.talrerel.osmose.android.runtimeObjects.cart.adapteritems

/**
 * One row of the cart: either a configuration or a whole project ([rowType]).
 */
abstract class CartItem(val rowType: RowType) {

    /** What a cart row holds. */
    enum class RowType {
        CONFIG,
        PROJECT
    }
}
