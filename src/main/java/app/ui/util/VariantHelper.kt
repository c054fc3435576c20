/*
 * Binds a furniture item's variants to a spinner and shows the variant layout, or hides the layout
 * when there are no variants.
 */
package app.ui.util

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

object VariantHelper {

    fun initVariantChooser(furnitureItem: ConfigurationViewFurniture, variantLayout: View, variantSpinner: Spinner, onVariantChanged: () -> Unit) {
        if (furnitureItem.hasVariants()) {
            variantLayout.visibility = View.VISIBLE
            // The old listener is detached first, so changing the adapter and selection below
            // cannot report through a listener left over from an earlier bind.
            variantSpinner.onItemSelectedListener = null

            // availableVariants returns a pair: the second value is the list to show and the first
            // is the current choice, which may be null.
            val variants: List<FurnitureVariant> = furnitureItem.availableVariants().second
            val selectedVariant: FurnitureVariant? = furnitureItem.availableVariants().first

            val adapter = ArrayAdapter(variantSpinner.context, R.layout.util_spinner_tiny, variants)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            variantSpinner.adapter = adapter
            // A null current choice selects position 0, and the false argument asks the spinner
            // not to animate the change.
            variantSpinner.setSelection(if (selectedVariant == null) 0 else variants.indexOf(selectedVariant), false)
            // The listener is attached in a posted Runnable instead of here, so it is not yet in
            // place while the selection above is applied.
            variantSpinner.post(VariantSpinnerSetup(variantSpinner, variants, furnitureItem, onVariantChanged))
        } else variantLayout.visibility = View.GONE
    }

}
