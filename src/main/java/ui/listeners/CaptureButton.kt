package ui.listeners

import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap

/**
 * A listener for the configurator's recap button and the top banner that shows the recap.
 */
interface CaptureButton {
    /** State of the top banner. */
    enum class TopBannerState {
        DISABLED,
        ENABLED,
        HIDDEN
    }

    /** Where the recap button leads. */
    enum class RecapStyle {
        CART,
        DIRECT_SEND,
        NONE
    }

    fun setRecapStyle(recapStyle: RecapStyle)

    fun showRecapWithStyle(style: RecapStyle)

    fun bannerContentChanged(state: TopBannerState, animate: Boolean, topBar: TopBannerRecap?)
}
