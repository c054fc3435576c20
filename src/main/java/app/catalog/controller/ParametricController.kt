package app.catalog.controller

import android.os.Bundle
import app.catalog.navigation.ParametricController.ParametricData

/**
 * Manages state retention through its on-screen life-cycle. The parametric data is saved to and restored from
 * the instance state bundle.
 */
class ParametricController {
    /** The catalog controller while it is bound; null once unbound. */
    var controller: CatalogControllerImpl? = null
    /**
     * State holding data.
     */
    private val state = ParametricData()

    fun data(): ParametricData = state

    /**
     * A null bundle leaves the state untouched; the key must match the one used when saving.
     */
    fun restoreInstanceState(bundle: Bundle?) {
        if (bundle != null) {
            val parametricBundle = bundle.getBundle(controller!!.tagFor("CatalogParametricController_PARAMETRIC_KEY"))
            state.retrieveState(parametricBundle)
        }
    }

    /**
     * The keys written here are the ones retrieveState reads back, so renaming one side breaks
     * restoring.
     */
    fun saveInstanceState(outState: Bundle) {
        val parametricBundle = Bundle()
        parametricBundle.putSerializable("bigdecimals", state.bigDecimals)
        parametricBundle.putSerializable("integers", state.integers)
        parametricBundle.putBoolean("isPostFurnitureData", state.postFurnitureData)
        // A null parametric type is simply not written, so it comes back absent rather than as an
        // explicit null.
        state.parametricType?.let { parametricBundle.putSerializable("parametricType", it) }
        outState.putBundle(controller!!.tagFor("CatalogParametricController_PARAMETRIC_KEY"), parametricBundle)
    }

}
