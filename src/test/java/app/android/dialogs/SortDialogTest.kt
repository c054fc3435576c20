/*
 * Shows SortDialog with three sort names and one selected name, and checks that the checked row is
 * at the index of that name.
 */
package app.android.dialogs

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SortDialogTest {

    private fun show(selected: String): AlertDialog {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = SortDialog.newInstance("ProjectSort", "Sort", "OK",
            arrayListOf("By name", "By date", "By price"), selected)
        dialog.show(activity.supportFragmentManager, "sort")
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.dialog as AlertDialog
    }

    @Test
    fun sortDialogListsTheSortsWithTheCurrentOneChecked() {
        // "By date" is at index 1 in the list passed by show.
        val alert = show("By date")
        val list = alert.listView
        assertEquals(3, list.adapter.count)
        assertEquals("By price", list.adapter.getItem(2).toString())
        assertEquals(1, list.checkedItemPosition)
    }

    @Test
    fun sortDialogChecksNothingForAnUnknownSort() {
        // -1 is ListView.INVALID_POSITION: a name that is not in the list leaves no row checked.
        assertEquals(-1, show("By colour").listView.checkedItemPosition)
    }
}
