/*
 * Reaches home, then starts LinkActivity on a link built from the app's QR code scheme and a
 * query, as the scanner would, and follows what the link opens. The catalog and branch servers are
 * both started before each test and stopped after it. A datasheet link must land on
 * CatalogActivity showing the datasheet. A malformed link leaves LinkActivity finishing with the
 * wrong-link toast. A furniture link waits for the camera permission before the configurator shows
 * its configuration.
 */
package com.talrerel.osmose.android.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import app.activities.base.AbstractVisualizationActivity
import app.activities.base.HomeActivity
import app.analytics.ServiceLocator
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.AppStartDriver.Companion.fragments
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import server.BranchServer
import server.CatalogServer
import java.io.File

/**
 * Links read from a QR code, started on LinkActivity from home as the barcode scanner starts it:
 * the opening manager opens what the link points to, or shows the wrong-link error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LinkFromStartTest {

    private lateinit var server: CatalogServer
    private lateinit var branch: BranchServer

    @Before
    fun startServers() {
        server = ServerStandInLauncher.start()
        branch = ServerStandInLauncher.startBranch()
    }

    @After
    fun stopServers() {
        server.stop()
        branch.stop()
    }

    @Test
    fun aQrDatasheetLinkOpensTheFurnituresDatasheet() {
        val driver = openLink("datasheet-link", "deepLinkType=datasheet_opening&catalogId=1&furnitureId=101")
        // LinkActivity is no longer current by now; one more follow lets the datasheet fragment
        // settle.
        driver.follow(20_000L, 1_000L) { true }
        assertEquals(emptyList<Throwable>(), driver.errors)
        val catalog = driver.current as CatalogActivity
        // The opened CatalogActivity's intent carries the furniture to show, 101, taken from the
        // link's furnitureId.
        assertEquals(101L, (catalog.intent.getSerializableExtra("CatalogItemKey") as CatalogItem).configurationPair!!.furnitureId)
        assertTrue(fragments(catalog).any { it is DatasheetFragment })
    }

    @Test
    fun aLinkWithoutItsFurnitureShowsTheWrongLinkError() {
        val driver = openLink("wrong-link", "deepLinkType=datasheet_opening&catalogId=1")
        assertEquals(emptyList<Throwable>(), driver.errors)
        // Without a furnitureId the link is refused: LinkActivity is still current and finishing,
        // and no other screen was opened.
        assertTrue(driver.current is LinkActivity && driver.current!!.isFinishing)
        assertEquals(driver.current!!.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLinkWithAnEmptyFurnitureIdShowsTheWrongLinkError() {
        // An empty furnitureId value is refused the same way as a missing one.
        val driver = openLink("empty-id-link", "deepLinkType=datasheet_opening&catalogId=1&furnitureId=")
        assertEquals(emptyList<Throwable>(), driver.errors)
        assertTrue(driver.current is LinkActivity && driver.current!!.isFinishing)
        assertEquals(driver.current!!.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFurnitureLinkOpensItsConfigurationOnceTheCameraIsAllowed() {
        val driver = openLink("furniture-link", "deepLinkType=furniture_opening&catalogId=1&furnitureRef=SOF-3") {
            // Stops as soon as a permission has been requested, while LinkActivity is still
            // current.
            shadowOf(it).lastRequestedPermission != null
        }
        // The link waits on the camera, then the user allows it
        val link = driver.current as LinkActivity
        assertEquals(1568, shadowOf(link).lastRequestedPermission.requestCode)
        // Granting only changes the permission state. The result the system would deliver is
        // handed to the activity by hand, with the request code it asked with.
        shadowOf(link.application).grantPermissions(Manifest.permission.CAMERA)
        link.onRequestPermissionsResult(1568, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        driver.reportGlEs3()
        // LinkActivity finishes before the configurator starts, once the configuration is read
        val end = System.currentTimeMillis() + 60_000L
        // The deadline is checked between follows, each of which can itself run up to 60 s, until
        // the configurator is current.
        while (driver.current !is AbstractVisualizationActivity && System.currentTimeMillis() < end) {
            driver.follow(60_000L, 2_000L) { it is AbstractVisualizationActivity }
        }
        val core = ServiceLocator.appComponent()
        driver.follow(60_000L, 3_000L) { core.stateManager.displayedState.project.allConfigurations().isNotEmpty() }
        assertEquals(emptyList<Throwable>(), driver.errors)
        val shown = core.stateManager.displayedState.project.allConfigurations().map { it.furniture() }
        // The link named the furniture by its reference, SOF-3; the configuration must hold
        // furniture 101 with that raw reference.
        assertEquals(listOf(101L to "SOF-3"), shown.map { it.id() to it.rawReference() })
    }

    /**
     * From the start to home, then LinkActivity on a QR code's [query], as the scanner starts it,
     * followed until [isDone].
     */
    private fun openLink(name: String, query: String, isDone: (Activity) -> Boolean = { it !is LinkActivity }): AppStartDriver {
        val driver = AppStartDriver(File("target/screenshots/$name-from-start"))
        driver.run(120_000L, 1_000L) { it is HomeActivity }
        val home = driver.current!!
        // The link is the qr_code_protocol string followed by ://open? and the query, for example
        // ...://open?deepLinkType=datasheet_opening&catalogId=1&furnitureId=101.
        LinkActivity.launcher.start(home, home.getString(R.string.qr_code_protocol) + "://open?" + query)
        // The default isDone waits until LinkActivity is no longer current.
        driver.follow(60_000L, 1_000L, isDone)
        return driver
    }
}
