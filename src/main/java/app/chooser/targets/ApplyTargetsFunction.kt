package app.chooser.targets

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

import app.screens.controllers.ConfigurationChooserController

class ApplyTargetsFunction(val reloadAction: ReloadTargetsFunction) : Function1<Chooser_Base.BaseView, Unit> {

    /**
     * A missing controller skips storing targets, but onDone and pop still run.
     */
    override fun invoke(view: Chooser_Base.BaseView) {
        (reloadAction.owner.chooser.getChooserController() as ConfigurationChooserController?)?.state()?.targets = reloadAction.targets
        reloadAction.onDone()
        // Pops after onDone, so the callback runs while this screen is still on top.
        view.navigator().pop()
    }
}
