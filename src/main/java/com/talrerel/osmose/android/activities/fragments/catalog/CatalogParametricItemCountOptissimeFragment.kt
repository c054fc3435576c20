/*
 * Lets the user choose between the minimum and maximum door sizes of the catalog item's parametric
 * configuration, labelling each radio button with the door count that size gives for the total
 * width already stored in the controller's parametric data. When parameters are collected,
 * fillParametricData writes the chosen door count and door width into that same data as integers.
 * Validation loads the displayable, non-room furnitures of the item's category and hands them to
 * FurnitureConsumer, with failures going to OptissimeErrorConsumer.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import app.catalog.callbacks.FurnitureConsumer
import app.catalog.callbacks.OptissimeErrorConsumer
import app.catalog.controller.CatalogControllerImpl
import app.datalayer.DataLayer
import app.datalayer.cached.FurnitureCache
import com.google.common.base.Optional
import app.fields.switches.BaseController
import app.catalog.navigation.ParametricController.ParametricData
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal

class CatalogParametricItemCountOptissimeFragment : CatalogParametricBaseFragment<CatalogParametricItemCountOptissimeFragment.ParametricItemCountView>() {
    class ParametricItemCountView(root: View): ParametricView(root) {
        /**
         * Views are looked up lazily on first use, so they resolve against the inflated root; the
         * casts throw if the layout holds a different widget type.
         */
        internal val itemCountRadioGroup by lazy { findView<View>(R.id.fragment_parametric_optissime_radiogroup) as RadioGroup }
        internal val maxRadio by lazy { findView<View>(R.id.fragment_parametric_optissime_radio_max) as AppCompatRadioButton }
        internal val minRadio by lazy { findView<View>(R.id.fragment_parametric_optissime_radio_min) as AppCompatRadioButton }

        /**
         * Left empty because the lazy properties above do the lookups.
         */
        override fun bindViews(savedState: Bundle?) {}

    }

    companion object {
        fun newInstance(catalogItem: CatalogItem, targetController: BaseController.ControllerPlacement) =
                CatalogParametricItemCountOptissimeFragment().apply {
                    arguments = CatalogParametricBaseFragment.createArguments(catalogItem, targetController)
                }
    }

    override fun createViewInternal(root: View): ParametricItemCountView = ParametricItemCountView(root)

    override fun innerViewId(): Int = R.layout.fragment_parametric_optissimeitemcount

    override fun title(): String = getString(R.string.doors_count)

    /**
     * Door count and door width are the only required values; no BigDecimal dimension is asked of
     * this screen.
     */
    override fun requiredIntegers(): Array<ParametricData.ItemProperty> = arrayOf(ParametricData.ItemProperty.ITEM_COUNT, ParametricData.ItemProperty.ITEM_WIDTH)

    override fun requiredBigDecimals(): Array<ParametricData.Dimension> = arrayOf()

    override fun validateButtonText(): String = getString(R.string.display_in_3d)

    override fun onValidateClicked() {
        // The subscription is registered under a fixed key; catalogItem.category must be non-null
        // or the call throws before any request is made.
        subscriptions.add("optissime_furniture") {
            DataLayer
                    .furnitures()
                    .getFurnituresOfCategory(catalogItem.category!!, Optional.absent(), FurnitureCache.DisplayableRule.ONLY_DISPLAYABLE, FurnitureCache.RoomRule.EXCLUDE_ROOMS)
                    .toObservable()
                    .subscribe(FurnitureConsumer(this), OptissimeErrorConsumer(this))
        }
    }

    /**
     * Invalid values are not shown on this screen.
     */
    override fun updateErrors(invalidBigDecimals: Set<ParametricData.Dimension>, invalidIntegers: Set<ParametricData.ItemProperty>) {}
    override fun fillParametricData() {
        withViewSafe {
            // With nothing checked, checkedRadioButtonId is -1, findViewById returns null, and
            // both values below are written as null.
            val button = itemCountRadioGroup.findViewById<RadioButton>(itemCountRadioGroup.checkedRadioButtonId)
            val itemCount = button?.let { numberOfDoors(it) }
            // toInt drops the fraction, so a door size of 62.5 is stored as 62.
            val itemWidth = button?.let { doorSize(it).toInt() }
            (controller!! as CatalogControllerImpl).parametric.data().setInteger(ParametricData.ItemProperty.ITEM_COUNT, itemCount)
            (controller!! as CatalogControllerImpl).parametric.data().setInteger(ParametricData.ItemProperty.ITEM_WIDTH, itemWidth)

        }
    }


    /**
     * The parent call must run first so the view exists; checking the minimum radio by default
     * means fillParametricData normally finds a selection.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        withViewSafe {
            initText(minRadio)
            initText(maxRadio)
            itemCountRadioGroup.check(minRadio.id)
        }
        return view
    }


    /**
     * The label shows the computed door count and the door size truncated to an integer.
     */
    private fun initText(radioButton: RadioButton) { radioButton.text = getString(R.string.sentence_optissime_doors, numberOfDoors(radioButton), doorSize(radioButton).toInt()) }

    /**
     * Depends on the WIDTH dimension having been set in the parametric data; a null width throws
     * here.
     */
    private fun numberOfDoors(radioButton: RadioButton): Int {
        val optissimeDoorSize = doorSize(radioButton)
        val totalWidth = (controller!! as CatalogControllerImpl).parametric.data().getBigDecimal(ParametricData.Dimension.WIDTH)
        return ParametricConfiguration.optissimeNumberOfDoorsFor(optissimeDoorSize, totalWidth!!)
    }

    /**
     * Maps only the two radio ids to the configuration's min and max sizes; any other id throws.
     */
    private fun doorSize(radioButton: RadioButton): BigDecimal {
        return when (radioButton.id) {
            R.id.fragment_parametric_optissime_radio_max -> catalogItem.parametricConfiguration!!.optissimeDoorSizeMax
            R.id.fragment_parametric_optissime_radio_min -> catalogItem.parametricConfiguration!!.optissimeDoorSizeMin
            else -> throw IllegalArgumentException("Unsupported radio button id !")
        }
    }
}
