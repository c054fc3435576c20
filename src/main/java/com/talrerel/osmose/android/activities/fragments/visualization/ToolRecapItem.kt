/*
 * Lists the recap items for the furniture of the displayed configuration and keeps them current
 * when the variant changes. onAttach fetches the RecapController for targetedController and calls
 * init. onCreate first reads the lazy configuration and builds the adapter only if that
 * configuration has furniture. onCreateView attaches the adapter to a vertical list, and onStart
 * fills it from the controller's project state. onVariantChanged pushes the configuration into the
 * session option data, refreshes every row and then asks the controller's listeners for a new
 * total price.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.catalog.controller.RecapControllerImpl
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.photo.adapter.RecapAdapter
import app.fields.switches.BaseController.ControllerPlacement
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.objects.RecapItemListener
import com.talrerel.osmose.android.maga.R
import app.recap.RecapItem
import app.list.RecyclerBuilder
import app.ui.widgets.BaseScreen
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.datalayer.cached.CachedCategoryData
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class ToolRecapItem : BaseFragment<ToolRecapItem.RecapItemView>(), RecapItemListener {

    /**
     * Evaluated once, on first use in onCreate after onAttach has set recap, and cached
     * afterwards. It throws IllegalStateException when no configuration is displayed.
     */
    private val configuration: Configuration by lazy { checkNotNull(recap!!.displayedConfiguration().orNull()) { "No configuration to display" } }
    private var recap: RecapController? = null
    private var mAdapter: RecapAdapter? = null

    override fun onVariantChanged() {
        when {
            // Returns early before attach, after detach, or when no adapter was built because the
            // configuration has no furniture.
            recap == null || mAdapter == null -> return
            else -> {
                AppSession.optionData().updateFromConfiguration(configuration)
                mAdapter!!.notifyAllItemsChanged()
                // Listeners update the total price only after the viewer and the list reflect the
                // new variant.
                (recap!! as RecapControllerImpl).listeners.forEach { it.requestTotalPriceUpdate() }
            }
        }
    }

    override fun onDatasheetClicked(configuration: Configuration) {
        // Does nothing once the fragment has no activity, and otherwise opens the catalog for the
        // clicked configuration's furniture.
        activity?.also {
            CatalogActivity.launcher.startForFurniture(it, configuration.furniture(), null)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        recap = baseController.getController(targetedController) as RecapController
                ?: throw ClassCastException("${activity!!.localClassName} must implement RecapController")
        // Must run before onCreate, because the lazy configuration reads from recap.
        recap!!.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A configuration without furniture gets no adapter, and its list stays empty.
        val f = configuration.furniture() ?: return
        // Built in onCreate because onCreateView and onStart use the adapter.
        mAdapter = RecapAdapter(
                creator = this,
                controller = this,
                furniture = f,
                category = (DataLayer.instance.dataFor(DataLayer.DataLayerType.CATEGORIES) as CachedCategoryData).getCategoryOfFurniture(f.id())
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)
        initViewContent(view, savedInstanceState)
        (view.findViewById<View>(R.id.recycler) as RecyclerView).also {
            it.setHasFixedSize(true)
            // With no adapter, no builder is added and the recycler stays empty.
            mAdapter?.let { adapter -> addRecyclerBuilder(RecyclerBuilder.createListFor(it, adapter, RecyclerView.VERTICAL)) }
        }
        return view
    }

    override fun onDetach() {
        recap = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Mirrors onCreate: without furniture there is no adapter to fill, so the `!!` below would
        // fail.
        if (configuration.furniture() == null) {
            return
        }
        mAdapter!!.setItems(
                (recap!! as RecapControllerImpl).state!!.project.let { p -> RecapItem.ofProject(configuration, p).map { mAdapter!!.createItem(it) } }
        )
    }

    override fun createViewInternal(root: View): RecapItemView = RecapItemView(root)

    companion object {
        fun newInstance(targetedController: ControllerPlacement): ToolRecapItem {
            return ToolRecapItem().apply {
                // The caller picks the controller placement that onAttach will resolve.
                arguments = Bundle().also { putArguments(it, BaseFragment.FragmentOpeningMode.NORMAL, targetedController) }
            }
        }
    }

    class RecapItemView(root: View) : BaseScreen(root) {

        /**
         * Nothing to restore: onCreateView finds the recycler itself.
         */
        override fun onRestoreState(savedInstanceState: Bundle?) {}

    }

}
