/*
 * Checks that a download whose source fails with a 404 is neither retried nor failed when
 * RetryObservable handles its retryWhen. The computation scheduler is swapped for a TestScheduler.
 * This lets one minute of virtual time pass any retry delay at once. The previous handler is
 * restored afterwards.
 */
package app.cache

import api.connexion.APIConnexion
import io.reactivex.Flowable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response

/**
 * Job: the retry handler of a download, which retries, fails or skips after each error as
 * RetryObservable classifies it.
 */
@RunWith(RobolectricTestRunner::class)
class RetryNotificationMapperTest {

    @Test
    fun aFileTheServerDoesNotHaveIsNotFetchedAgainNorFailed() {
        APIConnexion.init(RuntimeEnvironment.getApplication())
        val scheduler = TestScheduler()
        val previous = RxJavaPlugins.getComputationSchedulerHandler()
        // RxJava's time-based operators run on the computation scheduler by default, so any
        // delayed retry waits on this TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        try {
            var tries = 0
            val notFound = HttpException(Response.error<Any>(404, ResponseBody.create(null, "")))
            // defer runs its block on every subscription, so tries counts the first attempt plus
            // each retry; 1 means no retry happened.
            val download = Flowable.defer { tries++; Flowable.error<String>(notFound) }
                .retryWhen(RetryObservable("file", true))
                .test()
            // Past the retry delays.
            scheduler.advanceTimeBy(1, TimeUnit.MINUTES)
            download.assertNoErrors()
            assertEquals(1, tries)
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(previous)
        }
    }
}
