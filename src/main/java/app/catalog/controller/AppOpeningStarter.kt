/*
 * Attaches AppOpeningManager to the activity reached through owner.holder.owner each time this
 * Action runs.
 */
package app.catalog.controller

import com.talrerel.osmose.android.util.AppOpeningManager

class AppOpeningStarter constructor(
    val owner: DelayedOpeningFunction
) : io.reactivex.functions.Action {

    override fun run() {
        AppOpeningManager.Companion.attach(owner.holder.owner.activity())
    }
}
