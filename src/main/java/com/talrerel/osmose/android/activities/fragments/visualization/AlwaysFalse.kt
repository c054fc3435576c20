/*
 * A no-argument function object that returns false on every call.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

object AlwaysFalse : () -> Boolean {
    override fun invoke(): Boolean = false
}
