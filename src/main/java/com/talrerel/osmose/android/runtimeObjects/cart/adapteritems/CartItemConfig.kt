/*
 * Fixes rowType to CONFIG. data() hands back the very recap view given at construction, so later
 * changes to that object are seen through the row.
 */
package com.talrerel.osmose.android.runtimeObjects.cart.adapteritems

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * A cart row holding one configuration, as its recap view (quantity, prices, project).
 */
class CartItemConfig(private val recapView: ProjectRecapView) : CartItem(RowType.CONFIG) {

    fun data(): ProjectRecapView = recapView
}
