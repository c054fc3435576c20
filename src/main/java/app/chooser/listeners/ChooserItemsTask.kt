package app.chooser.listeners

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.catalog.controller.ChooserControllerImpl
import app.adapters.chooser.ChooserContentAdapter
import app.fields.switches.ChooserController2
import app.model.shades.ShadeSelection
import app.util.PhotoStyle
import java.util.ArrayList

internal class ChooserItemsTask(
    private val owner: ChooserItems_Base,
    private val shadeGroups: Map<*, ShadeSelection.Entry>,
    private val items: ArrayList<Any>,
) : () -> Unit {
    override fun invoke() {
        owner.withViewSafe {
            val adapter: ChooserContentAdapter? = owner.itemsAdapter
            val chooser: ChooserController2? = ChooserItems_Base.controllerOf(owner)
            // Without an adapter or a controller the whole update is skipped, so the list is left
            // unchanged.
            if (adapter != null && chooser != null) {
                // The header is appended after the items, and only to a non-empty list.
                if (owner.showsItemsHeader()) {
                    if (items.isNotEmpty()) {
                        items +=
                            adapter.ChooserItem(
                                true,
                                ChooserItems_Base.spanCount(owner),
                                owner.isGridMode(),
                            )
                    }
                }
                // The style is always reassigned: from the first shade group when there is one,
                // otherwise from the furniture's catalog.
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
                        // Assumes the controller is a ChooserControllerImpl; any other type throws
                        // here.
                        owner.photoStyleFor(
                            (chooser as ChooserControllerImpl).data().firstConfiguration().furniture().catalog(),
                        )
                    }
                adapter.setItems(items)
            }
        }
    }
}
