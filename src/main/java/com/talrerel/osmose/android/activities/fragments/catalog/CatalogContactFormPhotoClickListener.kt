/*
 * Handles a tap on an empty photo slot by starting an image pick whose result goes to
 * CatalogContactFormPhotoPickListener, which reads this listener's public fields to show the
 * image. When the picker source is BOTH, a chooser dialog is shown whose camera row, gallery row,
 * cancel and negative button all report to one PickerCallbacks; otherwise the picker starts
 * directly.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import app.resources.Picker
import app.resources.PickerCallbacks
import app.resources.R
import app.resources.dialog.PickerCancelListener
import app.resources.dialog.PickerNegativeListener
import app.resources.source.PickerSource
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import unnamed.DialogChoiceListener

class CatalogContactFormPhotoClickListener constructor(
    val fragment: CatalogContactFormFragment,
    val index: Int,
    val imageView: TalrerelImageView,
    val removeButton: TalrerelImageButton,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A stored URI marks the slot as filled, so taps do nothing until it is cleared.
        if (fragment.photoUris[index] != null) {
            // Photo already added
            return
        }

        val picker = Picker.create(fragment)
        picker.maxSize = 500 * 1024L // 500KB max size
        val pickHandler = CatalogContactFormPhotoPickListener(this)
        if (picker.source == PickerSource.BOTH) {
            val activity = picker.activity
            val callbacks = PickerCallbacks(picker, pickHandler)
            val customView = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_app, null)
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.title_choose_image_provider)
                .setView(customView)
                .setOnCancelListener(PickerCancelListener(callbacks))
                .setNegativeButton(R.string.action_cancel, PickerNegativeListener(callbacks))
                .show()
            // The row listeners are attached after show() because each DialogChoiceListener needs
            // the dialog instance; the !! throws if the inflated layout lacks either row.
            customView.findViewById<LinearLayout>(R.id.lytCameraPick)!!.setOnClickListener(DialogChoiceListener(0, callbacks, dialog))
            customView.findViewById<LinearLayout>(R.id.lytGalleryPick)!!.setOnClickListener(DialogChoiceListener(1, callbacks, dialog))
        } else {
            picker.pick(pickHandler)
        }
    }
}
