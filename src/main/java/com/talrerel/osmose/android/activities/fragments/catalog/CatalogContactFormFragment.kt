/*
 * Builds the catalog contact form screen and wires its four photo slots and its send button. The
 * picked photo of each slot is kept in photoUris. onCreateView reads that array to show or hide
 * each slot's image and remove button. It gives each add button a click listener holding the
 * slot's index and views, and lets each remove button empty its slot again. Views come from the
 * Holder's lazy lookup lists, which are indexed by position.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.catalog.callbacks.ContactFormClickListener
import app.fields.switches.BaseController
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.controller.errors.ErrorReport

/**
 * Contact form of the catalog: eight text fields (city, company, email, first name, last name,
 * street, wish, zipcode) and up to four photos taken or picked through the image picker.
 */
class CatalogContactFormFragment : BaseFragment<CatalogContactFormFragment.Holder>() {

    /** The photo picked for each slot, null while the slot is empty. */
    val photoUris = arrayOfNulls<Uri>(PHOTO_COUNT)

    override fun createViewInternal(root: View) = Holder(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_catalog_contact_form, container, false).also {
            // Runs before the block below, which reads the Holder built for this root.
            initViewContent(it, savedInstanceState)
            withViewSafe {
                for (index in 0 until PHOTO_COUNT) {
                    // Each lazy lookup resolves on first value, and the !! throws if the view is
                    // absent. One index i addresses the image view, the add button and the remove
                    // button of the same slot.
                    val imageView = photos[index].value!!
                    val removeButton = removeButtons[index].value!!
                    // A slot shows its photo and its remove button only once a photo is picked.
                    val filled = photoUris[index] != null
                    imageView.visibility = if (filled) View.VISIBLE else View.GONE
                    removeButton.visibility = if (filled) View.VISIBLE else View.GONE
                    // Each add button gets its own listener, carrying the slot index with that
                    // slot's image view and remove button.
                    addButtons[index].value!!.setOnClickListener(
                        CatalogContactFormPhotoClickListener(this@CatalogContactFormFragment, index, imageView, removeButton)
                    )
                    // Clearing photoUris first means a later onCreateView of this fragment also
                    // starts the slot as empty. Both views are hidden just as an empty slot
                    // starts.
                    removeButton.setOnClickListener {
                        photoUris[index] = null
                        imageView.setImageDrawable(null)
                        imageView.visibility = View.GONE
                        removeButton.visibility = View.GONE
                    }
                }
                sendButton.setOnClickListener(ContactFormClickListener(SendButtonSetup(this@CatalogContactFormFragment)))
            }
        }

    /**
     * The application has no service that receives a contact form, so the form cannot be sent:
     * the user is told so and the entered values stay in the form.
     */
    fun sendForm() {
        // The report wraps an UnsupportedOperationException and carries the generic error string.
        // Only report.error is handed to baseController.onError.
        val report = ErrorReport.create(UnsupportedOperationException("No contact form sender"))
        report.setMessage(getString(R.string.error_generic))
        baseController.onError(report.error)
    }

    /** The fragment whose form the send button sends. */
    class SendButtonSetup(val fragment: CatalogContactFormFragment)

    class Holder(root: View) : FragmentViewContent(root) {
        /** In the order of the lookups: city, company, email, first name, last name, street, wish, zipcode. */
        val inputLayouts: List<Lazy<TextInputLayout?>> = (0 until FIELD_COUNT).map { lazy(CatalogContactFormInputLayoutLookup(it, this)) }

        /**
         * Uses the same indexes 0 to 7 as inputLayouts, so editTexts[i] and inputLayouts[i] belong
         * to one field.
         */
        val editTexts: List<Lazy<TalrerelEditText?>> = (0 until FIELD_COUNT).map { lazy(CatalogContactFormEditTextLookup(it, this)) }

        val photos: List<Lazy<TalrerelImageView?>> = (0 until PHOTO_COUNT).map { lazy(CatalogContactFormImageViewLookup(it, this)) }

        val addButtons: List<Lazy<TalrerelImageButton?>> = (0 until PHOTO_COUNT).map { lazy(CatalogContactFormImageButtonLookup(it, this)) }

        /**
         * Shares the image button lookup with addButtons, offset by PHOTO_COUNT. For example, slot
         * 2's remove button is lookup index 4 + 2 = 6.
         */
        val removeButtons: List<Lazy<TalrerelImageButton?>> =
            (0 until PHOTO_COUNT).map { lazy(CatalogContactFormImageButtonLookup(PHOTO_COUNT + it, this)) }

        /**
         * Found directly by id rather than through a lookup, and throws on first access if the
         * layout lacks it.
         */
        val sendButton: TalrerelButton by lazy { findView<TalrerelButton>(R.id.catalog_contact_form_send)!! }
    }

    companion object {
        private const val FIELD_COUNT = 8
        private const val PHOTO_COUNT = 4

        /**
         * The form opens in drawer mode when the targeted controller sits in the drawer, and
         * normally otherwise. The placement itself is stored in the arguments too.
         */
        fun create(targetedController: BaseController.ControllerPlacement): CatalogContactFormFragment =
            CatalogContactFormFragment().also {
                it.arguments = Bundle().also { bundle ->
                    BaseFragment.putArguments(
                        bundle,
                        if (targetedController.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL,
                        targetedController,
                    )
                }
            }
    }
}
