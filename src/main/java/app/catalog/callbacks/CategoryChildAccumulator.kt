/*
 * Adds each emitted category child to the shared CategoryChildSubscription as a list item. It also
 * records whether any furniture child displays its price, which later adds a price note.
 */
package app.catalog.callbacks

import com.talrerel.osmose.core.model.enums.category_child.ChildType
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer

class CategoryChildAccumulator<T>(val owner: CategoryChildSubscription) : Consumer<T> {
    override fun accept(it: T) {
        val categoryChild = it as CategoryChild
        owner.items.add(owner.owner.fragment.adapter.childItem(categoryChild))
        // Once hasPrice is true it stays true, and later children are not checked.
        if (!owner.hasPrice.element && categoryChild.type() == ChildType.FURNITURE) {
            owner.hasPrice.element = (categoryChild as Furniture).displayPrice()
        }
    }
}
