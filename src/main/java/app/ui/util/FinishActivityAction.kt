/*
 * Finishes the given activity when invoked, usable wherever a () -> Unit callback is expected.
 */
package app.ui.util

import androidx.fragment.app.FragmentActivity

class FinishActivityAction(val activity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
