/*
 * Runs the app once from its splash against a freshly started server, as a manual start rather
 * than a check. It asserts nothing and prints the path of screens reached, each screen's texts and
 * screenshot path, and how many requests the server received.
 */
package com.talrerel.osmose.android

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command of README.md: starts the server stand-in on loopback, then runs the app from
 * its launcher (see [AppStartDriver]) until the first screen after the splash has settled, printing
 * the texts of each screen and saving PNGs under target/screenshots/start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class StartProgram {

    @Test
    fun start() {
        // The screenshot.dir system property overrides the base folder; the screenshots go to its
        // start subfolder.
        val dir = File(System.getProperty("screenshot.dir", "target/screenshots"), "start")
        val server = ServerStandInLauncher.start()
        try {
            // Stops at the first activity that is not the splash.
            val screens = AppStartDriver(dir).run(TIMEOUT_MILLIS, SETTLE_MILLIS) { activity ->
                activity.javaClass.name != LAUNCHER
            }
            println("Screens reached: " + screens.joinToString(" -> ") { it.activityClass.substringAfterLast('.') })
            for (screen in screens) {
                println(screen.activityClass.substringAfterLast('.') + ": " + screen.texts.joinToString(" | ")
                        + (screen.screenshot?.let { " (" + it.path + ")" } ?: ""))
            }
            println("Requests to the server stand-in: " + server.requests().size)
        } finally {
            server.stop()
        }
    }

    companion object {
        private const val LAUNCHER = "com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity"
        private const val TIMEOUT_MILLIS = 180_000L
        private const val SETTLE_MILLIS = 3_000L
    }
}
