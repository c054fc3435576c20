package app.catalog.categories

import app.draw.canvas.input.ClickResult
import h1.c.h0.f

/**
 * Each item must be a ClickResult and is forwarded to the capture draft holder.
 */
class ClickResultConsumer<T>(private val owner:Presenter):f<T>{
    override fun accept(it: T) = owner.inputMultiplexer.captureDraftHolder.handleClick((it as ClickResult))
}
