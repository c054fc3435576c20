/*
 * Appends HTML fragments to a StringBuilder the caller owns, one block per function: the h1 cart
 * title, the h2 project title, one furniture block, and the project footer. The caller builds the
 * furniture blocks into a separate builder and passes it to printProjectFooter, which writes them
 * before the total. A project therefore reads as title, furnitures, then total. The texts come
 * from Model.instance(), so Model.init must have run before any of these functions is called.
 */
package com.talrerel.osmose.core.controller.controllers.cart.html

import app.cart.recap.CartController
import app.cart.recap.CartControllerImpl
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The printed recap in its compact form: one title for the cart and for each project, then per
 * furniture its name, quantity, reference and price and the list of its parts, and the project
 * total after its furnitures.
 */
object StresslessRecapHtml {

    internal fun appendHeader(builder: StringBuilder) {
        builder.append("<h1>")
        builder.append(Model.instance().text(Strings.CART_EMAIL_SUBJECT))
        builder.append("</h1>")
    }

    internal fun appendProjectTitle(builder: StringBuilder) {
        builder.append("<h2>")
        builder.append(Model.instance().text(Strings.CART_EMAIL_CONFIG_HEADER))
        builder.append("</h2>")
    }

    internal fun printDetailedInfo(
        builder: StringBuilder,
        recapView: ProjectRecapView,
        furnitureItem: ConfigurationViewFurniture
    ) {
        builder.append("<h3>")
        builder.append(furnitureItem.name())
        builder.append("</h3>")
        // A quantity of zero or less prints no quantity line. For a quantity of 2, the line is the
        // bold label, a space, 2 and a line break.
        if (recapView.quantity >= 1) {
            builder.append(ModelConfiguration.capitalizedWithColonAndFormat(Strings.CART_EMAIL_QUANTITY, FormatType.BOLD_EMAIL))
            builder.append(" ")
            builder.append(recapView.quantity)
            builder.append("<br/>")
        }
        // The reference and the price come already formatted for the email usage, and each is
        // skipped when the item has none.
        if (furnitureItem.hasReference()) {
            builder.append(furnitureItem.reference(ConfigurationViewItem.Usage.EMAIL))
        }
        if (furnitureItem.hasConfigurationPrice()) {
            builder.append(furnitureItem.configurationPrice(ConfigurationViewItem.Usage.EMAIL))
        }
        for (viewItem in recapView.items) {
            // Only accessories and shades are listed as parts. Items of those two types must be
            // ConfigurationViewPart, or the cast throws.
            if (viewItem.type == ConfigurationViewType.ACCESSORY || viewItem.type == ConfigurationViewType.SHADE) {
                CartControllerImpl.appendPartRecap(
                    builder,
                    viewItem as ConfigurationViewPart,
                    CartController.PartGenerationStyle.CLASSIC
                )
            }
        }
        builder.append("<br/>")
    }

    internal fun printProjectFooter(
        builder: StringBuilder,
        mainCatalog: Catalog,
        project: Project,
        detailedInfo: StringBuilder
    ) {
        // The total price and ecotax come from the project and are formatted with the main catalog
        // passed in.
        builder.append(detailedInfo.toString())
        builder.append(CartControllerImpl.totalPriceText(mainCatalog, project.totalPrice, project.totalEcotax))
        // Two breaks separate this project from the title of the next one.
        builder.append("<br/><br/>")
    }
}
