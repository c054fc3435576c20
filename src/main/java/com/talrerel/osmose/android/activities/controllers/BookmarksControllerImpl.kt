/*
 * Controller of a bookmarks list. It keeps the fragment's opening mode and counts as initialized
 * and ready only once that mode is known. On a furniture click it starts CatalogActivity on the
 * item built from that furniture. The mode is saved under a key made by key, and restoring it runs
 * setup again, so a recreated controller becomes ready without the fragment setting it up.
 */
package com.talrerel.osmose.android.activities.controllers

import android.os.Bundle
import app.catalog.controller.BaseControllerImpl
import app.fields.switches.BaseController
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BookmarksController
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Backs a bookmarks list: remembers how its fragment was opened (kept across recreation) and opens
 * the datasheet of the furniture clicked in the list.
 */
class BookmarksControllerImpl(instanceKey: BaseController.ControllerPlacement) :
    BaseControllerImpl(instanceKey), BookmarksController {

    private var openingMode: BaseFragment.FragmentOpeningMode? = null

    /** Gives the controller the opening mode of its fragment; it is ready from then on. */
    fun setup(openingMode: BaseFragment.FragmentOpeningMode) {
        this.openingMode = openingMode
        ready = true
    }

    override fun isInitialized(): Boolean = openingMode != null

    override fun bind(activity: app.activities.base.BaseActivity) {
        super.bind(activity)
        // A bind before setup leaves the controller not ready; a bind after setup keeps it ready.
        ready = openingMode != null
    }

    override fun onFurnitureClicked(furniture: Furniture, position: Int) {
        // Clicks before setup are ignored; the position is not used.
        if (isReady) {
            CatalogActivity.start(activity, CatalogItem.fromFurniture(furniture, null))
        }
    }

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        val mode = savedState?.getSerializable(key(OPENING_MODE_KEY)) as BaseFragment.FragmentOpeningMode?
        if (mode != null) {
            // A saved state without a mode leaves the controller as it was.
            setup(mode)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        openingMode?.let { outState?.putSerializable(key(OPENING_MODE_KEY), it) }
    }

    companion object {
        private const val OPENING_MODE_KEY = "OPENING_MODE"
    }
}
