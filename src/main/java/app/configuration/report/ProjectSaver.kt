/*
 * Saves a received project as JSON in the downloads directory, under the file name that
 * ProjectExporter gives for that project. It then shows a confirmation message and finishes the
 * script for the context's category.
 */
package app.configuration.report

import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.export.json.ProjectExporter
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.Consumer

class ProjectSaver internal constructor(private val owner: ProjectSaveContext) : Consumer<Project> {
    override fun accept(project: Project) {
        val json = ProjectExporter.toJson(project, true)
        val path = Model.files()
                .externalFileFor(ExternalDirectoryType.DOWNLOADS, ProjectExporter.fileName(project))
        // The write happens before the message and finishScript, so if it throws, neither of those
        // runs and the exception leaves accept.
        Model.files().writeStringToFile(path, json)
        ServiceLocator.get<ApiComponent>().displayInformativeMessage("Project saved !", true)
        finishScript(owner.controller, owner.category)
    }
}
