package app.chooser.targets

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets

import app.core.access.Controllers
import app.core.controller.Controller

import io.reactivex.disposables.Disposable

/**
 * The returned Disposable must be kept by the caller to cancel the request.
 */
class TargetsSubscriber(val targets: ChooserConfigurableTargets) : () -> Disposable {

    override fun invoke(): Disposable {
        val controller = (Controllers.get() as Controller).configurator
        // The delegate value may be any Number; it is widened to a Long id.
        val id = targets.targetedConfigDelegate.value as Number
        return controller.configurableTargets(id.toLong())
            .subscribe(TargetsConsumer(this), ErrorConsumer(this))
    }
}
