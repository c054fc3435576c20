/*
 * Runs the whole start against a CatalogServer on the app's API port. It checks that exactly the
 * splash and then the home activity opened, with no app errors and at least one request served.
 */
package com.talrerel.osmose.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start: from the launcher, the splash downloads the catalog from the server
 * stand-in, then the home screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class AppStartTest {

    @Test
    fun theLauncherDownloadsTheCatalogThenShowsHome() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/start-test"))
            val screens = driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            assertEquals(emptyList<Throwable>(), driver.errors)
            // Comparing the full list of class names also proves that no other activity opened in
            // between.
            assertEquals(listOf(SPLASH, HOME), screens.map { it.activityClass })
            assertTrue(server.requests().isNotEmpty())
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so later tests can
            // bind it.
            server.stop()
        }
    }

    companion object {
        private const val SPLASH = "com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity"
        private const val HOME = "app.activities.base.HomeActivity"
    }
}
