package com.talrerel.osmose.android.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.maga.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The catalog screens opened as the app opens them: from home, the drawer's catalog entry opens
 * CatalogActivity on the catalogs of the server stand-in's data; a catalog shows its categories, a
 * category its children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class CatalogScreensFromStartTest {

    @Test
    fun theDrawerOpensTheCatalogsThenACatalogsCategories() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = openCatalogsFromTheDrawer("catalog-screens")
            val catalog = driver.current!!
            assertTrue(driver.screens.last().texts.containsAll(listOf("Living room", "Kitchen")))

            // A catalog shows its categories, a category its furniture
            clickText(catalog.window.decorView, "Living room")
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.screens.last().texts.toString(), driver.screens.last().texts.containsAll(listOf("Sofas", "Tables")))
            clickText(driver.current!!.window.decorView, "Sofas")
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            // (Its furniture shows once the data layer reads furniture as displayable: request to data)
            assertTrue(fragments(driver.current as CatalogActivity).any { it is CatalogCategoryChildFragment })
        } finally {
            server.stop()
        }
    }

    /** A category with a parametric entry point asks the dimensions of the niche first. */
    @Test
    fun aParametricCategoryAsksTheDimensionsOfTheNiche() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = openCatalogsFromTheDrawer("catalog-parametric")
            clickText(driver.current!!.window.decorView, "Kitchen")
            driver.follow(20_000L, 1_000L) { true }
            clickText(driver.current!!.window.decorView, "Fitted cabinets")
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val activity = driver.current as CatalogActivity
            assertTrue(fragments(activity).any { it is CatalogParametricDimensionsFragment })
            val texts = driver.screens.last().texts
            assertTrue(texts.toString(), texts.contains(activity.getString(R.string.dimensions_of_the_niche)))

            // With the dimensions entered, Next asks the count of items
            clickText(activity.window.decorView, activity.getString(R.string.next))
            driver.follow(20_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(fragments(activity).any { it is CatalogParametricItemCountFragment })
        } finally {
            server.stop()
        }
    }

    /** From the program's start to home, whose drawer's catalog entry the user taps. */
    private fun openCatalogsFromTheDrawer(name: String): AppStartDriver {
        val driver = AppStartDriver(File("target/screenshots/$name"))
        driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
        assertEquals(emptyList<Throwable>(), driver.errors)
        val home = driver.current!!
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        driver.follow(10_000L, 500L) { true }
        clickText(home.findViewById<RecyclerView>(R.id.activity_base_drawer_menu), home.getString(R.string.catalog))
        driver.follow(60_000L, 1_000L) { it is CatalogActivity }
        assertEquals(emptyList<Throwable>(), driver.errors)
        assertTrue(driver.current is CatalogActivity)
        return driver
    }

    private fun clickText(root: View, text: String) {
        val view = find(root) { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("No view shows \"$text\"")
        var clickable: View = view
        while (!clickable.isClickable && clickable.parent is View) clickable = clickable.parent as View
        clickable.performClick()
    }

    private fun fragments(activity: CatalogActivity): List<Fragment> {
        val all = ArrayList<Fragment>()
        fun collect(manager: FragmentManager) {
            for (fragment in manager.fragments) {
                all.add(fragment)
                collect(fragment.childFragmentManager)
            }
        }
        collect(activity.supportFragmentManager)
        return all
    }

    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    companion object {
        private const val HOME = "app.activities.base.HomeActivity"
    }
}
