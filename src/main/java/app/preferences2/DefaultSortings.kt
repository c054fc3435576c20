/*
 * Gives the project lists one fixed starting sort order through a single function.
 */
package app.preferences2

import com.talrerel.osmose.core.model.enums.project.ProjectSorting

/** The sorting the project lists start with: the most recently updated project first. */
object DefaultSortings {
    fun projectSortingDefault(): ProjectSorting = ProjectSorting.DATE_INVERSED
}
