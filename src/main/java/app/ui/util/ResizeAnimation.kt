/*
 * View Animation that resizes resizeState.view's height when mode is 0, otherwise its width, from
 * startSize by sizeDelta, then snaps to targetSize and runs onEnd at the end; cancelling snaps
 * immediately too and fades the alpha views in at once.
 */
package app.ui.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

public class ResizeAnimation constructor(private val resizeState: ExpandSizeAction) : Animation() {

    // Makes sure the end of the animation is only handled once
    private var stillRunning: Boolean = true

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Time 1 takes the end path instead of the formula, so the final size is targetSize rather
        // than startSize + sizeDelta.
        if (interpolatedTime == 1f) {
            if (this.stillRunning) {
                this.stillRunning = false
                // End work is posted to the view's queue and runs after this transformation call
                // returns.
                this.resizeState.view.post {
                    if (this.resizeState.remaining <= 0) {
                        this.resizeState.view.visibility = this.resizeState.visibilityValue
                    }
                    if (this.resizeState.mode == 0) {
                        this.resizeState.view.layoutParams.height = this.resizeState.targetSize
                    } else {
                        this.resizeState.view.layoutParams.width = this.resizeState.targetSize
                    }
                    this.resizeState.onEnd?.invoke()
                }
            }
        } else {
            // E.g. startSize 0, sizeDelta 200, time 0.25 gives 50; time 0 gives 0, raised to 1 so
            // the view is never zero-sized during the run.
            val size: Int = (this.resizeState.startSize + this.resizeState.sizeDelta * interpolatedTime).toInt().coerceAtLeast(minimumValue = 1)
            if (this.resizeState.mode == 0) {
                this.resizeState.view.layoutParams.height = size
                this.resizeState.view.layoutParams = this.resizeState.view.layoutParams
            } else {
                this.resizeState.view.layoutParams.width = size
            }
        }
        this.resizeState.view.requestLayout()
    }

    override fun cancel() {
        super.cancel()
        this.resizeState.view.animation = null
        if (this.resizeState.mode == 0) {
            this.resizeState.view.layoutParams.height = this.resizeState.targetSize
        } else {
            this.resizeState.view.layoutParams.width = this.resizeState.targetSize
        }
        this.resizeState.alphaViews.forEach { view: View ->
            TalrerelAnimator.create(view, transitionType = TransitionType.ALPHA_IN).apply {
                this.mode = AnimationMode.INSTANT
            }.start()
        }
        this.resizeState.view.requestLayout()
        // A resize that started from zero also gets its final visibility here.
        if (this.resizeState.startSize == 0f) {
            this.resizeState.view.visibility = this.resizeState.visibilityValue
        }
    }

    override fun willChangeBounds(): Boolean = true
}
