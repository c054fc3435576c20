/*
 * Turns each emitted category into grid rows on the shared CategoryGridSubscription. A category
 * without children becomes one item, and a category with children becomes one item per child. A
 * category photo adds true to hasPhotos.
 */
package app.catalog.callbacks

import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.functions.Consumer

class CategoryAdapterConsumer<T>(val state: CategoryGridSubscription) : Consumer<T> {
    override fun accept(it: T) {
        val category = it as Category
        if (category.categoryChildren().isEmpty()) {
            state.items.add(state.owner.fragment.controller!!.categoryItem(category, null))
            if (category.photo().isPresent) state.hasPhotos.add(true)
        } else {
            // The section item is built once and passed as the parent of every child item.
            val section = state.owner.fragment.controller!!.sectionItem(category)
            category.categoryChildren().forEach {
                state.items.add(state.owner.fragment.controller!!.categoryItem(it, section))
                if (category.photo().isPresent) state.hasPhotos.add(true)
            }
        }
    }
}
