/*
 * Shows a ProgressBar whose primary and secondary progress move to each new value through an
 * animation instead of jumping. Each kind of progress has a lazily built ValueAnimator and the
 * time of its last request. A setter cancels the running animation, starts a new one from the
 * current value and gets its length from computeDuration. Each frame reaches the superclass setter
 * through applyAnimatedProgress or applyAnimatedSecondaryProgress, which does not start another
 * animation. setAnimationEnabled(false) and detaching from the window cancel both animators.
 */
package com.talrerel.osmose.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import app.ui.widgets.ProgressTintListener
import app.ui.widgets.ProgressValueListener
import app.util.lazyAndroid

/**
 * ProgressBar with an animated progress bar.
 */
class TalrerelProgressBar : ProgressBar {
    /**
     * The animators are created on first access only, so nothing is built for a bar whose progress
     * is never animated.
     */
    private val progressAnimatorDelegate = lazyAndroid(ProgressAnimatorFactory(this))
    private val secondaryProgressAnimatorDelegate = lazyAndroid(SecondaryProgressAnimatorFactory(this))

    /** Makes the animator of the progress: each frame sets the bar's progress without animating it again. */
    class ProgressAnimatorFactory(val progressBar: TalrerelProgressBar) : () -> ValueAnimator {
        override fun invoke(): ValueAnimator {
            // The animator starts with no values; setProgress gives it start and end values before
            // each start.
            val animator = ValueAnimator.ofInt()
            animator.interpolator = interpolator
            animator.addUpdateListener(ProgressValueListener(this))
            return animator
        }
    }

    /** Makes the animator of the secondary progress, as [ProgressAnimatorFactory] does for the progress. */
    class SecondaryProgressAnimatorFactory(val progressBar: TalrerelProgressBar) : () -> ValueAnimator {
        override fun invoke(): ValueAnimator {
            val animator = ValueAnimator.ofInt()
            animator.interpolator = interpolator
            animator.addUpdateListener(ProgressTintListener(this))
            return animator
        }
    }

    /**
     * Calls the superclass directly, because the overridden setProgress would cancel the running
     * animation and start a new one on every frame.
     */
    private fun setAnimatedProgress(progress: Int) = super.setProgress(progress)

    private fun setAnimatedSecondaryProgress(progress: Int) = super.setSecondaryProgress(progress)
    private val progressAnimator: ValueAnimator
        get() = progressAnimatorDelegate.value
    private val secondaryProgressAnimator: ValueAnimator
        get() = secondaryProgressAnimatorDelegate.value
    /**
     * When true, the setters apply values at once and do not animate.
     */
    private var noAnimations = false

    // Stays false while the superclass constructor runs, before the animators exist
    private var isInitialized = true
    /**
     * Time of the last animated request. computeDuration uses it so that frequent updates get
     * shorter animations.
     */
    private var lastProgressTimestamp: Long = 0
    private var lastSecondaryProgressTimestamp: Long = 0

    /**
     * Set the animation state
     *
     * @param isAnimationEnabled Animations are enabled
     */
    @Synchronized
    fun setAnimationEnabled(isAnimationEnabled: Boolean) {
        noAnimations = !isAnimationEnabled
        // Before initialization the delegate fields are still null, so the animators are touched
        // only after the constructor finishes.
        if (noAnimations && isInitialized) {
            progressAnimator.cancel()
            secondaryProgressAnimator.cancel()
        }
    }

    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet,
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int,
    ) : super(context, attrs, defStyle)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops frames from being applied to a bar no longer on screen.
        if (isInitialized) {
            progressAnimator.cancel()
            secondaryProgressAnimator.cancel()
        }
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        // While the superclass constructor runs, any progress it sets is applied directly.
        if (noAnimations || !isInitialized) {
            super.setProgress(progress)
        } else {
            progressAnimator.cancel()
            // During a running animation, getProgress() returns the last frame's value, so a new
            // target continues from where the bar is shown.
            progressAnimator.setIntValues(getProgress(), progress)
            val now = System.currentTimeMillis()
            progressAnimator.duration =
                    computeDuration(
                        getProgress(),
                        progress,
                        getMax(),
                        lastProgressTimestamp,
                        now,
                    )
            // The timestamp is updated only for animated requests.
            lastProgressTimestamp = now
            progressAnimator.start()
        }
    }

    @Synchronized
    override fun setSecondaryProgress(secondaryProgress: Int) {
        // Same path as setProgress, using the secondary animator and its own timestamp.
        if (noAnimations || !isInitialized) {
            super.setSecondaryProgress(secondaryProgress)
        } else {
            secondaryProgressAnimator.cancel()
            secondaryProgressAnimator.setIntValues(getSecondaryProgress(), secondaryProgress)
            val now = System.currentTimeMillis()
            secondaryProgressAnimator.duration =
                    computeDuration(
                        getSecondaryProgress(),
                        secondaryProgress,
                        getMax(),
                        lastSecondaryProgressTimestamp,
                        now,
                    )
            lastSecondaryProgressTimestamp = now
            secondaryProgressAnimator.start()
        }
    }

    companion object {
        /**
         * One interpolator is shared by the animators of every instance.
         */
        private val interpolator = AccelerateDecelerateInterpolator()

        /** One frame of the progress animation of [bar]. */
        fun applyAnimatedProgress(bar: TalrerelProgressBar, progress: Int) = bar.setAnimatedProgress(progress)

        /** One frame of the secondary progress animation of [bar]. */
        fun applyAnimatedSecondaryProgress(bar: TalrerelProgressBar, progress: Int) = bar.setAnimatedSecondaryProgress(progress)

        /**
         * Gives an animation length in milliseconds between 50 and 500. Worked example: from 20 to
         * 30 with max 100, with the last request 100 ms ago: lastDuration 100, nasChange 10, speed
         * 5, so 100 * 10 / 5 gives 200 ms.
         */
        fun computeDuration(
            oldProgress: Int,
            newProgress: Int,
            max: Int,
            lastTimestamp: Long,
            currentTimeStamp: Long,
        ): Long {
            val maxDuration: Long = 500
            // Any decrease always animates for the full 500 ms.
            if (oldProgress > newProgress) {
                return maxDuration
            } else {
                // The time since the previous request is clamped to 50–500 ms.
                val lastDuration =
                        Math.min(Math.max(currentTimeStamp - lastTimestamp, 50), maxDuration)
                val progressChange = (newProgress - oldProgress).toDouble()
                // The change expressed as a percentage of max.
                val nasChange = progressChange.toDouble() * 100.0 / max.toDouble()
                // If the previous request was 500 ms or more ago, the full 500 ms is used.
                if (lastDuration < maxDuration) {
                    // The speed has a floor of 0.5, so a small change still gives a finite length,
                    // later capped at 500.
                    val speed = Math.max((nasChange / 2).toDouble(), 0.5)
                    val newDuration =
                            (lastDuration * 10).toDouble() / speed
                    return Math.min(
                        Math.max(newDuration.toLong(), 50),
                        maxDuration
                    ).toLong()
                } else {
                    return maxDuration
                }
            }
        }
    }
}
