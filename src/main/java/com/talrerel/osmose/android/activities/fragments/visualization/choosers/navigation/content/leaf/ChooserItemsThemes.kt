/*
 * Supplies theme settings for a leaf chooser fragment built on ChooserItems_Base with the themes
 * chooser type, using the catalog's shade photo style and the shade empty-message string. It has
 * no mini variant: the column count ignores useMiniContent and every selection and circular-photo
 * flag is false. newInstance passes the navigation item through the arguments Bundle.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.os.Bundle
import app.util.AppUtils
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.util.PhotoStyle

class ChooserItemsThemes : ChooserItems_Base(ChooserNavigationThemes.chooserType) {
    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle = catalog.shadesPhotoStyle()

    /**
     * Lazy, so the resource is read once on first access and the context must be attached at that
     * moment.
     */
    override val numberOfColumns: Int by lazy { context!!.resources.getInteger(R.integer.part_chooser_themes_recyclers_columns) }
    override fun useAlphaSelection(): Boolean = false
    override fun useCircularPhotos(): Boolean = false
    override fun useTitleAlphaSelection(): Boolean = false

    override val emptyMessage: String by lazy { AppUtils.getString(this, R.string.no_shade) }

    companion object {
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsThemes {
            val fragment = ChooserItemsThemes()
            val args = Bundle()
            Chooser_Base.putNavigationItem(args, navigationItem)
            fragment.arguments = args
            return fragment
        }
    }
}
