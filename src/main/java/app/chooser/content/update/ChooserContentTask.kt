/*
 * Deferred action that, while the owner's view is available, finishes a category list and hands it
 * to the owner's adapter. It may append a header to the list, sets the adapter's category photo
 * style from the shade groups, then submits the list it was given, which it changes in place.
 */
package app.chooser.content.update

import app.catalog.controller.ChooserControllerImpl
import app.model.shades.ShadeSelection
import app.util.PhotoStyle
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategories_Base
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.util.ArrayList

internal class ChooserContentTask(
    private val owner: ChooserCategories_Base,
    private val shadeGroups: Map<*, ShadeSelection.Entry>,
    private val items: ArrayList<Any>,
) : () -> Unit {
    override fun invoke() {
        owner.withViewSafe {
            if (ChooserCategories_Base.showsCategoryHeader(owner)) {
                // The header goes at the end of the list, and only when the list already has
                // items, so an empty list stays empty.
                if (items.isNotEmpty()) {
                    items.add(owner.categoriesAdapter()!!.createHeaderItem(owner.headerTitle(), root))
                }
            }
            // Only the first entry in the map's iteration order decides the style; an empty map
            // leaves the adapter's current style untouched.
            if (shadeGroups.isNotEmpty()) {
                owner.categoriesAdapter()!!.categoryPhotoStyle =
                    shadeGroups.values.first().let { entry ->
                        val configuration: Configuration =
                            (owner.controller()!! as ChooserControllerImpl).data().firstConfiguration()
                        // The category's own style wins, then the catalog's default for categories
                        entry.shadeCategory?.photoStyle(false)
                            ?: configuration.catalog()?.shadeCategoriesPhotoStyle()
                            ?: PhotoStyle.FIT_CENTER
                    }
            }
            owner.categoriesAdapter()!!.submitItems(items)
        }
    }
}
