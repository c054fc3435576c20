/*
 * Resolves one of the contact form's photo add or remove buttons by index through
 * CatalogContactFormFragment.Holder.findView, casting the result to TalrerelImageButton; a null
 * lookup stays null.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton

class CatalogContactFormImageButtonLookup
    constructor(
        private val index: Int,
        private val holder: Any,
    ) : () -> TalrerelImageButton? {
    override fun invoke(): TalrerelImageButton? {
        return (holder as CatalogContactFormFragment.Holder).findView(
            when (index) {
                0 -> R.id.catalog_contact_form_add_photo_1
                1 -> R.id.catalog_contact_form_add_photo_2
                2 -> R.id.catalog_contact_form_add_photo_3
                3 -> R.id.catalog_contact_form_add_photo_4
                4 -> R.id.catalog_contact_form_remove_photo_1
                5 -> R.id.catalog_contact_form_remove_photo_2
                6 -> R.id.catalog_contact_form_remove_photo_3
                7 -> R.id.catalog_contact_form_remove_photo_4
                else -> throw NullPointerException()
            },
        ) as TalrerelImageButton?
    }
}
