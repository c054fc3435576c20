/*
 * Sets up a fragment transaction that puts a new Chooser_Container for the request's container and
 * target into the chooser's fragment container, with enter and exit animations chosen from the
 * request. The caller still has to commit the transaction.
 */
package app.chooser.actions

import androidx.fragment.app.FragmentTransaction
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.maga.R

class ChooserReplaceTransaction(
    val owner: ChooserReplaceRequest,
    val chooser: Chooser_Container.View
) : Function1<FragmentTransaction, Unit> {

    override fun invoke(transaction: FragmentTransaction) {
        // A request with animate false gets plain fades. Otherwise slideLeft selects the
        // direction: for example, animate true with slideLeft false gives slide_in_right and
        // slide_out_right.
        transaction.setCustomAnimations(
            when {
                !owner.animate -> android.R.anim.fade_in
                owner.slideLeft -> R.anim.slide_in_left
                else -> R.anim.slide_in_right
            },
            when {
                !owner.animate -> android.R.anim.fade_out
                owner.slideLeft -> R.anim.slide_out_left
                else -> R.anim.slide_out_right
            }
        )
        transaction.replace(
            chooser.fragmentContainer().id,
            Chooser_Container.newInstance(owner.container, owner.target)
        )
    }
}
