/*
 * Given the chooser view, passes the reload's Optionable targets to the cached option data and
 * then runs the completion callback.
 */
package app.chooser.targets

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import app.datalayer.DataLayer
import app.datalayer.cached.OptionData
import com.talrerel.osmose.core.model.interfaces.Optionable

class ApplyTargetsFunction(val reloadAction: ReloadTargetsFunction) : Function1<Chooser_Base.BaseView, Unit> {

    /**
     * The options of the displayed items are loaded before the items are shown.
     */
    override fun invoke(view: Chooser_Base.BaseView) {
        (DataLayer.instance.dataFor(DataLayer.DataLayerType.OPTIONS) as OptionData)
            .updateOptions(reloadAction.targets.filterIsInstance<Optionable>())
        // onDone is called only after updateOptions returns. Targets that are not Optionable are
        // left out of that update.
        reloadAction.onDone()
    }
}
