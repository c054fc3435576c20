package app.photo.adapter

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.list.settings.EditTextSetting
import app.photo.adapter.SettingsAdapter.EditTextSettingsItem
import app.photo.adapter.SettingsAdapter.ItemSelector
import com.google.common.base.Optional

/**
 * [Runnable] setting the listener of the [holder]'s edit text and giving it focus when asked.
 */
class EditFocusRunnable(
    private val owner: EditTextSettingsItem,
    private val holder: ItemSelector,
    private val settingsItem: EditTextSetting,
    /**
     * The position of the [holder]. The edit text gets focus when it equals the adapter's item position to focus.
     */
    private val position: Int,
) : Runnable {
    public override fun run() {
        // The listener is attached on every run, whether or not this item gets focus.
        holder.editText!!.setEditTextListener(settingsItem.changeListener!!)
        // Check whether the item has to be focused
        if (owner.adapter.itemPositionToFocus.isPresent) {
            val itemPositionToFocus: Int? = owner.adapter.itemPositionToFocus
                    .get()
            if (itemPositionToFocus == position) {
                owner.adapter.itemPositionToFocus = Optional.absent()
                // The 200 ms delay lets the view settle before focus is requested; if the row is
                // no longer shown by then, no focus or keyboard is requested.
                holder.editText!!.postDelayed(Runnable {
                    if (holder.editText!!.isShown) {
                        holder.editText!!.requestFocus()

                        val v: View? = holder.editText
                        if (v != null) {
                            val imm = v.context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                            // SHOW_IMPLICIT asks for the keyboard as a side effect of focus rather
                            // than an explicit user request.
                            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
                        }
                    }
                }, 200)
            }
        }
    }
}
