// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here.
package me.toptas.fancyshowcase

import android.view.animation.AlphaAnimation
import android.view.animation.AccelerateInterpolator

/** Fades a showcase in. */
class FadeInAnimation : AlphaAnimation(0f, 1f) {
    init {
        fillAfter = true
        duration = 400
        interpolator = AccelerateInterpolator()
    }
}
