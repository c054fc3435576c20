/*
 * Checks that JobManager keeps one coroutine Job per key. Setting a key again cancels the job it
 * held and keeps the new one active. cancelAll cancels the job of every key. Plain JUnit is
 * enough, since only Jobs are involved.
 */
package app.ui.util

import kotlinx.coroutines.Job
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The jobs of a screen tracked by key, as the app opening tracks its time-out job. */
class JobManagerTest {

    @Test
    fun settingAKeyAgainCancelsItsEarlierJob() {
        val manager = JobManager()
        // Job() makes an active job with no parent, so only isCancelled shows what the manager did
        // to it.
        val first = Job()
        val second = Job()

        manager.set("timeout", first)
        manager.set("timeout", second)

        assertTrue(first.isCancelled)
        // The replacing job must stay active.
        assertFalse(second.isCancelled)
    }

    @Test
    fun cancelAllCancelsTheJobsOfEveryKey() {
        val manager = JobManager()
        val a = Job()
        val b = Job()
        manager.set("a", a)
        manager.set("b", b)

        manager.cancelAll()

        assertTrue(a.isCancelled)
        assertTrue(b.isCancelled)
    }
}
