/*
 * A fragment that shows configurable targets in a horizontal recycler and sends clicks to the
 * app's UI presenter. onCreate creates the adapter and registers the fragment as its click
 * listener. onCreateViewInternal builds the list around that adapter. onStart installs a
 * TargetsSubscriber, and onDataChanged restores a scroll position that onDestroyView saved on the
 * navigation item. prepareItems throws, so content comes from the adapter and the subscriber, not
 * from section preparation.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import app.adapters.chooser.ConfigurableTargetsAdapter
import com.talrerel.osmose.android.interfaces.objects.OnConfigurableTargetClickedListener
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.ChooserNavigationItem
import app.list.HeaderFooterAdapter
import app.list.RecyclerBuilder
import app.chooser.targets.TargetsSubscriber
import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorHelper
import app.error.AppException
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget

class ChooserConfigurableTargets : Chooser_Base(ChooserNavigationTargets.chooserType),
    OnConfigurableTargetClickedListener {

    // region Properties

    private var adapter: ConfigurableTargetsAdapter? = null
    override val manageContent = false

    /**
     * The value is read from navigationItem on first access, and !! throws if that item has no
     * targeted config id.
     */
    internal val targetedConfig: Long by lazy {
        navigationItem.targetedConfigId!!
    }

    // endregion Properties

    // region Methods

    public override fun adapter(): HeaderFooterAdapter<*>? = adapter

    override fun prepareItems(
        sections: List<ConfiguratorHelper.ChooserSectionData>,
        categories: Map<ConfiguratorHelper.ChooserSectionData, ConfiguratorHelper.ChooserCategoryData>
    ): () -> Unit {
        throw AppException("Prepare item is not implemented here and should not be called.")
    }

    override fun onCreateViewInternal() {
        withViewSafe {
            // adapter!! depends on onCreate having created the adapter, which the fragment
            // lifecycle runs before view creation.
            RecyclerBuilder.createListFor(dataRecycler, adapter!!, RecyclerView.HORIZONTAL)
                .apply {
                    addPaddingDecoration(
                        resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins)
                    )
                    // The qualified receiver takes emptyView from the withViewSafe scope, not from
                    // the builder's own property.
                    emptyView = this@withViewSafe.emptyView
                }
                .setDataListener(this@ChooserConfigurableTargets)
                .also {
                    addRecyclerBuilder(it)
                }
        }
    }

    /** The clicked target is handed to the configurator's UI presenter. */
    override fun onTargetClicked(configurableTarget: ConfigurableTarget<*>, position: Int) {
        ServiceLocator.get<AppComponent>().uiPresenter.onConfigurableTargetSelected(configurableTarget)
    }

    override fun onDataChanged() {
        super.onDataChanged()
        adapter?.let {
            // This restores the offset that onDestroyView stored, so a rebuilt view resumes at the
            // earlier scroll position. Nothing happens while the adapter is null.
            RecyclerBuilder.applySavedScrollPosition(
                this,
                it,
                navigationItem.savedScrollPosition
            ) { dataRecycler }
        }
    }

    // endregion Methods

    // region Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter is built only when absent. Adding this fragment to its listeners is what
        // routes item clicks to onTargetClicked.
        if (adapter == null) {
            adapter = ConfigurableTargetsAdapter(this)
                .also {
                    it.listeners.add(this)
                }
        }
    }

    override fun onStart() {
        super.onStart()
        // Because replace uses a fixed key, each onStart swaps in a fresh subscriber instead of
        // adding another one.
        subscriptions.replace("ChooserConfigurableTargetDataKey", TargetsSubscriber(this))
    }

    override fun onDestroyView() {
        // The position is saved before super.onDestroyView, while dataRecycler is still reachable.
        // It is kept on navigationItem so that it outlives the view.
        RecyclerBuilder.retrieveScrollPosition(
            this,
            { dataRecycler }
        ) {
            navigationItem.savedScrollPosition = it
        }
        super.onDestroyView()
    }

    override val emptyMessage: String by lazy {
        // The string is resolved on first use, which needs the fragment to be attached to a
        // context.
        getString(R.string.no_shade)
    }

    // endregion Fragment

    companion object {
        // region Methods

        fun newInstance(
            navigationItem: ChooserNavigationItem
        ) = ChooserConfigurableTargets().apply {
            arguments = Bundle().apply {
                // The item is put into the arguments through the base helper, so it survives
                // fragment recreation with the rest of the arguments.
                Chooser_Base.putNavigationItem(this, navigationItem)
            }
        }

        // endregion Methods
    }
}
