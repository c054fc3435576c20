package app.cache.storage

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject

/**
 * What a cart save works on: the storage whose database takes the rows, the recaps to save, and
 * how their projects are finished (the existing project, and whether an editable copy is made).
 */
internal class RecapSaveContext(
    val outer: CartStorage,
    val projects: List<RecapViewsByProject>,
    val finishOptional: Optional<Project>,
    val finishNow: Boolean
)
