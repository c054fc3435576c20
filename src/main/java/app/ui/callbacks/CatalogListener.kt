/*
 * Callback that receives a clicked catalog together with its position.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.server.Catalog

interface CatalogListener {
    fun onCatalogClicked(catalog: Catalog, position: Int)
}
