/*
 * Appends each emitted home slide to the controller's slide list, in the order the slides are
 * emitted.
 */
package app.catalog.controller

import com.talrerel.osmose.core.model.objects.server.HomeSlide
import io.reactivex.functions.Consumer

class HomeSlideAdder(
    private val owner: ErrorConsumerHolder,
) : Consumer<HomeSlide> {
    override fun accept(t: HomeSlide) {
        owner.controller.data.slides.add(t)
    }
}
