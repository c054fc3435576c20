/*
 * Lists the catalogs a navigation can start from and turns a click on one into the next catalog
 * step. The fragment takes the catalog controller of its placement in onAttach and drops it in
 * onDetach. The adapter made in onCreate sends its clicks back to the fragment, and onCreateView
 * hands that adapter to a vertical list. refreshContent reads the catalogs only while the adapter
 * is empty and delivers them on the main thread through a keyed subscription. A click builds a
 * search or categories step, then either starts the catalog activity or hands the step to the
 * current navigation.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ConfiguratorSettings as ControllerApp
import app.catalog.controller.CatalogControllerImpl
import app.catalog.navigation.CatalogController
import app.datalayer.DataLayer
import app.fields.switches.BaseController
import app.fragments.listeners.CatalogAddConsumer
import app.fragments.listeners.CatalogCollector
import app.fragments.listeners.CatalogErrorConsumer
import app.fragments.listeners.CatalogItemsLoadAction
import app.list.RecyclerBuilder
import app.photo.adapter.CatalogAdapter
import app.ui.callbacks.CatalogListener
import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The catalogs a navigation starts from. A click opens the categories of the catalog, or its
 * search when the navigation lists the catalogs to search in.
 */
class CatalogListFragment :
    BaseFragment<CatalogListFragment.CatalogListView>(),
    CatalogListener {

    /** The adapter of the catalogs, made in onCreate. */
    var catalogAdapter: CatalogAdapter? = null
        private set

    /** The catalog controller of the placement the fragment is shown in, while attached. */
    var controller: CatalogController? = null
        private set

    override fun createViewInternal(root: View) = CatalogListView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The placement stored by create selects the controller. The refreshes and clicks that
        // follow dereference it with !!, so they must run while the fragment is attached.
        controller = baseController.getController(targetedController) as CatalogController
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement CatalogController")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        catalogAdapter = CatalogAdapter(this)
        catalogAdapter!!.listeners.add(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_catalogs, container, false).also {
            initViewContent(it, savedInstanceState)
            withViewSafe {
                // This tells RecyclerView that changes to its items never change its own size, so
                // it can skip laying itself out again.
                recycler.setHasFixedSize(true)
                addRecyclerBuilder(
                    RecyclerBuilder.createListFor(recycler, catalogAdapter!!, RecyclerView.VERTICAL)
                        .setEmptyView(emptyView)
                )
            }
        }

    override fun onDetach() {
        // This is cleared before the superclass detach. A refresh or click arriving after detach
        // then fails on its !!, rather than reaching the controller of a gone activity.
        controller = null
        super.onDetach()
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // The catalogs are read once; a filled list is kept as it is.
        if (catalogAdapter!!.isEmpty()) {
            // isForSearch chooses which catalogs are read. A search navigation, for example, calls
            // getCatalogs(true).
            val catalogs = DataLayer.instance.catalogData().getCatalogs(controller!!.isForSearch)
            val collector = CatalogCollector(this)
            // The subscription is held under the CATALOGS key. Results are observed on the main
            // thread, where the collector's add, error and completion consumers run.
            subscriptions.add(CatalogListSubscriptions.CATALOGS) {
                catalogs.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CatalogAddConsumer(collector), CatalogErrorConsumer(collector), CatalogItemsLoadAction(collector))
            }
        }
    }

    override fun onCatalogClicked(catalog: Catalog, position: Int) {
        val catalogController = controller!! as CatalogControllerImpl
        // Clicks are dropped while the controller is inactive or its activity is busy.
        if (catalogController.isReady && !catalogController.getActivity.isBusy()) {
            try {
                // For example, in a search navigation a click yields a FURNITURES / SEARCH_RESULTS
                // step holding the catalog. Otherwise it yields a CATEGORIES / DIRECT_CHILDREN
                // step.
                val item =
                    if (catalogController.isForSearch) {
                        CatalogItem(CatalogItem.Type.FURNITURES, CatalogItem.Kind.SEARCH_RESULTS, catalog)
                    } else {
                        CatalogItem(CatalogItem.Type.CATEGORIES, CatalogItem.Kind.DIRECT_CHILDREN, catalog)
                    }
                // In HOME display mode the step opens in a new CatalogActivity. In other modes the
                // current navigation shows it, and nothing happens when there is no navigation.
                if (catalogController.displayMode() == CatalogController.DisplayMode.HOME) {
                    CatalogActivity.start(catalogController.getActivity, item)
                } else {
                    catalogController.data().navigation?.displayItem(item)
                }
            } catch (error: Throwable) {
                // Any failure while building or opening the step is reported through the base
                // controller with the generic error message, not rethrown.
                baseController.accept(ErrorFactory.create(error).apply { setMessage(getString(R.string.error_generic)) }.camera)
            }
        }
    }

    enum class CatalogListSubscriptions {
        CATALOGS
    }

    class CatalogListView(root: View) : FragmentViewContent(root) {
        internal val recycler: RecyclerView by lazy {
            findView<View>(R.id.fragment_catalogs_recycler) as RecyclerView
        }

        internal val emptyView: View by lazy {
            findView<View>(android.R.id.empty)!!
        }
    }

    companion object {
        /**
         * The opening mode follows the placement: DRAWER when the placement is in the drawer,
         * NORMAL otherwise. Both go into the arguments bundle, so they survive the fragment being
         * recreated.
         */
        fun create(targetedController: BaseController.ControllerPlacement): CatalogListFragment =
            CatalogListFragment().also {
                it.arguments = Bundle().also { bundle ->
                    BaseFragment.putArguments(
                        bundle,
                        if (targetedController.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL,
                        targetedController,
                    )
                }
            }
    }
}
