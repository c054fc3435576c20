package app.datalayer.cached

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.PredefinedProject

/**
 * Checks that predefined project files are loadable after the session prepares them.
 */
class PredefinedProjectData(instance: app.datalayer.DataLayer) : app.datalayer.DataLayerComponent(instance),
    app.datalayer.PredefinedProjectParts {
    override fun predefinedProjectCache(): app.cache.tables.PredefinedProjectCache =
        cacheManager().cacheFor(app.binding.lookup.CacheManager.CacheId.PREDEFINED_PROJECT) as app.cache.tables.PredefinedProjectCache

    override fun fill(predefinedProjects: Collection<PredefinedProject>): Collection<Long> = uploadProjectFiles(predefinedProjects)

    /**
     * Prepares the given projects, then checks that the project file of each one can be loaded.
     *
     * @return the IDs of the projects whose project file could not be loaded.
     */
    fun uploadProjectFiles(predefinedProjects: Collection<PredefinedProject>): Set<Long> {
        val errors = java.util.LinkedHashSet<Long>()
        // Projects must be prepared before their files are resolved.
        app.datalayer.AppSession.current().prepareProjects(predefinedProjects)
        for (predefinedProject in predefinedProjects) {
            try {
                val projectFile = predefinedProject.projectFile()
                Model.files().file(projectFile)
            } catch (e: Throwable) {
                errors.add(predefinedProject.id())
            }
        }
        return errors
    }
}
