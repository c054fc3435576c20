/*
 * Screen contract that takes an integer progress value and can be reset.
 */
package app.ui.flow

interface FlowScreen {

    fun setProgress(progress: Int)

    fun reset()
}
