/*
 * Selects the accessory named by a POI key on the state manager, passing a negative root or node
 * id as null.
 */
package app.catalog.categories

import app.scene.poi.PoiController
import io.reactivex.functions.Consumer

class RangeConsumer<T>(private val owner:AppComponent) : Consumer<T> {
    override fun accept(it: T) {
        val query = it as PoiController.PoiKey
        owner.stateManager.setSelectedAccessory(query.rootId.takeIf{it>=0},query.nodeId.takeIf{it>=0})
    }
}
