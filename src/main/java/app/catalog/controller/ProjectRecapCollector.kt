/*
 * Consumer that appends each ProjectRecapView it receives to the holder's recaps collection, in
 * arrival order.
 */
package app.catalog.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.functions.Consumer

private class ProjectRecapCollector (
    private val holder: ProjectRecapHolder) :
    Consumer<ProjectRecapView> {
    override fun accept(projectRecapView: ProjectRecapView) {
        holder.recaps.add(projectRecapView)
    }
}
