/*
 * Forwards a click to every listener on the owning item's adapter with the category's link, which
 * has to be non-null by the time of the click.
 */
package app.photo.adapter

import android.view.View
import app.photo.adapter.CategoryChildAdapter.CategoryChildListListener
import app.photo.adapter.CategoryChildAdapter.CategoryChildItem
import app.photo.adapter.CategoryChildAdapter.CategoryContent

/**
 * [View.OnClickListener] linked with a [CategoryContent]'s link.
 */
class CategoryClickListener(
    private val owner: CategoryChildItem,
    private val category: CategoryContent,
) : View.OnClickListener {
    public override fun onClick(view: View) {
        for (listener: CategoryChildListListener in owner.adapter.listeners) {
            listener.onCategoryUrlClicked(category.link!!)
        }
    }
}
