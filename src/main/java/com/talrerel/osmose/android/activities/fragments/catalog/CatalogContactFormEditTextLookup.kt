/*
 * Resolves a contact-form text field by index, casting the holder to
 * CatalogContactFormFragment.Holder and the findView result to TalrerelEditText, so a null lookup
 * stays null.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelEditText

class CatalogContactFormEditTextLookup
    constructor(
        private val index: Int,
        private val holder: Any,
    ) : () -> TalrerelEditText? {
    override fun invoke(): TalrerelEditText? {
        return (holder as CatalogContactFormFragment.Holder).findView(
            when (index) {
                0 -> R.id.catalog_contact_form_city_edit_text
                1 -> R.id.catalog_contact_form_company_edit_text
                2 -> R.id.catalog_contact_form_email_edit_text
                3 -> R.id.catalog_contact_form_first_name_edit_text
                4 -> R.id.catalog_contact_form_last_name_edit_text
                5 -> R.id.catalog_contact_form_street_edit_text
                6 -> R.id.catalog_contact_form_wish_edit_text
                7 -> R.id.catalog_contact_form_zipcode_edit_text
                else -> throw NullPointerException()
            },
        ) as TalrerelEditText?
    }
}
