/*
 * Runs the home screen for the activity it is bound to. On start it loads the cached home pages on
 * an IO thread and hands them, on the main thread, to whatever HomeFragment the activity holds at
 * that moment. Shortcuts either launch a catalog screen or move the pager, and a tapped photo
 * point loads its furniture the same way, off the main thread. Both loads are held in one
 * subscription registry under their own keys, and onStop disposes them together, so no result
 * reaches the fragment after the screen stops.
 */
package app.catalog.controller

import app.cache.SubscriptionRegistry
import app.database.DataManager
import app.datalayer.DataLayer
import app.datalayer.cached.CachedCategoryData
import app.fields.switches.BaseController
import app.home.buttons.CompletionRunnable
import app.home.buttons.ErrorConsumer
import app.home.buttons.FurnitureConsumer
import app.home.buttons.HomeFragmentListeners
import catalog.logs.CameraError
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.fields.switches.HomeController as HomeContract

/**
 * Backs the home screen: loads the home slides into the [HomeFragment] of its activity when it
 * starts, opens the home page shortcuts, the catalog search, and loads the furniture of a photo
 * point chosen on a slide.
 */
class HomeController(instanceKey: BaseController.ControllerPlacement) :
    BaseControllerImpl(instanceKey), HomeContract {

    /**
     * Holds the slide and photo point loads under their Subscriptions keys; onStop disposes every
     * one.
     */
    private val subscriptions = SubscriptionRegistry()

    /** Told of the furniture chosen on a slide; null when nobody listens. */
    private var homeListener: HomeFragment.FurnitureSelectionListener? = null

    /**
     * The listener is also pushed to the current fragment; with no HomeFragment present, it is
     * only stored here.
     */
    fun setHomeListener(listener: HomeFragment.FurnitureSelectionListener?) {
        homeListener = listener
        homeFragment()?.suspended = listener
    }

    /** The layout of the home pages, chosen by the app's settings. */
    fun getHomePageStyle(): HomeContract.HomePageStyle =
        HomeContract.HomePageStyle.valueOf(activity.getString(R.string.home_page_style))

    override fun onStart() {
        // Readiness is set before the load starts, so it does not wait for the slides.
        ready = true
        subscriptions.replace(Subscriptions.SLIDES) {
            // All cached home pages are gathered into one list, so the fragment gets every slide
            // in a single call.
            DataManager.getHomepageCache().getHomepages()
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { homepages -> homeFragment()?.setSlides(ArrayList<HomeSlide>(homepages)) },
                    { throwable -> activity.onError(CameraError.ErrorFactory.create(throwable).camera) }
                )
        }
    }

    override fun onStop() {
        // Disposing here keeps a slow slide or furniture load from touching the fragment after the
        // screen has stopped; readiness stays as it is.
        subscriptions.disposeAll()
    }

    /** The search (no shortcut) opens the catalogs to search in; a shortcut opens its target. */
    fun onShortcutSelected(shortcut: HomePageShortcut?) {
        // A null shortcut is the search entry, which opens the catalogs that can be searched.
        if (shortcut == null) {
            CatalogActivity.start(activity, CatalogItem(CatalogItem.Type.CATALOGS, CatalogItem.Kind.CATALOGS_FOR_SEARCH))
        } else {
            openShortcut(shortcut)
        }
    }

    fun openShortcut(shortcut: HomePageShortcut) {
        when (shortcut.shortcutType) {
            HomePageShortcut.ShortcutType.CATEGORY, HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY -> {
                // A category id missing from the cache opens nothing.
                val categories = DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData
                val category = categories.getCategory(shortcut.targetId())
                if (category != null) {
                    // The category's catalog is the parent item, so the catalog screen opens on
                    // that category as a direct child of its catalog.
                    val parent = CatalogItem(CatalogItem.Type.CATEGORIES, CatalogItem.Kind.DIRECT_CHILDREN, category.catalog())
                    CatalogActivity.start(activity, CatalogItem.childOf(activity, parent, category))
                }
            }
            HomePageShortcut.ShortcutType.FURNITURE -> {
                // An item ref with no stored furniture opens nothing.
                val furniture = DataLayer.instance.furnitureStorage().findByRef(shortcut.itemRef)
                if (furniture != null) {
                    CatalogActivity.startForFurniture(activity, furniture, null)
                }
            }
            HomePageShortcut.ShortcutType.NEXT_PAGE -> homeFragment()?.withViewSafe {
                // Moves the pager one page forward from its current page, for example from page 2
                // to page 3.
                it.pager.currentItem = it.pager.currentItem + 1
            }
            else -> {
                // AR, QR codes and white pages open nothing from the home page.
            }
        }
    }

    /**
     * A photo point chosen on a slide: its furniture is loaded for the home screen; no point (a tap
     * beside the points) tells the listener nothing is chosen.
     */
    fun onPoiSelected(view: InteractiveImageView, poi: PhotoPointOfInformation?) {
        // Without a HomeFragment there is nothing to update, so the tap is ignored.
        val fragment = homeFragment() ?: return
        if (poi == null) {
            // Clears the fragment's furniture before the listener hears that nothing is chosen.
            HomeFragment.setFurniture(fragment, com.google.common.base.Optional.absent())
            fragment.suspended?.onFurnitureSelected(fragment, null)
            return
        }
        // Loading is shown before the query starts, and the listeners end it on success, error or
        // completion.
        fragment.onLoadingStarted()
        val listeners = HomeFragmentListeners(fragment, poi)
        subscriptions.replace(Subscriptions.POI_FURNITURE) {
            // If the callable returns null, the Maybe completes empty, so the completion runnable
            // handles a photo point whose furniture is not stored.
            Maybe.fromCallable<Furniture> { DataLayer.instance.furnitureStorage().getById(poi.furnitureId.toLong()) }
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FurnitureConsumer(listeners), ErrorConsumer(listeners), CompletionRunnable(listeners))
        }
    }

    /**
     * Takes the first HomeFragment the activity's fragment manager holds, or null when there is
     * none.
     */
    private fun homeFragment(): HomeFragment? =
        activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()

    private enum class Subscriptions {
        POI_FURNITURE,
        SLIDES
    }
}
