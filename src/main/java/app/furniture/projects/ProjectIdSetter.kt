/*
 * Writes the id received after insertion onto the task's project; a null id throws
 * NullPointerException from the !! operator.
 */
package app.furniture.projects

import app.furniture.projects.ProjectControllerImpl.CreateProjectTask
import io.reactivex.functions.Consumer

class ProjectIdSetter(
    private val owner: CreateProjectTask
) : Consumer<Long?> {

    override fun accept(insertedId: Long?) {
        val project = owner.project
        project.setId(insertedId!!)
    }
}
