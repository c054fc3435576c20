/*
 * Casts the failure to Throwable, shows its ErrorFactory message on the activity, disables the
 * chooser's load state, then runs the holder's callback.
 */
package app.catalog.controller

import io.reactivex.functions.Consumer

class ErrorConsumer2<T> constructor(
    val holder: FragmentStateUpdate
) : Consumer<Any> {

    override fun accept(t: Any) {
        val throwable = t as Throwable
        holder.owner.activity().showError(
            ErrorFactory.create(
                throwable
            ).message
        )
        with(holder.owner) {
            chooserData().loadState.enabled = false
        }
        holder.callback()
    }
}
