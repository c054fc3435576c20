/*
 * Holds editable project fields that loadFrom fills from an existing Project, and that mergeFrom
 * can then overlay with another draft's values. Being Serializable, it needs every field value to
 * be serializable for the draft to serialize.
 */
package app.configurator.state

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.Serializable

/**
 * A builder to modify a [Project]'s properties
 */
class ProjectDraft : Serializable {
    var customerTag: LocalTag? = null
    var userTag: LocalTag? = null
    /**
     * True for a project still to be made, or whose typed values differ from the project's.
     */
    var isNew: Boolean = true
    var name: String = ""
    var photoPath: String? = null
    /**
     * Marks the draft as not new and copies the photo, name and first CUSTOMER_NAME and USER_LOGIN
     * tags, storing null where the project has none.
     */
    fun loadFrom(project: Project) {
        isNew = false
        photoPath = project.photo().orNull()
        name = project.name()
        customerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).orNull()
        userTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN).orNull()
    }

    /**
     * Takes isNew from toMerge unconditionally, but other fields only when set there: a null photo
     * or tag, or an empty name, keeps this draft's current value.
     */
    fun mergeFrom(toMerge: ProjectDraft) {
        val optional: Optional<ProjectDraft> = Optional.of(toMerge)
        if (optional.isPresent()) {
            isNew = optional.get().isNew
            if (optional.get().photoPath != null) {
                photoPath = optional.get().photoPath
            }
            if (optional.get().name.length != 0) {
                name = optional.get().name
            }
            if (optional.get().customerTag != null) {
                customerTag = optional.get().customerTag
            }
            if (optional.get().userTag != null) {
                userTag = optional.get().userTag
            }
        }
    }
}
