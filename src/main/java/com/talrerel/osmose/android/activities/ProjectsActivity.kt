/*
 * Shows the projects screen inside the shared base activity by adding a ProjectFragment with the
 * PROJECTS_IN_ACTIVITY placement. That same placement is added to startedControllers, so the
 * fragment and the controller list refer to the same placement. Drawer selection and analytics
 * tracking run from the lifecycle callbacks.
 */
package com.talrerel.osmose.android.activities

import app.activities.base.BaseActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import app.analytics.android.AnalyticsImpl
import app.fields.switches.BaseController
import app.navigation.model.NavigationDrawerItem

class ProjectsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android restores added fragments when the activity is recreated, for example after
        // rotation, so the tag lookup stops a second ProjectFragment from being stacked on top.
        val oldProjectsFragment = supportFragmentManager.findFragmentByTag("projects_fragment_tag")
        if (oldProjectsFragment == null) {
            val fragment = ProjectFragment.newInstance(BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY)
            setFragment(fragment, "projects_fragment_tag")
        }
    }

    /**
     * Tracking in onResume records the page every time the screen returns to the foreground, not
     * only on first creation.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsImpl.trackPage(AnalyticsImpl.AppPage.PROJECTS)
    }

    override fun onStart() {
        refreshDrawerSelectionOf(
            NavigationDrawerItem.getInstance(NavigationDrawerItem.NavigationItemType.PROJECTS)
        )
        super.onStart()
    }

    /**
     * Takes the base list and appends this screen's placement, which matches the one passed to the
     * fragment in onCreate.
     */
    override fun startedControllers(): MutableList<BaseController.ControllerPlacement> {
        val result: MutableList<BaseController.ControllerPlacement> = super.startedControllers()
        result.add(BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY)
        return result
    }

    companion object {
        fun createIntent(parent: Activity): Intent {
            return Intent(parent, ProjectsActivity::class.java)
        }
    }

}
