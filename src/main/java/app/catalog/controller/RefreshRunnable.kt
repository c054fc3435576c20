/*
 * Rx action that refreshes the owner task's parent controller.
 */
package app.catalog.controller

import io.reactivex.functions.Action

class RefreshRunnable(val owner: CartSyncTask) : Action {

  override fun run() {
    owner.parent.controller.refresh()
  }
}
