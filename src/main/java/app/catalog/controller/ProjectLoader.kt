/*
 * Deletes the given project through the data layer and returns the subscription's Disposable.
 * Results are observed on the Android main thread, and the item, error and completion handlers
 * each receive this loader so they can reach its target.
 */
package app.catalog.controller

import app.datalayer.DataLayer
import com.google.common.collect.Lists
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

internal class ProjectLoader(private val project: Project, val target: ProjectControllerImpl.ProjectTarget) : Function0<Disposable> {
    override fun invoke(): Disposable {
        val projects = DataLayer.projects()
        val toDelete: ArrayList<Long> = Lists.newArrayList(project.id())
        val disposable = projects.deleteProjects(toDelete).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProductsUpdateConsumer(this), ErrorRecorderConsumer(this), ProjectsRunnable(this))
        return disposable
    }

}
