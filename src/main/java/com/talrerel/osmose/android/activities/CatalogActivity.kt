/*
 * Shows a catalog item in CatalogFragment; the item is read from the starting intent under a
 * private key. Every start method goes through buildIntent, so all callers pass the item the same
 * way. startForFurniture first wraps a furniture and an optional action into an item. On start and
 * resume the screen marks the catalog drawer entry and reports the catalog page, and it asks the
 * base activity to start the catalog and datasheet controllers.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.activities.base.BaseActivity
import app.analytics.android.AnalyticsImpl
import app.fields.switches.BaseController
import app.navigation.model.NavigationDrawerItem
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * The catalog screen: hosts [CatalogFragment] on the item it was started for (catalogs,
 * categories, a datasheet, search results).
 */
class CatalogActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment keeps its own state, so the intent is read only on first creation.
        if (supportFragmentManager.findFragmentByTag(CATALOG_FRAGMENT_TAG) == null) {
            // The extra must be present: a missing one makes this cast throw, so the screen must
            // be started through buildIntent or the start methods.
            val item = intent.getSerializableExtra(CATALOG_ITEM_KEY) as CatalogItem
            // The catalog placement passed here is the same one this activity adds in
            // startedControllers.
            setFragment(
                CatalogFragment.newInstance(0, BaseController.ControllerPlacement.CATALOG_IN_ACTIVITY, false, item),
                CATALOG_FRAGMENT_TAG
            )
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsImpl.trackPage(AnalyticsImpl.AppPage.CATALOG)
    }

    override fun onStart() {
        refreshDrawerSelectionOf(NavigationDrawerItem.getInstance(NavigationDrawerItem.NavigationItemType.CATALOG))
        super.onStart()
    }

    override fun startedControllers(): MutableList<BaseController.ControllerPlacement> {
        val result = super.startedControllers()
        result.add(BaseController.ControllerPlacement.CATALOG_IN_ACTIVITY)
        // The datasheet that the catalog opens in place (CatalogControllerImpl.datasheetController)
        result.add(BaseController.ControllerPlacement.DATASHEET_IN_ACTIVITY)
        return result
    }

    companion object {
        private const val CATALOG_FRAGMENT_TAG = "catalog_fragment_tag"
        private const val CATALOG_ITEM_KEY = "CatalogItemKey"

        @JvmField
        val launcher = this

        /**
         * The item is read back with getSerializableExtra in onCreate, under the same key.
         */
        @JvmStatic
        fun buildIntent(context: Context, item: CatalogItem): Intent =
            Intent(context, CatalogActivity::class.java).putExtra(CATALOG_ITEM_KEY, item)

        @JvmStatic
        fun start(activity: Activity, item: CatalogItem) = activity.startActivity(buildIntent(activity, item))

        /**
         * startForItem and launch are the same call as start.
         */
        @JvmStatic
        fun startForItem(activity: Activity, item: CatalogItem) = start(activity, item)

        @JvmStatic
        fun launch(activity: Activity, item: CatalogItem) = start(activity, item)

        /** Opens the datasheet of the furniture; the action, when given, is what the datasheet offers first. */
        @JvmStatic
        fun startForFurniture(context: Context, furniture: Furniture, action: CatalogItem.Action?) =
            context.startActivity(buildIntent(context, CatalogItem.fromFurniture(furniture, action)))
    }
}
