package app.catalog.categories

import h1.c.h0.f

/**
 * Each item must be a Short; it is applied as the furniture state with false.
 */
class ViewFinderStatusConsumer<T>(private val owner:Presenter):f<T>{
    override fun accept(it: T) = owner.userContextManager.setFurnitureState((it as Short), false)
}
