/*
 * Keeps the row's label and last selected index, and owns the spinner listener. That listener
 * compares each report with the stored index before calling back.
 */
package app.settings.item

import android.view.View
import android.widget.AdapterView

/**
 * A settings row with a drop-down list; the position chosen goes to the listener given at
 * construction.
 */
class SpinnerItem(
        position: Int,
        val label: String,
        selection: Int,
        selectionListener: (SpinnerItem, Int) -> Unit) : SettingsItem(SettingsItem.ItemType.SPINNER, position) {

    /**
     * Starts at the selection given, which is what the spinner's first report is compared against.
     */
    var cachedSelection: Int = selection

    @JvmField
    val changeListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
            // The spinner reports its initial selection too: only a change is passed on.
            if (index != cachedSelection) {
                // Updated before the callback, so the listener reads the new index on the item.
                // Starting at 2, a report of 2 is dropped and a pick of 4 calls the listener with
                // 4.
                cachedSelection = index
                selectionListener(this@SpinnerItem, index)
            }
        }

        // A cleared selection leaves cachedSelection unchanged and calls no one.
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
