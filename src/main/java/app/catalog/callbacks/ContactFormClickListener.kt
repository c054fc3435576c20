/*
 * Makes the contact-form fragment send its form when the button is clicked.
 */
package app.catalog.callbacks

import android.view.View
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment

class ContactFormClickListener(val owner: CatalogContactFormFragment.SendButtonSetup) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.fragment.sendForm()
    }
}
