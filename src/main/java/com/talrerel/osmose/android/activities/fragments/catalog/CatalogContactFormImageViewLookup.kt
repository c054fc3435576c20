/*
 * Resolves one of the four contact-form photo image views by index through
 * CatalogContactFormFragment.Holder.findView, cast to TalrerelImageView so a null lookup stays
 * null.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

class CatalogContactFormImageViewLookup
    constructor(
        private val index: Int,
        private val holder: Any,
    ) : () -> TalrerelImageView? {
    override fun invoke(): TalrerelImageView? {
        return (holder as CatalogContactFormFragment.Holder).findView(
            when (index) {
                0 -> R.id.catalog_contact_form_photo_1
                1 -> R.id.catalog_contact_form_photo_2
                2 -> R.id.catalog_contact_form_photo_3
                3 -> R.id.catalog_contact_form_photo_4
                else -> throw NullPointerException()
            },
        ) as TalrerelImageView?
    }
}
