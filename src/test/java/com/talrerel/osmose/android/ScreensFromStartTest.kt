/*
 * Each test starts the app from the launcher with AppStartDriver until HomeActivity settles,
 * against a CatalogServer started before and stopped after every test. It then acts as a user
 * would, through the drawer and the settings screen, or calls the app's own helpers where the
 * user's step is a button on another screen. Assertions read both the views the driver finds and
 * the stored preferences and data layer.
 */
package com.talrerel.osmose.android

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.activities.base.HomeActivity
import app.android.dialogs.PasswordDialog
import app.preferences.CustomAppPreferences
import app.preferences2.AppPreferences
import app.cache.SubscriptionRegistry
import app.datalayer.DataLayer
import app.ui.util.BookmarksHelper
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.maga.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
 * The other screens of the shell reached from the program's start: the bookmarks and the help a
 * screen shows the first time, the settings actions and the store mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class ScreensFromStartTest {

    /**
     * Set in startServer before each test and stopped in stopServer after it, so every test gets a
     * fresh server on the same port.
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
    fun theDrawersBookmarksListShowsAStoredBookmark() {
        val driver = AppStartDriver(File("target/screenshots/bookmarks-from-start"))
        driver.run(120_000L, 1_000L) { it is HomeActivity }
        assertEquals(emptyList<Throwable>(), driver.errors)
        val home = driver.current!!

        // Bookmarked as the datasheet's bookmark button stores it
        var stored: Boolean? = null
        // Furniture 101 is read from the app's data layer once the start has finished.
        // toggleBookmark's success callback sets stored, and its failure callback rethrows.
        val sofa = DataLayer.instance.furnitureStorage().getById(101L)
        BookmarksHelper.toggleBookmark(sofa, SubscriptionRegistry(), { stored = it }, { throw it })
        // With settleMillis 0, follow stops as soon as the callback has run, and it advances the
        // main looper meanwhile so the asynchronous result can arrive.
        driver.follow(10_000L, 0L) { stored != null }

        driver.openDrawer()
        driver.click(home.getString(R.string.favorite))
        driver.follow(60_000L, 1_000L) { it is CatalogActivity }
        assertEquals(emptyList<Throwable>(), driver.errors)
        // The bookmarks step of the catalog lists the bookmarked sofa
        val catalog = driver.current as CatalogActivity
        // The catalog screen's intent carries the CatalogItem under CatalogItemKey, and its kind
        // shows that the bookmarks entry opened it.
        assertEquals(CatalogItem.Kind.BOOKMARKS, (catalog.intent.getSerializableExtra("CatalogItemKey") as CatalogItem).kind)
        // Re-evaluated on each call because the list may fill in after the screen opens; the final
        // assertion checks again, since follow can also end by timeout.
        val sofaShown = { driver.views(catalog.window.decorView).any { it is TextView && it.text.toString() == "Three-seat sofa" } }
        driver.follow(30_000L, 500L) { sofaShown() }
        assertTrue("the bookmarked sofa is not listed", sofaShown())
    }

    @Test
    fun storeModeSwitchedOnInTheSettingsWithTheLoginsPasswordAddsTheSideBar() {
        val driver = AppStartDriver(File("target/screenshots/store-mode-from-start"))
        driver.run(120_000L, 1_000L) { it is HomeActivity }
        val app = RuntimeEnvironment.getApplication()
        // Before store mode is on, the home layout has no side bar view.
        assertNull(driver.current!!.findViewById<View>(R.id.activity_base_side_bar))
        // The test's account and password are stored so the store-mode dialog has a login to check
        // against; the steps below try a wrong password and then this one.
        AppPreferences.setLoginPassword("seller", "1234")
        driver.openDrawer()
        driver.click(app.getString(R.string.parameters))
        driver.follow(60_000L, 1_000L) { it is SettingsActivity }
        assertEquals(emptyList<Throwable>(), driver.errors)
        val settings = driver.current as SettingsActivity
        try {
            // single throws unless exactly one switch has this text. Setting isChecked fires the
            // switch's listener, and idling the looper lets the dialog fragment be added.
            driver.views(settings.window.decorView).filterIsInstance<Switch>().single { it.text == app.getString(R.string.settings_store_mode) }.isChecked = true
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = settings.supportFragmentManager.fragments.filterIsInstance<PasswordDialog>().single()
            val input = dialog.dialog!!.findViewById<EditText>(R.id.fragment_password_dialog_input)
            val unlock = (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

            // A wrong password keeps the dialog open and store mode off
            input.setText("0000")
            unlock.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // A wrong password leaves an error on the input, which is how the dialog rejects it.
            assertNotNull(input.error)
            assertFalse(AppPreferences.getBooleanAppParameter(app, "STORE_MODE"))

            // The login's password switches it on: the screens opened next have the side bar
            input.setText("1234")
            unlock.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(AppPreferences.getBooleanAppParameter(app, "STORE_MODE"))
            // Store mode shows on screens opened after it, so the settings screen is left through
            // the drawer and the new HomeActivity must have the side bar.
            driver.openDrawer()
            driver.click(app.getString(R.string.home))
            driver.follow(60_000L, 1_000L) { it is HomeActivity }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertNotNull(driver.current!!.findViewById<View>(R.id.activity_base_side_bar))
        } finally {
            // Switched off in finally so the stored parameter is off again even when an assertion
            // fails.
            CustomAppPreferences.setStoreMode(app, false)
        }
    }

    @Test
    fun theCatalogsPriceSwitchInTheSettingsHidesItsPrices() {
        val driver = AppStartDriver(File("target/screenshots/catalog-prices-from-start"))
        driver.run(120_000L, 1_000L) { it is HomeActivity }
        val app = RuntimeEnvironment.getApplication()
        val sofa = DataLayer.instance.furnitureStorage().getById(101L)!!
        assertTrue(sofa.displayPrice())
        driver.openDrawer()
        driver.click(app.getString(R.string.parameters))
        driver.follow(60_000L, 1_000L) { it is SettingsActivity }
        assertEquals(emptyList<Throwable>(), driver.errors)
        // The price switch under the title of the sofa's catalog
        val rows = driver.views((driver.current as SettingsActivity).window.decorView)
        // The settings views form one depth-first list. Dropping everything before the title of
        // the sofa's catalog makes the first price switch found the one under that title; if the
        // title is missing, indexOfFirst gives -1 and drop throws.
        val catalogRows = rows.drop(rows.indexOfFirst { it is TextView && it.text == sofa.catalog().name })
        catalogRows.filterIsInstance<Switch>().first { it.text == app.getString(R.string.price) }.isChecked = false
        // displayPrice is read straight after the change, without idling, so the switch's listener
        // has to update the setting synchronously.
        assertFalse(sofa.displayPrice())
    }

    @Test
    fun logOutInTheSettingsForgetsTheLoginAndReopensTheSplash() {
        val driver = AppStartDriver(File("target/screenshots/log-out-from-start"))
        driver.run(120_000L, 1_000L) { it is HomeActivity }
        val app = RuntimeEnvironment.getApplication()
        // A stored password gives log out something to forget, which the assertion below checks.
        AppPreferences.setLoginPassword("seller", "1234")
        driver.openDrawer()
        driver.click(app.getString(R.string.parameters))
        driver.follow(60_000L, 1_000L) { it is SettingsActivity }
        val settings = driver.current as SettingsActivity
        driver.views(settings.window.decorView).filterIsInstance<Button>().single { it.text == app.getString(R.string.log_out) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirmation is the only DialogFragment on the settings screen, and its positive
        // button confirms.
        val dialog = settings.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Throwable>(), driver.errors)
        assertFalse(AppPreferences.password.isPresent)
        // Only the started intent is checked; the splash is not followed or built.
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
