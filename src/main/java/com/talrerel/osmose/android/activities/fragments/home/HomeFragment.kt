/*
 * Drives the home screen: a pager of home slides over a default background, and the state of a
 * photo point being loaded. setSlides keeps its own copy of the slides, so onCreateView can hand
 * them to the adapter whenever the view appears. onLoadingStarted sets isLoading. The static
 * onLoadingComplete clears it and passes the furniture stored by setFurniture, or null, to the
 * listener held in suspended.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.activities.base.BaseActivity
import app.home.buttons.AnimateOnHideAction
import app.home.buttons.BackgroundVisibilityUpdater
import app.home.buttons.HomeFragmentView
import app.home.buttons.SearchButtonClickListener
import app.photo.adapter.SlidePagerAdapter
import catalog.logs.CameraError
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import io.reactivex.functions.Consumer

/**
 * Home screen: the pager of the home slides over a default background, the primary and secondary
 * buttons with their panels, and the search button.
 */
class HomeFragment : BaseFragment<HomeFragmentView>() {

    /**
     * Told of the furniture chosen on a slide; null tells it nothing is chosen.
     */
    var suspended: FurnitureSelectionListener? = null

    /**
     * Furniture of the photo point being loaded, absent when none.
     */
    var furniture: Optional<Furniture> = Optional.absent()
        /**
         * Only this class writes it; other callers go through the companion's setFurniture.
         */
        private set

    /**
     * True from onLoadingStarted until onLoadingComplete.
     */
    var isLoading = false
        private set

    private val pagerAdapter: SlidePagerAdapter by lazy { SlidePagerAdapter(childFragmentManager) }
    /**
     * The fragment's copy of the slides outlives the view, so slides set before onCreateView are
     * shown once the view exists.
     */
    private val slides = ArrayList<HomeSlide>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        initViewContent(view, savedInstanceState)
        withViewSafe { homeView ->
            homeView.pager.adapter = pagerAdapter
            homeView.searchButton.setOnClickListener(SearchButtonClickListener(this@HomeFragment))
            // The default background stands in for the slides until there are some
            BackgroundVisibilityUpdater(slides.isEmpty()).invoke(homeView)
            // Passes the slides kept so far, which may have come from setSlides before this view
            // existed.
            pagerAdapter.setSlides(slides)
        }
        return view
    }

    override fun createViewInternal(view: View): HomeFragmentView {
        return HomeFragmentView(view, resources.getBoolean(R.bool.home_vertical_scroll))
    }

    /**
     * Shows [newSlides] in the pager, or the default background when there is none.
     */
    fun setSlides(newSlides: List<HomeSlide>) {
        // Clearing and then adding copies the list, so later changes to newSlides do not reach the
        // pager. An empty list brings the default background back.
        slides.clear()
        slides.addAll(newSlides)
        withViewSafe { homeView ->
            pagerAdapter.setSlides(slides)
            BackgroundVisibilityUpdater(slides.isEmpty()).invoke(homeView)
        }
    }

    /**
     * Loading of a photo point starts: the open panel is closed meanwhile.
     */
    fun onLoadingStarted() {
        isLoading = true
        withView { AnimateOnHideAction(it) }
    }

    /**
     * Reports the errors of the home screen to the user, through the hosting screen.
     */
    fun errorReporter(): Consumer<CameraError.SplashScreenEvent> =
        Consumer { error -> (activity as BaseActivity).onError(error) }

    /**
     * Receives the furniture chosen on a slide.
     */
    interface FurnitureSelectionListener {
        fun onFurnitureSelected(fragment: HomeFragment, furniture: Furniture?)
    }

    companion object {
        fun newInstance(): HomeFragment = HomeFragment()

        @JvmStatic
        fun onLoadingComplete(fragment: HomeFragment) {
            fragment.isLoading = false
            val furniture = fragment.furniture
            // orNull turns an absent Optional into null, telling the listener that nothing is
            // chosen. With no listener set, nobody is told.
            fragment.suspended?.onFurnitureSelected(fragment, furniture.orNull())
        }

        @JvmStatic
        fun setFurniture(fragment: HomeFragment, furniture: Optional<Furniture>) {
            fragment.furniture = furniture
        }
    }
}
