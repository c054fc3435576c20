package com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts

import app.analytics.ServiceLocator
import app.configuration.report.ScriptDriver
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The configurations a script runs over, taken from the catalog that the start downloaded from
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class ConfiguratorScriptsFromStartTest {

    /** Job: a driver batch without products to include runs over the whole catalog but its excluded products. */
    @Test
    fun driverBatchWithoutProductsTakesTheCatalogButItsExcludedProducts() {
        val server = ServerStandInLauncher.start()
        try {
            val driver = AppStartDriver(File("target/screenshots/scripts"))
            // The predicate matches the activity by its class name as a string.
            driver.run(120_000L, 1_000L) { it.javaClass.name == "app.activities.base.HomeActivity" }
            // The start must have collected no errors before the downloaded catalog is used.
            assertEquals(emptyList<Throwable>(), driver.errors)

            val script = ScriptDriver.scriptFile()
            // parentFile is null for a bare file name, hence the safe call. mkdirs creates any
            // missing folders.
            script.parentFile?.mkdirs()
            script.writeText("""{"script": "export_furnitures", "batches": [{"products_to_exclude": ["SOF-3-I"]}]}""")
            val core = ServiceLocator.appComponent()
            // The new driver is set only after the script file exists.
            core.scripts.driver = ScriptDriver()
            // configurations is called with core.scripts in scope and core as its receiver.
            // blockingGet waits for the list.
            val references = with(core.scripts) { core.configurations(ConfiguratorScripts.Targets.DRIVER_FURNITURE) }
                .map { it.furniture().internalReference() }
                .toList().blockingGet()
            // The references are sorted, so the order in which configurations arrive does not
            // matter.
            assertEquals(listOf("CAB-W60-I", "FIT-B90-I", "TAB-OAK-I"), references.sorted())
        } finally {
            server.stop()
        }
    }
}
