/*
 * Lets the user pick a door count for a parametric catalog item and then runs the item's end
 * action. onCreateView sets the grid's column count from the display mode and reads the stored
 * WIDTH to get the allowed door-count range. It stores the midpoint of that range as the default
 * count, inflates one button per count, and highlights the current selection. The validate
 * button's label and its click behaviour both depend on catalogItem.endAction. The companion's
 * itemCount is shared by every instance, and a WIDTH value must be stored in the parametric data
 * before the view is created.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import app.ui.util.AnimationMode
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import app.util.AppUtils
import app.catalog.callbacks.ItemCountButtonInflater
import app.catalog.controller.CatalogControllerImpl
import app.fields.switches.BaseController
import app.catalog.navigation.CatalogController
import app.catalog.navigation.ParametricController.ParametricData
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class CatalogParametricItemCountFragment : CatalogParametricBaseFragment<CatalogParametricItemCountFragment.ParametricItemCountView>() {
    override fun title(): String {
        return AppUtils.getString(this, R.string.doors_count)
    }

    /**
     * No dimensions are asked for here, even though onCreateView reads WIDTH.
     */
    override fun requiredBigDecimals(): Array<ParametricData.Dimension> {
        return arrayOf()
    }

    override fun requiredIntegers(): Array<ParametricData.ItemProperty> {
        return arrayOf(ParametricData.ItemProperty.ITEM_COUNT)
    }

    /**
     * Only ADD_TO_CART, DISPLAY_CATEGORY and VISUALIZE are handled; any other end action makes
     * building the label throw.
     */
    override fun validateButtonText(): String {
        return when (catalogItem.endAction) {
            CatalogItem.Action.ADD_TO_CART -> AppUtils.getString(this, R.string.add_to_cart)
            CatalogItem.Action.DISPLAY_CATEGORY -> AppUtils.getString(this, R.string.next)
            CatalogItem.Action.VISUALIZE -> AppUtils.getString(this, R.string.display_in_3d)
            else -> throw IllegalArgumentException("Unsupported parametric end action : " + catalogItem.endAction)
        }
    }

    override fun fillParametricData() {
    }

    override fun createViewInternal(root: View): ParametricItemCountView {
        return ParametricItemCountView(root)
    }

    override fun updateErrors(
        invalidBigDecimals: Set<ParametricData.Dimension>,
        invalidIntegers: Set<ParametricData.ItemProperty>
    ) {
    }

    /**
     * Reads the parametric sub-controller through CatalogControllerImpl, so the fragment's
     * controller must be that type or the cast throws.
     */
    override fun onValidateClicked() {
        val parametric = (controller!! as CatalogControllerImpl).parametric
        val selectedItem = catalogItem
        val controller = parametric.controller!!
        // only act when the controller is ready and its activity is idle
        if (controller.isReady && !controller.getActivity.isBusy()) {
            // A null endAction throws at the !! before any branch runs.
            when (selectedItem.endAction!!) {
                CatalogItem.Action.ADD_TO_CART -> {
                    // ADD_TO_CART requires the item to carry a configuration; otherwise the !!
                    // throws.
                    val furniture = selectedItem.configuration()!!.furniture()
                    parametric.controller!!.onFurnitureAddToCartClicked(furniture, true)
                }

                CatalogItem.Action.DISPLAY_CATEGORY -> {
                    // If navigation is null the call is skipped; otherwise the item's direct
                    // children are shown, animated.
                    parametric.controller!!.data().navigation
                        ?.displayItems(
                            CatalogItem.children(
                                selectedItem,
                                CatalogItem.Kind.DIRECT_CHILDREN
                            ), AnimationMode.ANIMATE, false)
                }

                CatalogItem.Action.VISUALIZE -> {
                    val configuration = selectedItem.configuration()!!
                    parametric.controller!!.onConfigurationVisualizeClicked(configuration, true)
                }

                else -> throw IllegalArgumentException("Unsuported parametric end action : "
                        + selectedItem.endAction)
            }
        }
    }

    /**
     * View holder for this screen; the grid is looked up lazily on first access.
     */
    class ParametricItemCountView(root: View) : CatalogParametricBaseFragment.ParametricView(root) {
        internal val gridLayout: GridLayout by lazy {
            findView<View>(R.id.fragment_parametric_itemcount_grid) as GridLayout
        }

        /**
         * Keyed by door count so refreshSelection can match a button to the selected count.
         */
        internal val buttons: HashMap<Int, Button> = HashMap()

        override fun bindViews(savedState: Bundle?) {
        }

        override fun free() {
            buttons.clear()
        }
    }

    override fun innerViewId(): Int {
        return R.layout.fragment_parametric_itemcount
    }

    fun refreshSelection() {
        withViewSafe {
            // When no ITEM_COUNT is stored, the shared midpoint default is used, so for a range of
            // 2..5 the button for 3 is highlighted.
            val selectedItemCount = (controller!! as CatalogControllerImpl).parametric.data()
                .getInteger(ParametricData.ItemProperty.ITEM_COUNT)
                ?: itemCount
            for ((key, value) in buttons) {
                // Exactly the button whose key equals the selection is activated; all others are
                // deactivated.
                value.isActivated = key == selectedItemCount
            }
        }
    }

    private fun addButton(layoutInflater: LayoutInflater, value: Int) {
        // Runs only when the view is available; the inflater is given this fragment, the layout
        // inflater and the count.
        withViewSafe { ItemCountButtonInflater(this@CatalogParametricItemCountFragment, layoutInflater, value)(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val controller = controller!! as CatalogControllerImpl
        // The when covers all four display modes, with FULLSCREEN and HOME sharing one column
        // resource.
        val columnCountRes = when (controller.displayMode()) {
            CatalogController.DisplayMode.DRAWER -> R.integer.parametric_itemcount_columns_drawer
            CatalogController.DisplayMode.VISUALIZATION -> R.integer.parametric_itemcount_columns_configurator
            CatalogController.DisplayMode.FULLSCREEN,
            CatalogController.DisplayMode.HOME -> R.integer.parametric_itemcount_columns_fullscreen
        }

        withViewSafe {
            gridLayout.columnCount = resources.getInteger(columnCountRes)
        }
        // Throws if WIDTH has not been stored before this view is created.
        val width = controller.parametric.data().getBigDecimal(ParametricData.Dimension.WIDTH)!!
        val minDoorCount = catalogItem.parametricConfiguration!!.minimumDoorCountFor(width)
        val maxDoorCount = catalogItem.parametricConfiguration!!.maximumDoorCountFor(width)
        // Integer division rounds down: min 2 and max 5 give 3, and min 4 and max 4 give 4.
        itemCount = (minDoorCount + maxDoorCount) / 2
        // A count the user already chose is kept; the midpoint is stored only when nothing is set.
        if (controller.parametric.data().getInteger(ParametricData.ItemProperty.ITEM_COUNT) == null) {
            controller.parametric.data().setInteger(ParametricData.ItemProperty.ITEM_COUNT, itemCount)
        }

        // one button per door count allowed for the current width
        for (i in minDoorCount..maxDoorCount) {
            addButton(inflater, i)
        }

        // Runs after the buttons are added so the stored or default count shows as selected.
        refreshSelection()
        return view
    }

    /**
     * itemCount belongs to the class, not an instance, so each onCreateView overwrites the default
     * seen by every instance.
     */
    companion object {
        // selection used when no item count is stored yet
        var itemCount = 1

        /**
         * Packs the item and target placement into arguments through the base class helper, so
         * they are available after the fragment is recreated.
         */
        fun newInstance(
            catalogItem: CatalogItem,
            targetController: BaseController.ControllerPlacement
        ): CatalogParametricItemCountFragment {
            val fragment = CatalogParametricItemCountFragment()
            fragment.arguments = CatalogParametricBaseFragment.createArguments(catalogItem, targetController)
            return fragment
        }
    }
}
