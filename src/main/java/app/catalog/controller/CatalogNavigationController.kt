/*
 * Controller that, on a furniture click, starts the catalog activity with a catalog item built
 * from the furniture's catalog, the company owning that catalog from the company cache, the
 * furniture id and the favorite string.
 */
package app.catalog.controller

import android.os.Bundle
import app.util.AppUtils
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.fields.switches.BaseController.ControllerPlacement
import app.ui.callbacks.FurnitureListener
import app.database.DataManager

class CatalogNavigationController constructor(key: ControllerPlacement)
  : FragmentController(key), FurnitureListener {

  override fun onSaveInstanceState(outState: Bundle?) {
    // Until the controller is ready, nothing is saved, not even the superclass state.
    if (!isReady) return
    super.onSaveInstanceState(outState)
  }

  override fun onFurnitureClicked(furniture: Furniture, position: Int) =
      CatalogActivity.launcher.start(
          getActivity,
          CatalogItem
              .create(
                  furniture.catalog(),
                  DataManager.getCompanyCache()
                      .getCompanyOfCatalog(furniture.catalog()),
                  furniture.id(),
                  AppUtils.getString(this, R.string.favorite)
              )
      )
}
