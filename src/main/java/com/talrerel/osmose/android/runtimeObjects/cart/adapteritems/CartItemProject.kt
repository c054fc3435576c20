/*
 * Fixes rowType to PROJECT; data() returns the very project object given at construction.
 */
package com.talrerel.osmose.android.runtimeObjects.cart.adapteritems

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * A cart row holding a whole project.
 */
class CartItemProject(private val project: Project) : CartItem(RowType.PROJECT) {

    fun data(): Project = project
}
