/*
 * Builds the HTML pieces of a cart recap email in its summary layout, appending to a StringBuilder
 * that the caller owns. printRecapHeader writes the catalog logo, the text for
 * Strings.CREDENTIALS_CURRENT_MAIL and a fixed title. printDetailedInfo lists only the accessory
 * rows of a recap view, each with its overridable shade links and its price.
 * printProjectContentFooter stacks rows for the project photo, the date, a name, the total price
 * and the prebuilt detailed text, so that text must be finished before the footer embeds it.
 */
package app.cart.email.html

import app.cart.recap.CartController
import app.cart.recap.CartControllerImpl
import app.configuration.DateFormats
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.HtmlUtils
import java.io.File
import java.util.Date

object SummaryCartHtml {

    /**
     * Hands out the supplier, not the text; invoking it gives the <style> block whose logo-img,
     * project-img, user-info and row classes match the markup written below.
     */
    internal val CSS: () -> String

        get() {
            return SummaryCartStyleSupplier
        }

    internal fun printRecapHeader(
        builder : StringBuilder,
        generationInfo : CartController.HtmlRecapGenerationInfo,
        mainCatalog : Catalog
    ) {
        // The logo source is chosen as follows. When the document has a local path that exists,
        // attachmentProvider maps that file. When the path is null or names no existing file, the
        // document URL is used. With no photo, no document or no URL, no logo is written.
        mainCatalog.photo().orNull()?.let { photo ->
            photo.asDocument()?.let { document ->
                val imageUrl = Model.files().fileNoDownload(document)?.let {
                    val file = File(it)
                    file.takeIf { existing -> existing.exists() }?.let { generationInfo.attachmentProvider.invoke(it) }
                        ?: document.url()
                            .orNull()
                } ?: document.url().orNull()
                imageUrl?.let {
                    builder.append(HtmlUtils.IMG.apply(it, "class=\"logo-img\""))
                }
            }
        }

        // The div is written only when the text lookup returns non-null; it floats right, while
        // the logo floats left.
        Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL)?.let {
            val userInfo = HtmlUtils.DIV_START.apply("class=\"user-info\"")
            builder.append(userInfo + it + "</div>")
        }

        // This title is fixed text rather than a lookup through Model.instance().text like the
        // other labels.
        val header = "<h2>" + "Northwind proposed order summary" + "</h2>"
        builder.append(header)
    }

    internal fun printDetailedInfo(
        builder : StringBuilder,
        recapView : ProjectRecapView
    ) {
        // Only ACCESSORY rows are kept and cast to ConfigurationViewPart; shades, headers and
        // other item types never appear in the summary.
        val accessories = recapView.items
            .filter {
                it.type == ConfigurationViewType.ACCESSORY
            }.map { it as ConfigurationViewPart }

        builder.append("<br/>")

        // Unlike the generic layout, the quantity is shown only above 1, so a single item writes
        // no quantity line, and the label here has no bold formatting.
        if (recapView.quantity > 1) {
            builder.append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_QUANTITY))
            builder.append(" ")
            builder.append(recapView.quantity)
        }

        for (accessory in accessories) {
            builder.append("<br/>")
            (accessory.part as Accessory)
                .let {
                    // A null or blank description is skipped, so the line reads "description /
                    // name" or just the name.
                    if (!it.description().isNullOrBlank()) {
                        builder.append(it.description())
                        builder.append(" / ")
                    }
                    builder.append(it.name())
                    builder.append("<br/>")
                    // Shade links found under this accessory through idAsParent are listed only
                    // when their parent target exists and is overridable; for example, with two
                    // links where one target is not overridable, one name is printed.
                    val shades = accessory.configuration
                        .shadesOnParent(it.idAsParent())
                    for (shadeLinkOnAccessory in shades) {
                        val target = shadeLinkOnAccessory.parentTarget<BaseTarget>().orNull()
                        if (target != null && target.overridable()) {
                            builder.append(shadeLinkOnAccessory.name())
                            builder.append("<br/>")
                        }
                    }

                    // Every accessory ends with its Usage.EMAIL price and a line break, whether or
                    // not any shades were listed.
                    builder.append(accessory.price(ConfigurationViewItem.Usage.EMAIL))
                    builder.append("<br/>")
                }
        }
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
        // Each footer section sits in its own row div: photo first, then date, name and price,
        // then the detailed text.
        builder.append(HtmlUtils.DIV_START.apply("class=\"row\""))

        // Image
        projectPhoto?.let {
            builder.append(HtmlUtils.IMG.apply(generationInfo.attachmentProvider.invoke(it), "class=\"project-img\""))
        }

        builder.append("</div>")
        builder.append(HtmlUtils.DIV_START.apply("class=\"row\""))

        // Date
        builder.append("<br/>")
        builder.append("Date: ")
        // The date is the moment the email is generated, not a date stored on the project.
        builder.append(DateFormats.formatShortDate(Date()))
        builder.append("<br/>")

        // First configuration name, or the project name when there is none
        val configuration = project.basicConfigurations().firstOrNull()
        builder.append(if (configuration == null) project.name() else configuration.name())
        builder.append("<br/>")

        // The total price line is always written, with the project's ecotax passed along with it.
        builder.append(CartControllerImpl.totalPriceText(mainCatalog, project.totalPrice, project.totalEcotax))

        builder.append("</div>")
        builder.append(HtmlUtils.DIV_START.apply("class=\"row\""))

        // Detailed information
        builder.append(detailedInfo.toString())

        builder.append("</div>")
    }

    // Inline stylesheet of the cart recap HTML
    object SummaryCartStyleSupplier : () -> String {
        /**
         * There is no print rule here, unlike the generic stylesheet, so h2 headings do not force
         * page breaks, and body text is enlarged to 120%.
         */
        override fun invoke(): String {
            return """<style>
                 body{
                    font-family: Roboto, sans serif;
                     font-size: 120%;
                }
                 h2{
                     border-bottom:1px solid gray;
                     clear: left;
                }
                 .logo-img{
                     width: auto;
                     height: 120;
                     display: block;
                     margin-left: 20;
                     margin-right: auto;
                     float: left;
                }
                 .project-img{
                     width: auto;
                     height: 30%;
                     display: block;
                     margin-left: 20;
                     margin-right: auto;
                }
                 .user-info{
                     float: right;
                     margin-top: 40;
                }
                 .row{
                     width: 90rem;
                     margin-right: auto;
                     margin-left: auto;
                }
            </style>"""
        }
    }
}
