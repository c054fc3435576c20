/*
 * Stream consumer that casts each emitted value to Catalog and appends its adapter content item to
 * the collector's products list.
 */
package app.fragments.listeners

import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.functions.Consumer

class CatalogAddConsumer<T : Any>(private val owner: CatalogCollector) : Consumer<T> {

	override fun accept(catalog: T) {
		owner.products.add(owner.fragment.catalogAdapter!!.contentItem(catalog as Catalog))
	}

}
