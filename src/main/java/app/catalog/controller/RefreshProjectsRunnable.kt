/*
 * On stream completion, asks the presenter's activity to refresh its projects section.
 */
package app.catalog.controller

import app.analytics.Refreshable
import io.reactivex.functions.Action

class RefreshProjectsRunnable(
    private val owner: ProjectsSubscriptionProvider,
) : Action {
    override fun run() {
        owner.presenter.controller.activity.refresh(Refreshable.PROJECTS)
    }
}
