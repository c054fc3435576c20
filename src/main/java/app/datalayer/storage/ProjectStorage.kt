/*
 * Storage contract for projects and the capture ids linked to them. Reads return a DataResult,
 * selected by an id set, a flag, the current project, or a search. In a search, the company id and
 * ProjectSearch options may be absent through Guava Optional. Writes insert, update or duplicate a
 * project, with insert and duplicate returning a Long, and set or remove capture id lists.
 */
package app.datalayer.storage

import app.datalayer.DataResult
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

interface ProjectStorage {
    fun insertProject(
            project: Project,
            remote: Boolean,
            notifyObservers: Boolean): Long

    fun getProjects(ids: Set<Long>): DataResult
    fun getProjectsByFlag(flag: Boolean): DataResult
    fun searchProjects(
            remoteSearch: Boolean,
            detailed: Boolean,
            companyId: Optional<Long>,
            options: Optional<ProjectSearch>): DataResult
    fun setProjectCaptures(
            projectId: Long,
            captures: List<Long>)

    fun duplicateProject(projectId: Long): Long
    fun updateProject(project: Project)
    fun removeProjectCaptures(projectId: Long, captureIds: List<Long>)
    fun getCurrentProject(): DataResult
    fun isDirty(): Boolean
}
