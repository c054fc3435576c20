package app.cache

import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher

class RetryNotificationMapper<T, R>(private val retryObservable: RetryObservable)
    : Function<Throwable, Publisher<Long>>
{
    @Throws(Exception::class)
    override fun apply(throwable: Throwable): Publisher<Long> {
        // Incremented before classifying, so the first error is classified with count 1.
        retryObservable.retryCount += 1
        val classifiedAction = RetryObservable.classify(throwable, retryObservable.isFileDownload, retryObservable.retryCount)
        when (classifiedAction.first) {
            RetryObservable.RetryActions.ERROR -> return Flowable.error<Long>(classifiedAction.second)
            RetryObservable.RetryActions.SILENCE -> return Flowable.empty<Long>()
            // A file the server does not have is logged and skipped: no retry and no error.
            RetryObservable.RetryActions.LOG_AND_CONTINUE, RetryObservable.RetryActions.DEBUG_LOG_AND_CONTINUE -> {
                classifiedAction.second.printStackTrace()
                return Flowable.empty<Long>()
            }
            else -> {}
        }
        // With maxRetries 3, errors 1 and 2 retry after 10000 ms; the third passes the error on.
        return if (retryObservable.retryCount < retryObservable.maxRetries) {
            // When this Observable calls onNext, the original Observable will be retried (i.e. re-subscribed).
            System.err.println("RetryObservable : Retry "+retryObservable.retryCount+" in "+retryObservable.retryDelayMillis+"ms ("+retryObservable.logValue+")")
            System.err.println("RetryObservable : Will print stacktrace of retry cause :")
            classifiedAction.second.printStackTrace()
            // Emitting one tick after the delay makes the operator resubscribe to the source.
            Flowable.timer(retryObservable.retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
        } else {
            // Max retries hit. Just pass the error along.
            Flowable.error<Long>(classifiedAction.second)
        }
    }
}
