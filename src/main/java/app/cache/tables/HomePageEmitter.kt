/*
 * Streams homepages read from HomepageCache to a Flowable subscriber, stopping without completion
 * once it cancels, and reports any exception thrown while reading or emitting through onError.
 */
package app.cache.tables

import com.talrerel.osmose.core.model.objects.server.HomePage
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class HomePageEmitter(private val source: HomepageCache) : FlowableOnSubscribe<HomePage> {
    override fun subscribe(subscriber: FlowableEmitter<HomePage>) {
        try {
            for (current in source.getHomepagesFromDbInternal()) {
                if (subscriber.isCancelled) {
                    return
                }
                subscriber.onNext(current)
            }
            // A late cancel skips onComplete.
            if (subscriber.isCancelled) return
            subscriber.onComplete()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }
}
