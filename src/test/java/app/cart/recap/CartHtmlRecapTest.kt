/*
 * Builds a two-item project from ModelFixture sofas, one dressed with a priced shade, and asks the
 * CartControllerImpl that ServiceLocator returns for its HTML recap. The whole test runs inside
 * CatalogsInCache.run, so the catalog cache holds catalogs while the recap is made. If that call
 * loaded them, it empties the cache again afterwards. The checks read only the produced string and
 * subject: the project heading, one numbered header per item in insertion order, the shade inside
 * the second block, and the summed total.
 */
package app.cart.recap

import app.analytics.ServiceLocator
import app.database.CatalogsInCache
import com.talrerel.osmose.core.model.ModelFixture
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/**
 * Job: the printable HTML recap of the cart (GenericCartHtml through the cart service), as the
 * sender asks it of the registered cart service: a numbered block per cart item and the project's
 * total in the catalog's currency.
 */
@RunWith(RobolectricTestRunner::class)
class CartHtmlRecapTest {

    @Test
    fun printRecapHasABlockPerItemAndTheProjectTotal() = CatalogsInCache.run {
            ModelFixture.install()
            val project = Project()
            project.setName("Lounge")
            val plain = ModelFixture.sofaConfiguration(price = BigDecimal("100"), ecotax = null)
            val dressed = ModelFixture.sofaConfiguration(price = BigDecimal("80"), ecotax = null)
            ModelFixture.dressSeat(dressed, ModelFixture.shade(21, "RED", BigDecimal("10")))
            project.addConfiguration(plain)
            project.addConfiguration(dressed)
            // Items are wrapped in the order the configurations were added, and the numbering 1
            // and 2 checked below follows this list.
            val items = listOf(ProjectRecapView.classicUsage(plain, project), ProjectRecapView.classicUsage(dressed, project))
            val info = CartController.HtmlRecapGenerationInfo(
                CartController.RecapGenerationStyle.HTML,
                CartController.PartGenerationStyle.CLASSIC,
                CartController.MailSubjectStyle.PRODUCT_NAMES
            ) { it.name }

            val recap = ServiceLocator.get<CartControllerImpl>().generateHtmlRecap(items, info)

            val html = recap.recapAsString
            // With the PRODUCT_NAMES subject style, the subject lists each item's product name,
            // joined by a comma and a space.
            assertEquals("Sofa, Sofa", recap.subject)
            assertTrue(html, html.contains("<h2>Lounge</h2>"))
            // The pattern allows a single digit, so exactly two matches means one header per item
            // and no extra block.
            assertEquals(html, 2, Regex("<h2>cart_email_config_header \\d\\. Sofa</h2>").findAll(html).count())
            assertTrue(html, html.indexOf("cart_email_config_header 1. Sofa") < html.indexOf("cart_email_config_header 2. Sofa"))
            // The shade of the second item is listed in its block, after its header.
            assertTrue(html, html.indexOf("Fabric RED") > html.indexOf("cart_email_config_header 2. Sofa"))
            // 100 + 80 + 10 for the shade.
            assertTrue(html, html.contains("EUR 190.00"))
        }
}
