/*
 * Completion callback for a quote job. It refreshes the cart view, then reads the quote id that
 * QuoteIdHandler or QuoteUrlOpener stored on the cart process manager and shows it in the
 * connector ProcessingDialog, which it finds by tag.
 */
package app.sender

import app.android.dialogs.DialogTaskRunnable
import app.android.dialogs.ProcessingDialog
import app.analytics.ConfiguratorSettings
import app.recap.process.CartProcessManager
import app.sender.SenderControllerImpl.SenderDialogs
import app.sender.SenderControllerImpl.ProcessManagers
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import io.reactivex.functions.Action

class QuoteResultUpdater(
    private val owner: SenderQuote,
    private val quoteStore: CartProcessManager,
    private val processManager: ProcessManagers
) : Action {
    override fun run() {
        owner.baseActivity.refreshContent(ConfiguratorSettings.Refreshable.CART)

        val resultDialog: ProcessingDialog? = owner.baseActivity.supportFragmentManager
            .findFragmentByTag(SenderDialogs.CONNECTOR.tag(owner.controller)) as ProcessingDialog?
        val quoteId = quoteStore.quoteId
        // A missing stored id means the job finished without a result, so it is sent down the
        // normal error path.
        if (quoteId == null) {
            SenderQuote.reportProcessingError(
                owner,
                processManager,
                NullPointerException("The quote result was not correctly generated.")
            )
        } else if (resultDialog != null) {
            val quoteGeneratedMessage = AppUtils.getString(owner.baseActivity, R.string.sentence_quote_generated)
            // A dialog that is not resumed is not updated; it is dismissed, allowing state loss.
            if (resultDialog.isResumed) {
                resultDialog.resultValue = quoteId
                resultDialog.currentStep = ProcessingDialog.Step.RESULTS
                resultDialog.resultMessage = quoteGeneratedMessage
                // Auto-start dialogs finish right away, while the others have their result step
                // run on the UI thread.
                if (resultDialog.isAutoStart()) {
                    resultDialog.endProcessingWithResult()
                } else {
                    resultDialog.activity!!.runOnUiThread(DialogTaskRunnable(resultDialog))
                }
            } else {
                resultDialog.dismissAllowingStateLoss()
            }
        }
    }
}
