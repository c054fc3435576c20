/*
 * Validates the parametric form when its validate button is clicked. Nothing happens until the
 * controller is ready. Then the required decimal and integer keys are checked and errors are
 * shown. Only a fully valid form hides the keyboard and proceeds.
 */
package app.catalog.callbacks

import android.view.View
import app.catalog.controller.CatalogControllerImpl
import app.ui.util.ViewUtils
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricBaseFragment

class SearchClickListener(
    val owner: CatalogParametricBaseFragment.ValidateButtonSetup
) : View.OnClickListener {

    override fun onClick(view: View) {
        val controller = owner.fragment.controller!!
        if (controller.isReady) {
            val fragment = owner.fragment
            fragment.checkDataValidity()
            val invalidDecimals = (fragment.catalogController!! as CatalogControllerImpl).parametric.data().invalidKeysIn(*fragment.requiredBigDecimals())
            val invalidIntegers = (fragment.catalogController!! as CatalogControllerImpl).parametric.data().invalidKeysIn(*fragment.requiredIntegers())
            fragment.updateErrors(invalidDecimals, invalidIntegers)
            // Both lists must be empty, so one invalid key in either list blocks
            // onValidateClicked.
            if (invalidDecimals.isEmpty() && invalidIntegers.isEmpty()) {
                ViewUtils.hideKeyboard(owner.fragment.activity!!.currentFocus)
                owner.fragment.onValidateClicked()
            }
        }
    }
}
