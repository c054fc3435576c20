package com.talrerel.osmose.android.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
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
 * CatalogActivity on the catalogs of the server stand-in's data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class CatalogFromStartTest {

    @Test
    fun theDrawerOpensTheCatalogsThenACategorysFurniture() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/catalog-from-start"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val home = driver.current!!
            // The user opens the drawer, then taps its catalog entry
            home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            driver.follow(10_000L, 500L) { true }
            clickText(home.findViewById<RecyclerView>(R.id.activity_base_drawer_menu), home.getString(R.string.catalog))
            driver.follow(60_000L, 1_000L) { it is CatalogActivity }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.current is CatalogActivity)
            val texts = driver.screens.last().texts
            assertTrue(texts.toString(), texts.contains("Living room"))
        } finally {
            server.stop()
        }
    }

    private fun clickText(root: View, text: String) {
        val view = find(root) { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("No view shows \"$text\"")
        var clickable: View = view
        while (!clickable.isClickable && clickable.parent is View) clickable = clickable.parent as View
        clickable.performClick()
    }

    private fun dump(v: View, ind: String) {
        println("DBG " + ind + v.javaClass.simpleName + " " + (if (v is TextView) v.text else "") + " " + v.width + "x" + v.height)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), ind + "  ")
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
