/*
 * Function object that, when invoked, calls the given animator's onEnd callback.
 */
package app.layout.animation

internal class ButtonAnimationEndAction(
    private val animator: ButtonLayoutAnimator
) : () -> Unit {

    override fun invoke() {
        animator.onEnd()
    }
}
