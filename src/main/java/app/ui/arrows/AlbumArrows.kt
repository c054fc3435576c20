/*
 * Fades the next and previous arrow ImageViews of a paged album screen in and out, and remembers
 * which arrows are meant to be showing. iconState holds that choice and is saved in a Bundle under
 * a key built from the constructor's key, so several instances can share one Bundle. The show and
 * hide methods only animate. hideIcons reads iconState to fade just the marked arrows, then resets
 * it to NO_ICONS. The views are looked up on first use through findView.
 */
package app.ui.arrows

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import app.ui.util.AnimationMode
import app.ui.util.TransitionType
import app.ui.util.TalrerelAnimator as ViewAnimation
import app.ui.widgets.BaseScreen

/**
 * Manages the arrow icons in the album view
 */
class AlbumArrows(key: Any, root: View, @IdRes private val nextIconId: Int, @IdRes private val previousIconId: Int) : BaseScreen(root) {

    enum class ViewPagerIconState {
        NO_ICONS,
        PREVIOUS_ICON,
        NEXT_ICON,
        ALL_ICONS
    }

    interface ArrowListener {
        fun onNextRequested()
        fun onPreviousRequested()
    }

    /**
     * None of the show or hide methods set this, so callers must keep it in step with what they
     * show for hideIcons to fade the right arrows.
     */
    var iconState = ViewPagerIconState.NO_ICONS
    val nextIcon: ImageView?
            by lazy {
                findView<ImageView>(nextIconId) }

    val previousIcon: ImageView?
            by lazy { findView<ImageView>(previousIconId) }

    /**
     * For example, key 3 gives "HOME_FRAGMENT_ICONS_STATE_TAG3".
     */
    private val iconSavedStateKey = "HOME_FRAGMENT_ICONS_STATE_TAG$key"

    override fun onRestoreState(savedInstance: Bundle?) {
        // A null Bundle or a missing entry falls back to NO_ICONS. Both arrows are then hidden at
        // once whatever the restored state, so that state only decides what hideIcons fades later.
        iconState = savedInstance?.getSerializable(iconSavedStateKey) as ViewPagerIconState? ?: ViewPagerIconState.NO_ICONS
        nextIcon?.visibility = View.GONE
        previousIcon?.visibility = View.GONE
    }

    fun saveIconState(out: Bundle) {
        out.putSerializable(iconSavedStateKey, iconState)
    }

    fun hidePreviousIcon(animationMode: AnimationMode) {
        previousIcon?.let { icon ->
            ViewAnimation.of(icon, TransitionType.ALPHA_OUT).also { it.animMode = animationMode }.start()
        }
    }

    fun hideNextIcon(animationMode: AnimationMode) {
        nextIcon?.let { icon ->
                ViewAnimation.of(icon, TransitionType.ALPHA_OUT).also { it.animMode = animationMode }.start()
        }
    }

    fun showPreviousIcon(animationMode: AnimationMode) {
        previousIcon?.let { icon -> ViewAnimation.of(icon, TransitionType.ALPHA_IN).also { it.animMode = animationMode }.start() }
    }

    fun showNextIcon(animationMode: AnimationMode) {
        nextIcon?.let { icon -> ViewAnimation.of(icon, TransitionType.ALPHA_IN).also { it.animMode = animationMode }.start() }
    }

    fun hideIcons(animationMode: AnimationMode) {
        // The else branch covers NO_ICONS, where no arrow is marked visible, so nothing animates.
        when (iconState) {
            ViewPagerIconState.ALL_ICONS -> {
                hidePreviousIcon(animationMode)
                hideNextIcon(animationMode)
            }
            ViewPagerIconState.PREVIOUS_ICON -> {
                hidePreviousIcon(animationMode)
            }
            ViewPagerIconState.NEXT_ICON -> {
                hideNextIcon(animationMode)
            }
            else -> {
            }
        }
        iconState = ViewPagerIconState.NO_ICONS
    }
}
