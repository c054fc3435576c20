package app.catalog.controller

import android.os.Bundle
import com.talrerel.osmose.core.model.enums.furniture.ParametricType

/**
 * Manages state retention through its on-screen life-cycle. The parametric data is saved to and restored from
 * the instance state bundle.
 */
class ParametricController: CatalogParametricController {
    lateinit var controller: CatalogControllerImpl
    /**
     * State holding data.
     */
    private val state = CatalogParametricController.ParametricData()

    /**
     * A null bundle leaves the state untouched; the key must match the one used when saving.
     */
    override fun restoreInstanceState(bundle: Bundle?) {
        if (bundle != null) {
            val parametricBundle = bundle.getBundle(controller.tagFor("CatalogParametricController_PARAMETRIC_KEY"))
            state.retrieveState(parametricBundle)
        }
    }

    /**
     * The keys written here are the ones retrieveState reads back, so renaming one side breaks
     * restoring.
     */
    override fun saveInstanceState(outState: Bundle) {
        val parametricBundle = Bundle()
        parametricBundle.putSerializable("bigdecimals", state.bigDecimals)
        parametricBundle.putSerializable("integers", state.integers)
        parametricBundle.putBoolean("isPostFurnitureData", state.postFurnitureData)
        // A null parametric type is simply not written, so it comes back absent rather than as an
        // explicit null.
        state.parametricType?.let { parametricBundle.putSerializable("parametricType", it) }
        outState.putBundle(controller.tagFor("CatalogParametricController_PARAMETRIC_KEY"), parametricBundle)
    }

}
