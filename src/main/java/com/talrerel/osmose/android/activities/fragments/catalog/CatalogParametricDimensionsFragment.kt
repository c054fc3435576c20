/*
 * Builds the niche-dimensions step of a parametric catalog flow and moves its values to and from
 * the controller's parametric data. onCreateView lays out height (an input, or fixed text in
 * optissime mode), width, a niche radio group and depth in a grid. Each input is wrapped in an
 * InputInfo that holds bounds, a hint and error text taken from the ParametricConfiguration. After
 * layout, each input is filled from the stored data, then from the companion's DEFAULT_VALUES,
 * then from the configuration default. fillParametricData writes the typed values back and
 * remembers the nonzero ones in DEFAULT_VALUES, which every instance of the fragment shares.
 * onValidateClicked then moves on to the matching item-count step.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.gridlayout.widget.GridLayout
import app.util.AppUtils
import com.google.android.material.textfield.TextInputLayout
import app.catalog.controller.CatalogControllerImpl
import app.catalog.callbacks.ParametricDimensionsCheckListener
import app.fields.switches.BaseController
import app.catalog.navigation.ParametricController.ParametricData
import app.catalog.navigation.ParametricController.ParametricData.Dimension
import app.catalog.navigation.ParametricController.ParametricData.ItemProperty
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.ui.util.AnimationType
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import app.ui.widgets.TextInputUtils
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal

internal class CatalogParametricDimensionsFragment :
        CatalogParametricBaseFragment<CatalogParametricDimensionsFragment.ParametricDimensionsView>() {

    /**
     * Optissime mode picks the optissime bounds and defaults, sets
     * ParametricType.OPTIMUM_OPTISSIME and shows height as fixed text instead of an input.
     */
    private fun isOptissime() = catalogItem.kind == CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME

    override fun requiredBigDecimals() = arrayOf(Dimension.WIDTH, Dimension.HEIGHT, Dimension.DEPTH)

    override fun requiredIntegers() = arrayOf<ItemProperty>()

    override fun title() = getString(R.string.dimensions_of_the_niche)

    override fun validateButtonText() = getString(R.string.next)

    override fun createViewInternal(root: View) = ParametricDimensionsView(root)

    override fun innerViewId() = R.layout.fragment_parametric_dimensions

    /**
     * Works only on the inputs registered in bigDecimalViews. A checked "yes" niche radio forces
     * depth to zero. Every other value is kept only if it lies within its bounds. Example with
     * width bounds 500–3000: typing 1200 stores 1200 and remembers it, while typing 100 stores
     * null and forgets any remembered width.
     */
    override fun fillParametricData() = withViewSafe { view ->
        val state = (controller!! as CatalogControllerImpl).parametric.data()
        val isNicheRadioChecked = view.nicheRadio.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
        for ((dimension, inputInfo) in view.bigDecimalViews) {
            val defaultValue: BigDecimal? = when {
                dimension == Dimension.DEPTH && isNicheRadioChecked -> BigDecimal.ZERO
                else -> null
            }
            val value = state.applyDefaultValue(dimension, inputInfo, defaultValue)
            // Null or zero values, such as the forced niche depth, are dropped from DEFAULT_VALUES
            // so they are not offered again when the inputs are refilled.
            if (value == null || value == BigDecimal.ZERO) {
                DEFAULT_VALUES.remove(dimension)
            } else {
                DEFAULT_VALUES[dimension] = value
            }
        }
        state.parametricType = when {
            isOptissime() -> ParametricType.OPTIMUM_OPTISSIME
            else -> ParametricType.OPTIMUM_CLASSIC
        }
        // In optissime mode height has no input and so is never in bigDecimalViews. Its value
        // therefore comes straight from the configuration default here.
        if (isOptissime()) state.setBigDecimal(Dimension.HEIGHT, catalogItem.parametricConfiguration!!.optissimeHeightDefault)
    }

    /**
     * Calls setBigDecimal even when the result is null, so an empty or out-of-range input clears
     * any value stored earlier for that dimension.
     */
    private fun ParametricData.applyDefaultValue(
            dimension: Dimension,
            inputInfo: InputInfo,
            defaultValue: BigDecimal?
    ): BigDecimal? {
        // An explicit default is stored as is; only the typed value is checked against the bounds
        val validDefaultValue = defaultValue ?: inputInfo.input.getBigDecimal(true).let { value ->
            if (inputInfo.isValueValid(value)) {
                value
            } else {
                null
            }
        }

        setBigDecimal(dimension, validDefaultValue)
        return validDefaultValue
    }

    private fun InputInfo.isValueValid(value: BigDecimal?): Boolean {
        // Bounds are inclusive and null never passes. With min 300 and max 2500, both 300 and 2500
        // are valid and 2501 is not.
        return value != null && value >= minValue && value <= maxValue
    }

    override fun onValidateClicked() {
        controller?.also { controllerNonNull ->
            val parametric = (controllerNonNull as CatalogControllerImpl).parametric
            // Item count and item width are cleared before the readiness check, so they are reset
            // even when no navigation follows.
            parametric.data().setInteger(ItemProperty.ITEM_COUNT, null)
            parametric.data().setInteger(ItemProperty.ITEM_WIDTH, null)
            val parametricController = parametric.controller!!
            if (parametricController.ready && parametricController.getActivity.isBusy().not()) {
                // Only the two dimension kinds map to a next step. Any other kind throws before
                // anything is displayed.
                val itemType = when (catalogItem.kind) {
                    CatalogItem.Kind.PARAMETRIC_DIMENSIONS -> CatalogItem.Kind.PARAMETRIC_ITEM_COUNT
                    CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME -> CatalogItem.Kind.PARAMETRIC_ITEM_COUNT_OPTISSIME
                    else -> throw IllegalArgumentException("Unsupported parametric item : ${catalogItem.kind}")
                }
                val catalogDisplay = parametric.controller!!.data().navigation
                // Without a navigation object the click ends silently after the reset.
                if (catalogDisplay != null) {
                    catalogDisplay.displayItem(CatalogItem.withKind(catalogItem, itemType))
                }
            }
        }
    }

    /**
     * Shows the height as read-only text built from the configuration default. For example, a
     * default of 2400.00 becomes "2400" followed by the mm unit text, and toPlainString keeps
     * stripTrailingZeros from printing 2.4E+3. No InputInfo is registered, so fills and error
     * updates skip height.
     */
    private fun addHeightText(layoutInflater: LayoutInflater) = withViewSafe { view ->

        val inputLayout = layoutInflater.inflate(
                R.layout.item_parametric_dimensions_text,
                view.gridLayout,
                false
        )

        val hint = inputLayout.findViewById<TalrerelTextView>(R.id.item_parametric_dimensions_text_label)!!
        val text = inputLayout.findViewById<TalrerelTextView>(R.id.item_parametric_dimensions_text_value)!!

        val labelTitle = InputInfo.labelFor(view.context, Dimension.HEIGHT)
        hint.setText(StringBuilder(50).append(AppUtils.capitalize(labelTitle)))
        val defaultValue = InputInfo.defaultValueFor(Dimension.HEIGHT, catalogItem.parametricConfiguration!!, isOptissime())
        text.setText(
                StringBuilder(50).append(defaultValue.stripTrailingZeros().toPlainString()).append(" ").append(
                        AppUtils.getString(view.context, R.string.mm)
                )
        )
        // UNDEFINED row and column let GridLayout place the cell in the next free slot. A width of
        // 0 with column weight 1 makes cells in the same row share the width equally.
        val spanSpecification = GridLayout.UNDEFINED
        val gridLayoutParams = GridLayout.LayoutParams(inputLayout.layoutParams).also {
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }.also {

            it.width = 0
        }.also {

            it.columnSpec = GridLayout.spec(spanSpecification, 1, 1f)
        }.also {

            it.rowSpec = GridLayout.spec(spanSpecification)
        }
        gridLayoutParams
                .also {
                    it.setGravity(Gravity.NO_GRAVITY)
                }
        view.gridLayout.addView(inputLayout, gridLayoutParams)
    }

    /**
     * Adds one bounded decimal input to the grid. Registering it in bigDecimalViews is what makes
     * it part of the filling, the error display and the depth toggling.
     */
    private fun addDecimalInput(layoutInflater: LayoutInflater, key: Dimension) = withViewSafe { view ->

        val inputLayout = layoutInflater.inflate(
                R.layout.item_parametric_dimensions_input,
                view.gridLayout,
                false
        )

        val editText = inputLayout.findViewById<DecimalEditText>(R.id.item_parametric_dimensions_edittext)!!
        val editTextLayout = inputLayout.findViewById<TextInputLayout>(R.id.item_parametric_dimensions_inputlayout)!!
        val editIcon = inputLayout.findViewById<View>(R.id.item_parametric_dimensions_icon_edit)
        val validateIcon = inputLayout.findViewById<View>(R.id.item_parametric_dimensions_icon_validate)
        val inputInfo = InputInfo(
                inputLayout,
                editTextLayout,
                editText,
                key,
                catalogItem.parametricConfiguration!!,
                isOptissime()
        )
        editTextLayout.hint = inputInfo.hint
        // Ties the edit and validate icons to the edit text through TextInputUtils.
        TextInputUtils.linkEditTextToIcons(editText, editIcon, validateIcon)

        val spanSpecification = GridLayout.UNDEFINED
        val gridLayoutParams = GridLayout.LayoutParams(inputLayout.layoutParams).also {
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }.also {

            it.width = 0
        }.also {

            it.columnSpec = GridLayout.spec(spanSpecification, 1, 1f)
        }.also {

            it.rowSpec = GridLayout.spec(spanSpecification)
        }
        gridLayoutParams
                .also {
                    it.setGravity(Gravity.NO_GRAVITY)
                }
        view.gridLayout.addView(inputLayout, gridLayoutParams)

        // Registration comes after the grid insertion. The map keeps insertion order, so the
        // refill loops follow the on-screen order.
        view.bigDecimalViews[key] = inputInfo
    }

    /**
     * Adds the niche yes/no row that controls whether depth is entered.
     */
    private fun addDepthRadioInput(layoutInflater: LayoutInflater) = withViewSafe { view ->
        val inputLayout = layoutInflater.inflate(
                R.layout.item_parametric_dimensions_radio,
                view.gridLayout,
                false
        )

        val spanSpecification = GridLayout.UNDEFINED
        val gridLayoutParams = GridLayout.LayoutParams(inputLayout.layoutParams).also {
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }.also {

            it.width = 0
        }.also {

            it.columnSpec = GridLayout.spec(spanSpecification, 1f)
        }.also {

            it.rowSpec = GridLayout.spec(spanSpecification)
        }
        gridLayoutParams
                .also {
                    it.setGravity(Gravity.NO_GRAVITY)
                }
        view.gridLayout.addView(inputLayout, gridLayoutParams)
        // "No" is checked before the listener is attached, so this initial selection does not
        // reach ParametricDimensionsCheckListener.
        view.nicheRadio.check(R.id.fragment_parametric_radio_no)
        view.nicheRadio.setOnCheckedChangeListener(ParametricDimensionsCheckListener(this@CatalogParametricDimensionsFragment))
    }

    /**
     * A true flag disables the depth input and collapses it, and a false flag re-enables and
     * expands it. Without a registered depth input nothing happens.
     */
    internal fun onDepthSwitchStateChanged(switchValue: Boolean, animType: AnimationType) = withViewSafe { view ->
        val mainContainer = view.bigDecimalViews[Dimension.DEPTH] ?: return@withViewSafe
        mainContainer.inputLayout.isEnabled = !switchValue
        TalrerelAnimator.create(
                mainContainer.mainView, if (switchValue) TransitionType.COLLAPSE_HEIGHT else TransitionType.EXPAND_HEIGHT
        ).also { it.mode = animType }.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            super.onCreateView(inflater, container, savedInstanceState).apply {
                withViewSafe { view ->
                    view.gridLayout.columnCount = if (view.isTablet && view.isLandscape) 2 else 1

                    // The call order fixes the grid positions, because each cell takes the next
                    // free slot.
                    if (isOptissime()) addHeightText(inflater) else addDecimalInput(inflater, Dimension.HEIGHT)
                    addDecimalInput(inflater, Dimension.WIDTH)
                    addDepthRadioInput(inflater)
                    addDecimalInput(inflater, Dimension.DEPTH)

                    // Must run after the depth input is registered, or the depth lookup finds
                    // nothing and returns early. INSTANT applies the collapse or expand without a
                    // visible animation.
                    onDepthSwitchStateChanged(view.nicheRadio.checkedRadioButtonId == R.id.fragment_parametric_radio_yes, AnimationType.INSTANT)
                }
                // Runs after layout. It picks, in order: the stored value if it is valid and not
                // zero, then the remembered DEFAULT_VALUES entry if it is valid, then the
                // configuration default. Example: depth stored as 0 from a "yes" niche is skipped,
                // no depth is remembered because zero is never kept, so the configuration depth
                // default is shown.
                withViewAfterLayout { view ->
                    for ((dimension, inputInfo) in view.bigDecimalViews) {
                        // The hint animation is switched off while the text is set
                        // programmatically and switched back on afterwards.
                        inputInfo.inputLayout.setHintAnimationEnabled(false)
                        val value = (controller!! as CatalogControllerImpl).parametric.data().getBigDecimal(dimension)

                        val defaultValueToUse =
                                when {
                                    !inputInfo.isValueValid(value) -> null
                                    value == BigDecimal.ZERO -> null
                                    else -> value
                                } ?: DEFAULT_VALUES[dimension].let { defaultValue ->
                                    when {
                                        // Remembered values are checked again against the current
                                        // bounds, since the shared map is keyed only by dimension
                                        // and normal and optissime modes use different bounds.
                                        inputInfo.isValueValid(defaultValue) -> defaultValue
                                        else -> inputInfo.defaultValue
                                    }
                                }

                        if (defaultValueToUse != null) {
                            inputInfo.input.value = defaultValueToUse
                        } else {
                            inputInfo.input.setText(null)
                        }

                        inputInfo.inputLayout.setHintAnimationEnabled(true)
                        // Empty sets clear the error text on every registered input.
                        updateErrors(emptySet(), emptySet())
                    }

                }
            }


    /**
     * Goes over every Dimension but touches only registered inputs. It shows the InputInfo error
     * text for those in the invalid set and clears the error on the rest.
     */
    override fun updateErrors(invalidBigDecimals: Set<Dimension>, invalidIntegers: Set<ItemProperty>) = withViewSafe { view ->
        for (dimension in Dimension.values()) {
            view.bigDecimalViews[dimension]?.also { inputInfo ->
                inputInfo.inputLayout.error =
                        if (dimension in invalidBigDecimals) {
                            inputInfo.error
                        } else {
                            null
                        }
            }
        }
    }

    class ParametricDimensionsView(root: View) : ParametricView(root) {

        /**
         * The grid and radio group are looked up lazily on first access and then cached.
         */
        internal val gridLayout: GridLayout by lazy { findView<View>(R.id.fragment_parametric_dimensions_grid) as GridLayout }
        internal val nicheRadio: RadioGroup by lazy { findView<View>(R.id.fragment_parametric_radiogroup) as RadioGroup }
        internal val bigDecimalViews = mutableMapOf<Dimension, InputInfo>()
        override fun free() {
            // Dropping the InputInfo entries keeps views from an earlier onCreateView out of later
            // fills. The next onCreateView registers them again.
            bigDecimalViews.clear()
        }

        override fun bindViews(savedState: Bundle?) {
        }
    }

    /**
     * Holds one input's views together with the bounds, default, hint and error text for its
     * dimension, in normal or optissime mode.
     */
    internal class InputInfo(
            internal val mainView: View,
            internal val inputLayout: TextInputLayout,
            internal val input: DecimalEditText,
            key: Dimension,
            parametricConfiguration: ParametricConfiguration,
            isOptissime: Boolean
    ) {
        internal val minValue: BigDecimal
        internal val maxValue: BigDecimal
        internal val defaultValue: BigDecimal
        internal val hint: String
        internal val error: String

        companion object {
            fun labelFor(context: Context, key: Dimension) = when (key) {
                Dimension.WIDTH -> R.string.width
                Dimension.HEIGHT -> R.string.height
                Dimension.DEPTH -> R.string.depth
            }.let { AppUtils.getString(context, it) }

            /**
             * Picks the configuration default for the dimension. Height also uses this for its
             * read-only text.
             */
            fun defaultValueFor(
                    key: Dimension,
                    parametricConfiguration: ParametricConfiguration,
                    isOptissime: Boolean
            ) = when (key) {
                Dimension.WIDTH -> when {
                    isOptissime -> parametricConfiguration.optissimeWidthDefault
                    else -> parametricConfiguration.widthDefault
                }
                Dimension.HEIGHT -> when {
                    isOptissime -> parametricConfiguration.optissimeHeightDefault
                    else -> parametricConfiguration.heightDefault
                }
                Dimension.DEPTH -> when {
                    isOptissime -> parametricConfiguration.optissimeDepthDefault
                    else -> parametricConfiguration.depthDefault
                }
            }
        }

        init {
            val errorRes: Int
            when (key) {
                Dimension.WIDTH -> {
                    minValue = when {
                        isOptissime -> parametricConfiguration.optissimeWidthMin
                        else -> parametricConfiguration.widthMin
                    }
                    maxValue = when {
                        isOptissime -> parametricConfiguration.optissimeWidthMax
                        else -> parametricConfiguration.widthMax
                    }
                    errorRes = R.string.sentence_invalid_width
                }
                Dimension.HEIGHT -> {
                    minValue = when {
                        isOptissime -> parametricConfiguration.optissimeHeightMin
                        else -> parametricConfiguration.heightMin
                    }
                    maxValue = when {
                        isOptissime -> parametricConfiguration.optissimeHeightMax
                        else -> parametricConfiguration.heightMax
                    }
                    errorRes = R.string.sentence_invalid_height
                }
                Dimension.DEPTH -> {
                    minValue = when {
                        isOptissime -> parametricConfiguration.optissimeDepthMin
                        else -> parametricConfiguration.depthMin
                    }
                    maxValue = when {
                        isOptissime -> parametricConfiguration.optissimeDepthMax
                        else -> parametricConfiguration.depthMax
                    }
                    errorRes = R.string.sentence_invalid_depth
                }
                else -> throw IllegalArgumentException("Unsupported big decimal key : $key")
            }


            defaultValue = defaultValueFor(key, parametricConfiguration, isOptissime)

            // The bounds are truncated to integers for the length limit, the hint and the error
            // text, while the validity check uses the full BigDecimal bounds.
            val intMinValue = minValue.toInt()
            val intMaxValue = maxValue.toInt()
            // The character limit is the digit count of the integer maximum. For example, a max of
            // 2500 allows 4 characters, and any decimal point or fraction digits count toward
            // those 4.
            val maxLength = intMaxValue.toString().length
            input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            val context = inputLayout.context

            val labelTitle = labelFor(context, key)
            // For example, width bounds 300–2500 give the width label followed by "(300 - 2500
            // mm)", using the unit string, and the whole hint is then capitalized.
            hint = StringBuilder(50)
                    .append(labelTitle).append(" (").append(BigDecimal(intMinValue))
                    .append(" - ").append(intMaxValue).append(" ")
                    .append(AppUtils.getString(context, R.string.mm))
                    .append(")").toString()
                    .let { AppUtils.capitalize(it) }

            // The error string resource is formatted with the integer minimum and maximum.
            error = AppUtils.getString(context, errorRes, intMinValue, intMaxValue)
        }
    }

    companion object {
        /**
         * Packs the catalog item and target controller into the arguments through the base
         * fragment's createArguments.
         */
        fun newInstance(catalogItem: CatalogItem, targetController: BaseController.ControllerPlacement) = CatalogParametricDimensionsFragment().apply {
            arguments = CatalogParametricBaseFragment.createArguments(catalogItem, targetController)
        }

        // Last valid values, reused when the inputs are filled again
        private val DEFAULT_VALUES = HashMap<Dimension, BigDecimal>()
    }
}
