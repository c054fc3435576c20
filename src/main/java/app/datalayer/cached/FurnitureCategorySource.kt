/*
 * Emits the category directly assigned to one furniture as a Maybe. It succeeds with the category
 * when the lookup finds one and completes empty when it does not; any exception is passed on as an
 * error.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

class FurnitureCategorySource<T>(private val parent: FurnitureCache, private val furniture: Furniture) : MaybeOnSubscribe<Category> {
    override fun subscribe(emitter: MaybeEmitter<Category>) {
        try {
            val directCategory = parent.instance
                .furnitureCategories()
                .categoryOf(furniture.id())
            // Nothing is emitted once the subscriber has disposed.
            if (directCategory != null && !emitter.isDisposed) {
                emitter.onSuccess(directCategory)
                return
            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
