package app.chooser.targets

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

/**
 * The targets are applied only once the chooser's view is available.
 */
class ReloadTargetsFunction(
    val targets: List<Any>,
    val onDone: () -> Unit,
    val owner: TargetsEditAction,
    view: Chooser_Base.BaseView
) : Function0<Unit> {

    override fun invoke() {
        owner.chooser.withView(ApplyTargetsFunction(this))
    }
}
