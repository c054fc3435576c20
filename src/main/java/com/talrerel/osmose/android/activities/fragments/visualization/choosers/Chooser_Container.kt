/*
 * Hosts one chooser navigation fragment per tab in the child fragment manager, picked from the
 * ConfigToolboxTarget kept in the arguments and the saved state. showTarget runs from onCreateView
 * on a first creation and from updateTarget afterwards. It removes the old navigations, adds the
 * new ones with every tab but 0 hidden, and hands each a PartLoadingInfo once the view is laid
 * out. selectTab swaps the shown navigation, while onNavigationChanged and onBackPressed act only
 * on the shown one. The navigations, selectedIndex and tabsDisabled are the state these steps
 * share.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.SwitchCompat
import app.analytics.ServiceLocator
import app.cart.configurator.ConfigToolboxTarget
import app.catalog.categories.ConfiguratorHelper.PartLoadingInfo
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.server.Structure
import app.catalog.listing.ChooserNavigationItem
import app.fields.switches.ChooserController
import app.selection.PickingProcessor
import com.talrerel.osmose.android.interfaces.controllers.ChooserMainListener
import app.ui.widgets.BaseScreen
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import unnamed.ChooserClickListener

/**
 * The part chooser shown in the visualization's right toolbox: it holds one chooser navigation per
 * tab (shades, accessories, themes or the configurable targets, following its
 * [ConfigToolboxTarget]), shows the selected one, and its back and search buttons act on it.
 */
class Chooser_Container : BaseFragment<Chooser_Container.ViewHolder>(), ChooserMainListener {
    /** The navigations of the tabs, by tab index. */
    val navigations: MutableMap<Int, ChooserNavigation_Base> = LinkedHashMap()

    /** The tab shown. */
    var selectedIndex = 0

    /**
     * Written by onCreate and updateTarget, and read by showTarget; updateTarget also puts it into
     * the arguments, so a later recreation finds the newest target.
     */
    private var target: ConfigToolboxTarget? = null
    private var tabsDisabled = false
    /**
     * Computed once per fragment instance, on the first read in showTarget; that read is skipped
     * while a target yields fewer than two navigations.
     */
    private val displayTabs: Boolean by lazy(ChooserBooleanFlag(0, this))

    /** The choosers' items are loaded: each navigation shows them. */
    override fun refresh() = navigations.values.forEach { it.onItemsReady() }

    /** The navigations show the selected parts themselves. */
    override fun refreshSelection() {}

    /** Tabs are disabled when the target offers a single chooser. */
    fun areTabsDisabled(): Boolean = tabsDisabled

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved bundle wins over the arguments; when neither holds the key, the cast gives
        // null and showTarget then does nothing.
        target = (savedInstanceState ?: arguments)?.getSerializable(TARGET_KEY) as ConfigToolboxTarget?
        selectedIndex = savedInstanceState?.getInt(SELECTED_INDEX_KEY) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(TARGET_KEY, target)
        outState.putInt(SELECTED_INDEX_KEY, selectedIndex)
    }

    /**
     * android.view.View is written out in full throughout this class because the nested interface
     * View takes the short name.
     */
    override fun createViewInternal(root: android.view.View): ViewHolder = ViewHolder(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        val root = inflater.inflate(R.layout.fragment_part_chooser_container, container, false)
        initViewContent(root, savedInstanceState)
        withViewSafe {
            back.setOnClickListener(ChooserClickListener(0, this@Chooser_Container))
            searchButton.setOnClickListener(ChooserClickListener(1, this@Chooser_Container))
            back.visibility = android.view.View.GONE
        }
        // On a first creation no navigation exists yet, so showTarget builds them. After a
        // recreation the child fragment manager has already restored them, so the map is rebuilt
        // from that manager's fragment order; showTarget would add a second set on top of them.
        if (savedInstanceState == null) {
            showTarget()
        } else {
            // The navigation fragments are restored by the child fragment manager.
            childFragmentManager.fragments
                .filterIsInstance<ChooserNavigation_Base>()
                .forEachIndexed { index, navigation -> navigations[index] = navigation }
        }
        return root
    }

    /** Shows the choosers of a new target in place of the current ones. */
    fun updateTarget(newTarget: ConfigToolboxTarget) {
        target = newTarget
        // The existing arguments bundle is updated in place, so any other entries it holds are
        // kept.
        arguments = (arguments ?: Bundle()).apply { putSerializable(TARGET_KEY, newTarget) }
        // Before the view exists, onCreateView calls showTarget itself and picks up the target
        // stored above.
        if (view != null) {
            showTarget()
        }
    }

    /**
     * Builds the navigations of the target, one per tab, and shows the first one.
     */
    private fun showTarget() {
        // With no target the current navigations stay as they are.
        val current = target ?: return
        val transaction = childFragmentManager.beginTransaction()
        // The removal of the old navigations and the addition of the new ones share one
        // transaction, so the container changes in a single commit.
        for (navigation in navigations.values) {
            transaction.remove(navigation)
        }
        navigations.clear()
        createNavigations(current).forEachIndexed { index, navigation -> navigations[index] = navigation }
        // For example, a SHADE config point yields one navigation, so tabs are disabled whatever
        // displayTabs holds; an ADD point yields two, and then displayTabs decides.
        tabsDisabled = navigations.size < 2 || !displayTabs
        // Every new target starts on tab 0, which is why only index 0 is left unhidden below.
        selectedIndex = 0
        navigations.forEach { (index, navigation) ->
            transaction.add(R.id.fragment_part_chooser_navigations, navigation, NAVIGATION_TAG + index)
            if (index != selectedIndex) {
                transaction.hide(navigation)
            }
        }
        // commitNow runs the transaction at once, so the navigations are attached before the
        // loading info is handed out.
        transaction.commitNow()
        // The choosers load what fits the picked target, once their views are made
        val info = loadingInfoOf(current) ?: return
        // Every navigation receives the info, hidden ones included, after the next layout pass; a
        // null info from loadingInfoOf skips this step.
        withViewAfterLayout { navigations.values.forEach { it.setLoadingInfo(info) } }
    }

    /**
     * What a chooser loads for a picked point: its configuration, the part that carries it (the
     * structure or an accessory) and the picked targets; for the themes, their configuration; null
     * for other targets.
     */
    private fun loadingInfoOf(current: ConfigToolboxTarget): PartLoadingInfo? {
        // The themes dress the whole configuration
        if (current.type == ConfigToolboxTarget.TARGET_THEMES) {
            // A themes target covers the whole configuration, so only the configuration instance
            // id is filled in, with the SHADE action.
            return PartLoadingInfo(PickingProcessor.Action.SHADE, PartLoadingInfo.Target.CONFIGURATION).apply { configurationInstanceId.add(current.configInstanceId) }
        }
        // Any missing link gives null: no point data, no displayed configuration with this
        // instance id, or no modifiable for the point's parent id.
        val record = current.configPointData ?: return null
        val configuration = ServiceLocator.appComponent().stateManager.displayedState
            .configurationWithInstanceId(current.configInstanceId).orNull() ?: return null
        val parent = configuration.modifiableForInstanceId(record.parentId, false) ?: return null
        // A Structure parent makes a STRUCTURE target and any other parent an ACCESSORY one; the
        // action, parent, id, level and locations parsed from the labels all come from the picked
        // point.
        return PartLoadingInfo(record.action, if (parent is Structure) PartLoadingInfo.Target.STRUCTURE else PartLoadingInfo.Target.ACCESSORY).apply {
            configurationInstanceId.add(current.configInstanceId)
            targetObject = parent
            targetInstanceId = record.parentId
            targetLevel = parent.level()
            targetFilteredLocations.addAll(PartInstance.PartTarget.from(record.labels))
        }
    }

    private fun createNavigations(current: ConfigToolboxTarget): List<ChooserNavigation_Base> =
        when (current.type) {
            // ADD and REPLACE give two tabs, accessories at index 0 and shades at index 1; SHADE,
            // any other action and missing point data give shades alone.
            ConfigToolboxTarget.TARGET_CONFIG_POINT -> when (current.configPointData?.action) {
                PickingProcessor.Action.SHADE -> listOf(ChooserNavigationShades.newInstance(null))
                PickingProcessor.Action.ADD, PickingProcessor.Action.REPLACE ->
                    listOf(ChooserNavigationAccessories.newInstance(), ChooserNavigationShades.newInstance(null))
                else -> listOf(ChooserNavigationShades.newInstance(null))
            }
            // Any type other than a config point or themes lists the configurable targets of the
            // configuration instance.
            ConfigToolboxTarget.TARGET_THEMES -> listOf(ChooserNavigationThemes.newInstance())
            else -> listOf(ChooserNavigationTargets.newInstance(current.configInstanceId))
        }

    /** Shows the navigation of another tab. */
    fun selectTab(index: Int) {
        // An index with no navigation leaves the shown tab and selectedIndex unchanged.
        val shown = navigations[index] ?: return
        val transaction = childFragmentManager.beginTransaction()
        // The old tab is hidden and the new one shown in one committed transaction; picking the
        // current index hides and then shows the same fragment.
        navigations[selectedIndex]?.let { transaction.hide(it) }
        transaction.show(shown).commitNow()
        selectedIndex = index
    }

    /**
     * Called by a navigation when its current item changes: the back button is shown while the
     * selected navigation is inside a category.
     */
    fun onNavigationChanged(navigation: ChooserNavigation_Base, controller: ChooserController, newItem: ChooserNavigationItem) {
        // Identity check: changes reported by hidden navigations do not touch the back button.
        if (navigations[selectedIndex] !== navigation) return
        withViewSafe {
            // For example, ITEMS_OF_CATEGORY with category id 3 shows back, while the same mode
            // with an id below 0 hides it; CATEGORIES_OF_SECTION always shows it.
            val inCategory = newItem.displayMode == ChooserNavigationItem.DisplayMode.CATEGORIES_OF_SECTION ||
                (newItem.displayMode == ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY && newItem.getCategoryId() >= 0)
            back.visibility = if (inCategory) android.view.View.VISIBLE else android.view.View.GONE
        }
    }

    /**
     * The shown navigation handles back first; only when no navigation sits at selectedIndex does
     * the base fragment decide.
     */
    override fun onBackPressed(): Boolean =
        navigations[selectedIndex]?.onBackPressed() ?: super.onBackPressed()

    /** The views of the chooser, looked up on first use. */
    class ViewHolder(root: android.view.View) : BaseScreen(root) {
        val closeButton: TalrerelImageButton by lazy(ChooserImageButtonLookup(0, this))
        val searchButton: TalrerelImageButton by lazy(ChooserImageButtonLookup(1, this))
        val toolsOpener: TalrerelImageButton by lazy(ChooserImageButtonLookup(2, this))
        val applyEverywhereToggle: SwitchCompat by lazy(ChooserSwitchLookup(0, this))
        val opacitySwitch: SwitchCompat by lazy(ChooserSwitchLookup(1, this))
        val back: android.view.View by lazy(ChooserViewLookup(0, this))
        val background: android.view.View by lazy(ChooserViewLookup(1, this))
        val externalClose: android.view.View by lazy(ChooserViewLookup(2, this))
        val closeText: android.view.View by lazy(ChooserViewLookup(3, this))
        val rotateMinus: android.view.View by lazy(ChooserViewLookup(4, this))
        val rotatePlus: android.view.View by lazy(ChooserViewLookup(5, this))
    }

    /** A row of a configuration chooser: its views that the row actions show, hide and read. */
    interface View {
        fun primaryView(): android.view.View
        fun primaryDetailView(): android.view.View
        fun secondaryView(): android.view.View
        fun checkBox(): CheckBox
        fun fragmentContainer(): android.view.View
    }

    companion object {
        /**
         * Keys of the target and the tab index in both the arguments and the saved-state bundles;
         * the tag plus the tab index names each added navigation.
         */
        private const val TARGET_KEY = "Chooser_Container_TARGET"
        private const val SELECTED_INDEX_KEY = "Chooser_Container_SELECTED_INDEX"
        private const val NAVIGATION_TAG = "ChooserNavigation"

        @JvmStatic
        fun newInstance(target: ConfigToolboxTarget): Chooser_Container =
            Chooser_Container().apply {
                // Only the target goes into the arguments; the tab index starts at 0 until a saved
                // state brings it back.
                arguments = Bundle().apply { putSerializable(TARGET_KEY, target) }
            }
    }
}
