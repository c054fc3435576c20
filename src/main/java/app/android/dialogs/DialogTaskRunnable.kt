/*
 * A Runnable passing its held ProcessingDialog to updateViewStateFromButton, like
 * DialogCallbackRunnable.
 */
package app.android.dialogs

class DialogTaskRunnable(private val owner: ProcessingDialog) : Runnable {
    override fun run() {
        ProcessingDialog.updateViewStateFromButton(owner)
    }
}
