/*
 * Hosts the settings screen and can open it at a chosen section. createIntent puts an optional
 * section marker into the intent extras under "SettingsSectionMarker". onCreate reads the marker
 * back and passes it to SettingsFragment as scrollTarget, so the key string must match in both
 * places. The SETTINGS_IN_ACTIVITY placement is shared by the fragment and startedControllers.
 */
package com.talrerel.osmose.android.activities

import app.activities.base.BaseActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import app.analytics.android.AnalyticsImpl
import app.fields.switches.BaseController
import app.fields.switches.SettingsController
import app.navigation.model.NavigationDrawerItem

/** Activity hosting the settings screen. */
class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment manager re-adds fragments when the activity is recreated, so a new
        // SettingsFragment is created only when none exists under this tag. The tag must be the
        // same one used in setFragment below.
        val oldSettingsFragment: Fragment? = supportFragmentManager.findFragmentByTag("SettingsFragmentTag")
        if (oldSettingsFragment == null) {
            val settingFragment = SettingsFragment.newInstance(
                placement = BaseController.ControllerPlacement.SETTINGS_IN_ACTIVITY,
                scrollTarget = Optional.fromNullable(intent.getSerializableExtra("SettingsSectionMarker") as SettingsController.SettingsSectionMarker?),
            )
            setFragment(settingFragment, "SettingsFragmentTag")
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsImpl.trackPage(AnalyticsImpl.AppPage.SETTINGS)
    }

    override fun onStart() {
        refreshDrawerSelectionOf(NavigationDrawerItem.getInstance(NavigationDrawerItem.NavigationItemType.SETTINGS))
        super.onStart()
    }

    /**
     * Adds the same placement that the fragment receives in onCreate to the list from the base
     * class.
     */
    override fun startedControllers(): MutableList<BaseController.ControllerPlacement> {
        val result = super.startedControllers()
        result.add(BaseController.ControllerPlacement.SETTINGS_IN_ACTIVITY)
        return result
    }

    companion object {
        /**
         * @param scrollTarget Optional settings section to scroll to.
         */
        fun createIntent(parent: Activity, scrollTarget: Optional<SettingsController.SettingsSectionMarker>): Intent {
            val intent = Intent(parent, SettingsActivity::class.java)

            // The extra is written only when a marker is present. With an absent Optional the
            // intent has no extra, and onCreate then reads null.
            if (scrollTarget.isPresent) {
                intent.putExtra("SettingsSectionMarker", scrollTarget.get())
            }

            return intent
        }

        /**
         * @param scrollTarget Optional settings section to scroll to.
         */
        fun launch(parent: Activity, scrollTarget: Optional<SettingsController.SettingsSectionMarker>) {
            // Builds the intent with createIntent and starts it, so both entry points give the
            // same extras.
            parent.startActivity(createIntent(parent, scrollTarget))
        }
    }
}
