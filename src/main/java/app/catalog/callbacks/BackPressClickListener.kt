/*
 * Turns a click on any view into a back press on the owner fragment's activity.
 */
package app.catalog.callbacks

import android.view.View

class BackPressClickListener(private val owner: CatalogBackOwner) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.fragment.activity!!.onBackPressed()
    }
}
