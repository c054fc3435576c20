/*
 * Click listener that, inside the fragment's withView block, sends the screenshots-current-themes
 * input to the input listener from ServiceLocator; the clicked view is ignored.
 */
package app.fragments.listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import app.analytics.ServiceLocator
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput

class ThemesCurrentClickListener(private val fragment: ScreenshotatorFragment) : View.OnClickListener {

	override fun onClick(view: View) {
		fragment.withView {
			ServiceLocator.inputListener().onInput(ConfiguratorInput.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT)
		}
	}

}
