/*
 * Callback that receives a CameraError.SplashScreenEvent through its single accept method.
 */
package catalog.logs

interface LogsCallback {
    fun accept(splashScreenEvent: CameraError.SplashScreenEvent)
}
