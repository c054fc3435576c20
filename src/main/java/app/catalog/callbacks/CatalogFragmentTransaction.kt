/*
 * Fills in the fragment transaction that changes the catalog child shown in the host's container.
 * When the host animates, the controller's next enter and exit animations are set first, because
 * custom animations only apply to operations added after them. A target fragment then replaces the
 * container's content.
 */
package app.catalog.callbacks

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.catalog.controller.MultiCatalogControllerImpl
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment

class CatalogFragmentTransaction(
    private val target: CatalogFragment?,
    private val parent: CatalogHostFragment,
    private val view: MultiCatalogView,
    private val controller: MultiCatalogControllerImpl
) : Function1<FragmentTransaction, Unit> {
    override fun invoke(transaction: FragmentTransaction) {
        if (parent.animate) {
            transaction.setCustomAnimations(
                controller.nextAnimations.enter,
                controller.nextAnimations.exit
            )
        }
        // Without a target fragment the current child fragment is removed
        if (target == null) {
            val old: Fragment? = parent.fragment.childFragmentManager
                .findFragmentById(view.fragmentContainer.id)
            if (old != null)
                transaction.remove(old)
        } else transaction.replace(view.fragmentContainer.id, target)
    }
}
