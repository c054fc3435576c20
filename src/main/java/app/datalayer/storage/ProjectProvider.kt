/*
 * An implementation supplies only the named project operations; every ProjectStorage member is
 * defined here by forwarding to one of them. Arguments pass through in their order, and nothing is
 * added on the way. To change what a storage call does, change its forwarding line here, since
 * implementors override only the named operations.
 */
package app.datalayer.storage

import app.datalayer.DataResult
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Access to the stored projects and to their links with configurations. The members of
 * [ProjectStorage] are the same operations under their other names.
 */
interface ProjectProvider : ProjectStorage {
    fun createBasicProjectInfo(project: Project, visible: Boolean, hiddenMainProject: Boolean): Long
    fun updateBasicProjectInfo(project: Project)
    fun deleteProject(projectId: Long): Long
    fun linkConfigurationsToProject(projectId: Long, configurationIds: List<Long>)
    fun unlinkConfigurationsFromProject(projectId: Long, configurationIds: List<Long>)
    fun resultsFor(onlyVisible: Boolean, onlyHidden: Boolean, projectId: Optional<Long>, searchValues: Optional<ProjectSearch>): DataResult
    fun resultsForHiddenProject(): DataResult
    fun linkedConfigurationsFor(projectIds: Set<Long>): DataResult
    fun allProjectIds(onlyVisible: Boolean): DataResult
    fun isPersistentStorage(): Boolean

    /**
     * This defaults to the persistence answer; an implementation may override it to decide on its
     * own.
     */
    fun marksSavedForUser(): Boolean = isPersistentStorage()

    override fun insertProject(project: Project, remote: Boolean, notifyObservers: Boolean): Long =
        createBasicProjectInfo(project, remote, notifyObservers)

    /**
     * It reads the configurations linked to the given project ids, and an empty set is passed on
     * unchanged.
     */
    override fun getProjects(ids: Set<Long>): DataResult = linkedConfigurationsFor(ids)

    /**
     * flag is passed as onlyVisible, so true restricts the ids to visible projects.
     */
    override fun getProjectsByFlag(flag: Boolean): DataResult = allProjectIds(flag)

    override fun searchProjects(remoteSearch: Boolean, detailed: Boolean, companyId: Optional<Long>, options: Optional<ProjectSearch>): DataResult =
        resultsFor(remoteSearch, detailed, companyId, options)

    override fun setProjectCaptures(projectId: Long, captures: List<Long>) = unlinkConfigurationsFromProject(projectId, captures)

    override fun removeProjectCaptures(projectId: Long, captureIds: List<Long>) = linkConfigurationsToProject(projectId, captureIds)

    override fun duplicateProject(projectId: Long): Long = deleteProject(projectId)

    override fun updateProject(project: Project) = updateBasicProjectInfo(project)

    /**
     * The current project is read as the rows of the hidden project.
     */
    override fun getCurrentProject(): DataResult = resultsForHiddenProject()

    override fun isDirty(): Boolean = isPersistentStorage()
}
