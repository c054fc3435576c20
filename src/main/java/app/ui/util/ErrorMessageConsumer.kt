package app.ui.util

import android.content.Context
import io.reactivex.functions.Consumer

class ErrorMessageConsumer<T : Throwable>(
    private val onError: (String) -> Unit,
    private val context: Context
) : Consumer<T> {

    override fun accept(throwable: T) {
        // The throwable is turned into a readable message before being passed on.
        onError.invoke(ErrorMapper.mapError(throwable, context))
    }
}
