/*
 * Lets a Runnable call ProcessingDialog.updateViewStateFromButton on its dialog.
 */
package app.android.dialogs

class DialogCallbackRunnable(private val owner: ProcessingDialog) : Runnable {
    override fun run() {
        ProcessingDialog.updateViewStateFromButton(owner)
    }
}
