/*
 * Shows each result count in the owner's search label; a null count throws at the !!.
 */
package app.catalog.controller

import com.google.common.base.Optional
import io.reactivex.functions.Consumer

class ResultCountConsumer(private val owner: ChooserControllerImpl) : Consumer<Long?> {
    override fun accept(resultCount: Long?) {
        owner.updateSearchLabel(Optional.of(resultCount!!))
    }

}
