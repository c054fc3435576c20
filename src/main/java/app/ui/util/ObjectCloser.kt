/*
 * A function object that closes whatever SplashScreenEvent it is given and returns Unit.
 */
package app.ui.util

import catalog.logs.CameraError
import kotlin.jvm.functions.Function1

object ObjectCloser : Function1<CameraError.SplashScreenEvent, Unit> {
    override fun invoke(event: CameraError.SplashScreenEvent) {
        event.close()
    }
}
