/*
 * Shows the terms of use with switches for analytics and crash reporting, and saves their states
 * as app preferences. configureDialog wraps the inflated layout in a TermsOfUseView and turns both
 * switches on when ForceEnable is true, or otherwise loads the stored values. The positive button
 * writes both states back, then asks the application to refresh both services.
 */
package app.android.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.preferences2.AppPreferences
import app.ui.widgets.BaseScreen
import app.util.AppUtils
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.maga.R

class TermsOfUseDialog : AbstractDialog() {
    /**
     * Set in configureDialog and cleared in onDestroyView; null means there is no layout to read
     * from.
     */
    private var view: TermsOfUseView? = null

    class TermsOfUseView(root: View) : BaseScreen(root) {
        override fun onRestoreState(args: Bundle?) {}

        /**
         * Each view is looked up on first access, and !! throws if the layout lacks the id.
         */
        internal val termsOfUseText: TextView by lazy {
            findView<TextView>(R.id.terms_of_use_dialog_text)!!
        }
        internal val analyticsSwitch: SwitchCompat by lazy {
            findView<SwitchCompat>(R.id.terms_of_use_dialog_analytics_switch)!!
        }
        internal val crashReportingSwitch: SwitchCompat by lazy {
            findView<SwitchCompat>(R.id.terms_of_use_dialog_crash_switch)!!
        }
    }

    override fun onPositiveButtonClicked(): Boolean {
        // Without a view the click still returns true, but nothing is saved.
        val view = this.view ?: return true
        AppPreferences.setBooleanAppParameter(
            view.context,
            "ANALYTICS_STATE",
            view.analyticsSwitch.isChecked
        )
        AppPreferences.setBooleanAppParameter(
            view.context,
            "CRASH_REPORTING_STATE",
            view.crashReportingSwitch.isChecked
        )
        TalrerelApplication.refreshAnalytics(view.context)
        TalrerelApplication.refreshCrashReporting(view.context)
        return true
    }

    @SuppressLint("InflateParams")
    override fun configureDialog(builder: AlertDialog.Builder) {
        val insideView = LayoutInflater.from(activity).inflate(R.layout.dialog_terms_of_use, null, false)
        this.view = TermsOfUseView(insideView)

        // A missing flag counts as false; arguments!! throws if no arguments were set.
        val isTermsMustBeAccepted: Boolean = arguments!!.getBoolean("ForceEnable", false)
        val isAnalyticsOn: Boolean
        val isCrashReportingOn: Boolean
        // Forced mode ignores stored values, so a user who had analytics off sees it on and, on
        // confirming, saves true.
        if (isTermsMustBeAccepted) {
            isAnalyticsOn = true
            isCrashReportingOn = true
        } else {
            isAnalyticsOn = AppPreferences.getBooleanAppParameter(
                context!!,
                "ANALYTICS_STATE"
            )
            isCrashReportingOn = AppPreferences.getBooleanAppParameter(
                context!!,
                "CRASH_REPORTING_STATE"
            )
        }

        this.view?.let { view ->
            view.analyticsSwitch.isChecked = isAnalyticsOn
            view.crashReportingSwitch.isChecked = isCrashReportingOn
            view.termsOfUseText.text = AppUtils.getString(view, R.string.cgu_text)
        }


        builder.setView(insideView)
    }

    /**
     * Drops the reference to the destroyed layout; a click before configureDialog runs again saves
     * nothing.
     */
    override fun onDestroyView() {
        view = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(
            destructive: Boolean,
            title: String,
            positiveText: String,
            cancelButton: String?,
            termsMustBeAccepted: Boolean
        ): TermsOfUseDialog {
            val fragment = TermsOfUseDialog()
            val arguments = Bundle()

            arguments.putBoolean("DestructiveModeKey", destructive)
            arguments.putString("TitleKey", title)
            arguments.putString("PositiveTextKey", positiveText)
            // A null cancel text sets CancelButtonKey to false instead of storing a negative text.
            if (cancelButton != null) {
                arguments.putString("NegativeTextKey", cancelButton)
            } else {
                arguments.putBoolean("CancelButtonKey", false)
            }
            // configureDialog reads this back to decide whether to force both switches on.
            arguments.putBoolean("ForceEnable", termsMustBeAccepted)

            fragment.arguments = arguments
            return fragment
        }
    }
}
