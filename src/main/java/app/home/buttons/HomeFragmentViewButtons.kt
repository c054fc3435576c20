/*
 * Manages the home screen's primary and secondary slide panels, their toggle buttons and a dim
 * overlay. The field currentNavigationState records which panel is open. It is restored from a
 * saved bundle and reset by hidePrimaryAndSecondaryViews. The show and hide helpers only animate
 * and swap arrow icons, so callers must update the state themselves.
 */
package app.home.buttons

import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import app.ui.util.AnimationType
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import app.ui.widgets.FragmentViewContent
import kotlin.math.max

class HomeFragmentViewButtons(root: View) : FragmentViewContent(root) {

  /**
   * Public JVM field, so Java callers read and write it directly.
   */
  @JvmField var currentNavigationState = HomeFragmentState.DEFAULT_STATE

  /**
   * Views are looked up on first access, and the !! throws if the layout lacks the id.
   */
  internal val dim: View by lazy { findView<View>(R.id.fragment_home_dim)!! }
  internal val primaryButton: TalrerelButton by lazy {
    findView<TalrerelButton>(R.id.fragment_home_primary_button)!!
  }
  private val primaryView: View by lazy { findView<View>(R.id.fragment_home_primary_container)!! }
  // Layout that holds the primary button.
  internal val container: View by lazy {
    primaryButton.parent as View
  }
  internal val secondaryButton: TalrerelButton by lazy {
    findView<TalrerelButton>(R.id.fragment_home_secondary_button)!!
  }
  private val secondaryView: View by lazy { findView<View>(R.id.fragment_home_secondary_container)!! }

  // Restores the navigation state saved in the bundle, if any.
  override fun onRestoreState(savedState: Bundle?) {
    // A null bundle and a missing key both fall back to DEFAULT_STATE.
    currentNavigationState = savedState?.run {
      getSerializable(HOME_FRAGMENT_NAVIGATION_STATE_TAG) as HomeFragmentState?
    } ?: HomeFragmentState.DEFAULT_STATE
  }

  /**
   * Height of the taller button, so heights of 48 and 56 give 56.
   */
  fun height(): Int = max(primaryButton.height, secondaryButton.height)

  /** @return True if one of those the views has been hidden. One of them can be visible only
   * */
  fun hidePrimaryAndSecondaryViews(animType: AnimationType): Boolean =
    when (currentNavigationState) {
      HomeFragmentState.DISPLAY_SECONDARY -> {
        hideSecondaryView(animType)
        setDimVisibility(false, AnimationType.ANIMATE)
        currentNavigationState = HomeFragmentState.DEFAULT_STATE
        true
      }
      HomeFragmentState.DISPLAY_PRIMARY -> {
        hidePrimaryView(animType)
        setDimVisibility(false, AnimationType.ANIMATE)
        currentNavigationState = HomeFragmentState.DEFAULT_STATE
        true
      }
      else -> false
    }

  fun setDimVisibility(visible: Boolean, animType: AnimationType) {
    if (visible) {
      // The two branches differ only in transition type, and animType sets the animator's mode
      // before it starts.
      TalrerelAnimator.create(dim, TransitionType.ALPHA_IN).also { talrerelAnimator ->
        talrerelAnimator.animMode = animType
        talrerelAnimator.start()
      }
    } else {
      TalrerelAnimator.create(dim, TransitionType.ALPHA_OUT).also { talrerelAnimator ->
        talrerelAnimator.animMode = animType
        talrerelAnimator.start()
      }
    }
  }

  fun hidePrimaryView(animType: AnimationType) {
    TalrerelAnimator.create(primaryView, TransitionType.TO_THE_BOTTOM).also { talrerelAnimator ->
      talrerelAnimator.animMode = animType
      talrerelAnimator.start()
    }
    // A closed panel's button shows the up arrow. The primary button puts it in the third drawable
    // slot and the secondary button in the first.
    primaryButton.setSideDrawables(0, 0, R.drawable.ic_action_arrow_top, 0)
  }

  fun showPrimaryView(animType: AnimationType) {
    TalrerelAnimator.create(primaryView, TransitionType.FROM_SIDE_VERTICAL).also { talrerelAnimator ->
      talrerelAnimator.animMode = animType
      talrerelAnimator.start()
    }
    primaryButton.setSideDrawables(0, 0, R.drawable.ic_action_arrow_bottom, 0)
  }

  fun hideSecondaryView(animType: AnimationType) {
    TalrerelAnimator.create(secondaryView, TransitionType.TO_THE_BOTTOM).also { talrerelAnimator ->
      talrerelAnimator.animMode = animType
      talrerelAnimator.start()
    }
    secondaryButton.setSideDrawables(R.drawable.ic_action_arrow_top, 0, 0, 0)
  }

  fun showSecondaryView(animType: AnimationType) {
    TalrerelAnimator.create(secondaryView, TransitionType.FROM_SIDE_VERTICAL).also { talrerelAnimator ->
      talrerelAnimator.animMode = animType
      talrerelAnimator.start()
    }
    secondaryButton.setSideDrawables(R.drawable.ic_action_arrow_bottom, 0, 0, 0)
  }

  /**
   * Which panel, if any, is open, and it is serialized into the saved bundle.
   */
  enum class HomeFragmentState {
    DEFAULT_STATE,
    DISPLAY_PRIMARY,
    DISPLAY_SECONDARY
  }

  companion object {
    /**
     * Bundle key for the saved navigation state.
     */
    const val HOME_FRAGMENT_NAVIGATION_STATE_TAG = "HOME_FRAGMENT_NAVIGATION_STATE_TAG"
  }
}
