/*
 * Shows InformationDialog in a bare activity and checks that it has its message and only a
 * positive button, and that clicking that button both hides the dialog and removes its fragment.
 */
package app.android.dialogs

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InformationDialogTest {

    @Test
    fun informationShowsOnlyItsOkButtonAndClosesOnIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = InformationDialog.newInstance("AR", "Augmented reality is not supported on this device", "OK")
        dialog.show(activity.supportFragmentManager, "info")
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        // Read only after the transactions and the looper have run; before that the fragment's
        // dialog may not exist yet.
        val alert = dialog.dialog as AlertDialog

        assertEquals("Augmented reality is not supported on this device",
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
        // Either there is no negative button or it is not visible; both leave OK as the only
        // button.
        assertTrue(negative == null || negative.visibility != android.view.View.VISIBLE)

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(alert.isShowing)
        // The tag lookup shows that the fragment manager removed the fragment, not only that the
        // window closed.
        assertNull(activity.supportFragmentManager.findFragmentByTag("info"))
    }
}
