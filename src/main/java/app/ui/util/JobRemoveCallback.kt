/*
 * Completion handler that JobManager.set attaches to each job; whatever the cause, it removes that
 * job under JobManager's lock.
 */
package app.ui.util

import kotlinx.coroutines.Job

public class JobRemoveCallback constructor(
    public val jobs: JobManager,
    public val key: Any,
    public val job: Job
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        this.jobs.safeJobs(block = RemoveJobAction(tracker = this))
    }
}
