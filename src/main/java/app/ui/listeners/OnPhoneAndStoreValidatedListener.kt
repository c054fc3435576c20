package app.ui.listeners

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * Told when the quote form (phone, store and the other shown fields) has been filled in correctly.
 */
interface OnPhoneAndStoreValidatedListener {
    /** The form of the dialog of [key] was validated with [results]. */
    fun onStoreFormValidated(key: Any, results: SenderFormResult)
}
