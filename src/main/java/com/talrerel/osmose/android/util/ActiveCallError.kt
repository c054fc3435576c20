package com.talrerel.osmose.android.util

import android.app.Activity
import android.widget.Toast
import app.ui.util.ErrorMapper

/**
 * Shows the error that stopped the opening of the app; a toast, as the activity is finishing.
 */
class ActiveCallError(private val activity: Activity, private val throwable: Throwable) : Runnable {
    override fun run() {
        Toast.makeText(activity, ErrorMapper.mapError(throwable, activity).message, Toast.LENGTH_LONG).show()
    }
}
