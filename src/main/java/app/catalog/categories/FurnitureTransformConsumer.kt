/*
 * Applies an arranger's position snapshot to the state manager, converting its positions to
 * transformations first.
 */
package app.catalog.categories

import app.cache.GdxTransformMapper
import app.layout.arranger.ObjectArranger
import io.reactivex.functions.Consumer

class FurnitureTransformConsumer<T>(private val owner:AppComponent):Consumer<T>{
    override fun accept(it: T) {
        val result = it as ObjectArranger.PositionSnapshot
        // The threshold is zero: id -1 takes the configuration branch, while id 0 takes the
        // accessory branch.
        when(result.id<0L){
            true->{//no accessory id: move the configurations
                // Also passes whether a model operation is already in progress.
                owner.stateManager.moveConfiguration(GdxTransformMapper.toTransformations(result.positions),owner.configuratorModel.modelState.isOperationInProgress)
            }
            false->{//move only the accessory with this id
                owner.stateManager.moveAccessories(result.id,GdxTransformMapper.toTransformations(result.positions))
            }
        }
    }
}
