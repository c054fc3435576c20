/*
 * Drives the cart-sending flows as a step machine. sendRecaps stores the recaps and starts the
 * CART CartProcessManager, and executeProcessStep turns each step it returns into a dialog, a URL,
 * a print job, a web form or an email. Dialog callbacks either advance the same manager or abort
 * it through onProcessError: applyFilter for the password, onStoreFormValidated for the quote
 * form, and the per-type cancel and negative-button listeners. Each ProcessManagers value owns one
 * CartProcessManager, created once in initController, which must run before any step executes
 * because manager() uses !!. Dialog listeners are detached in onStop and set again in onStart, and
 * manager state is written to and read back from the Bundle across recreation.
 */
package app.sender

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.TypedValue

import androidx.lifecycle.Lifecycle
import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.WebViewFormActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

import app.analytics.Analytics
import app.analytics.Analytics2
import app.analytics.ServiceLocator
import app.cache.SubscriptionRegistry as SubscriptionHelper
import app.cart.recap.CartController
import app.cart.recap.CartControllerImpl
import app.catalog.controller.BaseControllerImpl
import app.configuration.reference.switchmaps.QuoteGenerator
import app.errors.ErrorReport
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import app.fields.switches.SettingsController
import app.furniture.projects.ProjectSendType
import app.android.dialogs.AbstractDialog
import app.android.dialogs.ConfirmationDialog
import app.android.dialogs.InformationDialog
import app.android.dialogs.PasswordDialog
import app.android.dialogs.ProcessingDialog
import app.android.dialogs.QuoteFormDialog
import app.print.HtmlPrinter
import app.preferences2.AppPreferences
import app.recap.process.CartProcessManager
import app.ui.listeners.OnPhoneAndStoreValidatedListener
import app.ui.listeners.TextFilter
import app.ui.util.CacheDirectory
import app.ui.util.EmailSender
import app.ui.util.NetworkUtil
import app.ui.util.SenderHelper
import app.ui.util.UrlLauncher
import app.util.CommonUtils

import java.io.File
import java.io.IOException

/**
 * Dialog listener that abstracts the whole email flow.
 * - connector : check connexion settings <-> go to connector website.
 * - mail : send form, open mail, send.
 */
class SenderControllerImpl(instanceKey: BaseController.ControllerPlacement)
    : BaseControllerImpl(instanceKey),
        SenderController,
        TextFilter,
        OnPhoneAndStoreValidatedListener {

    /**
     * Recaps of the current send, set by sendRecaps. The connector, web-view and mail steps read
     * them with !!, so those steps throw if they are reached before sendRecaps.
     */
    internal var currentData: List<ProjectRecapView>? = null
    /**
     * Built with this controller. It shows the processing dialog for the connector steps and is
     * set again as that dialog's quote listener in onStart.
     */
    private val quotes: SenderQuote
    /**
     * Every subscription is disposed at once in onStop. The empty-cart confirmation stores its
     * CartLoader here under SenderSubscription.REMOVE.
     */
    internal val subscriptions = SubscriptionHelper()
    /**
     * One CartProcessManager per ProcessManagers value, filled only by initController. Until then
     * it is empty, so manager() throws and state save or restore touch nothing.
     */
    private val processManagers: HashMap<ProcessManagers, CartProcessManager>
    private var openingMode: BaseFragment.FragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL

    /**
     * Listeners used for empty dialog buttons.
     */
    private val deleteAllListener: (DialogInterface, Int) -> Unit = { _: DialogInterface, which: Int ->
        when (which) {
            // Declining still clears the flag on every manager, so the question is not asked again
            // on the next onResume or onStart.
            DialogInterface.BUTTON_NEGATIVE -> onCartEmptyingDone()
            DialogInterface.BUTTON_POSITIVE -> {
                // Accepting starts a CartLoader under the REMOVE key before the flags are cleared.
                // onStop disposes it with the other subscriptions.
                subscriptions.replace(SenderSubscription.REMOVE, CartLoader(this))
                onCartEmptyingDone()
            }
            else -> Log.i("TalrerelCartFragment", "Empty dialog button not handled.")
        }
    }
    /**
     * Per-type button listeners built in initController. Only the negative button aborts the
     * process through onProcessError; other buttons do nothing here.
     */
    private val processDialogListeners: HashMap<ProcessManagers, (DialogInterface, Int) -> Unit>  = HashMap()
    /**
     * Per-type cancel listeners. Dismissing a process dialog aborts that process just as the
     * negative button does.
     */
    private val processDialogCancelListeners: HashMap<ProcessManagers, (DialogInterface) -> Unit> = HashMap()
    /**
     * Cancelling the empty-cart dialog counts as a refusal: the flags are cleared and the cart is
     * kept.
     */
    private val deleteAllCancelListener: (DialogInterface) -> Unit = {_: DialogInterface ->
        onCartEmptyingDone()
    }

    init {
        // Sized for the two ProcessManagers values. The managers themselves are only created
        // later, in initController.
        processManagers = Maps.newHashMapWithExpectedSize(
                ProcessManagers.values().size
        )
        quotes = SenderQuote(this@SenderControllerImpl)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState == null) return
        // Each manager writes under its own keys, so the CART and DIRECT_SEND entries do not
        // overwrite each other. Email, form result and quote id are written only when set, while
        // the step index and the emptying flag are always written.
        processManagers.values.forEach {
            it.email?.let { email -> outState.putString(it.emailKey, email) }
            it.formResult?.let { result -> outState.putSerializable(it.formResultKey, result) }
            it.quoteId?.let { id -> outState.putString(it.quoteIdKey, id) }
            outState.putInt(it.stepKey, it.stepIndex)
            outState.putBoolean(it.emptyingKey, it.cartEmptied)
        }
    }

    fun initController(openingMode: BaseFragment.FragmentOpeningMode) {
        this.openingMode = openingMode
        // The guard keeps existing managers and their progress when initController is called
        // again. The listeners are created in the same pass, so they exist exactly when the
        // managers do.
        if(processManagers.isEmpty()) {
            ProcessManagers.values().forEach{
                processManagers[it] = CartProcessManager(instanceKey)
                // Each lambda captures its own enum value, so a negative button or cancel aborts
                // the process the dialog belongs to.
                processDialogListeners[it] = { _: DialogInterface, which: Int ->
                    if (which == DialogInterface.BUTTON_NEGATIVE)  {
                        onProcessError(it)
                    }
                }
                processDialogCancelListeners[it] = {_: DialogInterface ->
                    onProcessError(it)
                }
            }
        }
        // Set even when the managers already existed, so a repeated call only updates the opening
        // mode.
        ready = true
    }

    /**
     * The recaps are kept for the steps, and the cart process starts with the sender version of
     * the resources; onError runs when the process fails or is cancelled, onSuccess once it ends.
     */
    override fun sendRecaps(recaps: List<ProjectRecapView>, onError: () -> Unit, onSuccess: () -> Unit) {
        currentData = recaps
        // start takes the sender version from SenderHelper and the two wrapped callbacks, and
        // returns the first step to run.
        val step = manager(ProcessManagers.CART)
            .start(SenderHelper.getSenderVersion(activity), InvokeAction(onError), InvokeAction(onSuccess))
        executeProcessStep(step, ProcessManagers.CART)
    }

    /*
     * Process step execution.
     */
    internal fun executeProcessStep(step: CartProcessManager.Step, type: ProcessManagers) {
        // Steps that arrive while the activity is below STARTED are dropped, not queued. Nothing
        // here retries them.
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val stepManager = manager(type)
        when (step) {
            CartProcessManager.Step.CONNECTOR -> {
                val ecolixId = AppPreferences.getStringAppParameter(activity, "ECOLIX_LOGIN")
                val ecolixPassword = AppPreferences.getStringAppParameter(activity, "ECOLIX_PASSWORD")
                val ecolixStore = AppPreferences.getStringAppParameter(activity, "ECOLIX_STORE_CODE")
                // The connector is offered only when every recap item has a theme. Otherwise the
                // user gets a quote-unavailable information dialog and the process does not
                // advance.
                if(ServiceLocator.get<QuoteGenerator>().allItemsHaveTheme(currentData!!)) {
                    // All three stored Ecolix values must be non-empty. If one is missing, a
                    // dialog is shown whose positive button opens the Ecolix account settings, and
                    // the process does not advance from here.
                    if (ecolixId.isNotEmpty() && ecolixPassword.isNotEmpty() && ecolixStore.isNotEmpty()) {
                        quotes.showProcessingDialog(type, CartProcessManager.Step.CONNECTOR)
                        return
                    }
                    ConfirmationDialog.newInstance(
                        false,
                        AppUtils.getString(this, R.string.ecolix_account),
                        AppUtils.getString(this, R.string.sentence_ecolix_empty),
                        AppUtils.getString(this, R.string.parameters)
                    )
                        .also { it.buttonListener = { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                SettingsActivity.launch(activity, Optional.of(SettingsController.SettingsSectionMarker.ECOLIX_ACCOUNT))
                            }
                        }}
                        .show(activity.supportFragmentManager, SenderDialogs.CONNECTOR_INFO.tag(this))
                } else {
                    InformationDialog.newInstance(
                        AppUtils.getString(this, SenderQuote.resolveQuoteString(activity, R.string.quote)),
                        AppUtils.getString(this, R.string.error_quote_unavailable),
                        AppUtils.getString(this, android.R.string.ok)
                    )
                        .show(activity.supportFragmentManager, SenderDialogs.CONNECTOR_INFO.tag(this))
                }            }
            CartProcessManager.Step.CONNECTOR_RESULT_URL -> {
                // Without a quote id there is nothing to open, so the error is reported without
                // detail.
                if (stepManager.quoteId == null) {
                    val report = ErrorReport.of(IOException(AppUtils.getString(this, R.string.sentence_quote_fail)))
                    report.withoutDetail()
                    activity.onError(report.error)
                } else if (!UrlLauncher.openUrl(
                        activity,
                        AppUtils.getString(this, R.string.sender_connector_result_default_url)
                    )) {
                    // When the result URL cannot be opened, the error is reported with the quote
                    // id attached as detail.
                    val report = ErrorReport.of(IOException(AppUtils.getString(this, R.string.sentence_quote_fail)))
                    report.withDetail(stepManager.quoteId)
                    activity.onError(report.error)
                }            }
            CartProcessManager.Step.SPI_CONNECTOR ->
                quotes.showProcessingDialog(type, CartProcessManager.Step.SPI_CONNECTOR)
            // The next step runs before the URL is opened, so the process has already moved on
            // even if opening fails. The manager's quoteId itself is used as the URL.
            CartProcessManager.Step.SPI_OPENING -> with(manager(type)){
                executeProcessStep(advance(), type)
                if (!UrlLauncher.openUrl(activity, quoteId)) {
                    val report = ErrorReport.of(IOException(AppUtils.getString(this@SenderControllerImpl, R.string.error_generic)))
                    report.withDetail(stepManager.quoteId)
                    activity.onError(report.error)
                }            }
            CartProcessManager.Step.END -> with(manager(type)) {
                // secondSource is called once, then both sources are cleared, so a later
                // onProcessError finds no error callback to call.
                secondSource?.call()
                secondSource = null
                firstSource = null
            }
            // The dialog carries the process type as its key, which onStart reads back through
            // dialogKey to set its listeners after recreation. matchesText checks the typed
            // password and applyFilter advances the process.
            CartProcessManager.Step.PASSWORD_POPUP ->
                PasswordDialog.newInstance(
                    title = AppUtils.capitalize(AppUtils.getString(this, R.string.password)),
                    message = AppUtils.capitalize(AppUtils.getString(this, R.string.password)),
                    positiveText = AppUtils.getString(this, R.string.validate),
                    key = type
                ).also {
                    initializeDialog(it, type)
                    it.passwordListener = this
                }
                    .show(activity.supportFragmentManager, SenderDialogs.PASSWORD.tag(this))
            // PDF_MAIL and SEND_MAIL differ only in whether the recap is first rendered into a PDF
            // attachment.
            CartProcessManager.Step.PDF_MAIL -> sendRecapByMail(type, true)
            CartProcessManager.Step.QUOTE_FORM -> {
                // The filled form comes back through onStoreFormValidated, which stores it on the
                // manager before advancing.
                QuoteFormDialog.newInstance(
                    type,
                    AppUtils.getString(this, R.string.information),
                    AppUtils.getString(this, R.string.send))
                    .also {
                        initializeDialog(it, type)
                        it.resultListener = this }
                    .show(activity.supportFragmentManager, SenderDialogs.PHONE_AND_STORE.tag(this))
                }
            // Prints the same HTML recap that is built for mail. The process is not advanced here.
            CartProcessManager.Step.PRINT_MAIL ->
                HtmlPrinter.printHtml(activity, mailContent(type).recapAsString)
            CartProcessManager.Step.SEND_MAIL -> sendRecapByMail(type, false)
            // Without a network, only an information dialog is shown and the web form is not
            // opened.
            CartProcessManager.Step.SEND_TO_WEBVIEW ->
                if (NetworkUtil.isNetworkConnected(activity)) {
                    WebViewFormActivity.start(
                        activity, ServiceLocator.get<QuoteGenerator>().createWebFormParameters(
                            currentData!!
                        )
                    )
                } else {
                    InformationDialog.newInstance(
                        AppUtils.getString(this, R.string.connection_required),
                        AppUtils.getString(this, R.string.sentence_no_network),
                        AppUtils.getString(this, android.R.string.ok)
                    )
                        .show(activity.supportFragmentManager, SenderDialogs.WEBVIEW_INFO.tag(this))
                }
            else -> throw IllegalArgumentException("Process step not handled")
        }
    }

    override fun onResume() {
        // Shows the empty-cart question only when no such dialog is already present and at least
        // one manager has cartEmptied set, for example after returning from a CART mail. The tag
        // check stops a second copy when onStart has already shown one.
        if (activity.supportFragmentManager.findFragmentByTag(
                SenderDialogs.EMPTY_AFTER_MAIL.tag(this)
            ) as ConfirmationDialog? == null &&
            cartEmptyingPending()) {
            ConfirmationDialog
                .newInstance(
                    true,
                    AppUtils.getString(this, R.string.empty_cart),
                    AppUtils.getString(this, R.string.empty_cart),
                    AppUtils.getString(this, R.string.empty)
                )
                .also {
                    it.buttonListener = deleteAllListener
                    it.cancelListener = deleteAllCancelListener }
                .show(activity.supportFragmentManager, SenderDialogs.EMPTY_AFTER_MAIL.tag(this))
        }
    }

    override fun onStart() {
        (activity.supportFragmentManager.findFragmentByTag(SenderDialogs.EMPTY_AFTER_MAIL.tag(this)) as ConfirmationDialog?)?.also {
            // An existing dialog lost its listeners in onStop, so they are set again. Only when
            // none exists is a new one shown, and onResume then finds it by its tag.
            it.buttonListener = deleteAllListener
            it.cancelListener = deleteAllCancelListener }
            ?: run {
                if (cartEmptyingPending()) {
                    ConfirmationDialog
                        .newInstance(
                            true,
                            AppUtils.getString(this, R.string.empty_cart),
                            AppUtils.getString(this, R.string.empty_cart),
                            AppUtils.getString(this, R.string.empty)
                        )
                        .also {
                            it.buttonListener = deleteAllListener
                            it.cancelListener = deleteAllCancelListener }
                        .show(activity.supportFragmentManager, SenderDialogs.EMPTY_AFTER_MAIL.tag(this))
                }
            }
        (activity.supportFragmentManager.findFragmentByTag(SenderDialogs.CONNECTOR.tag(this))
                as ProcessingDialog?)?.also {
                // The dialog key gives back the process type. A key of any other type would throw
                // ClassCastException here.
                initializeDialog(it, it.dialogKey() as ProcessManagers)
                it.quoteListener = quotes }
        (activity.supportFragmentManager.findFragmentByTag(SenderDialogs.PASSWORD.tag(this))
                as PasswordDialog?)?.also {
                initializeDialog(it, it.dialogKey() as ProcessManagers)
                it.passwordListener = this }
        (activity.supportFragmentManager.findFragmentByTag(SenderDialogs.PHONE_AND_STORE.tag(this))
                as QuoteFormDialog?)?.also {
                initializeDialog(it, it.dialogKey() as ProcessManagers)
                it.resultListener = this }
    }

    override fun onStop() {
        // Ongoing subscriptions, including a CartLoader under REMOVE, are disposed when the
        // activity stops.
        subscriptions.disposeAll()
        // Every dialog found under a sender tag loses its listeners, so no callback reaches this
        // controller while it is stopped. onStart sets them again for the empty-cart, processing,
        // password and quote-form dialogs.
        SenderDialogs.values().forEach{
            (activity.supportFragmentManager.findFragmentByTag(it.tag(this)) as AbstractDialog?)?.clearListeners() }
    }

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)
        // Each manager reads back its own keys. Managers exist only after initController, so
        // restoring before it restores nothing.
        savedState?.also { state ->
            processManagers.values.forEach{it.restore(state)} }
    }

    internal fun onProcessError(key: ProcessManagers) {
        // Any process error also withdraws the empty-cart question for every process.
        onCartEmptyingDone()
        with(manager(key)) {
            // The error callback runs at most once because it is cleared after the call. The
            // success callback is dropped, so a later END cannot call it.
            firstSource?.also{
                it.call()
                this.firstSource = null }
            secondSource = null
        }
    }

    /*
     * Main interactions for generated dialogs.
     */
    override fun applyFilter(item: Any) {
        // item is the dialog key, that is the process type. advance moves that manager to its next
        // step, which runs at once.
        executeProcessStep(manager(item as ProcessManagers).advance(), item)
    }

    /**
     * Both sides go through Strings.nullToEmpty before comparing, so a missing stored password
     * and a null typed value both count as empty.
     */
    override fun matchesText(text: CharSequence?): Boolean =
        Strings.nullToEmpty(AppPreferences.password.orNull()) ==
        Strings.nullToEmpty(text?.toString())

    override fun onStoreFormValidated(key: Any, results: SenderFormResult) {
        // The STORE field replaces any earlier email on the manager, and sendMail later uses it as
        // the recipient address.
        with(manager(key as ProcessManagers)) {
            this.formResult = results
            this.email = results.stringValueOf(SenderFormField.STORE)
            executeProcessStep(advance(), key)
        }
    }

    /*
     * Utilities methods
     */

    internal fun initializeDialog(dialog: AbstractDialog, key: ProcessManagers) {
        // Both lookups return null before initController, which leaves the dialog without
        // listeners.
        dialog.cancelListener = processDialogCancelListeners[key]
        dialog.buttonListener = processDialogListeners[key]
    }

    /**
     * Throws NullPointerException if initController has not filled the map yet.
     */
    internal fun manager(type: ProcessManagers): CartProcessManager = processManagers[type]!!

    // True while any process waits for the user to decide whether to empty the cart.
    private fun cartEmptyingPending(): Boolean {
        for (manager in processManagers.values) {
            if (manager.cartEmptied) {
                return true
            }
        }
        return false
    }

    private fun onCartEmptyingDone() {
        // Cleared on every manager, not only on the one that mailed.
        processManagers.values.forEach { it.cartEmptied = false }
    }

    private fun sendRecapByMail(type: ProcessManagers, attachPDF: Boolean) {
        val mailContent = mailContent(type)
        // With a PDF, the recap HTML is saved to a uniquely named cache file and the mail is sent
        // from the save callback with that file. Without one, the mail goes out at once with no
        // file.
        if (attachPDF) {
            val mailContentAsString = mailContent.recapAsString
            HtmlPrinter.saveHtmlAsPdf(
                activity,
                mailContentAsString,
                CacheDirectory.getCacheFile(
                    activity,
                    CommonUtils.uniqueFileName(".pdf"))) { sendMail(type, mailContent, it) }
        } else {
            sendMail(type, mailContent, null)
        }
    }

    private fun mailContent(type: ProcessManagers): CartController.HtmlRecap {
        val stepManager = manager(type)
        // getValue with resolveRefs true follows the reference, so resourceId names the chosen
        // mode. Any other id falls back to CLASSIC.
        val subjectStyle = TypedValue().let {
            activity.resources.getValue(R.id.mail_subject_mode_value, it, true)
            when(it.resourceId) {
                R.id.mail_subject_mode_classic -> CartController.MailSubjectStyle.CLASSIC
                R.id.mail_subject_mode_product_names -> CartController.MailSubjectStyle.PRODUCT_NAMES
                else -> CartController.MailSubjectStyle.CLASSIC
            }
        }
        // The cached version is reused as-is. The value that goes into the cache has already been
        // downgraded to MAIL when printing is unsupported, so the resource lookup and the print
        // check happen only until the first mail.
        val finalRecapStyle = SenderHelper.getSenderVersion(activity)
        // Example: a PRINT send with sender_html_style_value pointing at sender_html_style_poldem
        // gives HTML_POLDEM, while a QUOTE_FORM send ignores that resource and gets
        // MAIL_USER_INFO_AFTER_INTRO.
        val htmlStyle = when(finalRecapStyle){
            ProjectSendType.QUOTE_FORM -> CartController.RecapGenerationStyle.MAIL_USER_INFO_AFTER_INTRO
            ProjectSendType.PRINT, ProjectSendType.MAIL_WITH_PDF -> {
                with(TypedValue()) {
                    activity.resources.getValue(R.id.sender_html_style_value, this, true)
                    when (resourceId) {
                        R.id.sender_html_style_poldem -> CartController.RecapGenerationStyle.HTML_POLDEM
                        R.id.sender_html_style_stressless -> CartController.RecapGenerationStyle.HTML_STRESSLESS
                        else -> CartController.RecapGenerationStyle.HTML
                    }
                }
            }
            else -> CartController.RecapGenerationStyle.MAIL_CLASSIC
        }
        // Same lookup pattern for part generation; unknown ids fall back to CLASSIC.
        val partStyle = TypedValue().let {
            activity.resources.getValue(R.id.mail_part_mode_value, it, true)
            when(it.resourceId){
                R.id.mail_part_mode_classic -> CartController.PartGenerationStyle.CLASSIC
                R.id.mail_part_mode_family_only -> CartController.PartGenerationStyle.PART_FAMILY
                else -> CartController.PartGenerationStyle.CLASSIC
            }
        }
        // The trailing lambda turns an attachment file into a content URI string through the app's
        // file provider.
        return CartController.HtmlRecapGenerationInfo(
            htmlStyle,
            partStyle,
            subjectStyle
        ) { TalrerelFileProvider.contentUri(activity, it).toString() }.apply {
            // printable and generated depend on whether mail_end and mail_intro are empty strings;
            // an empty mail_intro, for example, gives generated = false.
            printable = AppUtils.getString(this@SenderControllerImpl, R.string.mail_end).isNotEmpty()
            generated = AppUtils.getString(this@SenderControllerImpl, R.string.mail_intro).isNotEmpty()
            // Holds the result of the quote-form step, or null when that step did not run for this
            // manager.
            senderFormResult = stepManager.formResult
        }.run {
            // Generation reads currentData with !!, so sendRecaps must have run first.
            ServiceLocator.get<CartControllerImpl>().generateHtmlRecap(currentData!!, this)
        }
    }

    private fun sendMail(type: ProcessManagers, content: CartController.HtmlRecap, file: File?) {
        val stepManager = manager(type)
        Analytics.sendBasicEvent(Analytics2.EventActions.SEND_CART)
        // Only CART sets the flag, so only a cart mail leads to the empty-cart question in
        // onResume or onStart when the user comes back.
        if (type.emptyCartOptionOnMailReturn){
            stepManager.cartEmptied = true
        }
        val isFileNull = file == null
        // With a PDF, the body is empty and the PDF is the only attachment. Without one, the HTML
        // recap becomes styled body text and the recap's own attachments are sent. A missing
        // manager email falls back to the default address string, and blank recipient or CC
        // strings become null. Success advances the process.
        EmailSender.sendEmail(
            activity,
            content.subject,
            if (isFileNull) content.recapAsString.run {
            // FROM_HTML_MODE_LEGACY is used on API 24 and above; older versions only offer the
            // deprecated single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY) as CharSequence
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(this)
                }
            } else "",
            (stepManager.email ?: AppUtils.getString(this, R.string.sender_email_default_address))
            .takeUnless { it.isBlank() },
            AppUtils.getString(this, R.string.fragment_cart_email_cc)
                .takeUnless { it.isBlank() },
            (if (isFileNull) content.attachments else listOf(file!!)),
            { with(stepManager) { executeProcessStep(advance(), type) } },
            { throwable: ActivityNotFoundException ->
                onProcessError(type)
                // ActivityNotFoundException means no app could take the mail intent.
                // onProcessError runs first, so the error callback fires before the error is
                // shown.
                val report = ErrorReport.of(throwable)
                report.withMessage(AppUtils.getString(this, R.string.sentence_mail_unavailable))
                activity.onError(report.error)
            })
    }

    /**
     * Where will the mail process going?
     * @param emptyCartOptionOnMailReturn Do we show the cart empty option after mailing?
     */
    enum class ProcessManagers(internal val emptyCartOptionOnMailReturn: Boolean) {
        /**
         * CART mails set cartEmptied; DIRECT_SEND mails never do.
         */
        CART(true),
        DIRECT_SEND(false)
    }

    enum class SenderDialogs {
        CONNECTOR,
        CONNECTOR_INFO,
        EMAIL,
        EMPTY_AFTER_MAIL,
        PASSWORD,
        PHONE_AND_STORE,
        WEBVIEW_INFO;

        /**
         * Example: PASSWORD gives key("SenderControllerDialog-PASSWORD"). onStart and onStop find
         * dialogs only by these tags.
         */
        fun tag(controller: BaseControllerImpl): String =
            controller.key("SenderControllerDialog-$name")

    }

    enum class SenderSubscription {
        /**
         * Key for the cart-removal subscription that the empty-cart dialog starts.
         */
        REMOVE
    }
}
