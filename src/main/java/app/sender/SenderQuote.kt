/*
 * Drives the quote-sending flow behind the connector ProcessingDialog. showProcessingDialog opens
 * the dialog, or a no-network notice, and registers this object as its listener, and the dialog
 * then calls startProcessing, stopProcessing and processingResultConfirmed. startProcessing builds
 * a Completable for the CONNECTOR step (send a quote, then empty the cart) or for the
 * SPI_CONNECTOR step (authenticate, send the project and keep the returned URL), and subscribes it
 * under QuoteSubscription.CONNECTOR. Success is handled by QuoteResultUpdater and failure by
 * onProcessingError, and both update the same dialog, which they look up by tag.
 */
package app.sender

import android.content.Context
import androidx.annotation.StringRes
import app.android.dialogs.DialogCallbackRunnable
import app.android.dialogs.InformationDialog
import app.android.dialogs.ProcessingDialog
import app.android.dialogs.ProcessingDialog.ProcessingDialogListener
import catalog.logs.CameraError
import app.configuration.reference.switchmaps.QuoteGenerator
import app.analytics.ServiceLocator
import app.database.DataManager
import app.errors.CodedException
import app.preferences2.AppPreferences
import app.recap.process.CartProcessManager
import app.sender.SenderControllerImpl.SenderDialogs
import app.sender.SenderControllerImpl.ProcessManagers
import app.ui.util.NetworkUtil
import api.connexion.Api
import api.connexion.APIConnexion
import api.connexion.SpiConnector
import api.connexion.SpiProjectSendFunction
import api.connexion.SpiUrlMapper
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.net.HttpURLConnection

/**
 * Handles show action for ProcessingDialog and
 * handles subsequent communication with dialog.
 */
class SenderQuote(
    val controller: SenderControllerImpl
) : ProcessingDialogListener {
    /**
     * Both properties are read through the controller on each access, so they follow its current
     * subscription holder and activity.
     */
    val subscriptions get() = controller.subscriptions
    val baseActivity get() = controller.activity

    companion object {
        /**
         * Swaps open_quote and quote for their ecolix variants only when the
         * show_ecolix_parameters flag is set; when the flag is off, and for any other id, the id
         * is returned unchanged. For example, R.string.quote becomes R.string.quote_ecolix only
         * when the flag is on.
         */
        @StringRes
        fun resolveQuoteString(context: Context, @StringRes stringRes: Int) =
            when {
                !context.resources.getBoolean(R.bool.show_ecolix_parameters) -> stringRes

                else -> when (stringRes) {
                    R.string.open_quote -> R.string.open_ecolix
                    R.string.quote -> R.string.quote_ecolix
                    else -> stringRes
                }
            }

        /**
         * Lets the separate Consumer and Action classes reach the private onProcessingError.
         */
        fun reportProcessingError(
            owner: SenderQuote,
            processManager: ProcessManagers,
            throwable: Throwable
        ) {
            owner.onProcessingError(processManager, throwable)
        }
    }

    /**
     * Key under which the running quote job is stored in the controller's subscriptions, so that
     * stopProcessing can dispose it by key.
     */
    enum class QuoteSubscription {
        CONNECTOR
    }

    internal fun showProcessingDialog(managerKey: ProcessManagers, processStep: CartProcessManager.Step) {
        // Without a network connection, only an InformationDialog is shown and no processing
        // dialog is created.
        if (NetworkUtil.isNetworkConnected(baseActivity)) {
            // autoStart is true only for SPI_CONNECTOR, and QuoteResultUpdater later uses it to
            // choose between ending processing directly and posting the result step.
            val processingDialog = ProcessingDialog.newInstance(
                managerKey,
                processStep.toString(),
                AppUtils.getString(controller, resolveQuoteString(baseActivity, R.string.quote)),
                AppUtils.getString(controller, R.string.request_quote),
                AppUtils.getString(controller, R.string.generate_quote),
                AppUtils.getString(controller, android.R.string.cancel),
                AppUtils.getString(controller, R.string.processing), AppUtils.getString(controller, R.string.close),
                AppUtils.getString(controller, resolveQuoteString(baseActivity, R.string.open_quote)),
                autoStart = processStep == CartProcessManager.Step.SPI_CONNECTOR)
            // The dialog is set up and given this listener before show, so its callbacks reach
            // this object; the CONNECTOR tag is what QuoteResultUpdater and onProcessingError use
            // to find it again.
            controller.initializeDialog(processingDialog, managerKey)
            processingDialog.listener = this
            processingDialog.show(baseActivity.supportFragmentManager,
                SenderDialogs.CONNECTOR.tag(controller))
        } else {
            InformationDialog.newInstance(
                AppUtils.getString(controller, resolveQuoteString(baseActivity, R.string.quote)),
                AppUtils.getString(controller, R.string.sender_connector_no_network_message),
                AppUtils.getString(controller, android.R.string.ok)
            ).show(baseActivity.supportFragmentManager, SenderDialogs.CONNECTOR_INFO.tag(controller))
        }
    }

    override fun stopProcessing(key: Any, processingIdentifier: String?) {
        // Only the CONNECTOR step disposes the stored job here, while the controller's error
        // handling runs for every identifier.
        if (processingIdentifier == CartProcessManager.Step.CONNECTOR.toString()) {
            subscriptions.disposeKey(QuoteSubscription.CONNECTOR)
        }
        controller.onProcessError((key as ProcessManagers))
    }

    private fun onProcessingError(key: ProcessManagers, throwable: Throwable) {
        // The default failure message is sentence_quote_fail, and it becomes
        // sentence_quote_fail_outdated only for a CodedException with code HTTP_GONE (410) while
        // the ecolix flag is on.
        var stringId = R.string.sentence_quote_fail
        if (throwable is CodedException) {
            if (baseActivity.resources.getBoolean(R.bool.show_ecolix_parameters)) {
                when (throwable.code) {
                    HttpURLConnection.HTTP_GONE -> {
                        stringId = R.string.sentence_quote_fail_outdated
                    }
                }
            }
        }
        // A resumed dialog is moved to its ERROR step with the message, while one that is not
        // resumed is dismissed; if no dialog is found, only the notifications below run.
        val processingDialog: ProcessingDialog? = baseActivity.supportFragmentManager
            .findFragmentByTag(SenderDialogs.CONNECTOR.tag(controller)) as ProcessingDialog?
        processingDialog?.let {
            val quoteFailedMessage = AppUtils.getString(baseActivity, stringId)
            if (processingDialog.isResumed) {
                processingDialog.currentStep = ProcessingDialog.Step.ERROR
                processingDialog.resultMessage = quoteFailedMessage
                // The dialog callback is posted to the main thread.
                processingDialog.activity!!.runOnUiThread(DialogCallbackRunnable(processingDialog))
            } else {
                processingDialog.dismissAllowingStateLoss()
            }
        }
        // The controller and the activity are notified even when no dialog exists.
        controller.onProcessError(key)
        baseActivity.onError(CameraError.ErrorFactory.create(throwable).camera)
    }

    override fun startProcessing(key: Any, processingIdentifier: String?) {
        // key must be a ProcessManagers; an identifier other than the two step names leaves
        // singleAction null, so nothing is started.
        val mapManager = key as ProcessManagers
        val quoteStore = controller.manager(mapManager)

        var singleAction: Completable? = null
        if (processingIdentifier == CartProcessManager.Step.CONNECTOR.toString()) {
            // currentData must be set before this step, because the !! throws otherwise.
            val projects = controller.currentData!!

            // The external token may be absent, so it is wrapped in an Optional, while the three
            // ecolix parameters are passed to the quote generator as read.
            val externalId = Optional.fromNullable(
                AppPreferences.getStringAppParameter(baseActivity, "EXTERNAL_TOKEN_ID"))
            val ecolixLogin = AppPreferences.getStringAppParameter(baseActivity, "ECOLIX_LOGIN")
            val ecolixPassword = AppPreferences.getStringAppParameter(baseActivity, "ECOLIX_PASSWORD")
            val ecolixStoreCode = AppPreferences.getStringAppParameter(baseActivity, "ECOLIX_STORE_CODE")

            val quoteGenerator = ServiceLocator.get<QuoteGenerator>()
            // QuoteIdHandler stores the id on quoteStore, where QuoteResultUpdater reads it after
            // the chain completes.
            val quoteId = Api.sendQuote(quoteGenerator
                .createEcolixQuote(projects, externalId, ecolixLogin, ecolixPassword, ecolixStoreCode))
                .map(QuoteIdHandler(quoteStore))
            // The cart is emptied only after the quote id arrives, and the id itself is dropped
            // from the stream because it is already stored.
            singleAction = quoteId.ignoreElement().andThen(DataManager.getCartStorage().emptyCart())
                .observeOn(AndroidSchedulers.mainThread())
        } else if (processingIdentifier == CartProcessManager.Step.SPI_CONNECTOR.toString()) {
            val projectCurrentData = controller.currentData!!
            val baseActivity = controller.activity
            // When no form result is stored, an empty SenderFormResult is sent.
            val quoteData = quoteStore.formResult ?: SenderFormResult()
            // The client id is inserted without quotes, so the string resource has to be a JSON
            // value on its own, such as a number.
            val requestJson = """
                {
                  "authToken": "${SpiConnector.authToken(baseActivity)}",
                  "authClientID": ${AppUtils.getString(baseActivity, R.string.spi_client_id)}
                }
            """.trimIndent()
            val body = RequestBody.create(MediaType.parse("application/json"), requestJson)
            // Authentication is subscribed on the io scheduler and its result is delivered on the
            // main thread, where SpiUrlMapper and SpiProjectSendFunction are applied.
            singleAction = APIConnexion.spiAuthApi(baseActivity).authentication(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(SpiUrlMapper)
                .flatMap(SpiProjectSendFunction(projectCurrentData, quoteData, baseActivity))
                .map(QuoteUrlOpener(quoteStore))
                .ignoreElement()
        }

        if (singleAction != null) {
            val processJob: Completable = singleAction
            // The job is subscribed inside the block given to add under the CONNECTOR key, which
            // stopProcessing disposes for the CONNECTOR step.
            subscriptions.add(QuoteSubscription.CONNECTOR) {
                processJob.subscribe(
                    QuoteResultUpdater(this, quoteStore, mapManager),
                    QuoteErrorHandler(this, mapManager)
                )
            }
        }
    }

    /**
     * Runs when the user confirms a result: the manager for this key advances to its next step,
     * and the controller executes that step.
     */
    override fun processingResultConfirmed(key: Any) {
        val managerKey = key as ProcessManagers
        val nextStep = controller.manager(managerKey).advance()
        controller.executeProcessStep(nextStep, managerKey)
    }
}
