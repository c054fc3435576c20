/*
 * Hands each emitted click to the presenter's capture draft holder.
 */
package app.catalog.categories

import app.draw.canvas.input.ClickResult
import io.reactivex.functions.Consumer

class ClickResultConsumer<T>(private val owner:Presenter):Consumer<T>{
    /**
     * Non-ClickResult items throw ClassCastException.
     */
    override fun accept(it: T) = owner.inputMultiplexer.captureDraftHolder.handleClick((it as ClickResult))
}
