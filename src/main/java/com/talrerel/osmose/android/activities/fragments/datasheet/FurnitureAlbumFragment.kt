/*
 * Shows the furniture album photos of a datasheet in a full-screen pager. onAttach gets the
 * datasheet controller from the catalog controller and registers this fragment as its listener.
 * onCreateView builds the photo adapter, fills it if data is already loaded and moves to the
 * requested page. onDatasheetReady refills the adapter when data arrives later, and onDetach
 * unregisters the listener.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.InnersenseViewPager
import app.util.PhotoStyle
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.photo.adapter.PhotoPagerAdapter
import app.datasheet.view.AlbumRefreshListener
import app.datasheet.view.RefreshClickListener
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetBaseListener
import app.ui.flow.DatasheetController
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.FragmentViewContent

class FurnitureAlbumFragment : BaseFragment<FurnitureAlbumFragment.FurnitureAlbumView>(), DatasheetBaseListener {
  private var photoAdapter: PhotoPagerAdapter? = null
  var controller: DatasheetController? = null

  /**
   * Clearing before adding keeps photos already added in onCreateView from being duplicated;
   * copying the fields to locals keeps the null checks valid for the calls below.
   */
  override fun onDatasheetReady() {
    val adapter = photoAdapter
    val ctrl = controller
    if (null != adapter && null != ctrl) {
      val data = ctrl.data
      if (data != null && data.isLoaded()) {
        adapter.clearPhotos()
        adapter.addPhotos(data.configuration!!.furniture().albumPhotos())
      }
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The cast throws ClassCastException if the targeted controller is not a CatalogController.
    controller = (baseController.getController(targetedController) as CatalogController)
        .datasheetController()
    controller!!.attachListener(this)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup ?,
      savedInstanceState: Bundle? ): View {
    val view: View =
      inflateView(inflater, container, savedInstanceState, R.layout.fragment_fullscreen_album)
    withViewSafe {
      view.setOnClickListener(RefreshClickListener(this@FurnitureAlbumFragment))

      photoAdapter = PhotoPagerAdapter()
      photoAdapter!!.setPhotoStyle(PhotoStyle.FIT_CENTER)
      photoAdapter!!.setQuality(Bitmap.Config.ARGB_8888)
      photoAdapter!!.touchFeedback = false
      photoAdapter!!.notifyDataSetChanged()

      // controller is set in onAttach, which runs before onCreateView, so the non-null assertion
      // holds during a normal lifecycle.
      val ctrl: DatasheetController =controller!!
      // If data is not loaded yet, the adapter stays empty here and onDatasheetReady fills it
      // later.
      if (ctrl.data.isLoaded()) {
        photoAdapter!!.addPhotos(ctrl.data.configuration!!.furniture().albumPhotos())
      }
      photoAdapter!!.addListener(AlbumRefreshListener(this@FurnitureAlbumFragment, this))
      pager.setAdapter(photoAdapter)
      val arguments = arguments
      // The pager starts at page 0 already, so only a non-zero value moves it;
      // newInstance(placement, 3) opens on the fourth photo.
      val initialPosition = arguments!!.getInt(INITIAL_POSITION_KEY, 0 )
      if (initialPosition != 0) {
        pager.setCurrentItem(initialPosition)
      }
    }
    return view
  }

  /**
   * Unregistering before clearing the field stops onDatasheetReady from being called on a detached
   * fragment.
   */
  override fun onDetach() {
    if (null != controller) {
      controller!!.detachListener(this)
    }
    controller = null
    super.onDetach()
  }

  override fun createViewInternal( root:View): FurnitureAlbumView {
    return FurnitureAlbumView(root)
  }

  class FurnitureAlbumView(root:View) : FragmentViewContent( root) {
    /**
     * The lookup runs on first access, and the assertion throws if the layout lacks this id.
     */
    internal val pager: InnersenseViewPager by lazy { findView<InnersenseViewPager>(R.id.fragment_fullscreen_album_pager)!! }
  }

  companion object {
    private const val INITIAL_POSITION_KEY = "INITIAL_POSITION_KEY"

    fun newInstance(
        targetController: BaseController.ControllerPlacement,
        initialPosition: Int
    ): FurnitureAlbumFragment {
      val fragment = FurnitureAlbumFragment()
      val arguments = Bundle()
      // A placement in the drawer gives the DRAWER opening mode; any other gives NORMAL.
      BaseFragment.putArguments(
          arguments,
          if (targetController.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL,
          targetController
      )
      arguments.putInt(INITIAL_POSITION_KEY, initialPosition)
      fragment.arguments = arguments
      return fragment
    }
  }
}
