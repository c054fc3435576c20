/*
 * Deferred action that fills the owner's items adapter once the owner's view is available. It does
 * nothing unless both the adapter and the controller are set. Otherwise it may append a footer,
 * picks the adapter's photo style and passes the list, changed in place, to setItems. The
 * two-argument constructor passes an empty map, so that style always comes from the owner's
 * photoStyleFor.
 */
package app.chooser.listeners

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.catalog.controller.ChooserControllerImpl
import app.adapters.chooser.ChooserContentAdapter
import app.catalog.categories.ConfiguratorHelper
import app.fields.switches.ChooserController
import app.list.BaseItem
import app.util.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.ArrayList

internal class ChooserItemsTask(
    private val owner: ChooserItems_Base,
    private val shadeGroups: Map<*, ConfiguratorHelper.ChooserCategoryData>,
    private val items: ArrayList<BaseItem<PartChooserItem, out FlexibleViewHolder>>,
) : () -> Unit {
    /**
     * Used when there are no shade groups, which sends the photo style down the photoStyleFor
     * branch.
     */
    constructor(owner: ChooserItems_Base, items: ArrayList<BaseItem<PartChooserItem, out FlexibleViewHolder>>) :
        this(owner, emptyMap<Any, ConfiguratorHelper.ChooserCategoryData>(), items)

    override fun invoke() {
        owner.withViewSafe {
            val adapter: ChooserContentAdapter? = owner.itemsAdapter
            val chooser: ChooserController? = owner.itemsController
            // When either is null, the list is neither changed nor handed over.
            if (adapter != null && chooser != null) {
                // The footer is appended after the items, and only to a non-empty list.
                if (owner.showsFooter) {
                    if (items.isNotEmpty()) {
                        items +=
                            adapter.ChooserItem(
                                true,
                                owner.footerHeight,
                                owner.horizontalList,
                            )
                    }
                }
                // With shade groups, the first entry in map order decides, passing true to
                // photoStyle, unlike the category task's false; without them, the first
                // configuration's furniture catalog decides through the owner.
                adapter.photoStyle =
                    if (shadeGroups.isNotEmpty()) {
                        shadeGroups.values.first().let { entry ->
                            val configuration: Configuration =
                                (chooser as ChooserControllerImpl).data().firstConfiguration()
                            // The category's own style wins, then the catalog's default for shades
                            entry.shadeCategory?.photoStyle(true)
                                ?: configuration.catalog()?.shadesPhotoStyle()
                                ?: PhotoStyle.FIT_CENTER
                        }
                    } else {
                        owner.photoStyleFor(
                            (chooser as ChooserControllerImpl).data().firstConfiguration().furniture().catalog(),
                        )
                    }
                adapter.setItems(items)
            }
        }
    }
}
