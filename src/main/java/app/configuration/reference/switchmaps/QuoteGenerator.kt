/*
 * Builds quote upload maps and web form queries from project recap views. Every quote method reads
 * the quote style from ServiceLocator.apiComponent() on each call. Ecolix quotes accept the
 * reference or full configuration styles, and SPI quotes accept only SPI_PROJECT; any other style
 * throws IllegalStateException. Web form parameters come from exactly one item: its description,
 * reference, product name and shades are joined with " - " and URL-encoded into a query string.
 */
package app.configuration.reference.switchmaps

import app.analytics.ServiceLocator
import catalog.logs.CameraError
import app.configuration.reference.switchmaps.ReferenceStyles.QuoteStyle as FormView
import com.google.common.base.Joiner
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import com.google.common.base.Optional
import com.google.common.base.Preconditions.checkArgument
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.upload.QuoteEcolix
import com.talrerel.osmose.core.model.objects.server.upload.QuoteSpi
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Builds the upload maps for Ecolix and SPI quotes and the web form query, choosing the quote
 * shape from the current form view. It registers itself as a service when created, so the senders
 * reach it through [ServiceLocator].
 */
class QuoteGenerator : QuoteController {
    init {
        // Registration runs each time a QuoteGenerator is constructed, before any of its methods
        // can be called.
        ServiceLocator.register(this)
    }

    override fun createEcolixQuote(
        data: List<ProjectRecapView>,
        externalToken: Optional<String>,
        login: String,
        password: String,
        storeCode: String
    ): Map<String, Any> {
        val quote: QuoteEcolix
        // The style is read again for the error message, so a style change takes effect on the
        // next quote.
        when (ServiceLocator.apiComponent().getQuoteStyle()) {
            FormView.CONFIGURATION_REFERENCE -> {
                // orNull passes an absent external token to the quote as null.
                quote = QuoteEcolix.byReferences(data, externalToken.orNull())
                quote.setEcolixAccountInfo(login, password, storeCode)
            }
            FormView.CONFIGURATION_FULL -> {
                quote = QuoteEcolix.fullConfiguration(data, externalToken.orNull())
                quote.setEcolixAccountInfo(login, password, storeCode)
            }
            else -> throw IllegalStateException(
                "Cannot generate an ecolix quote for " + ServiceLocator.apiComponent().getQuoteStyle()
            )
        }
        // This cast is unchecked, so a map with non-String keys is not caught here and only fails
        // later, when it is read.
        @Suppress("UNCHECKED_CAST")
        return quote.toSimpleMap() as Map<String, Any>
    }

    /**
     * Only reference-style quotes need every item to have a theme; other styles return true, and
     * so does an empty list under all.
     */
    override fun allItemsHaveTheme(data: List<ProjectRecapView>): Boolean {
        return when (ServiceLocator.apiComponent().getQuoteStyle()) {
            FormView.CONFIGURATION_REFERENCE -> data.all { recapView ->
                recapView.configuration.themeInstance().theme().isPresent
            }
            else -> true
        }
    }

    override fun createSpiQuote(
        data: List<ProjectRecapView>,
        formResult: SenderFormResult,
        sessionToken: String,
        base64Encoder: (File) -> String
    ): Map<String, Any> {
        // When present, the form's project name is written onto each item's project before the
        // quote is built. This changes the caller's items.
        val projectName = formResult.stringValueOf(SenderFormField.PROJECT_NAME)
        if (projectName != null) {
            for (item in data) {
                item.project().setName(projectName)
            }
        }
        return when (ServiceLocator.apiComponent().getQuoteStyle()) {
            FormView.SPI_PROJECT -> {
                val quote = QuoteSpi.fullConfiguration(data, formResult, sessionToken, base64Encoder)
                @Suppress("UNCHECKED_CAST")
                (quote.toSimpleMap() as Map<String, Any>)
            }
            else -> throw IllegalStateException("Cannot generate a quote for " + ServiceLocator.apiComponent().getQuoteStyle())
        }
    }

    /** Creates the web form query suffix to place after the base url, along with the product and shade names.  */
    override fun createWebFormParameters(data: List<ProjectRecapView>): QuoteController.WebFormParameters {
        // Requires exactly one item; anything else throws IllegalArgumentException carrying the
        // count.
        checkArgument(data.size == 1, "Cannot generate web form parameters for " + data.size + " items")
        val firstItem = data[0]
        val configuration = firstItem.configuration
        val productName =
            if (configuration.hasFurniture()) configuration.furniture().name() else ""
        // LinkedHashSet keeps the first-seen order and drops duplicates. For example, two shades
        // named "Oak" with references "R1" and "R2" give names {"Oak"} and refs {"Oak - R1", "Oak
        // - R2"}.
        val shadeNames: MutableSet<String> = LinkedHashSet()
        val shadeWithRefs: MutableSet<String> = LinkedHashSet()
        for (shade in configuration.shades().values) {
            shadeNames.add(shade.name())
            val shadeInfoBuilder = StringBuilder(shade.name())
            if (shade.reference().isNotEmpty()) {
                // The separator is added only after a non-empty name; an empty name with reference
                // "R1" gives just "R1".
                if (shadeInfoBuilder.isNotEmpty()) {
                    shadeInfoBuilder.append(" - ")
                }
                shadeInfoBuilder.append(shade.reference())
            }
            shadeWithRefs.add(shadeInfoBuilder.toString())
        }
        // Joins the short description, the reference and the product name with " - ", skipping
        // empty parts; for example, "Desc - REF1 - Chair".
        val productParamBuilder = StringBuilder(50)
        if (configuration.hasFurniture()) {
            configuration.furniture().shortDescription().let { it ->
                if (it.isPresent) {
                    productParamBuilder.append(it.get())
                }
            }
        }
        if (configuration.reference().isNotEmpty()) {
            if (productParamBuilder.isNotEmpty()) {
                productParamBuilder.append(" - ")
            }
            productParamBuilder.append(configuration.reference())
        }
        if (productName.isNotEmpty()) {
            if (productParamBuilder.isNotEmpty()) {
                productParamBuilder.append(" - ")
            }
            productParamBuilder.append(productName)
        }
        val productParam = productParamBuilder.toString()
        // If encoding fails default to nonencoded
        var productRefEncoded: String = productParam
        var shadeRefEncoded: String = Joiner.on(", ").join(shadeWithRefs)
        try {
            // URLEncoder form-encodes, so spaces become "+" and commas "%2C"; for example, "Oak -
            // R1, Pine" becomes "Oak+-+R1%2C+Pine".
            productRefEncoded = URLEncoder.encode(productParam, "UTF-8")
            shadeRefEncoded = URLEncoder.encode(shadeRefEncoded, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ServiceLocator.logs().accept(CameraError.ErrorFactory.create(e).camera)
        }
        // The query starts with "?" so it can be appended straight to a base url; for example,
        // "?product_ref=Desc+-+REF1&color_ref=Oak+-+R1".
        val query = ("?product_ref=" + productRefEncoded
                + "&color_ref=" + shadeRefEncoded)
        // The shade names are returned unencoded and comma-joined, for display rather than for the
        // url.
        val names = Joiner.on(", ").join(shadeNames)
        return QuoteController.WebFormParameters(query, productName, names)
    }
}
