/*
 * On click, sends SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL to the input listener from
 * ServiceLocator, inside fragment.withViewSafe. The clicked view argument is not used.
 */
package app.fragments.listeners

import android.view.View
import app.analytics.ServiceLocator
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment

class ExportModelsPossibilitiesAllClickListener(
    val fragment: ScreenshotatorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.withViewSafe {
            ServiceLocator.inputListener()
                .onInput(ConfiguratorInput.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL)
        }
    }
}
