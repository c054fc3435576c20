/*
 * Looks up the file of a predefined project through the model's file registry, parses it into that
 * project's loadedProject, and returns the same configuration object as the Callable's result.
 */
package app.cache

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import java.io.File
import java.util.concurrent.Callable

/**
 * Loads the predefined project file into the configuration
 */
class ProjectFileLoader(
        private val project: PredefinedProject,
        private val configuration: Configuration
): Callable<Configuration> {

    override fun call(): Configuration {
        // When the lookup gives null, the let block is skipped and loadedProject keeps its
        // previous value.
        Model.files().file(project.projectFile()).orNull()?.let {
            configuration.predefinedProject().loadedProject = ControllerUtils.parseProject(File(it), configuration)
        }
        return configuration
    }
}
