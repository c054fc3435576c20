/*
 * Callback that receives a clicked category together with its integer position.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.server.Category

interface CategoryListener {
    fun onCategoryClicked(category: Category, position: Int)
}
