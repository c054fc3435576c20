/*
 * Reacts to a 3D mode change on the visualization screen, or runs the caller's default behavior if
 * the fragment is not resumed. Otherwise it clears the pending view initialization and sends the
 * current point of information to the presenter again. It then animates the buttons, recolors and
 * refreshes the top bar for the current mode, and empties the center view. Finally it posts an
 * occultation fade and ends any screenshot in progress before refreshing the toolbar visibility.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.catalog.categories.AppComponent
import app.analytics.ServiceLocator
import app.enums.switchmaps.OccultationAnimationRunnable
import app.enums.switchmaps.VisualizationMainView
import app.enums.switchmaps.ViewsTransitionAction
import app.ui.util.AnimationMode
import app.ui.util.ResourceUtils
import app.ui.util.TransitionType

class ModeSwitchAction(
        private val fragment: VisualizationMainFragment,
        private val animType: AnimationMode
) : Function2<VisualizationMainView, () -> Unit, Unit> {
    override fun invoke(view: VisualizationMainView, defaultBehavior: () -> Unit) {
        // When the fragment is not resumed, none of the views are touched and only the supplied
        // default runs.
        if (!fragment.isResumed) {
            defaultBehavior()
            return
        }
        fragment.viewInitializationPending.also {
            it.first = false
            it.second = null
        }
        val configuratorPresenter = ServiceLocator.get<AppComponent>().presenter
        // Optional.fromNullable turns a null current POI into absent, so the presenter is notified
        // even when nothing is selected.
        configuratorPresenter.onPointOfInformationSelected(
                Optional.fromNullable(configuratorPresenter.currentPoi)
        )

        val activity = fragment.activity!!
        val mode = ServiceLocator.get<AppComponent>().modeHolder.mode
        view.buttonsManager.animateButtons(
                view.buttonContainers,
                animType,
                ViewsTransitionAction(view)
        )
        // VIEWER mode gets grey_900 text and every other mode gets grey_0, on the price, the
        // legend and the title alike.
        ResourceUtils.getColor(view.topBar.context,
                if (mode == Mode3d.VIEWER) R.color.grey_900 else R.color.grey_0).also {
            view.topBar.price.setTextColor(it)
            view.topBar.priceLegend.setTextColor(it)
            view.topBar.title.setTextColor(it)
        }
        view.topBar.updateVisibility()
        configuratorPresenter.setTopBannerState(mode == Mode3d.MASK_EDITOR)
        view.centerview.display(activity, VisualizationMainView.CenterViewContent.EMPTY)

        // WHITEPAGE_CAMERA and ERASER fade the occultation view in, and every other mode fades it
        // out.
        val transition = when (mode) {
            Mode3d.WHITEPAGE_CAMERA, Mode3d.ERASER -> TransitionType.ALPHA_IN
            else -> TransitionType.ALPHA_OUT
        }

        // The animation is posted to the view, so it runs on a later main-thread pass after the
        // updates above.
        view.occultationView.post(
                OccultationAnimationRunnable(view, transition)
        )

        fragment.mScreenshotManager.apply {
            // Ends any screenshot in progress: its panel is hidden before the pending flag is
            // cleared.
            view.displayEffectResult(null)
            screenshotPending = false
            fragment.updateToolbarVisibility()
        }
        fragment.updateToolbarVisibility()
    }
}
