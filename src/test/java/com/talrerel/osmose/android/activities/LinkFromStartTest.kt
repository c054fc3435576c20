package com.talrerel.osmose.android.activities

import app.activities.base.HomeActivity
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
        driver.follow(20_000L, 1_000L) { true }
        assertEquals(emptyList<Throwable>(), driver.errors)
        val catalog = driver.current as CatalogActivity
        assertEquals(101L, (catalog.intent.getSerializableExtra("CatalogItemKey") as CatalogItem).configurationPair!!.furnitureId)
        assertTrue(fragments(catalog).any { it is DatasheetFragment })
    }

    @Test
    fun aLinkWithoutItsFurnitureShowsTheWrongLinkError() {
        val driver = openLink("wrong-link", "deepLinkType=datasheet_opening&catalogId=1")
        assertEquals(emptyList<Throwable>(), driver.errors)
        assertTrue(driver.current is LinkActivity && driver.current!!.isFinishing)
        assertEquals(driver.current!!.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast())
    }

    /** From the start to home, then LinkActivity on a QR code's [query], as the scanner starts it. */
    private fun openLink(name: String, query: String): AppStartDriver {
        val driver = AppStartDriver(File("target/screenshots/$name-from-start"))
        driver.run(120_000L, 1_000L) { it is HomeActivity }
        val home = driver.current!!
        LinkActivity.launcher.start(home, home.getString(R.string.qr_code_protocol) + "://open?" + query)
        driver.follow(60_000L, 1_000L) { it !is LinkActivity }
        return driver
    }
}
