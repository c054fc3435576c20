/*
 * Forwards a splash-screen camera error event directly to the given activity's error handler, with
 * no mapping and no added context.
 */
package app.catalog.controller

import app.activities.base.BaseActivity
import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory

class ErrorFunction(
    private val activity: BaseActivity
) : Function1<CameraError.SplashScreenEvent, Unit> {
    override operator fun invoke(talrerelError: CameraError.SplashScreenEvent) {
        activity.onError(talrerelError)
    }
}
