package com.talrerel.osmose.android.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.signin.SignIn
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.maga.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The projects screen, opened from home as a signed-in salesman opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class ProjectsFromStartTest {

    @Test
    fun theDrawerOpensTheProjectsList() {
        val server = ServerStandInLauncher.start()
        try {
            SignIn.roles = setOf(SignIn.Role.COMMERCIAL)
            val driver = AppStartDriver(File("target/screenshots/projects-test"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }

            driver.openDrawer()
            driver.click("Projects")
            driver.follow(60_000L, 1_000L) { it is ProjectsActivity }

            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.current is ProjectsActivity)
        } finally {
            server.stop()
        }
    }

    companion object {
        private const val HOME = "app.activities.base.HomeActivity"
    }
}
