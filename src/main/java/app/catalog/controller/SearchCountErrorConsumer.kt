/*
 * Falls back to a search label without a count when the count query fails.
 */
package app.catalog.controller

import com.google.common.base.Optional
import io.reactivex.functions.Consumer

/**
 * When the search result count cannot be had, the search label is shown without a count.
 */
class SearchCountErrorConsumer(private val owner: ChooserControllerImpl) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        owner.updateSearchLabel(Optional.absent())
    }
}
