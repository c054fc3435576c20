/*
 * Wraps chooser categories in FlexibleAdapter items and turns a click on one into navigation in
 * each registered chooser controller. Controllers join through attachListener and leave through
 * detachListener, and the set is read again on every click. CategoryItem binds the name and the
 * photo into a CategoryViewHolder.
 */
package com.talrerel.osmose.android.adapters.chooser

import android.view.View
import androidx.fragment.app.Fragment
import app.adapters.chooser.ChooserNavigationBaseAdapter
import app.catalog.categories.ConfiguratorHelper
import app.catalog.controller.ChooserControllerImpl
import app.catalog.listing.ChooserNavigationItem
import app.list.BaseItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Lists the categories of a chooser section; a click opens the clicked category in the navigation
 * of every attached chooser controller.
 */
class ChooserNavigationCategoryAdapter(context: Fragment, isHorizontal: Boolean) :
    ChooserNavigationBaseAdapter<ConfiguratorHelper.ChooserCategoryData>(context, isHorizontal) {

    /**
     * A HashSet, so a controller attached twice is held once, and controllers are visited in no
     * set order.
     */
    private val listeners = HashSet<ChooserControllerImpl>()

    fun attachListener(listener: Any) {
        // Anything other than a ChooserControllerImpl is ignored without error, so callers may
        // pass any listener object.
        if (listener is ChooserControllerImpl) {
            listeners.add(listener)
        }
    }

    fun detachListener(listener: Any) {
        // Removing an object that was never attached does nothing.
        listeners.remove(listener)
    }

    fun toItem(category: ConfiguratorHelper.ChooserCategoryData): BaseItem<ConfiguratorHelper.ChooserCategoryData, out FlexibleViewHolder> =
        CategoryItem(category)

    override fun onItemClickInternal(item: BaseItem<ConfiguratorHelper.ChooserCategoryData, out FlexibleViewHolder>, position: Int): Boolean {
        val category = item.content()
        // Each controller is handled on its own: one that lacks the category or a navigation is
        // skipped, and the others still get the category.
        for (controller in listeners) {
            val data = controller.data()
            // The category opens in the section that holds it.
            val sectionIndex = data.sections.indexOfFirst { it.content.findById(category.id) != null }
            // indexOfFirst gives -1 when no section finds the id. For example, with sections A and
            // B where only B holds the category, the index is 1 and the category opens in B.
            if (sectionIndex >= 0) {
                // The ?. call does nothing when the controller's data has no navigation.
                data.navigation?.displayItem(ChooserNavigationItem(sectionIndex, category))
            }
        }
        // false is returned whether or not any controller displayed the category.
        return false
    }

    /**
     * Adds nothing to the base holder; it gives CategoryItem a concrete holder type.
     */
    class CategoryViewHolder(itemView: View, adapter: FlexibleAdapter<*>, isHorizontal: Boolean) :
        ChooserNavigationBaseAdapter.ViewHolder(itemView, adapter, isHorizontal)

    inner class CategoryItem(category: ConfiguratorHelper.ChooserCategoryData) : ChooserItem<CategoryViewHolder>(category) {
        /**
         * Uses the category's photo url when it is present and not null, and the placeholder
         * drawable otherwise, loading either through the same request manager.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: CategoryViewHolder, position: Int, payloads: List<*>) {
            val category = content()
            holder.title.text = category.name
            val url = category.photoUrl
            val request = if (url.isPresent && url.get() != null) {
                getRequestManager(holder.photo.context).load(url.get())
            } else {
                getRequestManager(holder.photo.context).load(com.talrerel.osmose.android.maga.R.drawable.placeholder_no_photo)
            }
            // glideOptions must hold an entry for the current photoStyle; without one, !! throws a
            // NullPointerException during binding.
            holder.photo.set(request.apply(glideOptions[photoStyle]!!))
        }

        /**
         * Empty and regular holders are built the same way, with the same isHorizontal flag.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): CategoryViewHolder =
            CategoryViewHolder(itemView, adapter, isHorizontal)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): CategoryViewHolder =
            CategoryViewHolder(itemView, adapter, isHorizontal)
    }
}
