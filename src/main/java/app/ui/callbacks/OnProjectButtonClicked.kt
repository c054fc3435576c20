/*
 * Three callbacks per project row. Delete and visualize also carry the row position, while a click
 * on the row itself passes only the project.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Told when a project row of the list, or one of its buttons, is clicked.
 */
interface OnProjectButtonClicked {
    /** The row was clicked where projects open in their edition screen. */
    fun onModeSelected(project: Project)

    fun onProjectDeleteClicked(project: Project, position: Int)

    fun onProjectVisualizeClicked(project: Project, position: Int)
}
