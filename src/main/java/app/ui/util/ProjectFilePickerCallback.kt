/*
 * File picker listener that opens the chosen file as a project through ConfiguratorOpener. It uses
 * the clean-load-with-transformations mode, with failures sent to the shared
 * ProjectLoadErrorConsumer.
 */
package app.ui.util

import app.cache.ConfiguratorOpener
import app.cache.SubscriptionRegistry
import app.configurator.state.ProjectState
import com.github.angads25.filepicker.controller.DialogSelectionListener
import java.io.File

class ProjectFilePickerCallback(
    private val projectRepository: SubscriptionRegistry
) : DialogSelectionListener {

    override fun onSelectedFilePaths(strings: Array<String>) {
        // Zero paths or several paths are ignored; only a single selection opens a project.
        if (strings.size == 1) {
            ConfiguratorOpener.readAndDisplayProject(
                projectRepository,
                File(strings[0]),
                ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS,
                ProjectLoadErrorConsumer.instance)
        }
    }
}
