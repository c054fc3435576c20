package app.sender

import api.connexion.APIConnexion
import api.connexion.Api
import app.analytics.ServiceLocator
import app.configuration.reference.switchmaps.QuoteGenerator
import app.fields.switches.BaseController
import app.recap.process.CartProcessManager
import com.google.common.base.Optional
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.core.model.ModelFixture
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.math.BigDecimal

/**
 * Job: the cart sent as an Ecolix quote, as the sender's CONNECTOR step sends it (SenderQuote):
 * the quote of the cart's items goes to the connector of the server stand-in, which keeps it under
 * quotes/, and the id it answers is kept by the cart process for the quote's result page.
 */
@RunWith(RobolectricTestRunner::class)
class EcolixQuoteTest {

    @Test
    fun theQuoteReachesTheServerAndItsIdIsKept() {
        val server = ServerStandInLauncher.start()
        try {
            // APIConnexion is set up with the Robolectric application context.
            APIConnexion.init(RuntimeEnvironment.getApplication())
            ModelFixture.install()
            val project = Project()
            project.setName("Lounge")
            val sofa = ModelFixture.sofaConfiguration(price = BigDecimal("100"), ecotax = null)
            project.addConfiguration(sofa)
            val items = listOf(ProjectRecapView.classicUsage(sofa, project))
            // The placement given is SENDER_IN_ACTIVITY; the quoteId of this process is what the
            // test checks.
            val process = CartProcessManager(BaseController.ControllerPlacement.SENDER_IN_ACTIVITY)

            val quote = ServiceLocator.get<QuoteGenerator>()
                .createEcolixQuote(items, Optional.absent(), "seller", "secret", "S01")
            // blockingGet waits for the single answer; QuoteIdHandler is expected both to return
            // the id and to set it on the process.
            val id = Api.sendQuote(quote).map(QuoteIdHandler(process)).blockingGet()

            assertEquals(id, process.quoteId)
            val stored = File(dataFolder(), "quotes/$id.json")
            assertTrue(stored.path, stored.isFile)
            val json = stored.readText()
            // The text is read first and the file is deleted before the checks, so a failing check
            // leaves no file behind.
            stored.delete()
            assertTrue(json, json.contains("\"id\":100") && json.contains("\"ecolix_storecode\":\"S01\""))
        } finally {
            server.stop()
        }
    }

    /** The stand-in's data folder, stubs/server-data of the checkout (the tests run from app/). */
    private fun dataFolder(): File =
        generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .map { File(it, "stubs/server-data") }.first { it.isDirectory }
}
