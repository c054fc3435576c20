/*
 * Subscribes to cart updates on the main thread and returns the Disposable, sending values to a
 * ConfigurationSubscriber and errors to the shared ErrorLogger.
 */
package app.catalog.controller

import app.database.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class CartSubscriptionProvider(val owner: CartSyncTask) : kotlin.jvm.functions.Function0<Disposable> {

  override fun invoke(): Disposable {
    return DataManager.cart().observe()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ConfigurationSubscriber(this), ErrorLogger.instance)
  }
}
