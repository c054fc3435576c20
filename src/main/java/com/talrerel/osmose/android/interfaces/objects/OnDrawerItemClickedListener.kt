/*
 * A single callback that receives the picked NavigationDrawerItem.
 */
package com.talrerel.osmose.android.interfaces.objects

import app.navigation.model.NavigationDrawerItem

/** Told which drawer entry the user picked. */
interface OnDrawerItemClickedListener {
    fun onDrawerItemClicked(item: NavigationDrawerItem)
}
