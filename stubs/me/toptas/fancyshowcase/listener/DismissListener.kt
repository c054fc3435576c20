// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here.
package me.toptas.fancyshowcase.listener

/** Told when a showcase is closed (dismissed) or not shown at all (skipped). */
interface DismissListener {
    fun onDismiss(id: String?)

    fun onSkipped(id: String?)
}
