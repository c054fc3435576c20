// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here.
package me.toptas.fancyshowcase

import android.view.animation.AlphaAnimation
import android.view.animation.AccelerateInterpolator

/** Fades a showcase out. */
class FadeOutAnimation : AlphaAnimation(1f, 0f) {
    init {
        fillAfter = true
        duration = 400
        interpolator = AccelerateInterpolator()
    }
}
