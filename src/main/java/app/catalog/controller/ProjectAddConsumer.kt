package app.catalog.controller

import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.Consumer

/**
 * Adds a received project to the holder's list.
 */
internal class ProjectAddConsumer(private val holder: ProjectsHolder) : Consumer<Project> {

    override fun accept(project: Project) {

        // Appends in arrival order; duplicates are not filtered.
        holder.list.add(project)

    }

}
