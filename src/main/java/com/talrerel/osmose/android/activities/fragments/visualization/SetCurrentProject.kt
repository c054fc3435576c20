/*
 * Captures a project at construction and, on each invocation, passes it to the app component
 * obtained from the service locator.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.analytics.ServiceLocator

import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.model.objects.runtime.Project

class SetCurrentProject(private val project: Project) : () -> Unit {
    override fun invoke() {
        ServiceLocator.get<AppComponent>().setProject(project)
    }
}
