/*
 * Shows a single-choice list of sort option names and passes the chosen name to an
 * OnSortingValidated listener on the positive click.
 */
package app.android.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.ui.listeners.OnSortingValidated
import java.io.Serializable

class SortDialog : AbstractDialog() {
    var listener: OnSortingValidated? = null
    /**
     * Stays null until the user taps an item, so confirming the preselected entry without tapping
     * reports nothing.
     */
    private var selectedItem: String? = null

    override fun onPositiveButtonClicked(): Boolean {
        val listener = listener
        val selectedItem = selectedItem
        // Does nothing when either value is missing; the click still returns true.
        if (listener != null && selectedItem != null) {
            listener.onNameChanged(selectedItem)
        }
        return true
    }

    override fun configureDialog(dialog: AlertDialog.Builder) {
        // Unchecked cast of the list stored by newInstance.
        val sortItems = arguments!!.getSerializable("SORT_ITEMS_KEY") as ArrayList<String>
        dialog.setSingleChoiceItems(
                sortItems.toTypedArray(),
                arguments!!.getInt("SELECTED_ITEM_KEY", 0)
        ) { _, item: Int -> selectedItem = sortItems[item] }
    }

    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    companion object {
        fun newInstance(
            listenerKey: Serializable, title: String, positiveText: String,
            sortItems: ArrayList<String>, selectedItem: String
        ): SortDialog {
            val dialog = SortDialog()
            val b = Bundle()
            b.putSerializable("DialogKey", listenerKey)
            b.putBoolean("DestructiveModeKey", false)
            b.putString("TitleKey", title)
            b.putString("PositiveTextKey", positiveText)
            b.putSerializable("SORT_ITEMS_KEY", sortItems)
            // indexOf gives -1 when selectedItem is not in sortItems, and a checked index of -1
            // shows no item as selected.
            b.putInt("SELECTED_ITEM_KEY", sortItems.indexOf(selectedItem))
            dialog.arguments = b
            return dialog
        }
    }
}
