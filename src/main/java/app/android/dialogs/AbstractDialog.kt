/*
 * Base dialog fragment that builds an AlertDialog from values read out of its arguments bundle in
 * onCreate, so onCreate must run before onCreateDialog. At build time the buttons get null
 * listeners. Once the dialog is shown, ButtonClickListener instances take over: they call the
 * onXButtonClicked hooks first and then the shared mClickListener. Subclasses add content through
 * configureDialog and can keep the dialog open by returning false from onPositiveButtonClicked.
 * Cancel and dismiss events go to their own listeners, and subscriptions in the registry are
 * disposed on every onStop.
 */
package app.android.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.cache.SubscriptionRegistry
import com.talrerel.osmose.android.maga.R

abstract class AbstractDialog : DialogFragment() {
    private var isDestructive: Boolean = false
    private var title: String? = null
    private var message: String? = null
    private var positiveButtonText: String? = null
    private var neutralButtonText: String? = null
    private var negativeButtonText: String? = null
    /**
     * Internal so ButtonClickListener can invoke it with the pressed button's AlertDialog
     * constant, but only after the matching hook allows the click.
     */
    internal var mClickListener: ((DialogInterface, Int) -> Unit)? = null
    private var mCancelListener: ((DialogInterface) -> Unit)? = null

    /** The listener of the dialog buttons, as the controllers set it. */
    var buttonListener: ((DialogInterface, Int) -> Unit)?
        get() = mClickListener
        set(value) {
            mClickListener = value
        }

    /** The listener called when the dialog is cancelled. */
    var cancelListener: ((DialogInterface) -> Unit)?
        get() = mCancelListener
        set(value) {
            mCancelListener = value
        }
    private var hasCancelButton: Boolean = true
    /**
     * Disposed in onStop, so anything registered here lives only until the fragment next stops.
     */
    protected val subscriptions = SubscriptionRegistry()

    /** Told when the dialog goes away, whichever way it is closed. */
    var dismissListener: ((DialogInterface) -> Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke(dialog)
    }

    override fun onCancel(di: DialogInterface) {
        super.onCancel(di)
        mCancelListener?.invoke(di)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments only the negative text is set; positiveButtonText stays null, so
        // onCreateDialog adds no buttons at all.
        if (arguments != null) {
            isDestructive = requireArguments().getBoolean("DestructiveModeKey", false)
            hasCancelButton = requireArguments().getBoolean("CancelButtonKey", true)
            title = requireArguments().getString("TitleKey", null)
            message = requireArguments().getString("MessageKey", null)
            positiveButtonText = requireArguments().getString("PositiveTextKey", null)
            // Falls back to the platform Cancel string when the key is absent.
            negativeButtonText = requireArguments().getString("NegativeTextKey", getString(android.R.string.cancel))
            neutralButtonText = requireArguments().getString("NeutralTextKey", null)
        } else {
            negativeButtonText = getString(android.R.string.cancel)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = if (isDestructive) AlertDialog.Builder(activity!!, R.style.TalrerelDestructiveDialog) else AlertDialog.Builder(activity!!)
        builder.setTitle(title)
        builder.setMessage(message)
        // Negative and neutral buttons are only added alongside a positive one. Listeners are null
        // here because real handlers replace the builder's auto-dismissing ones in the show
        // listener below.
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, null)
            if (hasCancelButton) {
                builder.setNegativeButton(negativeButtonText, null)
            }
            if (neutralButtonText != null) {
                builder.setNeutralButton(neutralButtonText, null)
            }
        }
        // Runs after the standard buttons are set, so a subclass can replace title, message or
        // buttons.
        configureDialog(builder)

        // Back goes through dismiss() rather than cancel, so onCancel and cancelListener are not
        // reached, while dismissListener still is.
        if (forceDismissOnBackPress()) {
            builder.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    true
                } else {
                    false
                }
            }
        }
        // Create the AlertDialog object and return it
        val alertDialog = builder.create()
        // The window starts non-focusable and copies the activity's system UI visibility;
        // focusability is restored once shown.
        alertDialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        alertDialog.window!!.decorView.systemUiVisibility = activity!!.window.decorView.systemUiVisibility
        alertDialog.setOnShowListener { di: DialogInterface ->
            dialog?.window?.let { window ->
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                val windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // updateViewLayout acts on a view the WindowManager holds, so it is skipped when
                // the decor view isn't attached.
                if (window.decorView.isAttachedToWindow) {
                    // Update the WindowManager with the new attributes
                    windowManager.updateViewLayout(window.decorView, window.attributes)
                }
            }
            // Each ButtonClickListener dismisses only when its hook returns true, which lets a
            // dialog with bad fields stay open. getButton yields null for a button that was never
            // added, hence the safe calls.
            val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton?.setOnClickListener(ButtonClickListener(BUTTON_POSITIVE_KIND, this, di))
            val neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            neutralButton?.setOnClickListener(ButtonClickListener(BUTTON_NEUTRAL_KIND, this, di))
            val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton?.setOnClickListener(ButtonClickListener(BUTTON_NEGATIVE_KIND, this, di))
        }
        return alertDialog
    }

    protected open fun configureDialog(builder: AlertDialog.Builder) {
        // Virtual
    }

    override fun onStop() {
        super.onStop()
        subscriptions.disposeAll()
    }

    open fun clearListeners() {
        mCancelListener = null
        mClickListener = null
    }

    fun dialogKey(): Any? = arguments!!.getSerializable("DialogKey")

    /**
     * Always true, so neutral clicks always reach the listener and close the dialog.
     */
    internal fun onNeutralButtonClicked(): Boolean = true

    /**
     * Returning false keeps the dialog open and skips the click listener: a dialog whose fields do
     * not check out stays open.
     */
    open fun onPositiveButtonClicked(): Boolean = checkAndSaveFields()

    /** Checks the fields of the dialog and keeps their values; false when one is wrong. */
    open fun checkAndSaveFields(): Boolean = true

    protected open fun forceDismissOnBackPress(): Boolean = false

    internal fun onNegativeButtonClicked(): Boolean = true
}
