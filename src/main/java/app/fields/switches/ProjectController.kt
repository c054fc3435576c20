/*
 * Receives a project, the clearing of that project, and loading on/off changes.
 */
package app.fields.switches

import com.talrerel.osmose.core.model.objects.runtime.Project

interface ProjectController {
    fun setProject(project: Project)

    fun onProjectCleared()

    fun setLoading(loading: Boolean)
}
