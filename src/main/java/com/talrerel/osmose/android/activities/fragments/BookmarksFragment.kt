/*
 * Shows the user's bookmarked furniture in a grid and handles clicks on its items. When a
 * bookmarks refresh is requested, the stored bookmark ids are observed, turned into furniture
 * lists through FurnitureByIdsMapper, and delivered on the main thread to a BookmarksCollector
 * built around this fragment, registered under the DATA subscription key. The controller is
 * fetched in onAttach for the placement that matches the opening mode, and cleared in onDetach.
 * The adapter is made in onCreate, before onCreateView wires it into the recycler. Toggling a
 * bookmark asks the base controller to refresh bookmarks.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.google.common.base.Optional
import app.activities.base.BaseActivity
import app.activities.base.BaseActivity.HomeBehavior
import com.talrerel.osmose.android.activities.controllers.BookmarksControllerImpl
import app.photo.adapter.CategoryChildAdapter
import com.talrerel.osmose.android.interfaces.controllers.BookmarksController
import app.fields.switches.BaseController
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.ui.util.BookmarksHelper
import app.fragments.listeners.BookmarkClickListener
import app.fragments.listeners.BookmarksCollector
import app.fragments.listeners.BookmarksRefreshAction
import app.fragments.listeners.ErrorMessageConsumer
import app.fragments.listeners.FurnitureAddConsumer
import app.ui.util.ConfigurationConsumer
import app.ui.util.ConfigurationLoader
import app.ui.util.ThrowableConsumer
import app.ui.util.UrlLauncher
import app.list.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import app.database.DataManager
import catalog.logs.CameraError.ErrorFactory
import app.analytics.ConfiguratorSettings as ControllerApp
import app.cache.ControllerUtils
import app.util.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList

class BookmarksFragment :
    BaseFragment<BookmarksFragment.BookmarkView>(),
    CategoryChildAdapter.CategoryChildListListener {

    /**
     * Backing adapter, null until onCreate runs; later lifecycle methods dereference it with !!.
     */
    private var mAdapter: CategoryChildAdapter? = null

    /** The adapter of the bookmarks list, made in onCreate. */
    val adapter: CategoryChildAdapter?
        get() = mAdapter
    /**
     * Set in onAttach and cleared in onDetach, so the click handlers that use !! must only run
     * while the fragment is attached.
     */
    private var controller: BookmarksController? = null

    override fun createViewInternal(root: View) =
        BookmarkView(root)

    /**
     * Does nothing unless shouldRefresh accepts BOOKMARKS against the passed targets.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.BOOKMARKS, pTargets = *refreshables)) {
            // Each list of ids emitted by the bookmark storage is flatMapped into a Flowable of
            // the matching furniture, so every change to the ids starts a new lookup.
            val furnitures = DataManager.getBookmarkStorage().observeIds()
                .flatMap(FurnitureByIdsMapper)
            val collector = BookmarksCollector(this)
            subscriptions.add(BookmarksSubscriptions.DATA) {
                // Item, error and completion callbacks all feed the same collector, and observeOn
                // makes them run on the Android main thread.
                furnitures.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(FurnitureAddConsumer(collector), ErrorMessageConsumer(collector), BookmarksRefreshAction(collector))
            }
        }
    }

    override fun onFurnitureWebClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture) {
        // url() is read with get() only after hasUrl() confirms it is present; activity!! throws
        // if the fragment is detached.
        if (furniture.hasUrl()) {
            UrlLauncher.openUrl(activity!!, furniture.url().get())
        }
    }

    /**
     * Delegates the click with its position to the controller and always returns false.
     */
    override fun onFurnitureClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int): Boolean {
        controller!!.onFurnitureClicked(furniture, position)
        return false
    }

    override fun onCategoryUrlClicked(urlToOpen: String) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The placement follows the same DRAWER/ACTIVITY rule as newInstance, so the controller
        // matches the arguments the fragment was created with.
        controller = baseController.getController(
            if (openingMode === BaseFragment.FragmentOpeningMode.DRAWER)
                BaseController.ControllerPlacement.BOOKMARKS_IN_DRAWER
            else BaseController.ControllerPlacement.BOOKMARKS_IN_ACTIVITY
        ) as BookmarksController
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement BookmarksController")
        }
        // The controller is configured only once with the fragment's opening mode
        if (!controller!!.isInitialized()) {
            (controller!! as BookmarksControllerImpl).setup(openingMode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onCreateView so it exists before the recycler builder needs
        // it; the fragment registers itself for item callbacks.
        mAdapter = CategoryChildAdapter(this, baseController, null, PhotoStyle.FIT_CENTER, false)
        mAdapter!!.listeners.add(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_bookmarks_normal, container, false).also {
            initViewContent(it, savedInstanceState)
            // The column count comes from a separate integer resource in drawer mode, e.g. a
            // narrower drawer can use fewer columns than the full activity.
            val spanCount: Int = resources.getInteger(
                if (openingMode === BaseFragment.FragmentOpeningMode.DRAWER)
                    R.integer.bookmarks_recyclers_indrawer_columns else R.integer.bookmarks_recyclers_columns
            )
            withViewSafe {
                recycler.setHasFixedSize(true)
                browseCatalogButton.setText(AppUtils.getString(this.context, R.string.catalog, *arrayOfNulls<Any>(0)))
                // The listener gets both the fragment and the view content.
                browseCatalogButton.setOnClickListener(BookmarkClickListener(this@BookmarksFragment, this))
                // Builds a vertical grid on the shared adapter with item padding, and registers
                // emptyView as the view to use when the list is empty.
                addRecyclerBuilder(
                    RecyclerBuilder.createGridFor(recycler, mAdapter!!, RecyclerView.VERTICAL).setSpanCount(spanCount)
                        .addPaddingDecoration(this.resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin))
                        .setEmptyView(emptyView)
                )
                // Only in drawer mode does the fragment set the title and make the home button act
                // as back.
                if (openingMode === BaseFragment.FragmentOpeningMode.DRAWER) {
                    baseController.setTitle(this@BookmarksFragment.getString(R.string.favorite))
                    baseController.setHomeBehavior(HomeBehavior.BACK)
                }
            }
        }

    /**
     * Drops the controller reference before the base class detaches.
     */
    override fun onDetach() {
        controller = null
        super.onDetach()
    }

    /**
     * Keys for this fragment's subscriptions; DATA is the only key, used by refreshContent.
     */
    enum class BookmarksSubscriptions {
        DATA
    }

    /**
     * Views are looked up lazily on first access; browseCatalogButton is searched inside
     * emptyView, so it belongs to the empty-state layout.
     */
    class BookmarkView(root: View) : FragmentViewContent(root) {
        internal val recycler: RecyclerView by lazy {
            findView<View>(R.id.fragment_bookmarks_recycler) as RecyclerView
        }

        internal val emptyView: View by lazy {
            findView<View>(android.R.id.empty)!!
        }

        internal val browseCatalogButton by lazy {
            emptyView.findViewById<TalrerelButton>(R.id.fragment_bookmarks_empty_button)!!
        }

        override fun bindViews(savedState: Bundle?) {}
    }

    override fun onServerCaptureVisualizeClicked(item: CategoryChildAdapter.CategoryChildItem, serverCapture: ServerCapture) {}
    override fun onFurnitureLongClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {}
    override fun onFurnitureBookmarkClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {
        // On success the base controller is asked to refresh BOOKMARKS; on failure the throwable
        // is wrapped with the furniture and passed to the base controller.
        BookmarksHelper.toggleBookmark(furniture, subscriptions, { _: Boolean ->
            baseController.refreshContent(ControllerApp.Refreshable.BOOKMARKS)
        },
            { throwable: Throwable ->
                baseController.accept(ErrorFactory.create(throwable).withFurniture(furniture).camera)
            })
    }

    /**
     * Reads the furniture's configuration with an absent optional argument, then hands it to a
     * consumer that runs the VISUALIZE action in the host activity; the same onError handles both
     * loader and read failures.
     */
    override fun onFurnitureVisualizeClicked(item: CategoryChildAdapter.CategoryChildItem, furniture: Furniture, position: Int) {
        val hostActivity = activity!!
        val onError = { throwable: Throwable ->
            baseController.accept(ErrorFactory.create(throwable).withFurniture(furniture).camera)
        }
        ControllerUtils.readConfiguration(furniture.id(), Optional.absent(), subscriptions, ConfigurationConsumer(hostActivity, CatalogItem.Action.VISUALIZE, ConfigurationLoader(subscriptions, onError), null),
            ThrowableConsumer(onError))
    }

    companion object {
        /**
         * Stores the opening mode and its matching controller placement in the arguments, using
         * the same rule as onAttach.
         */
        fun newInstance(openingMode: BaseFragment.FragmentOpeningMode) =
            BookmarksFragment().also {
                it.arguments = Bundle().also { bundle ->
                    BaseFragment.putArguments(
                        bundle, openingMode,
                        if (openingMode === BaseFragment.FragmentOpeningMode.DRAWER)
                            BaseController.ControllerPlacement.BOOKMARKS_IN_DRAWER
                        else BaseController.ControllerPlacement.BOOKMARKS_IN_ACTIVITY
                    )
                }
            }
    }
}
