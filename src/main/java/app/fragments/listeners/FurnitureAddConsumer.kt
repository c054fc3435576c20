/*
 * Stream consumer that casts each emitted value to Furniture and appends its adapter child item to
 * the collector's removeAllBookmarks list.
 */
package app.fragments.listeners

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer

class FurnitureAddConsumer<T : Any>(private val owner: BookmarksCollector) : Consumer<T> {

	override fun accept(furniture: T) {
		owner.removeAllBookmarks.add(owner.fragment.adapter!!.childItem(furniture as Furniture))
	}

}
