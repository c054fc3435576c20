/*
 * Supplies the shade-specific settings for a leaf chooser fragment built on ChooserItems_Base with
 * the shades chooser type. Besides photo style and column count, it sets content side margins from
 * a dimension resource and lets a boolean resource decide circular photos, while alpha selection
 * stays off. newInstance stores the navigation item in the arguments Bundle.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.os.Bundle
import app.util.AppUtils
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.util.PhotoStyle

class ChooserItemsShades : ChooserItems_Base(ChooserNavigationShades.chooserType) {
    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle = catalog.shadesPhotoStyle()
    /**
     * getDimensionPixelOffset truncates the dimension to whole pixels; reading resources needs the
     * fragment attached.
     */
    override fun contentSideMargins(): Int = resources.getDimensionPixelOffset(R.dimen.part_chooser_shade_margins)
    /**
     * Read on each access, choosing the mini column resource whenever useMiniContent is true.
     */
    override val numberOfColumns: Int
        get() = context!!.resources.getInteger(
            if (useMiniContent) R.integer.part_chooser_mini_shades_recyclers_columns
            else R.integer.part_chooser_shades_recyclers_columns
        )

    override fun useCircularPhotos(): Boolean = resources.getBoolean(R.bool.display_circular_shade_photos)
    override fun useAlphaSelection(): Boolean = false
    override fun useTitleAlphaSelection(): Boolean = useMiniContent

    /**
     * Resolved once on first read, then kept for the fragment's lifetime.
     */
    override val emptyMessage: String by lazy { AppUtils.getString(this, R.string.no_shade) }

    companion object {
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsShades {
            val fragment = ChooserItemsShades()
            val args = Bundle()
            Chooser_Base.putNavigationItem(args, navigationItem)
            fragment.arguments = args
            return fragment
        }
    }
}
