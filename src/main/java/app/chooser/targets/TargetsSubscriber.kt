/*
 * Starts the configurator helper's stream of configurable targets for the chooser's targeted
 * configuration and subscribes to it. Results go to TargetsConsumer and failures go to
 * ErrorConsumer.
 */
package app.chooser.targets

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets

import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent

import io.reactivex.disposables.Disposable

class TargetsSubscriber(val targets: ChooserConfigurableTargets) : () -> Disposable {

    override fun invoke(): Disposable {
        val helper = ServiceLocator.get<AppComponent>().configuratorHelper
        // The returned Disposable lets the caller cancel the subscription.
        return helper.configurableTargets(targets.targetedConfig)
            .subscribe(TargetsConsumer(this), ErrorConsumer(this))
    }
}
