package app.configuration.report

import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts

/** What the project saving of a script works with: the scripts extension and the core it runs on. */
class ProjectSaveContext internal constructor(
    val controller: ConfiguratorScripts,
    val category: AppComponent,
)
