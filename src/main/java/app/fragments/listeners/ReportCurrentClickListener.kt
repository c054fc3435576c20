/*
 * Click listener that, inside the fragment's withView block, sends a report-current-possibilities
 * input to the input listener from ServiceLocator, in one of two variants.
 */
package app.fragments.listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import app.analytics.ServiceLocator
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput

class ReportCurrentClickListener(private val fragment: ScreenshotatorFragment, private val screenshotatorView: ScreenshotatorFragment.ScreenshotatorView) : View.OnClickListener {

	override fun onClick(view: View) {
		fragment.withView {
			// The reportDetailed checkbox is read on each click, so toggling it takes effect at
			// the next click, without rebuilding the listener.
			ServiceLocator.inputListener().onInput(
				if (screenshotatorView.reportDetailed.isChecked) {
					ConfiguratorInput.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED
				} else {
					ConfiguratorInput.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT
				})
		}
	}

}
