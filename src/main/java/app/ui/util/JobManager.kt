package app.ui.util

import kotlinx.coroutines.Job

public class JobManager public constructor() {

    private val jobs: HashMap<Any, MutableList<Job>> = HashMap()

    /**
     * Cancel the jobs attached to a key and attach the given job instead.
     */
    public fun set(key: Any, job: Job) {
        // getOrPut creates an empty list for a new key. Old jobs are cancelled before the list is
        // cleared so none keep running untracked. synchronized is reentrant, so a completion
        // handler that runs on this thread during cancel can re-enter safeJobs.
        this.safeJobs { jobs: MutableMap<Any, MutableList<Job>> ->
            // Cancel and remove any existing job attached to the key
            jobs.getOrPut(key, defaultValue = { mutableListOf() }).toList().forEach { job: Job ->
                if (!job.isCompleted) {
                    job.cancel()
                }
            }
            jobs.getOrPut(key, defaultValue = { mutableListOf() }).clear()
            // Add now
            jobs.getOrPut(key, defaultValue = { mutableListOf() }).add(job)
            // If the job has already completed, the handler runs at once and removes it again.
            job.invokeOnCompletion(
                handler = JobRemoveCallback(jobs = this, key = key, job = job)
            )
        }
    }

    /**
     * Cancel all jobs attached to a key.
     */
    public fun cancel(key: Any) {
        this.safeJobs(block = JobManager.CancelKeyAction(key = key))
    }

    /**
     * Cancel all jobs.
     */
    public fun cancelAll() {
        this.safeJobs(block = JobManager.CancelAllAction)
    }

    /**
     * Run with access to jobs map.
     */
    public fun safeJobs(block: (MutableMap<Any, MutableList<Job>>) -> Unit) {
        // All map access goes through this lock, including removals from completion handlers.
        synchronized(
            lock = this.jobs,
            block = { -> block(this.jobs) }
        )
    }

    private class CancelKeyAction constructor(public val key: Any) : (MutableMap<Any, MutableList<Job>>) -> Unit {

        /**
         * Removing the key first means later completion handlers for these jobs find nothing to
         * remove.
         */
        override fun invoke(jobs: MutableMap<Any, MutableList<Job>>) {
            (jobs.remove(key = this.key) ?: emptyList<Job>()).forEach { job: Job ->
                if (!job.isCompleted) {
                    job.cancel()
                }
            }
        }
    }

    private object CancelAllAction : (MutableMap<Any, MutableList<Job>>) -> Unit {

        override fun invoke(jobs: MutableMap<Any, MutableList<Job>>) {
            // Required because reduce throws on an empty collection.
            if (jobs.values.isNotEmpty()) {
                // reduce appends copies of every list into one, then cancels the merged jobs; map
                // entries are kept.
                jobs.values.map { list: MutableList<Job> -> list.toMutableList() }.reduce(operation = { left: MutableList<Job>, right: MutableList<Job> ->
                    left.addAll(elements = right)
                    left
                }).forEach { job: Job ->
                    if (!job.isCompleted) {
                        job.cancel()
                    }
                }
            }
        }
    }
}
