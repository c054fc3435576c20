/*
 * Button callbacks of cart rows, overloaded on the row class. Delete and visualize exist for both
 * configuration and project rows, while quantity and variant changes exist only for configuration
 * rows. Each call also passes the row's position.
 */
package com.talrerel.osmose.android.interfaces.objects

import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemConfig
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemProject

/**
 * The buttons of a cart row.
 */
interface OnCartItemButtonCliked {

    fun onCartItemDeleteClicked(item: CartItemConfig, position: Int)

    fun onCartItemDeleteClicked(item: CartItemProject, position: Int)

    fun onCartItemQuantityChanged(item: CartItemConfig, position: Int)

    fun onCartItemVariantChanged(item: CartItemConfig, position: Int)

    fun onCartItemVisualizeClicked(item: CartItemConfig, position: Int)

    fun onCartItemVisualizeClicked(item: CartItemProject, position: Int)
}
