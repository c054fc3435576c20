/*
 * Shows the recap controller's configurations as a vertical recycler list in which each entry can
 * be opened or checked. On attach the fragment gets the controller for its placement from
 * baseController and initialises it. On create it builds the adapter and registers itself for
 * click and check events, and onCreateView then attaches that adapter, so onCreate must run before
 * onCreateView. Each onStart reloads the items from the controller's configuration map. Clicks and
 * toggles write back into the same controller, and onDetach drops the reference to it.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import app.activities.base.BaseActivity
import app.catalog.controller.RecapControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.photo.adapter.ConfigurationAdapter
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.objects.OnConfigurationChecked
import com.talrerel.osmose.android.interfaces.objects.OnConfigurationClicked
import com.talrerel.osmose.android.maga.R
import app.list.RecyclerBuilder
import app.ui.widgets.BaseScreen
import app.analytics.ConfiguratorSettings as ControllerApp
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import app.util.PhotoStyle

class ToolRecapList : BaseFragment<ToolRecapList.RecapListView>(), OnConfigurationClicked,
    OnConfigurationChecked {

    private var recap: RecapController? = null
    private var mAdapter: ConfigurationAdapter? = null

    class RecapListView(root: View) : BaseScreen(root) {
        override fun onRestoreState(savedInstanceState: Bundle?) = Unit
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        recap = baseController.getController(targetedController) as RecapController
        // init() runs on every attach, before onCreate builds the adapter that the later refresh
        // fills.
        val controller = recap
            ?: throw ClassCastException("${activity!!.localClassName} must implement RecapController")
        (controller as RecapControllerImpl).init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The third argument is true for every placement except RECAP_PROJECT.
        mAdapter = ConfigurationAdapter(
            this, PhotoStyle.CENTER_CROP,
            targetedController != BaseController.ControllerPlacement.RECAP_PROJECT
        )
        // Registering this fragment sends adapter clicks to onConfigurationClicked and check
        // changes to onConfigurationToggled.
        mAdapter!!.listeners.add(this)
        mAdapter!!.checkListeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater
        .inflate(R.layout.basic_recycler, container, false)
        .also { view ->
            initViewContent(view, savedInstanceState)
            val recycler = view.findViewById<RecyclerView>(R.id.recycler)!!
            recycler.setHasFixedSize(true)
            addRecyclerBuilder(
                RecyclerBuilder.createInversedListFor(
                    recycler = recycler,
                    adapter = mAdapter!!,
                    orientation = RecyclerView.VERTICAL
                )
            )
        }

    override fun onDetach() {
        // With the reference cleared, any refresh or event that arrives before the next attach
        // fails on the !! dereferences.
        recap = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // refreshContent gets no targets here, so shouldRefresh alone decides whether the list
        // reloads.
        refreshContent()
    }

    override fun createViewInternal(root: View) = RecapListView(root)

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        // Items are rebuilt only when shouldRefresh accepts the targets, and each map entry
        // becomes one content item built from its key and value.
        if (BaseActivity.shouldRefresh(null, pTargets = *refreshables)) {
            mAdapter!!.setItemsAsync(
                (recap!! as RecapControllerImpl).configurations().map { entry ->
                    mAdapter!!.contentItem(entry.key, entry.value)
                }
            )
        }
    }

    override fun onConfigurationClicked(config: Configuration, position: Int) {
        (recap!! as RecapControllerImpl).run {
            // For example, three configurations give DETAILS_FROM_LIST and one gives
            // DETAILS_SINGLE.
            viewState = if (configurations.size > 1)
                RecapController.ViewState.DETAILS_FROM_LIST
            else RecapController.ViewState.DETAILS_SINGLE
            // The view state and the shown config are both set before notifyUpdateView, so the
            // update reads both new values.
            displayedConfig = Optional.of(config)
            notifyUpdateView()
        }
    }

    override fun onConfigurationToggled(config: Configuration, checked: Boolean) {
        // The selection-change flag is computed per listener against the state captured before the write, so
        // it is true only when this change moved the recap between having no checked configuration
        // and having at least one.
        val recapImpl = recap!! as RecapControllerImpl
        val hadSelectedConfigs = recapImpl.hasSelectedConfigs()
        recapImpl.configurations[config] = checked
        recapImpl.listeners.forEach { listener ->
            listener.selectionStateChanged(hadSelectedConfigs != recapImpl.hasSelectedConfigs())
            // Each listener is asked for a total price update on every toggle, even when the
            // selection flag is false.
            listener.requestTotalPriceUpdate()
        }
    }

    companion object {
        fun newInstance(targetedController: BaseController.ControllerPlacement): ToolRecapList {
            val fragment = ToolRecapList()
            val args = Bundle()
            // The opening mode and placement go into the arguments bundle, which Android keeps
            // when it recreates the fragment.
            BaseFragment.putArguments(args, BaseFragment.FragmentOpeningMode.NORMAL, targetedController)
            fragment.arguments = args
            return fragment
        }
    }
}
