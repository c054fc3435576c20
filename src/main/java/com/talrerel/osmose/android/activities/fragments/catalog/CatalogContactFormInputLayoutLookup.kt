/*
 * Resolves the TextInputLayout around one contact-form field by index, casting the holder to
 * CatalogContactFormFragment.Holder and the findView result to TextInputLayout?, so a missing view
 * yields null.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.maga.R

class CatalogContactFormInputLayoutLookup(
    private val index: Int,
    private val holder: Any,
) : () -> TextInputLayout? {
    override fun invoke(): TextInputLayout? {
        return (holder as CatalogContactFormFragment.Holder).findView(
            when (index) {
                0 -> R.id.catalog_contact_form_city
                1 -> R.id.catalog_contact_form_company
                2 -> R.id.catalog_contact_form_email
                3 -> R.id.catalog_contact_form_first_name
                4 -> R.id.catalog_contact_form_last_name
                5 -> R.id.catalog_contact_form_street
                6 -> R.id.catalog_contact_form_wish
                7 -> R.id.catalog_contact_form_zipcode
                else -> throw NullPointerException()
            },
        ) as TextInputLayout?
    }
}
