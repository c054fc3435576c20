package app.ui.listeners

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * Told by the quote form once every shown field holds a valid value.
 */
interface FilterMarker {
    fun onStoreFormValidated(key: Any, results: SenderFormResult)
}
