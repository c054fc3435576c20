/*
 * Holds the loaded targets and a completion callback. Invoking it runs ApplyTargetsFunction on the
 * owner's view.
 */
package app.chooser.targets

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

class ReloadTargetsFunction(
    val targets: List<Any>,
    val onDone: () -> Unit,
    val owner: Chooser_Base,
    view: Chooser_Base.BaseView
) : Function0<Unit> {
    override fun invoke() {
        // The apply step gets this instance, so it reads targets and onDone from here.
        val apply = ApplyTargetsFunction(this)
        owner.withView { apply(it) }
    }
}
