/*
 * Sets up a transaction that removes the given fragment with plain fade animations. Committing is
 * left to the caller.
 */
package app.chooser.actions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class FragmentRemoveTransaction(val fragment: Fragment) : Function1<FragmentTransaction, Unit> {

    override fun invoke(transaction: FragmentTransaction) {
        // Custom animations apply only to operations added after them, so this call has to come
        // before remove.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        transaction.remove(fragment)
    }
}
