/*
 * A Publisher that only fails. On subscribe, it hands over a Subscription that ignores requests,
 * then errors with the wrong-link message wrapping a detail that names the id, else the reference.
 */
package com.talrerel.osmose.android.util

import app.exception.WrappedException
import com.talrerel.osmose.core.model.objects.server.Furniture
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class FurnitureNotFoundOnSubscribe(
    val furnitureId: Long?,
    val furnitureRef: String?,
    val wrongLinkMessage: String
) : Publisher<Furniture> {
    override fun subscribe(downstream: Subscriber<in Furniture>) {
        // With furnitureId 7 this reads "No product with id 7"; with neither value set it ends in
        // "no information".
        val message = "No product with ${furnitureId?.let { "id $it" } ?: furnitureRef?.let { "ref $it" } ?: "no information"}"
        downstream.onSubscribe(object : Subscription { override fun request(n: Long) {}; override fun cancel() {} })
        downstream.onError(WrappedException(wrongLinkMessage, IllegalArgumentException(message)))
    }
}
