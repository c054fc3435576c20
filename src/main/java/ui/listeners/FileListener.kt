/*
 * Callbacks to show a nullable Project, or to report an Optional file chosen together with a
 * configurator input.
 */
package ui.listeners

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.File

interface FileListener {
    fun showProject(project: Project?)
    fun onFileSelected(file: Optional<File>, configuratorInput: ConfiguratorInputsListener.Inputs?)
}
