/*
 * Walks the catalog screens with AppStartDriver, against a fresh server for each test: the drawer
 * to the catalogs, a catalog to its categories, a category to its furniture, a furniture to its
 * datasheet and album, a datasheet to the 3D configurator, and the drawer's search. Screens are
 * checked through the texts the driver records and the fragments it reports for CatalogActivity.
 * The searches are also run straight through DataLayer, to check how words and a height range
 * match. Each test starts and stops its own server in try/finally.
 */
package com.talrerel.osmose.android.activities

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAlbumFragment
import androidx.recyclerview.widget.RecyclerView
import app.catalog.controller.CatalogControllerImpl
import app.cache.ConfiguratorOpener
import app.cache.SubscriptionRegistry
import app.configurator.actions.ConfiguratorModel
import app.configurator.state.ProjectState
import com.google.common.base.Optional
import io.reactivex.functions.Consumer
import app.database.DataManager
import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.AppStartDriver.Companion.fragments
import com.talrerel.osmose.android.AppStartDriver.Companion.openCatalogsFromTheDrawer
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.maga.R
import app.activities.base.AbstractVisualizationActivity
import app.analytics.ServiceLocator
import app.layout.arranger.SceneController
import app.model.loader.scene.SceneModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The catalog screens opened as the app opens them: from home, the drawer's catalog entry opens
 * CatalogActivity on the catalogs of the server stand-in's data; a catalog shows its categories, a
 * category its children, a furniture its datasheet; the drawer's search finds furniture by a word.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CatalogScreensFromStartTest {

    @Test
    fun theDrawerOpensTheCatalogsThenACategoryAFurnituresDatasheetAndItsAlbum() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = openCatalogsFromTheDrawer("catalog-screens")
            assertTrue(driver.screens.last().texts.containsAll(listOf("Living room", "Kitchen")))
            // The catalogs list opens with the action bar's spacer and ends with the navigation
            // buttons' one.
            val catalogs = driver.current!!.findViewById<RecyclerView>(R.id.fragment_catalogs_recycler)
            // The first row is a spacer as tall as the action bar and the last is as tall as the
            // navigation buttons, so no catalog is hidden under either. getChildAt sees only
            // laid-out rows, so the last child is the end spacer only while every row fits on this
            // 731 dp screen.
            assertEquals((driver.current as CatalogActivity).actionBarHeight, catalogs.getChildAt(0).height)
            assertEquals(catalogs.resources.getDimensionPixelOffset(R.dimen.navigation_buttons_height), catalogs.getChildAt(catalogs.childCount - 1).height)

            // A catalog shows its categories, a category its furniture
            driver.click("Living room")
            // The condition is always true, so only the tap's effects are followed, with no
            // particular screen awaited.
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.containsAll(listOf("Sofas", "Tables")))
            driver.click("Sofas")
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val activity = driver.current as CatalogActivity
            // The category's furniture shows in a CatalogCategoryChildFragment inside the same
            // CatalogActivity, so the activity is kept and its fragments are inspected.
            assertTrue(fragments(activity).any { it is CatalogCategoryChildFragment })

            // A furniture opens its datasheet, whose favorite button bookmarks it and whose album
            // photo opens the album
            driver.click("Three-seat sofa")
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(fragments(activity).any { it is DatasheetFragment })
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.contains(activity.getString(R.string.display_in_3d)))
            driver.click(activity.getString(R.string.favorite))
            // Bookmarking is awaited through DataManager, 101 being the sofa's id. The assertion
            // after it tells a timeout apart from success.
            driver.follow(10_000L, 500L) { DataManager.getInstance().isBookmarked(101L) }
            assertTrue(DataManager.getInstance().isBookmarked(101L))
            // The first laid-out row of the album list is the photo that is tapped.
            activity.findViewById<RecyclerView>(R.id.fragment_description_album_recycler).getChildAt(0).performClick()
            driver.follow(10_000L, 500L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(fragments(activity).any { it is FurnitureAlbumFragment })
        } finally {
            server.stop()
        }
    }

    /**
     * The coffee table, whose row has no volume checker workspace, is listed in "Tables > Coffee
     * tables"; its datasheet's "Display in 3d" button shows it in the configurator, its node in the
     * 3D scene; a furniture added next is displayed beside it.
     */
    @Test
    fun theCoffeeTablesDisplayIn3dButtonShowsItInTheConfigurator() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = openCatalogsFromTheDrawer("catalog-table-3d")
            // Each text is tapped on the screen the previous tap led to, down to the coffee
            // table's datasheet.
            for (text in listOf("Living room", "Tables", "Coffee tables", "Oak coffee table")) {
                driver.click(text)
                driver.follow(20_000L, 1_000L) { true }
            }
            driver.reportGlEs3()
            driver.click(driver.current!!.getString(R.string.display_in_3d))
            // The configurator can be current before its project is filled, so both conditions are
            // awaited.
            driver.follow(60_000L, 3_000L) {
                it is AbstractVisualizationActivity && ServiceLocator.appComponent().stateManager.displayedState.project.allConfigurations().isNotEmpty()
            }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val shown = ServiceLocator.appComponent().stateManager.displayedState.project.allConfigurations()
            // 102 is the coffee table's id, and it must be the only configuration in the project.
            assertEquals(listOf(102L), shown.map { it.furniture().id() })
            // The scene is read through onRenderThread. A node named table must exist in the model
            // found by the configuration's instance id.
            assertNotNull(driver.onRenderThread {
                (SceneController.instance.arranger.findById(shown[0].instanceId()).mainObj.modelInstance as SceneModel).instance.getNode("table")
            })

            // The sofa picked next in the configurator's catalog is added to it, and the models are
            // then displayed, ready for their parts.
            val core = ServiceLocator.appComponent()
            // ADD_CONFIGURATIONS adds the sofa, 101, to the displayed project. Failures go into
            // driver.errors, so the assertion below reports them.
            ConfiguratorOpener.displayDefaultConfig(SubscriptionRegistry(), 101L, Optional.absent(),
                ProjectState.LoadMode.ADD_CONFIGURATIONS, Consumer { driver.errors.add(it) })
            val furniture = { core.stateManager.displayedState.project.allConfigurations().map { it.furniture().id() } }
            // The list keeps the order of adding: the table first, then the sofa.
            driver.follow(60_000L, 3_000L) { furniture() == listOf(102L, 101L) }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertEquals(listOf(102L, 101L), furniture())
            assertEquals(ConfiguratorModel.ModelState.DISPLAYED, core.configuratorModel.modelState)
        } finally {
            server.stop()
        }
    }

    /**
     * The drawer's search lists the catalogs to search in; in one, a word typed in the search
     * lists the furniture whose texts hold it.
     */
    @Test
    fun aWordTypedInTheSearchListsTheFurnitureItMatches() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/catalog-search"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            driver.openDrawer()
            driver.click(driver.current!!.getString(R.string.search))
            driver.follow(60_000L, 1_000L) { it is CatalogActivity }
            driver.click("Living room")
            driver.follow(20_000L, 1_000L) { true }
            val activity = driver.current as CatalogActivity
            (find(activity.findViewById(R.id.string_search_grid)) { it is EditText } as EditText).setText("Sofa")
            activity.findViewById<View>(R.id.string_search_apply).performClick()
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.contains("Three-seat sofa"))
            // Each word typed must start a word of the furniture's texts
            val search = catalogController(activity).data().searchState
            val catalog = DataLayer.instance.catalogs().getCatalogForId(1)
            // The only activated predefined field is given two words. The sofa's texts have no
            // word starting with oak, and the Oak coffee table's none starting with sof. An empty
            // result shows that every word must be found, not just one.
            search.saveValue(search.activatedPredefinedFields().single(), "sof oak")
            assertEquals(emptyList<Furniture>(), DataLayer.furnitures().searchFurnitures(catalog, null, search).blockingGet())
        } finally {
            server.stop()
        }
    }

    /** A height range in the catalog's advanced search lists the furniture of that height. */
    @Test
    fun aHeightRangeInTheSearchListsTheFurnitureOfThatHeight() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/catalog-height-search"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            val catalog = DataLayer.instance.catalogs().getCatalogForId(1)
            val search = FurnitureSearch()
            // The advanced fields are added to a fresh search; the height field is the one bound
            // to the search configuration's zItem.
            search.addAll(DataLayer.furnitures().getFurnitureSearchFields(catalog).advancedFields())
            val height = search.allFields().single { it.productSheetField == catalog.searchConfiguration().zItem }
            // The sofa is 95 high and 85 deep, the coffee table 60 high and 45 deep.
            search.saveValue(height, "90", "100")
            // With a range of 90 to 100, the sofa's height of 95 falls inside and the coffee
            // table's 60 does not. Neither depth (85 or 45) would fall inside, so a result of 101
            // alone shows the range applies to height.
            assertEquals(listOf(101L), DataLayer.furnitures().searchFurnitures(catalog, null, search).blockingGet().map { it.id() })
        } finally {
            server.stop()
        }
    }

    /**
     * Takes the activity's first CatalogFragment and casts its controller to the implementation to
     * reach data().
     */
    private fun catalogController(activity: CatalogActivity): CatalogControllerImpl =
        fragments(activity).filterIsInstance<CatalogFragment>().first().controller as CatalogControllerImpl

    /**
     * Depth-first, parent before children. Returns the first view that passes test, or null when
     * none does.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    companion object {
        private const val HOME = "app.activities.base.HomeActivity"
    }
}
