/*
 * A Publisher that never emits a catalog. Each subscriber gets a Subscription that ignores
 * requests, then immediately gets an error wrapping the wrong-link message around the missing
 * catalog id.
 */
package com.talrerel.osmose.android.util

import errors.CauseException
import com.talrerel.osmose.core.model.objects.server.Catalog
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class CatalogNotFoundOnSubscribe(
    val message: String,
    val catalogId: Long
) : Publisher<Catalog> {
    override fun subscribe(subscriber: Subscriber<in Catalog>) {
        subscriber.onSubscribe(object : Subscription { override fun request(n: Long) {}; override fun cancel() {} })
        subscriber.onError(CauseException(message,
            IllegalArgumentException("Catalog id not found $catalogId")))
    }
}
