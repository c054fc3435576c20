/*
 * On the activity's UI thread, announces that a download report was generated: it shows a snackbar
 * on a BaseActivity and otherwise sets a status flag on DebugUtils. The validation-mode steps
 * after that run whatever the activity type is.
 */
package app.ui.util

import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import app.activities.base.BaseActivity
import app.database.DataManager
import app.binding.lookup.CacheManager
import app.preferences2.AppPreferences
import app.sender.ErrorReporter
import io.reactivex.functions.Action

internal class ShowReportRunnable(private val action: DebugUtils.DocumentDownloadAction) : Action {
	override fun run() {
		action.activity.runOnUiThread {
			val activity = action.activity
			if (activity is BaseActivity) {
				AppUtils.showSnackbar(
					activity,
					"Un rapport de téléchargement défectueux a été généré !",
					-2, null, null, true, 12, null
				)
			} else {
				// Other activities get no snackbar; only the status flag is set.
				DebugUtils.lastReportStatus = true
			}
			// In validation mode the caches are emptied (errors go to the error reporter), the login
			// is reset and the splash screen is relaunched.
			if (DebugUtils.isDataValidationModeEnabled) {
				
				val errorReporter = ErrorReporter
				(DataManager.getCache() as CacheManager).emptyCaches(Optional.absent(), app.function.Consumer { errorReporter.accept(it) })
				AppPreferences.resetLoginInformation()
				SplashScreenActivity.launch(SplashScreenActivity.launchMode, activity, null, 2)
			}
		}
	}
}
