/*
 * Shows an error's message as a long toast; it is a Runnable so the caller can post it to the UI
 * thread.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.widget.Toast

/**
 * Shows the error that stopped the opening of the app; a toast, as the activity is finishing.
 */
class ActiveCallError(private val activity: Activity, private val throwable: Throwable) : Runnable {
    override fun run() {
        Toast.makeText(activity, throwable.message, Toast.LENGTH_LONG).show()
    }
}
