/*
 * Receives the picker result for one photo slot and, only on RESULT_OK with an intent carrying a
 * data URI, loads it with Glide, records it in photoUris and reveals the image and remove button.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bumptech.glide.Glide

class CatalogContactFormPhotoPickListener constructor(private val listener: CatalogContactFormPhotoClickListener) :
    (Int, Intent?) -> Unit {
    override fun invoke(
        resultCode: Int,
        intent: Intent?,
    ) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.data?.let {
                Glide.with(listener.fragment).load(it).into(listener.imageView)
                listener.fragment.photoUris[listener.index] = it
                listener.imageView.visibility = View.VISIBLE
                listener.removeButton.visibility = View.VISIBLE
            }
        }
    }
}
