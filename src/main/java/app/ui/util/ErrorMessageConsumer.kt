package app.ui.util

import android.content.Context
import catalog.logs.CameraError
import io.reactivex.functions.Consumer

class ErrorMessageConsumer<T : Throwable>(
    private val onError: (CameraError.SplashScreenEvent) -> Unit,
    private val context: Context
) : Consumer<T> {

    override fun accept(throwable: T) {
        // The throwable is turned into the error event to show before being passed on.
        onError.invoke(ErrorMapper.mapError(throwable, context))
    }
}
