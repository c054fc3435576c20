/*
 * Removes the tracker's job from its key's list; getOrElse never inserts, so a missing key leaves
 * the map unchanged and an emptied list stays mapped.
 */
package app.ui.util

import kotlinx.coroutines.Job

public class RemoveJobAction constructor(public val tracker: JobRemoveCallback) : (MutableMap<Any, MutableList<Job>>) -> Unit {

    override fun invoke(jobs: MutableMap<Any, MutableList<Job>>) {
        // Remove now
        jobs.getOrElse(
            key = this.tracker.key,
            defaultValue = { mutableListOf() }
        ).remove(element = this.tracker.job)
    }
}
