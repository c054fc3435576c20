/*
 * Holds the banner's visibility and its view. show and hide only forward to the view and never
 * change visibility, so callers must keep the field in step themselves.
 */
package app.configurator.actions

/**
 * The configurator's top banner: whether it is shown (and whether it was forced on), and the
 * screen that draws it, which is shown or hidden through [show] and [hide].
 */
class TopBanner {
    enum class Visibility {
        HIDDEN,
        DISPLAYED,
        /** Shown on request; the toolbox changes then leave it on screen. */
        FORCE_DISPLAYED
    }

    /** The screen drawing the banner. */
    interface BannerView {
        fun setBannerDisplayed(displayed: Boolean, animate: Boolean)
    }

    var visibility = Visibility.HIDDEN

    /** The screen showing the banner, null while none is on screen. */
    var bannerView: BannerView? = null

    fun show(animate: Boolean) {
        // With no view attached, show and hide do nothing.
        bannerView?.setBannerDisplayed(true, animate)
    }

    fun hide() {
        // Hiding is always animated.
        bannerView?.setBannerDisplayed(false, true)
    }
}
