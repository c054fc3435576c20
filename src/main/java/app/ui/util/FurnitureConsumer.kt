/*
 * Takes a furniture item and reads its configuration by id through ControllerUtils with the
 * owner's subscription registry. Success goes to a ConfigurationConsumer for the VISUALIZE action,
 * given a loader and an activity-finishing action; failures go to a FurnitureErrorHandler for that
 * item.
 */
package app.ui.util

import app.cache.ControllerUtils
import app.cache.SubscriptionRegistry
import com.google.common.base.Optional
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer

class FurnitureConsumer<T>(internal val owner: SubscribeAction) : Consumer<T> {
    override fun accept(t: T) {
        // Unchecked cast: a T that is not Furniture throws ClassCastException here.
        val furniture = t as Furniture
        val activity = owner.manager.activity
        // With no activity, the item is dropped and nothing is read.
        if (activity != null) {
            val subscriptions: SubscriptionRegistry = owner.manager.subscriptions
            val errorHandler = FurnitureErrorHandler(this, furniture)
            ControllerUtils.readConfiguration(
                    furniture.id(),
                    Optional.absent(),
                    subscriptions,
                    ConfigurationConsumer(activity, CatalogItem.Action.VISUALIZE, ConfigurationLoader(subscriptions, errorHandler), FinishActivityAction(activity)),
                    ThrowableConsumer(errorHandler)
            )
        }
    }
}
