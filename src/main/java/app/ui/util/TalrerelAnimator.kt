/*
 * A fluent builder that runs a single TransitionType on an optional view. Callers create it
 * through a companion factory, then set the mode, duration, delay, interpolator, callback and
 * flags, and finally call start. start can wait for layout and then for the delay, and only then
 * does startNow pick the animation. Most transitions are handed to ViewUtils. The side-entry and
 * bounce transitions build their animators here through AnimatorManager. The callback is passed
 * along to each of these paths.
 */
package app.ui.util

import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * The constructor is private, and all four companion factories just forward to it.
 */
class TalrerelAnimator private constructor(private val target: View?, private val animation: TransitionType) {

    /**
     * When true, start waits for ViewUtils.runAfterLayout on the target before the delay begins.
     */
    var runAfterLayout = false
    /**
     * Forwarded to the alpha-out, collapse and translate-to-side helpers; the expand cases and the
     * rest ignore it.
     */
    var setInvisible = false
    /**
     * The setter is renamed because the JVM setter of this property would otherwise clash with the
     * fluent setDuration(Long), which has the same parameters but a different return type. The
     * same applies to the properties below.
     */
    @set:JvmName("assignDuration")
    var duration = 200L
    @set:JvmName("assignDelay")
    var delay = 0L
    @set:JvmName("assignMode")
    var mode = AnimationType.ANIMATE
    @set:JvmName("assignCallback")
    var callback: (() -> Unit)? = null
    @set:JvmName("assignInterpolator")
    var interpolator: TimeInterpolator? = null
    /** The callers' other names for [mode]. */
    var animMode: AnimationType
        get() = mode
        set(value) { mode = value }
    /**
     * startNow reads the mode through this alias, so all three names share the single backing mode
     * field.
     */
    var animationType: AnimationType
        get() = mode
        set(value) { mode = value }

    companion object {
        fun create(target: View?, transitionType: TransitionType): TalrerelAnimator {
            return TalrerelAnimator(target, transitionType)
        }

        fun animate(target: View?, transitionType: TransitionType): TalrerelAnimator = create(target, transitionType)

        fun of(target: View?, transitionType: TransitionType): TalrerelAnimator = create(target, transitionType)

        fun forView(target: View?, transitionType: TransitionType): TalrerelAnimator = create(target, transitionType)
    }

    fun setType(animType: AnimationType): TalrerelAnimator {
        this.mode = animType
        return this
    }

    fun setMode(animType: AnimationType): TalrerelAnimator = setType(animType)

    fun mode(animType: AnimationType): TalrerelAnimator = setType(animType)

    fun setDuration(duration: Long): TalrerelAnimator {
        this.duration = duration
        return this
    }

    fun setDelay(delay: Long): TalrerelAnimator {
        this.delay = delay
        return this
    }

    fun setInterpolator(interpolator: TimeInterpolator?): TalrerelAnimator {
        this.interpolator = interpolator
        return this
    }

    fun setCallback(callback: (() -> Unit)?): TalrerelAnimator {
        this.callback = callback
        return this
    }

    /**
     * The order is layout wait first, then delay, then startNow.
     */
    fun start() = if (runAfterLayout) {
        ViewUtils.runAfterLayout(target) {
            startInternal()
        }
    } else {
        startInternal()
    }

    private fun startInternal() {
        // A delay of zero or less starts the transition synchronously. A positive delay needs a
        // non-null target, because the delay is posted on that view.
        if (delay <= 0L) {
            startNow()
        } else {
            target!!.postDelayed(object : Runnable { override fun run() = startNow() }, delay)
        }
    }

    private fun startNow() {
        when (animation) {
            // listOfNotNull turns a null target into an empty vararg instead of passing null on.
            TransitionType.ALPHA_IN -> ViewUtils.alphaIn(animationType, duration, interpolator, callback, *listOfNotNull(target).toTypedArray())
            TransitionType.ALPHA_OUT -> ViewUtils.alphaOut(animationType, duration, setInvisible, interpolator, callback, *listOfNotNull(target).toTypedArray())
            // The height cases pass 0 and the width cases pass 1 as the second argument, and these
            // cases require a non-null target.
            TransitionType.COLLAPSE_HEIGHT -> ViewUtils.collapse(target!!, 0, animationType, duration,
                setInvisible, interpolator, callback)
            TransitionType.COLLAPSE_WIDTH -> ViewUtils.collapse(target!!, 1, animationType, duration,
                setInvisible, interpolator, callback)
            TransitionType.EXPAND_HEIGHT -> ViewUtils.expand(target!!, 0, animationType, duration,
                false, interpolator, callback)
            // EXPAND_WIDTH_NO_CONTENT differs from EXPAND_WIDTH only in passing true instead of
            // false.
            TransitionType.EXPAND_WIDTH -> ViewUtils.expand(target!!, 1, animationType, duration,
                false, interpolator, callback)
            TransitionType.EXPAND_WIDTH_NO_CONTENT -> ViewUtils.expand(target!!, 1, animationType, duration,
                    true, interpolator, callback)

            TransitionType.FROM_SIDE_HORIZONTAL -> {
                // With no view there is nothing to move, so the callback runs at once, which keeps
                // callers from waiting forever.
                if (this.target == null) {
                    this.callback?.invoke()
                } else {
                    when (animationType) {
                        AnimationType.INSTANT -> {
                            // INSTANT snaps the view back to its resting position and fires the
                            // callback synchronously.
                            this.target.translationX = 0f
                            this.target.visibility = View.VISIBLE
                            this.callback?.invoke()
                        }
                        AnimationType.ANIMATE -> {
                            // The view is made visible before the animation starts, so the slide
                            // from the current translationX to 0 is visible from its first frame.
                            this.target.visibility = View.VISIBLE
                            val animator =
                                AnimatorManager.animateProperty(this.target, AnimatorManager.AnimatedProperty.TRANSLATION_X, this.target.translationX, 0f)
                                    .setDuration(this.duration)
                            // When no interpolator is set, a DecelerateInterpolator is used.
                            animator.interpolator = this.interpolator ?: DecelerateInterpolator()
                            animator.addListener(CallbackAnimatorListener(animator, this.callback))
                            animator.start()
                        }
                    }
                }
            }

            // This mirrors the horizontal case on the Y axis, but uses
            // CallbackAnimatorListenerCopy for the callback.
            TransitionType.FROM_SIDE_VERTICAL -> {
                if (this.target == null) {
                    this.callback?.invoke()
                } else {
                    when (animationType) {
                        AnimationType.INSTANT -> {
                            this.target.translationY = 0f
                            this.target.visibility = View.VISIBLE
                            this.callback?.invoke()
                        }
                        AnimationType.ANIMATE -> {
                            this.target.visibility = View.VISIBLE
                            val animator =
                                AnimatorManager.animateProperty(this.target, AnimatorManager.AnimatedProperty.TRANSLATION_Y, this.target.translationY, 0f)
                                    .setDuration(this.duration)
                            animator.interpolator = this.interpolator ?: DecelerateInterpolator()
                            animator.addListener(CallbackAnimatorListenerCopy(animator, this.callback))
                            animator.start()
                        }
                    }
                }
            }

            // The top and left cases pass -1 and the bottom and right cases pass 1; the V or H
            // helper is chosen by axis.
            TransitionType.TO_THE_BOTTOM -> ViewUtils.translateToSideV(
                target, animationType, duration, setInvisible, 1, interpolator, callback)
            TransitionType.TO_THE_LEFT -> ViewUtils.translateToSideH(
                target, animationType, duration, setInvisible, -1, interpolator, callback)
            TransitionType.TO_THE_RIGHT -> ViewUtils.translateToSideH(
                target, animationType, duration, setInvisible, 1, interpolator, callback)
            TransitionType.TO_THE_TOP -> ViewUtils.translateToSideV(
                target, animationType, duration, setInvisible, -1, interpolator, callback)

            TransitionType.BOUNCE -> {
                if (target == null) {
                    callback?.invoke()
                } else {
                    // The forward half scales to 1.8 over half of duration. BounceAnimatorListener
                    // then scales back over the other half, so with 200 ms the two halves are 100
                    // ms each.
                    val animator = AnimatorManager.animateProperties(target,
                        AnimatorManager.PropertyAnimation(AnimatorManager.AnimatedProperty.SCALE_X, 1.8f),
                        AnimatorManager.PropertyAnimation(AnimatorManager.AnimatedProperty.SCALE_Y, 1.8f))
                        .setDuration(this.duration / 2)
                    animator.addListener(BounceAnimatorListener(target, animator, duration, callback))
                    // A custom interpolator applies only to the forward half; the return animator
                    // keeps its own.
                    interpolator?.let { animator.interpolator = it }
                    animator.start()
                }
            }
            else -> {

            }
        }
    }
}
