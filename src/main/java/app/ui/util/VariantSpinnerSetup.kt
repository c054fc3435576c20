/*
 * A Runnable posted by VariantHelper that attaches the spinner's selection listener. On each
 * selection it copies the chosen variant into the furniture item and then calls onVariantChanged.
 */
package app.ui.util

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

internal class VariantSpinnerSetup(
    private val variantSpinner: Spinner,
    private val variants: List<FurnitureVariant>,
    private val furnitureItem: ConfigurationViewFurniture,
    private val onVariantChanged: () -> Unit
): Runnable {

    override fun run() {
        variantSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // A position outside the variant list leaves the item unchanged, but
                // onVariantChanged still runs afterwards.
                if (variants.size > position) {
                    val selectedVariant: FurnitureVariant = variants[position]
                    furnitureItem.selectVariant(selectedVariant)
                }

                onVariantChanged()
            }

            // Clearing the selection does nothing, and onVariantChanged is not called.
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }
}
