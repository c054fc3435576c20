/*
 * Displays one trend as a home slide. newInstance stores the trend id in the arguments, and the
 * trend is looked up lazily from the trend cache on first use. The home controller is fetched in
 * onAttach and cleared in onDetach. onCreateView feeds the trend's points of information to an
 * interactive image adapter and registers the controller as a listener on the photo.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.catalog.controller.HomeController
import app.database.DataManager
import app.fields.switches.BaseController
import app.ui.widgets.BaseScreen
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.core.model.objects.server.Trend

/**
 * A home slide showing the photo of a [Trend] with its points of information; choosing a point
 * tells the home controller, which loads the furniture of the point.
 */
class SlideTrendFragment : BaseFragment<SlideTrendFragment.TrendView>() {
  /** Read from the id stored by newInstance; null when the trend is no longer cached. */
  private val trend: Trend? by lazy { DataManager.getTrendCache().getTrendNow(requireArguments().getLong(TREND_KEY)) }

  private var homeController: HomeController? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Always the HOME controller, cast to HomeController.
    homeController = baseController.getController(BaseController.ControllerPlacement.HOME) as HomeController
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_trend, container, false)
    initViewContent(view, savedInstanceState)
    withViewSafe { viewHolder ->
      val trend = trend ?: return@withViewSafe
      val adapter = InteractiveImageView.InteractiveImageAdapter()
      adapter.addPois(trend.getPois())
      viewHolder.photo.setAdapter(adapter)
      // Added only when a controller is set, which holds between onAttach and onDetach.
      homeController?.let { viewHolder.photo.addListener(it) }
      if (trend.photo().isPresent) {
        viewHolder.photo.setPhoto(trend.photo().get())
      }
    }
    return view
  }

  override fun onDetach() {
    homeController = null
    super.onDetach()
  }

  override fun createViewInternal(root: View): TrendView = TrendView(root)

  class TrendView(root: View) : BaseScreen(root) {
    // Assigned only in onRestoreState; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var photo: InteractiveImageView

    override fun onRestoreState(bundle: Bundle?) {
      photo = findView(R.id.fragment_trend_photo)!!
    }
  }

  companion object {
    private const val TREND_KEY = "TREND_KEY"

    fun newInstance(trendId: Long): SlideTrendFragment {
      val fragment = SlideTrendFragment()
      val arguments = Bundle()
      arguments.putLong(TREND_KEY, trendId)
      fragment.arguments = arguments
      return fragment
    }
  }
}
