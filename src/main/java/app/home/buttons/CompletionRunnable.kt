/*
 * Rx completion action that tells the owning home fragment its loading has finished.
 */
package app.home.buttons

import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import io.reactivex.functions.Action

class CompletionRunnable(
  private val owner: HomeFragmentListeners
) : Action {
  override fun run() {
    HomeFragment.onLoadingComplete(owner.owner)
  }
}
