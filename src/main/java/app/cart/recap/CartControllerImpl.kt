/*
 * Builds cart entries from furniture configurations and renders the cart as an HTML recap for mail
 * or print. addFurnitureToCart wraps one loaded configuration in a new Project and passes it to
 * addToCart. addToCart groups views with cartItemsByProject and saves them through DataManager off
 * the UI thread. generateHtmlRecap uses the same grouping, then assembles the recap in a fixed
 * order: CSS, header, per-project items, footer, then the subject. The companion helpers fill
 * sender placeholders, format price totals and format single parts. They share only the catalog,
 * the Model texts and the grouped views they are given.
 */
package app.cart.recap

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import app.cart.email.html.GenericCartHtml
import com.talrerel.osmose.core.controller.controllers.cart.html.StresslessRecapHtml
import app.cart.email.html.SummaryCartHtml
import catalog.logs.CameraError.ErrorFactory
import app.analytics.ServiceLocator
import app.cache.ControllerUtils
import app.cache.SubscriptionRegistry
import app.database.DataManager
import app.download.DocumentFiles
import app.configuration.DateFormats
import app.datalayer.AppSession
import app.settings.ApiComponent
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.PriceUtils
import com.talrerel.osmose.core.model.utils.parts.FloorLayout
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date

/**
 * Stateless apart from the private ErrorReporter object, so all state comes through method
 * arguments and the app-wide singletons it reads.
 */
class CartControllerImpl : BaseControllerImpl(), CartController {

    /**
     * The configuration is read asynchronously and becomes a single classic recap view in a fresh
     * Project. That view is saved with no existing project and no editable copy. Read and save
     * failures both go to ErrorReporter.
     */
    override fun addFurnitureToCart(
        subscriptions: SubscriptionRegistry,
        furnitureId: Long,
        parametricInformation: Optional<ParametricInformation>,
        onDone: Action
    ) {
        // The same reporter instance handles failures from both the configuration read and the
        // later cart save.
        val onError: Consumer<Throwable> = ErrorReporter
        ControllerUtils.readConfiguration(furnitureId, parametricInformation, subscriptions,
                Consumer { loaded: Any? ->
                    val configuration = loaded as Configuration
                    val basicProject = Project()
                    // The id returned by addConfiguration is used to read the configuration back
                    // from the project, so the recap view refers to the project's stored instance.
                    val configurationId = basicProject.addConfiguration(configuration)
                    addToCart(
                            subscriptions,
                            onDone,
                            onError,
                            listOf(ProjectRecapView.classicUsage(basicProject.getConfiguration(configurationId, false).get(), basicProject)),
                            Optional.absent(),
                            false)
                }, onError)
    }

    /**
     * The views are grouped and merged before creation, so duplicates arrive as one entry with a
     * raised quantity. Projects holding furniture that can't go in the cart are dropped before
     * creation.
     */
    override fun addToCart(
        subscriptions: SubscriptionRegistry,
        onDone: Action,
        onError: Consumer<Throwable>,
        toSave: List<ProjectRecapView>,
        existingProject: Optional<Project>,
        createEditableCopy: Boolean
    ) {
        subscriptions.add("CartHelperSubscription") {
            DataManager.cart()
                    .create(cartItemsByProject(toSave), existingProject, createEditableCopy)
                    .map(EditableCopyMapper)
                    .ignoreElement()
                    .subscribeOn(Schedulers.io())
                    .observeOn(ServiceLocator.get<ApiComponent>().uiScheduler())
                    .subscribe(onDone, onError)
        }
    }

    /**
     * Groups the given cart items by project, merging items with similar configurations into a
     * single item with a higher quantity. Projects containing a furniture that can't be added to
     * the cart are left out.
     * @param items The list of cart items to be grouped.
     * @return The given cart items, grouped by project.
     */
    override fun cartItemsByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject> {
        // A LinkedHashMap keeps projects in the order their first view appears, so the output
        // order follows the input. Project equality decides which views share a group.
        val projectRecapViewListMap: MutableMap<Project, MutableList<ProjectRecapView>> = LinkedHashMap()
        for (recapView in items) {
            // Example: views A(p1), B(p1, similar to A) and C(p2) give p1:[A with quantity+1] and
            // p2:[C]. This mutates the caller's view objects.
            if (projectRecapViewListMap.containsKey(recapView.project())) {
                val views = projectRecapViewListMap[recapView.project()]!!
                //search for RecapViews with similar configurations (same furniture, options, etc) :
                var newRecapViewGroup = true
                // A merged view adds exactly one unit to each similar view already in the group,
                // whatever its own quantity. It is then not kept as a separate entry.
                for (similarView in views) {
                    if (similarView.configuration.isSimilarTo(recapView.configuration)) {
                        similarView.quantity = similarView.quantity + 1
                        newRecapViewGroup = false
                    }
                }
                if (newRecapViewGroup) views.add(recapView)
            } else {
                // The first view of a project is stored without any similarity check.
                projectRecapViewListMap[recapView.project()] = mutableListOf(recapView)
            }
        }
        val groupedItems = ArrayList<RecapViewsByProject>()
        for ((project, value) in projectRecapViewListMap) {
            //Find a furniture that can't be added to the cart
            val blacklistedConfiguration = project.basicConfigurations().firstOrNull { it.hasFurniture() && !it.furniture().canBeAddedToCart }
            if (blacklistedConfiguration == null) {
                val viewsByProject = RecapViewsByProject(project, value)
                groupedItems.add(viewsByProject)
            }
        }
        return groupedItems
    }

    /**
     * Persists the changes of a single view, on the same schedulers as addToCart.
     */
    override fun updateItem(
        subscriptions: SubscriptionRegistry,
        onDone: Action,
        onError: Consumer<Throwable>,
        itemData: ProjectRecapView
    ) {
        subscriptions.add("CartHelperSubscription") {
            DataManager.cart().update(itemData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(ServiceLocator.get<ApiComponent>().uiScheduler())
                    .subscribe(onDone, onError)
        }
    }

    /**
     * Output order is CSS, header, per-project item sections, then footer. The subject is derived
     * afterwards from the furniture names collected during rendering.
     */
    override fun generateHtmlRecap(
        itemsToSend: Collection<ProjectRecapView>,
        generationInfo: CartController.HtmlRecapGenerationInfo
    ): CartController.HtmlRecap {
        val furnitureNames: MutableList<String> = ArrayList<String>()
        val html = StringBuilder(3000)
        val pictureFiles: MutableList<File> = ArrayList<File>()
        // Throws NullPointerException when the session has no current catalog, even for styles
        // that never read it.
        val catalog: Catalog = AppSession.current().currentCatalog(false)!!
        // Only print styles wrap items in project titles and footers. Mail styles append item
        // details directly.
        val displayPrice = generationInfo.generationStyle.isForPrint
        val css = generationInfo.generationStyle.css()
        if (css != null) html.append(css)
        val htmlHeader = StringBuilder()
        // Tracks whether a block was already written, so separators appear only between blocks.
        var hasPreviousSection = false
        if (generationInfo.generationStyle.isForMail) {
            if (generationInfo.generated) {
                htmlHeader.append(buildEmailText(Strings.CART_EMAIL_INTRODUCTION, generationInfo, itemsToSend))
                htmlHeader.append("<br/>")
                hasPreviousSection = true
                // The second introduction is added only if at least one item has OPTIMUM_OPTISSIME
                // parametric information.
                var hasOptimumOptissime = false
                for (view in itemsToSend) {
                    if (view.configuration.hasParametricInformation() && view.configuration.parametricInformation().type == ParametricType.OPTIMUM_OPTISSIME) {
                        hasOptimumOptissime = true
                        break
                    }
                }
                if (hasOptimumOptissime) {
                    htmlHeader.append(buildEmailText(Strings.CART_EMAIL_INTRODUCTION_BIS, generationInfo, itemsToSend))
                    htmlHeader.append("<br/>")
                    hasPreviousSection = true
                }
            }
            // This contact block is written even when generated is false, so it can become the
            // only header content.
            if (generationInfo.generationStyle == CartController.RecapGenerationStyle.MAIL_USER_INFO_AFTER_INTRO) {
                if (hasPreviousSection) htmlHeader.append("<br/>")
                htmlHeader.append(buildEmailText(Strings.CART_EMAIL_CONTACT, generationInfo, itemsToSend))
                htmlHeader.append("<br/>")
                hasPreviousSection = true
            }
            // Example: generated with just the first introduction gives "intro<br/>" followed by
            // "<br/><br/>".
            if (hasPreviousSection) htmlHeader.append("<br/><br/>")
        } else if (generationInfo.generationStyle.isForPrint) {
            // Print styles other than these two get no header.
            when (generationInfo.generationStyle) {
                CartController.RecapGenerationStyle.HTML_STRESSLESS -> StresslessRecapHtml.appendHeader(htmlHeader)
                CartController.RecapGenerationStyle.HTML_POLDEM -> SummaryCartHtml.printRecapHeader(htmlHeader, generationInfo, catalog)
                else -> {
                }
            }
        }
        html.append(htmlHeader.toString())
        val cartItemsHtml = StringBuilder()
        var hasEcotax = false
        // The running index spans all projects and is passed only to GenericCartHtml. Numbering
        // therefore continues across projects instead of restarting at 1.
        var i = 1
        // Holds every rendered view in render order. Only these views, not all of itemsToSend,
        // feed the mail totals and the footer texts.
        val furnitureRecapViews: MutableSet<ProjectRecapView> = LinkedHashSet<ProjectRecapView>()
        // Grouping here also raises quantities on the caller's views. Items of excluded projects
        // vanish from the HTML, the totals and the subject.
        val cartItemsByProject: Iterable<RecapViewsByProject> = cartItemsByProject(itemsToSend)
        for (viewsByProject in cartItemsByProject) {
            val project = viewsByProject.project()
            // Only pictures whose file exists are attached. The print footers receive the same
            // file or null.
            val pictureFile = DocumentFiles.existingFile(project.photo()).orNull()
            if (pictureFile != null) pictureFiles.add(pictureFile)
            if (displayPrice) {
                val projectName = project.name()
                // A blank project name suppresses the title. HTML_POLDEM never gets a title here.
                if (!projectName.isBlank()) {
                    when (generationInfo.generationStyle) {
                        CartController.RecapGenerationStyle.HTML_STRESSLESS -> StresslessRecapHtml.appendProjectTitle(cartItemsHtml)
                        CartController.RecapGenerationStyle.HTML -> GenericCartHtml.printProjectContentHeader(cartItemsHtml, project)
                        else -> {
                        }
                    }
                }
            }

            //Furniture details
            val cartItemBuilder = StringBuilder()
            for (cartItem in viewsByProject.items()) {
                furnitureRecapViews.add(cartItem)
                // Becomes true once any configuration reports displayPrice(false). It controls
                // whether the mail footer shows totals.
                hasEcotax = hasEcotax || cartItem.configuration.displayPrice(false)
                // Only the first furniture of each cart item is described
                val furnitureView = cartItem.items.first { it.type == ConfigurationViewType.FURNITURE } as ConfigurationViewFurniture
                furnitureNames.add(furnitureView.name())
                val itemDetails = StringBuilder()
                val style = generationInfo.generationStyle
                // HTML_STRESSLESS and HTML_POLDEM have dedicated renderers. Every other style,
                // mail styles included, uses GenericCartHtml with the running index.
                if (style == CartController.RecapGenerationStyle.HTML_STRESSLESS) StresslessRecapHtml.printDetailedInfo(itemDetails, cartItem, furnitureView) else if (style == CartController.RecapGenerationStyle.HTML_POLDEM) {
                    SummaryCartHtml.printDetailedInfo(itemDetails, cartItem)
                } else GenericCartHtml.printDetailedInfo(itemDetails, cartItem, furnitureView, generationInfo, i)
                cartItemBuilder.append(itemDetails.toString())
                i++
            }
            // displayPrice equals isForPrint, so reaching the else branch means a print style
            // without a footer renderer, and that throws.
            if (displayPrice) {
                when (generationInfo.generationStyle) {
                    CartController.RecapGenerationStyle.HTML_STRESSLESS -> StresslessRecapHtml.printProjectFooter(cartItemsHtml, catalog, project, cartItemBuilder)
                    CartController.RecapGenerationStyle.HTML -> GenericCartHtml.printProjectContentFooter(cartItemsHtml, generationInfo, catalog, project, pictureFile, cartItemBuilder)
                    CartController.RecapGenerationStyle.HTML_POLDEM -> SummaryCartHtml.printProjectContentFooter(cartItemsHtml, generationInfo, catalog, project, pictureFile, cartItemBuilder)
                    else -> throw IllegalStateException("Print mode not handled " + generationInfo.generationStyle)
                }
            } else {
                cartItemsHtml.append(cartItemBuilder.toString())
            }
        }
        html.append(cartItemsHtml.toString())
        val footerHtml = StringBuilder()
        // Print styles get no footer here; their totals come from the project footers.
        if (generationInfo.generationStyle.isForMail) {
            if (hasEcotax) {
                var totalItemsPrice = BigDecimal.ZERO
                var totalItemsEcotax = BigDecimal.ZERO
                // Sums the totals of each rendered view, for example 100.00 + 50.00 and ecotax
                // 1.00 + 0.50, giving 150.00 and 1.50.
                for (view in furnitureRecapViews) {
                    totalItemsPrice = totalItemsPrice.add(view.totalPrice())
                    totalItemsEcotax = totalItemsEcotax.add(view.totalEcotax())
                }
                footerHtml.append(totalPriceText(catalog, totalItemsPrice, totalItemsEcotax))
            }
            // The contact block goes before the courtesy text for this style and after it for
            // MAIL_USER_INFO_AFTER_COURTESY. The courtesy text itself appears only when printable
            // is set.
            if (generationInfo.generationStyle == CartController.RecapGenerationStyle.MAIL_USER_INFO_BEFORE_COURTESY) {
                footerHtml.append("<br/><br/>")
                footerHtml.append(buildEmailText(Strings.CART_EMAIL_CONTACT, generationInfo, furnitureRecapViews))
                footerHtml.append("<br/><br/>")
            }
            if (generationInfo.printable) {
                footerHtml.append("<br/><br/>")
                footerHtml.append(buildEmailText(Strings.CART_EMAIL_COURTESY, generationInfo, furnitureRecapViews))
            }
            if (generationInfo.generationStyle == CartController.RecapGenerationStyle.MAIL_USER_INFO_AFTER_COURTESY) {
                footerHtml.append("<br/><br/>")
                footerHtml.append(buildEmailText(Strings.CART_EMAIL_CONTACT, generationInfo, furnitureRecapViews))
                footerHtml.append("<br/><br/>")
            }
        }
        html.append(footerHtml.toString())
        // PRODUCT_NAMES joins one name per rendered item in render order, keeping repeats, for
        // example "Sofa, Chair, Sofa".
        val subject: String = when (generationInfo.subjectStyle) {
            CartController.MailSubjectStyle.CLASSIC -> Model.instance().text(Strings.CART_EMAIL_SUBJECT)
            CartController.MailSubjectStyle.PRODUCT_NAMES -> furnitureNames.joinToString(", ")
            else -> throw IllegalArgumentException("Unsupported subject style " + generationInfo.subjectStyle)
        }
        return CartController.HtmlRecap(subject, html.toString(), pictureFiles)
    }

    /**
     * Converts the throwable with ErrorFactory and passes the resulting camera value to the shared
     * log consumer.
     */
    private object ErrorReporter : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ServiceLocator.logs().accept(ErrorFactory.create(throwable).camera)
        }
    }

    companion object {

        /**
         * Returns fallbackText, or an empty string, when the catalog gives no price text. The
         * ecotax part is added only when its text is non-null. With detailed=false the result is
         * just "price ecotax", without the bold label or the indicative note.
         */
        fun totalPriceText(
            mainCatalog: Catalog,
            totalPrice: BigDecimal,
            totalEcotax: BigDecimal,
            fallbackText: String? = null,
            detailed: Boolean = true
        ): String {
            val output = StringBuilder()
            val priceText = PriceUtils.priceAsString(mainCatalog, totalPrice)
            if (priceText != null) {
                if (detailed) {
                    output.append("<b>")
                    output.append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PRICE_TOTAL))
                    output.append(" ")
                }
                output.append(priceText)
                val ecotaxText = PriceUtils.ecotaxAsString(mainCatalog, totalEcotax)
                if (ecotaxText != null) {
                    output.append(" ")
                    output.append(ecotaxText)
                }
                if (detailed) {
                    output.append("</b><br/>")
                    output.append("<small><i>")
                    output.append(Model.instance().text(Strings.CART_EMAIL_PRICE_INDICATIVE))
                    output.append("</i></small>")
                }
            } else if (fallbackText != null) {
                output.append(fallbackText)
            }
            return output.toString()
        }

        /**
         * Returns the given text with its placeholders replaced by the sender's information.
         */
        private fun buildEmailText(
            strings: Strings,
            generationInfo: CartController.HtmlRecapGenerationInfo,
            items: Collection<ProjectRecapView>
        ): String {
            var text = Model.instance().text(strings)
            val senderFormResult: SenderFormResult? = generationInfo.senderFormResult
            if (senderFormResult != null) {
                val phone = senderFormResult.stringValueOf(SenderFormField.PHONE)
                if (phone != null) {
                    text = text.replace("[PHONE]", phone)
                }
                // First and last names are joined by a space only when both exist. If neither
                // exists, [NAME] is left untouched.
                val nameValue = StringBuilder()
                val firstName = senderFormResult.stringValueOf(SenderFormField.FIRST_NAME)
                if (firstName != null) {
                    nameValue.append(firstName)
                }
                val lastName = senderFormResult.stringValueOf(SenderFormField.LAST_NAME)
                if (lastName != null) {
                    if (nameValue.isNotEmpty()) nameValue.append(" ")
                    nameValue.append(lastName)
                }
                if (nameValue.isNotEmpty()) {
                    text = text.replace("[NAME]", nameValue.toString())
                }
                // Street is followed by a line break, then zipcode and city separated by a space.
                // Example: S, Z and C give "S<br/>Z C". With no zipcode this becomes "S<br/> C".
                val addressValue = StringBuilder()
                val street = senderFormResult.stringValueOf(SenderFormField.STREET)
                if (street != null) {
                    addressValue.append(street)
                    addressValue.append("<br/>")
                }
                val zipcode = senderFormResult.stringValueOf(SenderFormField.ZIPCODE)
                if (zipcode != null) {
                    addressValue.append(zipcode)
                }
                val city = senderFormResult.stringValueOf(SenderFormField.CITY)
                if (city != null) {
                    if (addressValue.isNotEmpty()) addressValue.append(" ")
                    addressValue.append(city)
                }
                if (addressValue.isNotEmpty()) {
                    text = text.replace("[ADDRESS]", addressValue.toString())
                }
                val roomSurface = senderFormResult.numericValueOf(SenderFormField.ROOM_SURFACE)
                if (roomSurface != null) {
                    // One decimal with half-even rounding, so 12.25 gives "12.2" and then
                    // "12.2m²".
                    val surfaceText = roomSurface.setScale(1, RoundingMode.HALF_EVEN).toPlainString()
                    text = text.replace("[ROOM_SURFACE]", surfaceText + "m\u00b2")
                    if (text.contains("[FLOOR_TILES_COUNT]")) {
                        // The tile count comes from the first item using floor layout generation
                        // and the first accessory on that configuration. The count is room surface
                        // / tile surface times EXTRA_TILES_FACTOR, rounded half-even to an
                        // integer. Kotlin's BigDecimal division keeps the scale of roomSurface, so
                        // 20 / 0.36 gives 56, while 20.00 / 0.36 gives 55.56.
                        val floorConfiguration = items.firstOrNull { FloorLayout.usesFloorLayoutGeneration(it.configuration) }?.configuration
                        val tilesCount = if (floorConfiguration != null) {
                            // -1 is the id of the furniture itself as accessory parent
                            val accessory: Accessory? = floorConfiguration.accessoriesOnParent(-1L).firstOrNull()
                            if (accessory != null) {
                                val tileSurface = accessory.surface().orNull()
                                // A missing, zero or negative tile surface yields "0" and so
                                // avoids dividing by zero.
                                if (tileSurface != null && tileSurface > BigDecimal.ZERO) {
                                    ((roomSurface / tileSurface) * FloorLayout.EXTRA_TILES_FACTOR).setScale(0, RoundingMode.HALF_EVEN).toPlainString()
                                } else {
                                    "0"
                                }
                            } else {
                                "0"
                            }
                        } else {
                            "0"
                        }
                        text = text.replace("[FLOOR_TILES_COUNT]", tilesCount)
                    }
                }
            }
            // Filled with today's short date whether or not sender information exists.
            if (text.contains("[DATE]")) {
                text = text.replace("[DATE]", DateFormats.formatShortDate(Date()))
            }
            return text
        }

        /**
         * Appends one bulleted line and does nothing for a null part. CLASSIC gives
         * name(price&nbsp;quantity) followed directly by reference, unit details and description
         * with no separators. PART_FAMILY gives "family / name".
         */
        fun appendPartRecap(
            mail: StringBuilder,
            part: ConfigurationViewPart?,
            partGenerationStyle: CartController.PartGenerationStyle
        ) {
            if (part == null) return
            val partText = StringBuilder(50)
            // Ensures the parenthesis opens once before the first detail and closes only if it was
            // opened. Example: price P and quantity Q give "(P&nbsp;Q)", and quantity alone gives
            // "(Q)".
            var noDetailYet = true
            when (partGenerationStyle) {
                CartController.PartGenerationStyle.CLASSIC -> {
                    partText.append(part.name(ConfigurationViewItem.Usage.EMAIL))
                    if (part.displayPartPrice()) {
                        partText.append("(")
                        partText.append(part.price(ConfigurationViewItem.Usage.EMAIL))
                        noDetailYet = false
                    }
                    if (part.hasQuantity()) {
                        if (noDetailYet) {
                            partText.append("(")
                            noDetailYet = false
                        } else {
                            partText.append("&nbsp;")
                        }
                        partText.append(part.quantity(ConfigurationViewItem.Usage.EMAIL))
                    }
                    if (!noDetailYet) partText.append(")")
                    if (part.hasReference()) partText.append(part.reference(ConfigurationViewItem.Usage.EMAIL))
                    if (part.hasUnitDetails()) partText.append(part.unitDetails(ConfigurationViewItem.Usage.EMAIL))
                    if (part.hasDescription()) partText.append(part.description(ConfigurationViewItem.Usage.EMAIL))
                }
                CartController.PartGenerationStyle.PART_FAMILY -> {
                    val family = part.family()
                    // A family made only of spaces passes this check and trims to empty, which
                    // leaves " / name".
                    if (family != null && family.isNotEmpty()) {
                        // Strips spaces and control characters at both ends before the family
                        // prefix.
                        partText.append(family.trim { it <= ' ' }.toString())
                        partText.append(" / ")
                    }
                    partText.append(part.name(ConfigurationViewItem.Usage.EMAIL))
                }
                else -> throw IllegalArgumentException("Unsupported part generation style : $partGenerationStyle")
            }
            // Every line is the bullet symbol, a non-breaking space, the part text and two line
            // breaks.
            mail.append(Model.instance().text(Strings.BULLET_SYMBOL))
            mail.append("&nbsp;")
            mail.append(partText.toString())
            mail.append("<br/><br/>")
        }
    }
}
