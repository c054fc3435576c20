package app.configurator.state

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.Serializable

/**
 * A builder to modify a [Project]'s properties
 */
class ProjectDraft : Serializable {
    /**
     * The tags are set only by loading or merging, never from outside.
     */
    var customerTag: LocalTag? = null
        private set
    var userTag: LocalTag? = null
        private set
    /**
     * Stays true until loadFrom is called with an existing project, or a merge copies the flag.
     */
    var isNew: Boolean = true
        private set
    var name: String = ""
    private var photoPath: String? = null
    fun loadFrom(project: Project) {
        // A draft loaded from a project edits that project rather than making a new one.
        isNew = false
        photoPath = project.photo().j() as String?
        name = project.name()
        customerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).j() as LocalTag?
        userTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN).j() as LocalTag?
    }

    /**
     * Values from the other draft replace ours only when they are set, so a partial draft keeps
     * what we have.
     */
    fun mergeFrom(toMerge: ProjectDraft) {
        // Optional.of never holds an empty value, so the check below always passes.
        val optional: Optional<ProjectDraft> = Optional.of(toMerge)
        if (optional.i()) {
            // The new flag is always copied, even when every other field is empty.
            isNew = optional.h().isNew
            if (optional.h().photoPath != null) {
                photoPath = optional.h().photoPath
            }
            // An empty name counts as unset and keeps the current one; for example, merging ""
            // over "Kitchen" leaves "Kitchen".
            if (optional.h().name.length != 0) {
                name = optional.h().name
            }
            if (optional.h().customerTag != null) {
                customerTag = optional.h().customerTag
            }
            if (optional.h().userTag != null) {
                userTag = optional.h().userTag
            }
        }
    }
}
