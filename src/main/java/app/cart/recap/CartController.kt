/*
 * Declares the cart operations and the settings and result of the HTML recap. Adding and updating
 * report through onDone and onError callbacks and keep their work under the SubscriptionRegistry
 * they are given. generateHtmlRecap turns recap items and an HtmlRecapGenerationInfo into an
 * HtmlRecap of subject, body and attached files.
 */
package app.cart.recap

import app.cart.email.html.GenericCartHtml
import app.cart.email.html.SummaryCartHtml
import com.google.common.base.Optional
import app.cache.SubscriptionRegistry
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File

/**
 * Cart service: adds configurations to the cart, updates cart items and builds the HTML recap
 * that is mailed or printed.
 */
interface CartController {

    fun addFurnitureToCart(
        subscriptions: SubscriptionRegistry,
        furnitureId: Long,
        parametricInformation: Optional<ParametricInformation>,
        onDone: Action
    )

    fun addToCart(
        subscriptions: SubscriptionRegistry,
        onDone: Action,
        onError: Consumer<Throwable>,
        toSave: List<ProjectRecapView>,
        existingProject: Optional<Project>,
        createEditableCopy: Boolean
    )

    fun cartItemsByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject>

    fun updateItem(
        subscriptions: SubscriptionRegistry,
        onDone: Action,
        onError: Consumer<Throwable>,
        itemData: ProjectRecapView
    )

    fun generateHtmlRecap(
        itemsToSend: Collection<ProjectRecapView>,
        generationInfo: HtmlRecapGenerationInfo
    ): HtmlRecap

    /**
     * Layout of the recap: the mail styles differ by where the sender's contact block goes, the
     * print styles by their stylesheet and blocks.
     */
    enum class RecapGenerationStyle(
        val isForMail: Boolean,
        private val stylesheet: (() -> String)?
    ) {
        /**
         * The mail styles carry no stylesheet, so css() is null for them. Among the print styles,
         * two have one and the last has none.
         */
        MAIL_CLASSIC(true, null),
        MAIL_USER_INFO_AFTER_INTRO(true, null),
        MAIL_USER_INFO_BEFORE_COURTESY(true, null),
        MAIL_USER_INFO_AFTER_COURTESY(true, null),
        /**
         * The stylesheet is a function, called again at each css() call rather than read once when
         * the enum is built.
         */
        HTML(false, GenericCartHtml.CSS),
        HTML_POLDEM(false, SummaryCartHtml.CSS),
        HTML_STRESSLESS(false, null);

        /**
         * Every style is exactly one of mail or print, since isForPrint is the negation of
         * isForMail.
         */
        val isForPrint: Boolean
            get() = !isForMail

        /** The inline stylesheet put before the recap, or null when the style has none. */
        fun css(): String? = stylesheet?.invoke()
    }

    /** How each part line of a configuration is written. */
    enum class PartGenerationStyle {
        CLASSIC,
        PART_FAMILY
    }

    /** What the mail subject is made of. */
    enum class MailSubjectStyle {
        CLASSIC,
        PRODUCT_NAMES
    }

    /**
     * Settings of one recap generation.
     *
     * @param attachmentProvider gives the reference under which a local file is attached.
     */
    class HtmlRecapGenerationInfo(
        val generationStyle: RecapGenerationStyle,
        val partGenerationStyle: PartGenerationStyle,
        val subjectStyle: MailSubjectStyle,
        val attachmentProvider: (File) -> String
    ) {
        /** Whether the courtesy text closes the mail. */
        var printable: Boolean = false

        /** Whether the introduction texts open the mail. */
        var generated: Boolean = false

        /** The sender's form, whose values fill the placeholders of the texts. */
        var senderFormResult: SenderFormResult? = null
    }

    /** A generated recap: mail subject, HTML body and the files it refers to. */
    class HtmlRecap(
        val subject: String,
        val recapAsString: String,
        val attachments: List<File>
    )
}
