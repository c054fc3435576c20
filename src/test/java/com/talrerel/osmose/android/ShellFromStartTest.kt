/*
 * Drives the app from its splash to home with AppStartDriver, against a catalog server started
 * fresh for each test, then checks what home shows and where its shortcut, its drawer entries and
 * the settings' update lead. Each test reads the activity that an action started from
 * Robolectric's queue of started intents instead of letting it run, so home stays current. The
 * shortcut and drawer titles are found by walking the view tree through collect. The main looper
 * is idled after each tap so that posted work runs before the queue is read.
 */
package com.talrerel.osmose.android

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.activities.base.HomeActivity
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.WebViewClassicActivity
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.CatalogServer
import java.io.File

/**
 * The shell's screens reached from the program's start, as a user reaches them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class ShellFromStartTest {

    /**
     * Set by startServer before every test and stopped by stopServer after it, so no test sees
     * another test's server.
     */
    private lateinit var server: CatalogServer

    @Before
    fun startServer() {
        server = ServerStandInLauncher.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun homeShowsTheHomePageSlideWithItsShortcutsAndAShortcutOpensItsCategory() {
        val driver = AppStartDriver(File("target/screenshots/home-from-start"))
        // Runs until home is current and has at least one visible shortcut title, since home can
        // be current before its slides are filled. The two numbers are the millisecond arguments
        // that StartProgram names timeout and settle.
        driver.run(120_000L, 1_000L) { it is HomeActivity && shortcutTitles(it).isNotEmpty() }
        // Comparing with an empty list puts every collected error in the failure message, not just
        // a boolean.
        assertEquals(emptyList<Throwable>(), driver.errors)
        val home = driver.current!!
        // collect returns the titles in view-tree order, so this also checks that Sofas comes
        // before Tables.
        assertEquals(listOf("Sofas", "Tables"), shortcutTitles(home).map { it.text.toString() })
        // Nothing configures the home's button bindings, so neither button shows
        assertTrue(listOf(R.id.fragment_home_primary_button, R.id.fragment_home_secondary_button).none { home.findViewById<View>(it).isShown })

        // A tap on the first shortcut, shown with a size on the screen, opens the catalog on its category
        val shown = Rect()
        // getGlobalVisibleRect returns false when the view is clipped off screen, and an empty
        // rect means the view has no size, so a tap could not reach it. The rect's text becomes
        // the failure message.
        assertTrue(shown.toString(), shortcutTitles(home).first().getGlobalVisibleRect(shown) && !shown.isEmpty)
        driver.click("Sofas")
        // nextStartedActivity takes the intent off Robolectric's queue of started activities; the
        // activity is only queued, not run.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CatalogActivity::class.java.name, started.component!!.className)
        val item = started.getSerializableExtra("CatalogItemKey") as CatalogItem
        // 11 is the id of the Sofas category in the server's catalog, so the shortcut carries its
        // category and not just its title.
        assertEquals(11L, item.category!!.id())
    }

    @Test
    fun eachDrawerEntryOpensItsScreen() {
        val driver = AppStartDriver(File("target/screenshots/drawer-from-start"))
        driver.run(120_000L, 1_000L) { it is HomeActivity }
        assertEquals(emptyList<Throwable>(), driver.errors)
        val home = driver.current!!
        val app = RuntimeEnvironment.getApplication()

        // The drawer, opened as a swipe leaves it (its opening animation runs only when drawn)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation, so one idle of the main looper settles the drawer.
        drawer.openDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        val opened = LinkedHashMap<String, String?>()
        // Each title is tapped on home in turn. Started activities are only queued, so home and
        // its open drawer stay current for the next tap.
        for (title in drawerTitles(home)) {
            driver.click(title.text.toString())
            shadowOf(Looper.getMainLooper()).idle()
            // Null when the tap started nothing, which is what Home gives because home is already
            // shown.
            val started = shadowOf(app).nextStartedActivity
            // For example, the catalog entry gives the CatalogActivity class name followed by "
            // CATALOGS". An intent with no component, such as the share chooser, gives its action
            // instead.
            opened[title.text.toString()] = started?.let { intent ->
                val item = intent.getSerializableExtra("CatalogItemKey") as CatalogItem?
                (intent.component?.className ?: intent.action) + (item?.let { " " + it.kind } ?: "")
            }
        }
        // Home is the screen shown; cart and projects are offered to the logins that have them
        val catalog = CatalogActivity::class.java.name
        val expected = linkedMapOf(
            app.getString(R.string.home) to null,
            app.getString(R.string.search) to "$catalog CATALOGS_FOR_SEARCH",
            app.getString(R.string.catalog) to "$catalog CATALOGS",
            app.getString(R.string.favorite) to "$catalog BOOKMARKS",
            app.getString(R.string.share_rate) to Intent.ACTION_CHOOSER,
            app.getString(R.string.website_in_menu) to WebViewClassicActivity::class.java.name,
            app.getString(R.string.parameters) to SettingsActivity::class.java.name
        )
        // Map equality compares entries, so a missing, extra or differently routed entry fails
        // here.
        assertEquals(expected, opened)
    }

    @Test
    fun settingsOpenFromTheDrawerAndTheirUpdateAsksTheSplashForAnUpdate() {
        val driver = AppStartDriver(File("target/screenshots/settings-from-start"))
        driver.run(120_000L, 1_000L) { it is HomeActivity }
        val app = RuntimeEnvironment.getApplication()
        driver.openDrawer()
        driver.click(app.getString(R.string.parameters))
        // follow continues from the current screen instead of starting the app again, here until
        // SettingsActivity is current.
        driver.follow(60_000L, 1_000L) { it is SettingsActivity }
        assertEquals(emptyList<Throwable>(), driver.errors)
        val settings = driver.current as SettingsActivity
        assertTrue(driver.screens.last().texts.containsAll(listOf(app.getString(R.string.settings_section_data), app.getString(R.string.log_out))))

        // Update, confirmed, sends the user to the splash to download what changed
        driver.click(app.getString(R.string.settings_update_button))
        shadowOf(Looper.getMainLooper()).idle()
        // The update's confirmation must be the only DialogFragment; single fails if there are
        // none or more than one.
        val dialog = settings.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the confirmed update start its activity before the queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, started.component!!.className)
        assertEquals("FORCE_UPDATE", started.getStringExtra("DOWNLOAD_MODE"))
    }

    /** The titles of the shortcuts shown on the home page slides. */
    private fun shortcutTitles(activity: Activity): List<TextView> {
        val found = ArrayList<TextView>()
        collect(activity.window.decorView, found)
        return found
    }

    /** The titles of the drawer entries, in the drawer's order. */
    private fun drawerTitles(activity: Activity): List<TextView> {
        val found = ArrayList<TextView>()
        // Only the drawer menu's subtree is searched, for item_drawer_title views, so titles
        // elsewhere on home are ignored.
        collect(activity.findViewById(R.id.activity_base_drawer_menu), found, R.id.item_drawer_title)
        return found
    }

    /**
     * Depth-first, parent before children, children in order, so the list follows the screen's
     * order; the default id picks shortcut titles. Only the view's own visibility is tested, so a
     * VISIBLE title inside a hidden parent is still collected.
     */
    private fun collect(view: View, found: MutableList<TextView>, id: Int = R.id.item_homepage_shortcut_title) {
        if (view.id == id && view is TextView && view.visibility == View.VISIBLE) found.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), found, id)
    }
}
