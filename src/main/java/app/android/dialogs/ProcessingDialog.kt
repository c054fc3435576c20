/*
 * Runs a dialog with three views in turn: a confirmation prompt, a waiting view while a listener
 * does the work, and a result view with a message. newInstance packs every text, a processing
 * identifier and an auto-start flag into the arguments. configureDialog inflates the layout, keeps
 * the three containers and wires the buttons. currentStep decides which container updateViewState
 * fades in; startProcessing moves to PROCESSING and calls the listener, and public fields let
 * callers set the result step and message before redrawing. The step and result texts are kept in
 * the saved instance state, and a pause during a run stops the work and falls back to START.
 */
package app.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ui.util.ResourceUtils
import app.ui.util.TransitionAnimator
import app.ui.util.TransitionType
import com.talrerel.osmose.android.maga.R
import java.io.Serializable

class ProcessingDialog : AbstractDialog() {

    enum class Step {
        ERROR,
        PROCESSING,
        RESULTS,
        START,
    }

    /**
     * Read once, on first access; a missing bundle or key gives false.
     */
    private val autoStart: Boolean
            by lazy { arguments?.getBoolean(AUTO_START_KEY) ?: false }

    var listener: ProcessingDialogListener? = null

    /** The sender's name for [listener]. */
    var quoteListener: ProcessingDialogListener?
        get() = listener
        set(value) {
            listener = value
        }

    /**
     * onCreate replaces this from saved state, and onPause rewinds a running PROCESSING to START.
     */
    var currentStep: Step = Step.START

    /**
     * ERROR and RESULTS both show this text; both fields fall back to the empty string when
     * nothing was saved.
     */
    var resultMessage: String? = ""
    var resultValue: String? = ""

    /**
     * These stay null until configureDialog runs, and updateViewState uses them with !!, so no
     * step can be drawn before the view is built.
     */
    private var confirmationContainer: View? = null
    private var waitingContainer: View? = null
    private var resultContainer: View? = null
    private var resultMessageText: TextView? = null
    private var resultContainerSuccessButton: View? = null

    /**
     * With no listener there is nothing to run, so the dialog just closes. updateViewState runs
     * after the listener call, so a listener that sets currentStep to RESULTS or ERROR inside
     * startProcessing has that step drawn straight away.
     */
    private fun startProcessing() {
        val aListener = listener
        if (aListener == null) {
            dismiss()
        } else {
            currentStep = Step.PROCESSING
            // The identifier comes from the arguments and is null if the key was never put, which
            // is why the listener takes a nullable String.
            aListener.startProcessing(
                dialogKey()!!,
                arguments!!.getString(PROCESSING_IDENTIFIER_KEY)
            )
            updateViewState()
        }
    }

    /**
     * Each step fades exactly one of the three containers in and the other two out.
     */
    private fun updateViewState() {
        when (currentStep) {
            Step.PROCESSING -> {
                // While work runs, back or outside taps cannot close the dialog; every other step
                // allows it again.
                isCancelable = false
                TransitionAnimator.create(confirmationContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                    }
                    .start()
                TransitionAnimator.create(waitingContainer!!, TransitionType.ALPHA_IN)
                    .start()
                TransitionAnimator.create(resultContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                    }
                    .start()
            }
            Step.ERROR -> {
                isCancelable = true

                resultMessageText!!.text = resultMessage
                // ERROR reuses the result container, so only the colour tells it apart from
                // RESULTS.
                resultMessageText!!.setTextColor(ResourceUtils.getColor(context!!, R.color.red_400))

                TransitionAnimator.create(confirmationContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                    }
                    .start()
                TransitionAnimator.create(waitingContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                    }
                    .start()

                // Hiding the confirm button leaves only the close button, which dismisses without
                // telling the listener.
                resultContainerSuccessButton!!.visibility = View.GONE

                TransitionAnimator.create(resultContainer!!, TransitionType.ALPHA_IN)
                    .start()
            }
            Step.RESULTS -> {
                isCancelable = true

                resultMessageText!!.text = resultMessage
                resultMessageText!!.setTextColor(ResourceUtils.getColor(context!!, R.color.primaryTextColor))

                TransitionAnimator.create(confirmationContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                    }
                    .start()
                TransitionAnimator.create(waitingContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                    }
                    .start()
                // The button is shared with ERROR, so it must be shown again here after an earlier
                // error hid it.
                resultContainerSuccessButton!!.visibility = View.VISIBLE

                TransitionAnimator.create(resultContainer!!, TransitionType.ALPHA_IN)
                    .start()
            }
            Step.START -> {
                isCancelable = true
                TransitionAnimator.create(confirmationContainer!!, TransitionType.ALPHA_IN)
                    .apply {
                        // A duration of 0 makes START snap to its layout with no visible fade, for
                        // example on first show or after onPause rewound the step.
                        duration = 0
                    }
                    .start()
                TransitionAnimator.create(waitingContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                        duration = 0
                    }
                    .start()
                TransitionAnimator.create(resultContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                        duration = 0
                    }
                    .start()
            }
            else -> {
                isCancelable = true
                TransitionAnimator.create(confirmationContainer!!, TransitionType.ALPHA_IN)
                    .apply {
                        duration = 0
                    }
                    .start()
                TransitionAnimator.create(waitingContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                        duration = 0
                    }
                    .start()
                TransitionAnimator.create(resultContainer!!, TransitionType.ALPHA_OUT)
                    .apply {
                        setInvisible = true
                        duration = 0
                    }
                    .start()
            }
        }
    }

    fun isAutoStart(): Boolean = autoStart

    /** Ends an auto-started run with its result: the handler is told, and the dialog closes. */
    fun endProcessingWithResult() {
        validateResults()
    }

    /**
     * On ERROR the listener is not told. On any other step, START included,
     * processingResultConfirmed runs before closing, and a cleared listener makes the !! throw.
     */
    private fun validateResults() {
        if (currentStep != Step.ERROR) {
            listener!!.processingResultConfirmed(dialogKey()!!)
        }

        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh dialog has no saved bundle and starts at START. The cast relies on
        // onSaveInstanceState having written a Step under this key.
        currentStep = if (savedInstanceState?.containsKey(CURRENT_STATE_SAVING_KEY) == true)
            savedInstanceState.getSerializable(CURRENT_STATE_SAVING_KEY) as Step
        else
            Step.START

        resultMessage = if (savedInstanceState?.containsKey(RESULT_MESSAGE_SAVING_KEY) == true)
            savedInstanceState.getString(RESULT_MESSAGE_SAVING_KEY)
        else
            ""

        resultValue = if (savedInstanceState?.containsKey(RESULT_VALUE_SAVING_KEY) == true)
            savedInstanceState.getString(RESULT_VALUE_SAVING_KEY)
        else
            ""
    }

    override fun onPause() {
        super.onPause()
        // With auto-start on, the START set here makes the next onStart call startProcessing
        // again, so a paused run restarts from scratch on resume.
        if (currentStep == Step.PROCESSING) {
            listener!!.stopProcessing(
                dialogKey()!!,
                arguments!!.getString(PROCESSING_IDENTIFIER_KEY)
            )

            currentStep = Step.START
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // An enum is Serializable, so the step fits putSerializable; the two strings may be null
        // and are stored as they are.
        outState.putSerializable(CURRENT_STATE_SAVING_KEY, currentStep)
        outState.putString(RESULT_MESSAGE_SAVING_KEY, resultMessage)
        outState.putString(RESULT_VALUE_SAVING_KEY, resultValue)
    }

    override fun onStart() {
        super.onStart()
        // Only an untouched START with auto-start launches the work; a restored step or a step set
        // from outside is just redrawn.
        if (currentStep == Step.START && autoStart) {
            startProcessing()
        } else {
            updateViewState()
        }
    }

    override fun clearListeners() {
        super.clearListeners()
        // With the listener gone, a later startProcessing only dismisses.
        listener = null
    }

    override fun configureDialog(builder: AlertDialog.Builder) {
        val dialog = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_processing, null, false)
            .also { dialog ->
                confirmationContainer =
                    dialog.findViewById(R.id.dialog_processing_confirmation_container)
                // Each text is read with a null default, so a key absent from the arguments leaves
                // that view with null text.
                val arguments = arguments!!
                dialog.findViewById<TextView>(R.id.dialog_processing_confirm_message)!!.apply {
                    text = arguments.getString(CONFIRMATION_MESSAGE_KEY, null)
                }
                dialog.findViewById<TextView>(R.id.dialog_processing_confirm_negative)!!.apply {
                    text = arguments.getString(CONFIRMATION_NEGATIVE_KEY, null)
                    setOnClickListener {
                        dismiss()
                    }
                }
                dialog.findViewById<TextView>(R.id.dialog_processing_confirm_positive)!!.apply {
                    text = arguments.getString(CONFIRMATION_POSITIVE_KEY, null)
                    setOnClickListener {
                        // This is the manual start; the negative button above only closes.
                        startProcessing()
                    }
                }
                waitingContainer = dialog.findViewById(R.id.dialog_processing_waiting_container)
                dialog.findViewById<TextView>(R.id.dialog_processing_waiting_message)!!.apply {
                    text = arguments.getString(WAITING_MESSAGE_KEY, null)
                }
                resultContainer = dialog.findViewById(R.id.dialog_processing_result_container)
                resultContainerSuccessButton =
                    dialog.findViewById<View>(R.id.dialog_processing_result_button_confirm)!!
                resultMessageText = dialog.findViewById<TextView>(R.id.dialog_processing_result_message)!!
                (resultContainerSuccessButton as TextView).apply {
                    text = arguments.getString(RESULT_CONFIRM_KEY, null)
                    setOnClickListener {
                        // This shares the path of endProcessingWithResult, so manual and automatic
                        // confirmation behave the same.
                        validateResults()
                    }
                }
                dialog.findViewById<TextView>(R.id.dialog_processing_result_button_dismiss)!!
                    .apply {
                        text = arguments.getString(RESULT_CLOSE_KEY, null)
                        setOnClickListener {
                            dismiss()
                        }
                    }
            }
        // The view is inflated with no parent and handed to the builder; the fields set above are
        // what updateViewState later animates.
        builder.setView(dialog)
    }

    companion object {
        /** Shows the dialog's current step, for a step set from outside. */
        @JvmStatic
        fun updateViewStateFromButton(dialog: ProcessingDialog) {
            dialog.updateViewState()
        }

        fun newInstance(
            key: Serializable,
            processingId: String,
            title: String,
            confirmationMessage: String,
            confirmationPositive: String,
            confirmationNegative: String,
            waitingMessage: String,
            resultClose: String,
            resultConfirm: String,
            autoStart: Boolean
        ): ProcessingDialog {
            // All configuration goes into the arguments rather than fields, so it comes back with
            // the fragment after recreation. "DialogKey" and "TitleKey" are literal strings, not
            // constants of this class.
            return ProcessingDialog().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putSerializable("DialogKey", key)
                    bundle.putString("TitleKey", title)
                    bundle.putString(CONFIRMATION_MESSAGE_KEY, confirmationMessage)
                    bundle.putString(CONFIRMATION_POSITIVE_KEY, confirmationPositive)
                    bundle.putString(CONFIRMATION_NEGATIVE_KEY, confirmationNegative)
                    bundle.putString(WAITING_MESSAGE_KEY, waitingMessage)
                    bundle.putString(RESULT_CLOSE_KEY, resultClose)
                    bundle.putString(RESULT_CONFIRM_KEY, resultConfirm)
                    bundle.putString(PROCESSING_IDENTIFIER_KEY, processingId)
                    bundle.putBoolean(AUTO_START_KEY, autoStart)
                }
            }
        }

        private const val CONFIRMATION_MESSAGE_KEY = "ConfirmationMessageKey"
        private const val CONFIRMATION_POSITIVE_KEY = "ConfirmationPositiveKey"
        private const val CONFIRMATION_NEGATIVE_KEY = "ConfirmationNegativeKey"
        private const val WAITING_MESSAGE_KEY = "WaitingMessageKey"
        private const val RESULT_CLOSE_KEY = "RESULT_CLOSE_KEY"
        private const val RESULT_CONFIRM_KEY = "RESULT_CONFIRM_KEY"
        private const val PROCESSING_IDENTIFIER_KEY = "ProcessingIdentifierKey"

        /**
         * These keys are used only in the saved-state bundle, written in onSaveInstanceState and
         * read in onCreate.
         */
        private const val CURRENT_STATE_SAVING_KEY = "CURRENT_STATE_SAVING_KEY"
        private const val RESULT_MESSAGE_SAVING_KEY = "RESULT_MESSAGE_SAVING_KEY"
        private const val RESULT_VALUE_SAVING_KEY = "RESULT_VALUE_SAVING_KEY"

        private const val AUTO_START_KEY = "AutoStartKey"
    }

    /**
     * Runs the work the dialog waits for: started and stopped with the dialog key and the
     * processing identifier, and told when the user confirms the results.
     */
    interface ProcessingDialogListener {
        /**
         * Called from startProcessing, after the step has become PROCESSING.
         */
        fun startProcessing(key: Any, processingIdentifier: String?)

        /**
         * Called only from onPause, and only while the step is PROCESSING.
         */
        fun stopProcessing(key: Any, processingIdentifier: String?)

        /**
         * Called only from validateResults, and never while the step is ERROR.
         */
        fun processingResultConfirmed(key: Any)
    }
}
