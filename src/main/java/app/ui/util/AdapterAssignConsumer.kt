/*
 * Attaches each prepared string adapter to the view that the loader's parameters map holds under
 * the same key, skipping keys whose view is not an AutoCompleteTextView.
 */
package app.ui.util

import android.widget.AutoCompleteTextView
import android.widget.ArrayAdapter
import io.reactivex.functions.Consumer

internal class AdapterAssignConsumer(private val state: ProjectLoader) : Consumer<Map<ProjectHelper.ProjectInputs, ArrayAdapter<String>>> {
	@Throws(Exception::class)
	override fun accept(map: Map<ProjectHelper.ProjectInputs, ArrayAdapter<String>>) {
		if (state.parameters.isNotEmpty()) {
			for ((first, second) in map) {
				val view = state.parameters[first]
				if (view is AutoCompleteTextView) {
					view.setAdapter<ArrayAdapter<String>>(second)
				}
			}
		}
	}
}
