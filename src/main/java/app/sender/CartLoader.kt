/*
 * Empties the stored cart, then on the main thread refreshes the parent activity's cart view, with
 * errors sent to ErrorReporter.
 */
package app.sender

import app.database.DataManager
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

class CartLoader(val parent: SenderControllerImpl) : Function0<Disposable> {
    override fun invoke() =
        DataManager.getCartStorage().emptyCart().observeOn(AndroidSchedulers.mainThread())
            .subscribe(CartUpdateAction(this), ErrorReporter)
}
