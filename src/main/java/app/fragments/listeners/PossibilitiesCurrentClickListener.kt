package app.fragments.listeners

import android.view.View
import app.analytics.ServiceLocator
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment

/**
 * Sends the current-possibilities screenshot input. The click view is ignored, and withViewSafe gates
 * the input.
 */
class PossibilitiesCurrentClickListener(val fragment: ScreenshotatorFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.withViewSafe { ServiceLocator.inputListener().onInput(ConfiguratorInput.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT) }
    }
}
