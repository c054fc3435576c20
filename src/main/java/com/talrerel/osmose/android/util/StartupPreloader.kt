/*
 * Runs the startup preload step and hands its outcome to a callback on the main thread.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import app.cache.SubscriptionRegistry
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Work that a build of the app runs before its first screen opens (none unless [isEnabled] is set);
 * the opening goes on through the callback given to [preload].
 */
object StartupPreloader {
    @JvmField
    var isEnabled = false

    fun preload(subscriptions: SubscriptionRegistry, callback: (Activity, Throwable?) -> Unit, error: Throwable?, activity: Activity) {
        // Completes at once; observeOn posts the callback to the main thread with the caller's
        // error, or with the stream's error if it fails.
        subscriptions.add("StartupPreloader") {
            Completable.complete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ callback(activity, error) }, { callback(activity, it) })
        }
    }
}
