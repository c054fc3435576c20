/*
 * Lets a navigation controller drive a view over items of type ITEM. isEmpty and clear have
 * defaults, so a view need only implement onNavigationChanged, reloadSearch and reloadOldState;
 * the default clear does nothing.
 */
package com.talrerel.osmose.android.interfaces.controllers

import app.ui.util.AnimationDirection

/**
 * A view of a navigation controller: told of each new current item, asked to reload its search
 * and its old state, and to empty itself.
 */
interface NavigationListener<ITEM> {
    /** [direction] is null when the item is shown as the root. */
    fun onNavigationChanged(newItem: ITEM, direction: AnimationDirection?)

    fun reloadSearch()

    /** @return whether the old state was reloaded. */
    fun reloadOldState(): Boolean

    /** Whether the listener shows nothing; a listener that does not tell is never empty. */
    val isEmpty: Boolean
        get() = false

    fun clear() {}
}
