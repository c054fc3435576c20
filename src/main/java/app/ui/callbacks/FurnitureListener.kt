/*
 * Callback that receives a clicked furniture item together with its position.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.server.Furniture

interface FurnitureListener {
    fun onFurnitureClicked(furniture: Furniture, position: Int)
}
