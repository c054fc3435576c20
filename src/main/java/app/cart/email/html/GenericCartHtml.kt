/*
 * Builds the HTML pieces of a cart recap email in its generic layout, with each function appending
 * markup to a StringBuilder that the caller owns. A caller writes the project name heading, then
 * renders each furniture configuration with printDetailedInfo into a separate builder.
 * printProjectContentFooter then places that builder's text in the right half of a two-column row,
 * beside the project photo and the total price. The CSS property hands out the stylesheet as a
 * function, so the style text is produced only when it is invoked, and its row and column classes
 * match the divs the footer writes.
 */
package app.cart.email.html

import app.cart.recap.CartController
import app.cart.recap.CartControllerImpl
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.HtmlUtils
import java.io.File

object GenericCartHtml {

    /**
     * Returns the supplier object itself, not its text, so a caller must invoke the result: CSS()
     * yields the string that starts with <style>.
     */
    internal val CSS: () -> String

        get() {
            return GenericCartStyleSupplier
        }

    internal fun printProjectContentHeader(
        builder : StringBuilder,
        project : Project
    ) {
        builder.append("<h2>")
        builder.append(project.name())
        builder.append("</h2>")
    }

    internal fun printDetailedInfo(
        builder : StringBuilder,
        recapView : ProjectRecapView,
        furnitureItem : ConfigurationViewFurniture,
        generationInfo : CartController.HtmlRecapGenerationInfo,
        configCount : Int
    ) {
        // The filter keeps recapView order, so each header is written where it sits among the
        // shade and accessory rows that follow it; item types outside these four are dropped
        // before the loop.
        val predicate = listOf(
            ConfigurationViewType.SHADE_HEADER,
            ConfigurationViewType.ACCESSORY,
            ConfigurationViewType.SHADE,
            ConfigurationViewType.ACCESSORY_HEADER
        )
        val viewTypes = recapView.items.filter { predicate.contains(it.type) }
        // configCount is the number the caller assigns to this configuration: with 3 the heading
        // reads as the localized config header text, then " 3. ", then the furniture name.
        val title = "<h2>" + Model.instance().text(Strings.CART_EMAIL_CONFIG_HEADER) + " " + configCount + ". " + furnitureItem.name() + "</h2>"
        builder.append("<h3>")
        builder.append("<span>")
        builder.append(title)
        builder.append("</span>")
        builder.append("</h3>")
        // A quantity of 0 or below writes no quantity line; from 1 up, a bold label is written, so
        // quantity 2 gives the label, a space, 2 and a line break.
        if (recapView.quantity >= 1) {
            val quantityText = ModelConfiguration.capitalizedWithColonAndFormat(Strings.CART_EMAIL_QUANTITY, FormatType.BOLD_EMAIL)
            builder.append(quantityText)
            builder.append(" ")
            builder.append(recapView.quantity)
            builder.append("<br/>")
        }
        // Each optional block is appended only when the item reports having it, always in the
        // order reference, configuration price, description, short description, and each is
        // requested with Usage.EMAIL.
        if (furnitureItem.hasReference()) {
            builder.append(furnitureItem.reference(ConfigurationViewItem.Usage.EMAIL))
        }
        if (furnitureItem.hasConfigurationPrice()) {
            builder.append(furnitureItem.configurationPrice(ConfigurationViewItem.Usage.EMAIL))
        }
        if (furnitureItem.hasDescription()) {
            builder.append(furnitureItem.description(ConfigurationViewItem.Usage.EMAIL))
        }
        if (furnitureItem.hasShortDescription()) {
            builder.append(furnitureItem.shortDescription(ConfigurationViewItem.Usage.EMAIL))
        }
        for (viewItem in viewTypes) {
            when (viewItem.type) {
                ConfigurationViewType.ACCESSORY_HEADER ->
                    builder.append((viewItem as ConfigurationViewAccessoryHeader).title(ConfigurationViewItem.Usage.EMAIL))
                ConfigurationViewType.SHADE_HEADER -> {
                    val viewShadeHeader = viewItem as ConfigurationViewShadeHeader
                    builder.append(viewShadeHeader.title(ConfigurationViewItem.Usage.EMAIL))
                    // totalPrice may be null, and then the shade header is written without a
                    // price.
                    val totalPrice = viewShadeHeader.totalPrice(ConfigurationViewItem.Usage.EMAIL)
                    totalPrice?.let { builder.append(it) }
                }
                // Accessory and shade rows share one rendering path, and
                // generationInfo.partGenerationStyle is passed on to decide how each part is laid
                // out.
                ConfigurationViewType.ACCESSORY,
                ConfigurationViewType.SHADE -> CartControllerImpl.appendPartRecap(
                    builder,
                    viewItem as ConfigurationViewPart,
                    generationInfo.partGenerationStyle
                )
                else -> {
                }
            }
        }
        // The dashed rule and blank lines separate this configuration from whatever is appended to
        // the same builder after it.
        builder.append("<br/>--------------------------------<br/><br/>")
    }

    internal fun printProjectContentFooter(
        builder : StringBuilder,
        generationInfo : CartController.HtmlRecapGenerationInfo,
        mainCatalog : Catalog,
        project :Project,
        projectPhoto : File?,
        detailedInfo : StringBuilder
    ) {
        // Opens a row of two half-width columns (large-2 is 50% in the stylesheet): the left one
        // holds the photo and the total price, and the right one holds the prebuilt detailed text.
        builder.append(HtmlUtils.DIV_START.apply("class=\"row\""))
        builder.append(HtmlUtils.DIV_START.apply("class=\"column large-2\""))
        if (projectPhoto != null) {
            // attachmentProvider turns the photo file into the image source string; with no photo,
            // the left column starts directly with the price.
            val img = HtmlUtils.IMG.apply(generationInfo.attachmentProvider.invoke(projectPhoto), "height=\"50%\" width=\"100%\"")
            builder.append(img)
        }
        // The total price line is always written, with the project's ecotax passed along with it.
        builder.append(CartControllerImpl.totalPriceText(mainCatalog, project.totalPrice, project.totalEcotax))
        builder.append("</div>")
        builder.append(HtmlUtils.DIV_START.apply("class=\"column large-2\""))
        // detailedInfo must already be complete, because its text is copied in once here; anything
        // appended to it later does not appear in this output.
        builder.append(detailedInfo.toString())
        builder.append("</div>")
        builder.append("</div>")
    }

    // Inline stylesheet of the cart recap HTML
    object GenericCartStyleSupplier : () -> String {
        /**
         * The print rule forces a page break before every h2, and configuration titles are h2
         * elements, so the project heading and each configuration start on a new printed page.
         */
        override fun invoke(): String {
            return """<style>
                body{
                    font-family: Roboto, sans serif;
                }
                 h2{
                     border-bottom:1px solid gray;
                     clear: left;
                }
                 img{
                     width: 100%;
                     height: auto;
                     display: block;
                     margin-left: auto;
                     margin-right: auto;
                }
                 .row{
                     width: 90rem;
                     margin-right: auto;
                     margin-left: auto;
                }
                 .column{
                     width:100%;
                     float: left;
                     padding-left: .9375rem;
                     padding-right: .9375rem;
                     box-sizing: border-box;
                }
                 .large-2{
                     width: 50%;
                }
                 @media print{
                     h2 {
                         page-break-before: always;
                    }
                }
        </style>"""
        }
    }
}
