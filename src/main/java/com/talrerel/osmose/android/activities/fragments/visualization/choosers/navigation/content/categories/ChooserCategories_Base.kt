/*
 * Shows a grid of chooser sub-categories and keeps its multi-selection in step with the chosen
 * parts. The fragment's lifecycle fixes the call order: onCreate builds the adapter and the action
 * mode that wraps it, onCreateViewInternal attaches the chooser controller to the adapter and sets
 * up the grid, and onDestroyView detaches it again. Item changes take two steps: prepareItems
 * builds the item list and returns a deferred call that hands it to the adapter.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import app.catalog.controller.ChooserControllerImpl
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.adapters.chooser.ChooserNavigationCategoryAdapter
import app.fields.switches.BaseController
import com.talrerel.osmose.android.maga.R
import app.list.HeaderFooterAdapter
import app.list.RecyclerActionMode
import app.list.RecyclerBuilder
import app.list.BaseItem
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorHelper
import app.analytics.ServiceLocator
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import eu.davidea.viewholders.FlexibleViewHolder

abstract class ChooserCategories_Base constructor(controllerInstanceKey: BaseController.ControllerPlacement) : Chooser_Base(controllerInstanceKey) {
  /**
   * Created in onCreate; the `!!` uses in the view callbacks rely on onCreate having run first.
   */
  protected var mAdapter: ChooserNavigationCategoryAdapter? = null


  /**
   * Wraps mAdapter, so it must be rebuilt whenever mAdapter is replaced.
   */
  private var mActionMode: RecyclerActionMode<BaseItem<ConfiguratorHelper.ChooserCategoryData, out FlexibleViewHolder>>? = null

  override fun adapter(): HeaderFooterAdapter<*>? {
    return this.mAdapter;
  }

  override fun onCreateViewInternal() {
    this.withView {
        // The matching detach is in onDestroyView, so each attach is paired with one detach per
        // view.
        this@ChooserCategories_Base.mAdapter!!.attachListener(this@ChooserCategories_Base.chooserController!!);
        val spanCount = if (!bottomMenuUi) 1 else 2
        // Without the bottom menu the grid has one span and scrolls horizontally; with the bottom
        // menu it has two spans and scrolls vertically.
        this@ChooserCategories_Base.addRecyclerBuilder(RecyclerBuilder.createGridFor(this.dataRecycler, this@ChooserCategories_Base.mAdapter!!, if (bottomMenuUi) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL).apply {
            setSpanCount(spanCount)
            addPaddingDecoration(this@withView.resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins))
            setEmptyView(this@withView.emptyView)
            setDataListener(this@ChooserCategories_Base)
        });
    };
  }

  override fun invalidateItems() {
    // Posted to the UI thread so callers on any thread can request it; nothing happens if the
    // adapter is still null.
    this.activity!!.runOnUiThread(Runnable {
        mAdapter?.notifyAllItemsChanged()
    });
  }

  override fun onCreate(savedInstanceState : Bundle?){
    super.onCreate(savedInstanceState);
    this.mAdapter = ChooserNavigationCategoryAdapter(this, this.useConfiguratorBottomUI);
    this.mActionMode = RecyclerActionMode(this.mAdapter!!, RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION);
  }

  override fun onDestroyView() {
    // Detaches before super tears the view down, undoing the attach made in onCreateViewInternal.
    this.mAdapter!!.detachListener(this.chooserController!!);
    super.onDestroyView();
  }

  override fun clearList() {
    this.activity!!.runOnUiThread(Runnable {
        // Replacing the items with an empty list lets the grid show the empty view set in
        // onCreateViewInternal.
        mAdapter?.setItemsAsync(emptyList())
    });
  }

  /**
   * The sections argument is not read; only the values of categories are used.
   */
  override fun prepareItems(sections: List<ConfiguratorHelper.ChooserSectionData>, categories: Map<ConfiguratorHelper.ChooserSectionData, ConfiguratorHelper.ChooserCategoryData>): () -> Unit {
    // With the fallback block the caller gets a do-nothing lambda, so the returned function can
    // always be invoked.
    return this.withView({ {} }, {
        val items = arrayListOf<BaseItem<ConfiguratorHelper.ChooserCategoryData, out FlexibleViewHolder>>()
        // Only the sub-categories of each category are listed
        if (!categories.isEmpty()) {
          // Sub-categories are flattened in map iteration order; for example, two categories with
          // 3 and 2 sub-categories give 5 items.
          for (category in categories.values) {
            for (subCategory in category.subCategories) {
              items.add(
                  this@ChooserCategories_Base.mAdapter!!.toItem(subCategory)
              )
            }
          }
        }
        // The adapter update is deferred, so nothing changes until the caller invokes the returned
        // lambda.
        return@withView { this@ChooserCategories_Base.mAdapter!!.setItemsAsync(items) };
    });
  }

  override fun refreshPartSelection(items : List<PartChooserItem>){
    this.withViewOnUiThread {
        val controller = this@ChooserCategories_Base.chooserController;
        if (controller != null) {
          val actionMode = this@ChooserCategories_Base.mActionMode;
          if (actionMode != null) {
            val adapter = this@ChooserCategories_Base.mAdapter;
            if (adapter != null) {
              // Clears the previous selection first, so only the parts passed in this call end up
              // selected.
              actionMode.endSelection();
              // Assumes the controller is a ChooserControllerImpl; any other type throws here.
              val section = this@ChooserCategories_Base.navigationItem.findChooserCategory((controller as ChooserControllerImpl).data());
              if (section != null) {
                // Selects the categories matching the given parts
                for (category in ServiceLocator.get<AppComponent>().configuratorHelper.selectedShadeCategories(Optional.of(items), section)) {
                  actionMode.setItemSelected(adapter.toItem(category), true);
                }
              }
            }
          }
        }
    };
  }
}
