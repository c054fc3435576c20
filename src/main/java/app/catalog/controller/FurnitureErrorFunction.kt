/*
 * Reports a throwable for one furniture item. The error factory wraps it and tags it with that
 * furniture, and the camera error goes to the home controller's activity.
 */
package app.catalog.controller

import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.core.model.objects.server.Furniture

class FurnitureErrorFunction(
    private val owner: HomeController,
    private val furniture: Furniture,
) : Function1<Throwable, Unit> {
    override operator fun invoke(throwable: Throwable) {
        val activity = owner.activity
        val error = ErrorFactory.create(throwable)
        error.withFurniture(furniture)
        activity.onError(error.camera)
    }
}
