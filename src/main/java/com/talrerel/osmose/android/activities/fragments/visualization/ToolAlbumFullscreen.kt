/*
 * Shows the album photos of the targeted ToolAlbumController in a full-screen pager. The photos
 * are read from the controller once, when the view is built. They are drawn fit-centered in
 * ARGB_8888 without touch feedback, and the pager opens at the position stored by newInstance. A
 * click on the background or on any photo calls close, which hides the album through the
 * controller when it is a FullscreenAlbumPresenter.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.InnersenseViewPager
import app.catalog.controller.FullscreenAlbumPresenter
import app.fields.switches.BaseController
import app.photo.adapter.PhotoPagerAdapter
import app.ui.callbacks.LabelListener
import app.util.PhotoStyle
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * Shows the photos of the visualization's album in a full-screen pager, opened on the clicked
 * photo; a click closes it.
 */
class ToolAlbumFullscreen : BaseFragment<ToolAlbumFullscreen.AlbumFullscreenView>(), LabelListener {
  private var controller: ToolAlbumController? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The controller depends on the placement that newInstance put in the arguments.
    controller = baseController.getController(targetedController) as ToolAlbumController
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view: View = inflateView(inflater, container, savedInstanceState, R.layout.fragment_fullscreen_album)
    withViewSafe {
      view.setOnClickListener { close() }

      val photoAdapter = PhotoPagerAdapter()
      photoAdapter.setPhotoStyle(PhotoStyle.FIT_CENTER)
      photoAdapter.setQuality(Bitmap.Config.ARGB_8888)
      photoAdapter.touchFeedback = false
      // onAttach precedes onCreateView, so the controller is set when its photos are read here.
      photoAdapter.addPhotos(controller!!.photos)
      photoAdapter.addListener(this@ToolAlbumFullscreen)
      pager.setAdapter(photoAdapter)
      val initialPosition = arguments!!.getInt(INITIAL_POSITION_KEY, 0)
      // The pager starts at 0 anyway, so only other positions are set. For example,
      // newInstance(placement, 3) opens on the fourth photo.
      if (initialPosition != 0) {
        pager.setCurrentItem(initialPosition)
      }
    }
    return view
  }

  /** Any click on a photo closes the album. */
  override fun onLabelClicked(photo: String, position: Int) {
    close()
  }

  /**
   * When the controller is not a FullscreenAlbumPresenter, or is null after onDetach, close does
   * nothing.
   */
  private fun close() {
    (controller as? FullscreenAlbumPresenter)?.hideFullscreenAlbum()
  }

  override fun onDetach() {
    controller = null
    super.onDetach()
  }

  override fun createViewInternal(root: View): AlbumFullscreenView = AlbumFullscreenView(root)

  class AlbumFullscreenView(root: View) : FragmentViewContent(root) {
    internal val pager: InnersenseViewPager by lazy { findView<InnersenseViewPager>(R.id.fragment_fullscreen_album_pager)!! }
  }

  companion object {
    private const val INITIAL_POSITION_KEY = "INITIAL_POSITION_KEY"

    fun newInstance(targetController: BaseController.ControllerPlacement, initialPosition: Int): ToolAlbumFullscreen {
      val fragment = ToolAlbumFullscreen()
      val arguments = Bundle()
      BaseFragment.putArguments(arguments, BaseFragment.FragmentOpeningMode.NORMAL, targetController)
      arguments.putInt(INITIAL_POSITION_KEY, initialPosition)
      fragment.arguments = arguments
      return fragment
    }
  }
}
