/*
 * Decides, for each error a Flowable reports, whether to resubscribe after a delay, fail or end
 * quietly. apply sends every error through RetryNotificationMapper, which bumps retryCount and
 * asks classify for an action and a mapped error. The mapper then returns a timer to resubscribe,
 * an error to fail or an empty publisher to complete.
 */
package app.cache

import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import api.connexion.APIConnexion
import app.util.Pair2
import app.ui.util.NetworkUtil
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import errors.CauseException
import errors.ErrorCodeException
import errors.LoginException
import errors.MissingDataException
import errors.NetworkException
import errors.RemoteException
import errors.unwrap
import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.io.InterruptedIOException
import java.util.concurrent.RejectedExecutionException
import org.reactivestreams.Publisher

class RetryObservable(internal val logValue: String, internal val isFileDownload: Boolean) :
    Function<Flowable<Throwable>, Publisher<*>>
{
    /**
     * Rx Retry Observable
     * Gets an execution error and try to retry it when possible
     */
    
    internal val maxRetries: Int
    internal val retryDelayMillis: Int // 10 seconds
    /**
     * Incremented by the mapper before each classify call, so the first error is classified with
     * 1; it lives on the instance, so one instance counts errors across all of its
     * resubscriptions.
     */
    internal var retryCount: Int = 0
    
    /**
     * With maxRetries 3, errors 1 and 2 can schedule a retry; the third cannot, since 3 < 3 is
     * false.
     */
    init {
        this.maxRetries = 3
        this.retryDelayMillis = 10000
        this.retryCount = 0
    }
    
    /**
     * Each error is mapped on its own through flatMap; a timer emission resubscribes the source,
     * an error publisher ends it with that error, and an empty one completes it.
     */
    override fun apply(throwableFlowable: Flowable<Throwable>): Publisher<*> {
        return throwableFlowable.flatMap(
            RetryNotificationMapper<Throwable, Publisher<Long>>(this),
            false,
            Flowable.bufferSize(),
            Flowable.bufferSize()
        )
    }

    /**
     * SILENCE and both CONTINUE actions make the mapper complete without retrying, ERROR fails,
     * and RETRY resubscribes while retries remain.
     */
    enum class RetryActions
    /**
     * Error report actions depending on an exception
     */ {
        DEBUG_LOG_AND_CONTINUE,
        LOG_AND_CONTINUE,
        ERROR,
        RETRY,
        SILENCE
    }

    companion object {
    
        /**
         * Look at an error and get an action and maybe a mapped error
         */
        fun classify(error: Throwable, isFileDownload: Boolean, numRetry: Int): Pair2<RetryActions, Throwable> {
            val api = APIConnexion.getInstance()
            // The third attempt or any negative count is the last chance; it goes to mapError and
            // turns a download's default from RETRY into logging.
            val isLastChance = numRetry < 0 || numRetry == 3
            val extractedError = unwrap(error)
            // Exact classes are compared, so subclasses of these errors are not silenced here.
            if (extractedError.javaClass == InterruptedIOException::class.java
                || extractedError.javaClass == InterruptedException::class.java
                || extractedError.javaClass == RejectedExecutionException::class.java) {
                System.err.println("Silenced error will print stacktrace")
                extractedError.printStackTrace()
                return Pair2(RetryActions.SILENCE, extractedError)
            }
            // All later checks, and the returned pair, use this mapped error rather than the raw
            // one.
            val exception = api.mapError(extractedError, isFileDownload, isLastChance)
            var retryAction: RetryActions
            var defaultRetryAction: RetryActions
            if (!isFileDownload) {
                if (LoginException.matches(exception)) {
                    return Pair2(RetryActions.ERROR, exception)
                }
                if (NetworkException.matches(exception)) {
                    return Pair2(RetryActions.ERROR, exception)
                }
            }
            // Unrecoverable error
            if (BadVersionException.isBadVersionError(exception)) {
                return Pair2(RetryActions.ERROR, exception)
            }
            if (RemoteException.matches(exception)) {
                return Pair2(RetryActions.ERROR, exception)
            }
            if (MissingDataException.matches(exception)) {
                return Pair2(RetryActions.ERROR, exception)
            }
            // A download starts from a logging action and defaults to RETRY until its last chance;
            // anything else starts from and defaults to ERROR.
            if (isFileDownload) {
                retryAction = if (ModelConfiguration.enableDebugDownload) RetryActions.DEBUG_LOG_AND_CONTINUE else RetryActions.LOG_AND_CONTINUE
                defaultRetryAction = if (isLastChance) {
                    if (ModelConfiguration.enableDebugDownload) RetryActions.DEBUG_LOG_AND_CONTINUE else RetryActions.LOG_AND_CONTINUE
                } else {
                    RetryActions.RETRY
                }
            } else {
                retryAction = RetryActions.ERROR
                defaultRetryAction = retryAction

            }
            // Errors of these types keep the starting action: a 404 ErrorCodeException on a
            // download gets LOG_AND_CONTINUE, so the mapper prints it and completes.
            if (exception !is BadVersionException
                && exception !is MissingDataException
                && exception !is NetworkException
                && !(exception is ErrorCodeException && exception.errorCode == 404)
                && exception !is RemoteException
                && exception !is LoginException
                && exception !is SQLiteConstraintException
            ) {
                // Takes the default, so a download retries on attempts 1 and 2, then logs and
                // continues on the third.
                if (exception is CauseException) {
                    retryAction = defaultRetryAction
                } else if (exception is ErrorCodeException) {
                    // we don't retry if a file is not found
                    when (exception.errorCode) {
                        404 -> {}   // don't retry
                        500 -> {
                            Log.e("CacheService", "Server error", exception)
                            retryAction = defaultRetryAction
                        }
                        else -> retryAction = if (NetworkUtil.isNetworkConnected(api.context)) RetryActions.RETRY else RetryActions.ERROR
                    }
                } else {
                    // Retries only while the device reports a network connection; offline it fails
                    // at once.
                    retryAction = if (NetworkUtil.isNetworkConnected(api.context)) RetryActions.RETRY else RetryActions.ERROR
                }
            }
            return Pair2(retryAction, exception)
        }
    }
}
