/*
 * Supplies the accessory-specific settings for a leaf chooser fragment built on ChooserItems_Base
 * with the accessories chooser type: the catalog's accessory photo style, the grid column count,
 * the selection flags and the empty-list text. Instances come from newInstance, which stores the
 * navigation item in the fragment's arguments.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.os.Bundle
import app.util.AppUtils
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.util.PhotoStyle

class ChooserItemsAccessories : ChooserItems_Base(ChooserNavigationAccessories.chooserType) {
    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle = catalog.accessoriesPhotoStyle()
    /**
     * Recomputed on every read rather than cached, so it follows the current useMiniContent;
     * context!! throws if the fragment is not attached.
     */
    override val numberOfColumns: Int
        get() = context!!.resources.getInteger(
            if (useMiniContent) R.integer.part_chooser_mini_accessories_recyclers_columns
            else R.integer.part_chooser_accessories_recyclers_columns
        )

    override fun useAlphaSelection(): Boolean = useMiniContent
    override fun useCircularPhotos(): Boolean = false
    override fun useTitleAlphaSelection(): Boolean = useMiniContent

    override val emptyMessage: String by lazy { AppUtils.getString(this, R.string.no_accessory) }

    companion object {
        /**
         * The navigation item travels in the arguments Bundle rather than a constructor parameter,
         * because the system rebuilds fragments through the no-argument constructor.
         */
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsAccessories {
            val fragment = ChooserItemsAccessories()
            val args = Bundle()
            Chooser_Base.putNavigationItem(args, navigationItem)
            fragment.arguments = args
            return fragment
        }
    }
}
