/*
 * Deletes the project from the first row of the hidden-project query, if that row has a non-null
 * id in column 0; otherwise deleteProjectsNow receives an empty list.
 */
package app.configuration2

import io.reactivex.functions.Action

class LoadIdsAction(private val owner: ProjectData) : Action {
    override fun run() {
        val result = ArrayList<Long>()
        ProjectData.provider(owner).resultsForHiddenProject().use { DataIterator ->
            // Only the first row is read
            if (DataIterator.moveToNext()) {
                val projectId = DataIterator.asLongOrNull(0)
                projectId?.let { result.add(it) }
            }
        }
        owner.deleteProjectsNow(result)
    }
}
