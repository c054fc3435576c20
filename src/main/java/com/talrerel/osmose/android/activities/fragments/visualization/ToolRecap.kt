/*
 * Shows the recap of a project's configurations, either as a list or as the details of one
 * configuration, and drives a recap controller and a sender controller that it gets from
 * baseController when attached. onAttach finds both controllers and registers this fragment as a
 * recap listener. onCreate fills the controller's configuration-to-selected map and its view state
 * from a copy of the shared original state. onCreateView builds the title and the action buttons
 * for the targeted placement; requestViewUpdate then swaps child fragments and animates the bottom
 * bar, while requestTotalPriceUpdate fills in the totals. Every method that dereferences recap
 * with !! must run between onAttach and onDetach, because onDetach sets it to null.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.enums.switchmaps.VisualizationToolTitleView
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.collect.Lists
import app.catalog.controller.RecapControllerImpl
import app.sender.SenderControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment.FragmentOpeningMode
import app.fields.switches.BaseController.ControllerPlacement
import app.fields.switches.BaseController.ControllerPlacement.RECAP_CART
import app.fields.switches.BaseController.ControllerPlacement.RECAP_ONLY
import app.fields.switches.BaseController.ControllerPlacement.RECAP_PROJECT
import app.fields.switches.BaseController.ControllerPlacement.RECAP_SEND
import app.fields.switches.BaseController.ControllerPlacement.SENDER_IN_ACTIVITY
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.controllers.RecapController.ViewState as ConfigHolder
import com.talrerel.osmose.android.interfaces.controllers.RecapListener
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.maga.R
import app.ui.util.SenderStyleResolver
import app.ui.util.SenderStyleResolver.DirectSendMode
import app.ui.util.TalrerelAnimator
import app.ui.util.ResourceUtils
import app.ui.util.SenderHelper
import app.ui.util.TransitionType.ALPHA_IN
import app.ui.util.TransitionType.ALPHA_OUT
import app.ui.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import app.ui.widgets.TintedView.CornerShape.DEFAULT_SHAPE
import app.ui.widgets.TintedView.TintStyle
import app.catalog.categories.AppComponent
import app.furniture.projects.ProjectSendType.FURNITURE_LINK
import app.analytics.ConfiguratorSettings as ControllerApp
import app.analytics.ServiceLocator
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import unnamed.ProductButtonAction
import unnamed.RecapFragmentSwapper
import unnamed.RecapShareClickAction

/**
 * Fragment to display both a recap of all [Configuration]s & a details sheet for a single one.
 */
class ToolRecap : BaseFragment<ToolRecap.RecapView>(), RecapListener {

    /**
     * Set in onAttach from the targeted placement and cast to RecapControllerImpl at every use;
     * null after onDetach.
     */
    var recap: RecapController? = null
    /**
     * Taken from the SENDER_IN_ACTIVITY placement in onAttach and exposed through linkedSender.
     */
    private var sender: SenderController? = null
    /**
     * Set in onCreateView once the placement's buttons are counted; it keeps the button dividers
     * shown in list state, where the back button is hidden.
     */
    private var hasButtonsOnList = false

    // No child fragment has been put in the recap container yet
    private val isFirstLoad: Boolean
        get() = childFragmentManager.findFragmentById(R.id.fragment_recap_container) == null

    /**
     * Returns null before onAttach and after onDetach.
     */
    override fun linkedSender(): SenderController? = sender

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection happens before any controller lookup in this method; onDetach releases it.
        ServiceLocator.get<AppComponent>().inject(this)
        recap =
            baseController.getController(targetedController) as RecapController
        val realRecap = recap!! as RecapControllerImpl
        // The listener is added before init() and removed again in onDetach.
        realRecap.listeners.add(this)
        realRecap.init()
        // The sender is initialised with this fragment's opening mode.
        sender = baseController.getController(SENDER_IN_ACTIVITY) as SenderController
        (sender!! as SenderControllerImpl).initController(openingMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val realRecap = recap!! as RecapControllerImpl
        // The recap works on originalState.copy() rather than on the held original object.
        val originalState =
            ServiceLocator.get<AppComponent>().stateHolder.originalState
        // Clearing first keeps entries from an earlier onCreate out of the map.
        realRecap.configurations.clear()
        realRecap.state = originalState.copy()
        val selectedIds =
            realRecap.state!!.getSelectedIds()
        // An empty selection means everything is selected: with no selected ids and three
        // configurations all three map to true; with ids {b} only b maps to true.
        val defaultSelected = selectedIds.isEmpty()
        for (configuration in realRecap.state!!.project.basicConfigurations()) {
            realRecap.configurations[configuration] =
                defaultSelected || selectedIds.contains(configuration.instanceId())
        }
        // Zero configurations give EMPTY, exactly one gives DETAILS_SINGLE, and two or more give
        // LIST.
        realRecap.viewState = ConfigHolder.EMPTY
        if (realRecap.configurations.size > 1) {
            realRecap.viewState = ConfigHolder.LIST
        }
        if (realRecap.configurations.size == 1) {
            realRecap.viewState = ConfigHolder.DETAILS_SINGLE
        }
        // Only a state that has content and does not display the list gets a displayed
        // configuration, namely the first key in the map's iteration order;
        // requestTotalPriceUpdate later calls get() on it in that case.
        realRecap.displayedConfig =
            if (realRecap.viewState.displayList() || !realRecap.viewState.hasContent()) {
                Optional.absent()
            } else Optional.of(
                realRecap.configurations.keys.iterator().next()
            )
        realRecap.notifyUpdateView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(
            R.layout.fragment_recap,
            container,
            false
        )
        // RECAP_PROJECT keeps the width from the layout; other placements take the full width with
        // the bottom UI, or a fixed dimension otherwise.
        if (targetedController != RECAP_PROJECT) {
            view.layoutParams.width =
                if (useConfiguratorBottomUI)
                    ViewGroup.LayoutParams.MATCH_PARENT
                else
                    resources.getDimensionPixelOffset(R.dimen.visualization_recap_width)
        }
        this.initViewContent(view, savedInstanceState)
        withViewSafe {
            if (targetedController == RECAP_PROJECT) {
                titleView.setTitle(null, false)
                titleView.setSubtitle(false, false)
            } else {
                titleView.setTitle(
                    AppUtils.getString(this, R.string.selection),
                    false
                )
                titleView.setSubtitle(bottomMenuUi, false)
            }
            // The count becomes the weightSum of the button row, so each shown button gets an
            // equal share; for example RECAP_CART adds two buttons, giving weightSum 2.
            var buttons = 0
            when (targetedController) {
                RECAP_SEND -> {
                    val mainSender = SenderStyleResolver.resolveMainSender(context)
                    if (mainSender != null) {
                        initButton(RecapButtons.DIRECT_SEND_MAIN)
                        buttons++
                    }
                    val secondarySender = SenderStyleResolver.resolveSecondarySender(context)
                    if (secondarySender != null) {
                        initButton(RecapButtons.DIRECT_SEND_SECONDARY)
                        buttons++
                    }
                    // Of the direct send modes, only LINK adds a button here.
                    when (SenderStyleResolver.resolveDirectSendMode(context)) {
                        DirectSendMode.ENABLED -> Unit
                        DirectSendMode.LINK -> {
                            initButton(RecapButtons.OPEN_LINK)
                            buttons++
                        }
                        DirectSendMode.DISABLED -> Unit
                    }
                }
                RECAP_CART -> {
                    initButton(RecapButtons.ADD_TO_CART)
                    buttons++
                    initButton(RecapButtons.OPEN_CART)
                    buttons++
                }
                // These placements add no buttons, so hasButtonsOnList stays false; any other
                // placement throws.
                RECAP_ONLY, RECAP_PROJECT -> Unit
                else -> throw IllegalArgumentException(
                    "Unsuported controller : " + targetedController.name
                )
            }
            hasButtonsOnList = buttons > 0
            buttonsCart.weightSum = buttons.toFloat()
            buttonBack.setOnClickListener { onBackPressed() }
            view.setBackgroundColor(
                ResourceUtils.getColor(
                    context,
                    if (bottomMenuUi) R.color.background_darker else R.color.background_transparent
                )
            )
            // These calls run after the buttons are stored in recapButtons, so
            // refreshFinishButtonState can reach them.
            requestViewUpdate()
            requestTotalPriceUpdate()
        }
        return view
    }

    override fun onDetach() {
        // Undoes the injection from onAttach.
        ServiceLocator.get<AppComponent>().release(this)
        (recap!! as RecapControllerImpl).listeners.remove(this)
        // After this, onBackPressed sees null and returns false.
        recap = null
        sender = null
        super.onDetach()
    }

    /**
     * The first pass looks at every configuration, selected or not: the price container shows if
     * at least one has furniture and displays its price.
     */
    override fun requestTotalPriceUpdate() {
        var hasPrice = false
        for ((key) in (recap!! as RecapControllerImpl).configurations) {
            if (key.hasFurniture() && key.displayPrice()) {
                hasPrice = true
                break
            }
        }
        val finalHasPrice = hasPrice
        // Only the visibility flag is computed outside the block; everything else is read when the
        // block runs.
        withViewOnUiThread {
            // Read when the block runs, so the price matches the current view state.
            val viewState = (recap!! as RecapControllerImpl).viewState
            totalPriceContainer.visibility =
                if (finalHasPrice) View.VISIBLE else View.GONE
            if (finalHasPrice) {
                var price: String? = null
                var ecotax: String? = null
                // Price resolution: a list with a selection totals the selected configurations; a
                // list without one shows "-" and a null ecotax; the details view uses the
                // displayed configuration.
                if (viewState.hasContent()) {
                    if (viewState.displayList()) {
                        if ((recap!! as RecapControllerImpl).hasSelectedConfigs()) {
                            val selectedConfigs =
                                ArrayList<Configuration>()
                            // Only the entries whose value is true, meaning selected, go into the
                            // total.
                            for ((key, value) in (recap!! as RecapControllerImpl).configurations) {
                                if (value) {
                                    selectedConfigs.add(key)
                                }
                            }
                            // The first element of the returned pair is the price text and the
                            // second is the ecotax text.
                            val totals = ConfigurationPrices.totalPriceAndEcotaxAsString(selectedConfigs)
                            price = totals.first
                            ecotax = totals.second
                        }
                    } else {
                        // Optional.get() throws when absent, so this branch relies on a non-list
                        // state that has content also having a displayed configuration.
                        val configuration = (recap!! as RecapControllerImpl).displayedConfig.get()
                        if (configuration.displayPrice()) {
                            // A missing total shows "-" and a missing ecotax becomes an empty
                            // string; when displayPrice() is false, price stays null and shows "-"
                            // below.
                            price = configuration.prices().totalAsString() ?: "-"
                            ecotax = configuration.prices().totalEcotaxAsString()
                            if (ecotax == null) {
                                ecotax = ""
                            }
                        }
                    }
                }
                ViewUtils.replaceTextWithAlpha(totalPrice, price ?: "-")
                ViewUtils.replaceTextWithAlpha(totalEcotax, ecotax)
                // The label is written again on each update with the same capitalized text that
                // bindViews sets.
                ViewUtils.replaceTextWithAlpha(
                    totalPriceLabel,
                    AppUtils.capitalize(getString(R.string.total))
                )
            }
        }
    }

    /**
     * Only global selection changes re-evaluate the button enabled states; other changes do
     * nothing here.
     */
    override fun selectionStateChanged(globalSelectionChanged: Boolean) {
        withViewSafe {
            if (globalSelectionChanged) {
                refreshFinishButtonState()
            }
        }
    }

    override fun requestViewUpdate() = withViewSafe {
        // Read before any transaction in this call: it is true while the container holds no child,
        // and it is passed to every swapper below.
        val empty: Boolean = isFirstLoad
        val viewState = (recap!! as RecapControllerImpl).viewState
        // The dividers show when either the back button or action buttons are present;
        // setInvisible is set on both divider animations.
        refreshFinishButtonState()
        TalrerelAnimator.animate(
            aboveButtonsDivider,
            if (viewState.displayBackButton() || hasButtonsOnList) ALPHA_IN else ALPHA_OUT
        ).apply { this.setInvisible = true }.start()
        TalrerelAnimator.animate(
            belowButtonsDivider,
            if (viewState.displayBackButton() || hasButtonsOnList) ALPHA_IN else ALPHA_OUT
        ).apply { this.setInvisible = true }.start()
        // The back button and the button row are opposites: one fades in whenever the other fades
        // out.
        TalrerelAnimator.animate(buttonBack, if (viewState.displayBackButton()) ALPHA_IN else ALPHA_OUT)
            .start()
        TalrerelAnimator.animate(buttonsCart, if (viewState.displayBackButton()) ALPHA_OUT else ALPHA_IN)
            .start()
        // With content, the list state passes 0 and the details state passes 1 to the swapper with
        // this fragment. Without content, the current child is passed with 2, but only if a child
        // exists, and the empty view fades in.
        if (viewState.hasContent()) {
            TalrerelAnimator.animate(emptyView, ALPHA_OUT).start()
            if (viewState.displayList()) {
                childFragmentTransaction(
                    RecapFragmentSwapper(
                        0,
                        this@ToolRecap,
                        empty
                    )
                )
            } else {
                childFragmentTransaction(
                    RecapFragmentSwapper(
                        1,
                        this@ToolRecap,
                        empty
                    )
                )
            }
        } else {
            val fragment =
                childFragmentManager.findFragmentById(R.id.fragment_recap_container)
            if (fragment != null) {
                childFragmentTransaction(
                    RecapFragmentSwapper(
                        2,
                        fragment,
                        empty
                    )
                )
            }
            TalrerelAnimator.animate(emptyView, ALPHA_IN).start()
        }
    }

    /**
     * When the current state shows the back button, this returns to LIST, clears the displayed
     * configuration, notifies listeners and reports the press as consumed. Otherwise, and also
     * once detached, it returns false.
     */
    override fun onBackPressed(): Boolean {
        val current = recap
        if (current != null && (current as RecapControllerImpl).viewState.displayBackButton()) {
            val recapImpl = recap!! as RecapControllerImpl
            recapImpl.viewState = ConfigHolder.LIST
            recapImpl.displayedConfig = Optional.absent()
            recapImpl.notifyUpdateView()
            return true
        }
        return false
    }

    override fun createViewInternal(root: View): RecapView {
        return RecapView(root)
    }

    /**
     * Several entries share the two physical slots: firstButton holds OPEN_CART or
     * DIRECT_SEND_MAIN, and secondButton holds ADD_TO_CART, OPEN_LINK or DIRECT_SEND_SECONDARY.
     */
    enum class RecapButtons {
        ADD_TO_CART,
        OPEN_CART,
        OPEN_LINK,
        DIRECT_SEND_MAIN,
        DIRECT_SEND_SECONDARY
    }

    /**
     * Without a selection the buttons are disabled. Under RECAP_SEND, a main sender of
     * FURNITURE_LINK enables them only when the state has a unique furniture link. Every other
     * case enables them.
     */
    private fun refreshFinishButtonState() = withViewSafe {
        val recap = recap!! as RecapControllerImpl
        val enableDirectSendButtons = when {
            !recap.hasSelectedConfigs() -> false
            recap.instanceKey ==
                RECAP_SEND
            -> when (SenderStyleResolver.resolveMainSender(recap.activity)) {
                null -> true
                FURNITURE_LINK -> recap.state!!.hasUniqueFurnitureLink()
                else -> true
            }
            else -> true
        }
        // OPEN_CART and OPEN_LINK are not in this list, so they are never disabled here; buttons
        // never initialised are missing from the map and the safe call skips them.
        for (recapButton in Lists.newArrayList(
            RecapButtons.ADD_TO_CART,
            RecapButtons.DIRECT_SEND_MAIN,
            RecapButtons.DIRECT_SEND_SECONDARY
        )) {
            recapButtons[recapButton]?.isEnabled = enableDirectSendButtons
        }
    }

    /**
     * The style defaults to THEMABLE_NEUTRAL, and only OPEN_CART switches to OPAQUE_INVERSE.
     */
    private fun initButton(recapButton: RecapButtons) = withViewSafe {
        var style = TintStyle.THEMABLE_NEUTRAL
        var text: String
        var action: ((View) -> Unit)?
        val button: TalrerelButton
        when (recapButton) {
            RecapButtons.ADD_TO_CART -> {
                button = secondButton
                text = getString(R.string.add_to_cart)
                action = { ProductButtonAction.addToCartHandler.invoke(it) }
            }
            RecapButtons.OPEN_CART -> {
                button = firstButton
                text = getString(R.string.display_cart)
                action =
                    RecapShareClickAction(0, this@ToolRecap).let { click -> { view: View -> click.invoke(view); Unit } }
                style = TintStyle.OPAQUE_INVERSE
            }
            RecapButtons.OPEN_LINK -> {
                button = secondButton
                text = getString(R.string.seller_list)
                action =
                    RecapShareClickAction(
                        1,
                        this@ToolRecap
                    ).let { click -> { view: View -> click.invoke(view); Unit } }
            }
            RecapButtons.DIRECT_SEND_MAIN -> {
                button = firstButton
                // The !! relies on onCreateView calling this only after resolveMainSender returned
                // non-null; the same holds for the secondary sender below.
                val mainSender = SenderStyleResolver.resolveMainSender(context)
                text = SenderHelper.getFlavorString(
                    context, mainSender!!, SenderHelper.SenderStrings.SEND
                )
                action = { ProductButtonAction.sendMainHandler.invoke(it) }
            }
            RecapButtons.DIRECT_SEND_SECONDARY -> {
                button = secondButton
                val secondarySender = SenderStyleResolver.resolveSecondarySender(context)
                text = SenderHelper.getFlavorString(
                    context, secondarySender!!, SenderHelper.SenderStrings.SEND
                )
                action = { ProductButtonAction.sendSecondaryHandler.invoke(it) }
            }
        }
        ViewUtils.applyTintedStyles(button, style, DEFAULT_SHAPE)
        button.visibility = View.VISIBLE
        button.text = text
        button.setOnClickListener(action)
        // Storing the button lets refreshFinishButtonState find it; a later entry that uses the
        // same slot replaces its text and listener.
        recapButtons[recapButton] = button
    }

    /**
     * After the base refresh, the totals are recomputed as well.
     */
    public override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        requestTotalPriceUpdate()
    }

    /**
     * Each view is looked up lazily with !!, so the first access throws if the layout lacks that
     * id.
     */
    class RecapView(root: View) : FragmentViewContent(
        root
    ) {
        internal val titleView: VisualizationToolTitleView by lazy {
            VisualizationToolTitleView(findView<View>(R.id.fragment_recap_title)!!)
        }
        internal val emptyView: View by lazy { findView<View>(R.id.fragment_recap_empty)!! }
        internal val aboveButtonsDivider: View by lazy {
            findView<View>(R.id.fragment_recap_bottom_above_buttons_divider)!!
        }
        internal val belowButtonsDivider: View by lazy {
            findView<View>(R.id.fragment_recap_bottom_below_buttons_divider)!!
        }
        internal val totalPrice: TextView by lazy { findView<TextView>(R.id.fragment_recap_price)!! }
        internal val totalPriceLabel: TextView by lazy {
            findView<TextView>(R.id.fragment_recap_price_label)!!
        }
        internal val totalEcotax: TextView by lazy {
            findView<TextView>(R.id.fragment_recap_ecotax)!!
        }
        internal val totalPriceContainer: View by lazy {
            findView<View>(R.id.fragment_recap_price_container)!!
        }
        internal val buttonBack: Button by lazy { findView<Button>(R.id.fragment_recap_backtolist)!! }
        internal val buttonsCart: LinearLayout by lazy {
            findView<LinearLayout>(R.id.fragment_recap_buttons_cart)!!
        }
        internal val firstButton: TalrerelButton by lazy {
            findView<TalrerelButton>(R.id.fragment_recap_first_button)!!
        }
        internal val secondButton: TalrerelButton by lazy {
            findView<TalrerelButton>(R.id.fragment_recap_second_button)!!
        }
        /**
         * Filled by initButton and keyed by button kind; free() clears it.
         */
        internal val recapButtons: MutableMap<RecapButtons, Button> = LinkedHashMap()
        override fun free() {
            recapButtons.clear()
            titleView.free()
        }

        /**
         * Sets the capitalized total label once at bind time, then binds the title view with the
         * saved state.
         */
        override fun bindViews(savedState: Bundle?) {
            totalPriceLabel.text = AppUtils.capitalize(
                resources.getString(
                    R.string.total
                )
            )
            titleView.bindViews(savedState)
        }

    }

    companion object {
        /**
         * The arguments carry the NORMAL opening mode and the given placement, written through
         * BaseFragment.putArguments.
         */
        fun newInstance(targetedController: ControllerPlacement): ToolRecap {
            return ToolRecap().also {
                val bundle = Bundle()
                BaseFragment.putArguments(bundle, FragmentOpeningMode.NORMAL, targetedController)
                it.arguments = bundle
            }
        }
    }
}
