/*
 * Shows ConfirmationDialog in a bare AppCompatActivity and checks its message, its button texts,
 * and the button constant it passes to its click listener. The show helper commits the dialog
 * fragment, runs the pending transactions and idles the main looper, so the AlertDialog exists and
 * is showing before any assertion reads it.
 */
package app.android.dialogs

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {

    /**
     * Returns the activity as well, so a test can resolve system strings against it.
     */
    private fun show(dialog: AbstractDialog): Pair<AppCompatActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        dialog.show(activity.supportFragmentManager, "dialog")
        activity.supportFragmentManager.executePendingTransactions()
        // Runs the work posted to the paused main looper, which is what puts the dialog on screen.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to (dialog.dialog as AlertDialog)
    }

    @Test
    fun confirmationShowsItsTextsAndReportsThePositiveAnswer() {
        val dialog = ConfirmationDialog.newInstance(true, "Delete", "Delete all projects?", "Delete all")
        var answer: Int? = null
        // The listener gets the button constant of the clicked button; answer stays null if it is
        // never called.
        dialog.mClickListener = { _: DialogInterface, which: Int -> answer = which }
        val (activity, alert) = show(dialog)

        assertTrue(alert.isShowing)
        assertEquals("Delete all projects?", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("Delete all", alert.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // Without a negative text the cancel button carries the system "Cancel".
        assertEquals(activity.getString(android.R.string.cancel), alert.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The click's handling and the dismissal are posted, so the looper is idled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AlertDialog.BUTTON_POSITIVE, answer)
        assertFalse(alert.isShowing)
    }

    @Test
    fun confirmationTakesTheCallersNegativeText() {
        // With a fifth argument, that text replaces the system "Cancel" on the negative button.
        val (_, alert) = show(ConfirmationDialog.newInstance(false, "Empty", "Empty the project?", "Yes", "No"))
        assertEquals("No", alert.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
    }
}
