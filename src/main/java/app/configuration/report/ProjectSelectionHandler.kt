package app.configuration.report

import app.catalog.categories.Category

internal class ProjectSelectionHandler(private val controller: ScreenshotScriptManager) : Function1<Category, Unit> {
    override operator fun invoke(project: Category) {
        // The script is started before the category is attached to the controller.
        startScript(controller, project, null)
        project.attach(controller)
    }
}
