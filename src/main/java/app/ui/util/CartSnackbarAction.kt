/*
 * An Rx Action that, when run, asks the catalog view to show a dialog with the add-to-cart success
 * text and a display-cart action. Choosing that action starts CartActivity from the stored
 * activity.
 */
package app.ui.util

import android.app.Activity
import app.ui.contracts.CatalogView
import app.util.AppUtils
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.maga.R
import io.reactivex.functions.Action

internal class CartSnackbarAction(
    private val rootView: CatalogView,
    private val activity: Activity
) : Action {

    override fun run() {
        class OpenCartAction : () -> Unit {
            /**
             * The intent is built only when the dialog action is invoked, not when the dialog is
             * shown.
             */
            override fun invoke() = activity.startActivity(CartActivity.launcher.newIntent(activity))
        }

        rootView.showDialog(
            AppUtils.getString(activity, R.string.sentence_add_cart_success),
            0,
            AppUtils.getString(activity, R.string.display_cart),
            OpenCartAction(),
            false
        )
    }
}
