package app.catalog.controller

import com.talrerel.osmose.core.controller.error.ErrorBuilder
import com.talrerel.osmose.core.model.objects.server.Furniture

class FurnitureErrorFunction(
    private val owner: HomeController,
    private val furniture: Furniture,
) : Function1<Throwable, Unit> {
    /**
     * Reports the failure tagged with the furniture involved.
     */
    override operator fun invoke(throwable: Throwable) {
        val activity = owner.activity
        val error = ErrorBuilder.errorFor(throwable)
        error.withFurniture(furniture)
        activity.onError(error.talrerelError)
    }
}
