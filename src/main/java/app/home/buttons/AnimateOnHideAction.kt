/*
 * Action that hides the given home view's details panel with animation.
 */
package app.home.buttons

import app.ui.util.AnimationType

object AnimateOnHideAction : (HomeFragmentView) -> Unit {
  override fun invoke(homeFragmentView: HomeFragmentView) {
    homeFragmentView.details.hideView(AnimationType.ANIMATE)
  }
}
