/*
 * Shade variant of the category chooser, built through newInstance so the navigation item travels
 * in the fragment arguments.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories

import android.os.Bundle
import app.util.AppUtils
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem

  /**
   * Passes the shade chooser type as its controller placement.
   */
  class ChooserCategoryShades : ChooserCategories_Base(ChooserNavigationShades.chooserType) {
  /**
   * The text is read from resources on first access only, not while the fragment is being
   * constructed.
   */
  override val emptyMessage : String by lazy { AppUtils.getString(this, R.string.no_shade) }

  companion object {
    /**
     * Storing the item in the arguments bundle lets it be read back after the fragment is
     * recreated.
     */
    fun newInstance(navigationItem: ChooserNavigationItem): ChooserCategoryShades {
      val choosercategoryshades = ChooserCategoryShades()
      val bundle = Bundle()
      Chooser_Base.putNavigationItem(bundle, navigationItem)
      choosercategoryshades.setArguments(bundle)
      return choosercategoryshades
    }
  }
}
