/*
 * Starts a 500 ms Completable timer; on completion, AppOpeningStarter attaches the opening manager
 * to the activity.
 */
package app.catalog.controller

import io.reactivex.Completable
import java.util.concurrent.TimeUnit

class DelayedOpeningFunction constructor(
    val holder: DelayedOpeningHolder
) : () -> Any {

    override fun invoke(): Any {
        return Completable.timer(500L, TimeUnit.MILLISECONDS).subscribe(AppOpeningStarter(this))
    }
}
