package app.configurator.controllers.configurator

import io.reactivex.functions.Consumer

/**
 * Receives the error of a save of [T] run in the background.
 */
interface SaveCallback<T> : Consumer<Throwable>
