/*
 * Builds parametric catalog screens that share one frame: each subclass puts its own layout inside
 * a common scroll view, which sits under a shared title and validate button. createArguments packs
 * the catalog item and the controller placement into the fragment's arguments. onAttach looks up
 * the CatalogController, and onCreate and onCreateView then use it with `!!`, so they depend on
 * onAttach having run first. onDetach clears the controller again. Subclasses supply the layout,
 * the texts, the required fields, error display and the fill and validate hooks.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.catalog.callbacks.SearchClickListener
import app.catalog.controller.CatalogControllerImpl
import app.fields.switches.BaseController
import app.catalog.navigation.CatalogController
import app.catalog.navigation.ParametricController.ParametricData
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.FragmentViewContent

abstract class CatalogParametricBaseFragment<T : CatalogParametricBaseFragment.ParametricView> :
    BaseFragment<T>() {
    companion object {
        fun createArguments(
            catalogItem: CatalogItem,
            targetController: BaseController.ControllerPlacement
        ): Bundle {
            val args = Bundle()
            // A placement inside the drawer opens the fragment in DRAWER mode, and any other
            // placement opens it in NORMAL mode.
            val fragmentOpeningMode =
                if (targetController.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER
                else BaseFragment.FragmentOpeningMode.NORMAL
            BaseFragment.putArguments(args, fragmentOpeningMode, targetController)
            // Stored under the private key and read back lazily by catalogItem.
            args.putSerializable(KEY_CATALOG_ITEM, catalogItem)
            return args
        }

        private const val KEY_CATALOG_ITEM = "CATALOG_ITEM_KEY"
    }

    /**
     * Holds a value only between onAttach and onDetach, and is null outside that window.
     */
    var controller: CatalogController? = null

    /** The controller, as the validate button's listener names it. */
    val catalogController: CatalogController?
        get() = controller

    /** The validate button's listener runs [onValidateClicked] for this fragment. */
    class ValidateButtonSetup(val fragment: CatalogParametricBaseFragment<*>)

    /** Saves the entered values into the parametric state, where their validity is read. */
    fun checkDataValidity() = fillParametricData()

    /**
     * Read once, on first access; the `!!` throws if the fragment was created without arguments.
     */
    protected val catalogItem by lazy { arguments!!.getSerializable(KEY_CATALOG_ITEM) as CatalogItem }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks up the controller registered for this fragment's targeted placement and casts it
        // to CatalogController.
        controller = baseController.getController(targetedController) as CatalogController
        if (controller == null) throw ClassCastException("${activity!!.localClassName} must implement CatalogController")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets postFurnitureData to true only when the catalog item has non-null furniture;
        // without arguments the flag is left unchanged.
        if (arguments != null) {
            (controller!! as CatalogControllerImpl).parametric.data().postFurnitureData =
                catalogItem.furniture() != null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val baseView = inflater.inflate(R.layout.fragment_parametric__base, container, false)

        // The subclass layout from innerViewId is inflated with attachToRoot false and then added
        // to the scroll view explicitly.
        val innerView = baseView.findViewById<ViewGroup>(R.id.fragment_parametric_scrollview)!!
        innerView.addView(inflater.inflate(innerViewId(), innerView, false))

        initViewContent(baseView, savedInstanceState)
        // Fullscreen mode shifts the frame down by the action bar height, so a top padding of 8
        // with a bar of 56 becomes 64; other modes add 0.
        val topPadding =
            if ((controller!! as CatalogControllerImpl).displayMode() == CatalogController.DisplayMode.FULLSCREEN) baseController.actionBarHeight
            else 0

        baseView.apply {
            setPadding(
                paddingLeft,
                paddingTop + topPadding,
                paddingRight,
                paddingBottom

            )
        }

        innerView.apply {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                paddingBottom
            )
        }


        withViewSafe {
            title.text = title()
            validateButton.text = validateButtonText()
            // Clicks go through SearchClickListener, which gets this fragment wrapped in
            // ValidateButtonSetup.
            validateButton.setOnClickListener(SearchClickListener(ValidateButtonSetup(this@CatalogParametricBaseFragment)))
        }

        return baseView
    }

    /**
     * Also run by checkDataValidity to store the entered values into the parametric data.
     */
    abstract fun fillParametricData()
    @LayoutRes
    abstract fun innerViewId(): Int
    abstract fun title(): String
    internal abstract fun validateButtonText(): String
    /**
     * Receives the dimensions and item properties whose values were found invalid, so the subclass
     * can mark them.
     */
    abstract fun updateErrors(
        invalidBigDecimals: Set<ParametricData.Dimension>,
        invalidIntegers: Set<ParametricData.ItemProperty>
    )

    abstract fun requiredBigDecimals(): Array<ParametricData.Dimension>
    abstract fun requiredIntegers(): Array<ParametricData.ItemProperty>
    abstract fun onValidateClicked()

    override fun onDetach() {
        // Cleared before the base detach so that no controller reference outlives the attachment.
        controller = null
        super.onDetach()
    }

    /**
     * Both views are found by id on first access, and the `!!` throws if the frame layout lacks
     * either id.
     */
    abstract class ParametricView(root: View) : FragmentViewContent(root) {
        internal val validateButton: Button by lazy { findView<Button>(R.id.fragment_parametric_validate)!! }
        internal val title: TextView by lazy { findView<TextView>(R.id.fragment_parametric_title)!! }
    }
}
