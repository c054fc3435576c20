/*
 * Keeps an ordered list of available catalog tabs in step with three nullable tab items, chooses
 * the current tab, and tells attached CatalogNavigator listeners about tab, tab-list and title
 * changes. Setting a tab item adds or removes its section and makes it current if no tab is
 * current yet. Removing the current tab falls back to the first remaining one. bind records the
 * activity and the full-screen flag that later title notifications carry.
 */
package app.catalog.controller

import app.activities.base.BaseActivity
import app.catalog.navigation.CatalogNavigator
import app.catalog.navigation.CatalogSection
import app.catalog.navigation.CatalogSection.BOOKMARKS
import app.catalog.navigation.CatalogSection.CATALOG
import app.catalog.navigation.CatalogSection.COLLECTION
import app.fields.switches.BaseController
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import kotlin.properties.Delegates

/**
 * Manages the catalog, collection and bookmarks tabs of the multi catalog.
 */
class MultiCatalogControllerImpl(instanceKey: BaseController.ControllerPlacement) :
    BaseControllerImpl(instanceKey), MultiCatalogController {
    private var isFullScreenAboveConfigurator: Boolean = false
    private var lastTitle: String? = null
    /**
     * On a real tab change, the slide direction follows enum order, and every navigator is told of
     * the new tab.
     */
    override var currentTab: CatalogSection? by Delegates.observable<CatalogSection?>(null) { property, oldValue, newValue ->
        // if the tab has changed
        if (newValue != oldValue) {
            // slide in the direction of the tab order
            nextAnimations = if ((newValue?.ordinal ?: 0) > (oldValue?.ordinal ?: 0)) {
                // A null tab counts as ordinal 0, so a change from no tab to the first enum
                // constant is not an increase and uses the right-slide pair.
                R.anim.slide_in_left_fast to R.anim.slide_out_left_fast
            } else {
                R.anim.slide_in_right_fast to R.anim.slide_out_right_fast
            }
            // nextAnimations is updated before listeners run, so they can read the pair for this
            // change.
            listeners.listenerSet.forEach { it.currentTabChange() }
        }
    }

    override fun bind(activity: BaseActivity) {
        this.activity = activity
        // Before bind this flag is false, so titles shown earlier are reported as not full screen.
        isFullScreenAboveConfigurator = activity.useConfiguratorBottomUI()
                || getBoolean(R.bool.enable_configurator_fullscreen_catalog)

        // addTab ignores sections already present, so these calls never duplicate tabs that the
        // item setters added.
        if (catalogTabItem != null) {
            addTab(CATALOG)
        }
        if (bookmarksTabItem != null) {
            addTab(BOOKMARKS)
        }
        if (collectionTabItem != null) {
            addTab(COLLECTION)
        }
    }

    private val listeners = MultiCatalogListeners()
    override val availableTabs = ArrayList<CatalogSection>()
    private val tabComparator = Comparator<CatalogSection> { first, second -> first.ordinal.compareTo(second.ordinal) }

    private fun removeTab(catalogSection: CatalogSection) {
        // remove returns false for an absent section, so no listener hears of a removal that did
        // not happen.
        if (availableTabs.remove(catalogSection)) {
            if (currentTab == catalogSection) {
                // This assignment fires currentTabChange before availableTabsChange below. An
                // emptied list leaves the current tab null.
                currentTab = availableTabs.firstOrNull()
            }
            listeners.listenerSet.forEach { it.availableTabsChange(null, catalogSection) }
        }
    }

    private fun addTab(catalogSection: CatalogSection) {
        if (!availableTabs.contains(catalogSection)) {
            availableTabs.add(catalogSection)
            // Re-sorting after every add keeps the list in enum order whatever order the items
            // arrive in.
            availableTabs.sortWith(tabComparator)
            // The added section goes in the first argument and the removed one in the second; the
            // other stays null.
            listeners.listenerSet.forEach { it.availableTabsChange(catalogSection, null) }
        }
    }

    /**
     * Holds the right-slide pair until the first real tab change.
     */
    var nextAnimations: Pair<Int, Int> = R.anim.slide_in_right_fast to R.anim.slide_out_right_fast
        private set


    /**
     * Replacing one non-null item with another leaves the tab list and the current tab unchanged.
     */
    override var bookmarksTabItem: CatalogItem? by Delegates.observable<CatalogItem?>(null) { property, oldValue, newValue ->
        val hasTab = newValue != null
        val contains = availableTabs.contains(BOOKMARKS)
        when {
            !hasTab && contains -> removeTab(BOOKMARKS)
            hasTab && !contains -> addTab(BOOKMARKS)
        }
        // Only the first tab that appears while none is current becomes current; later tabs never
        // take over.
        if (currentTab == null && hasTab) {
            currentTab = BOOKMARKS
        }
    }

    override var catalogTabItem: CatalogItem? by Delegates.observable<CatalogItem?>(null) { property, oldValue, newValue ->
        val hasTab = newValue != null
        val contains = availableTabs.contains(CATALOG)
        when {
            !hasTab && contains -> removeTab(CATALOG)
            hasTab && !contains -> addTab(CATALOG)
        }
        if (currentTab == null && hasTab) {
            currentTab = CATALOG
        }
    }
    override var collectionTabItem: CatalogItem? by Delegates.observable<CatalogItem?>(null) { property, oldValue, newValue ->
        val hasTab = newValue != null
        val contains = availableTabs.contains(COLLECTION)
        when {
            !hasTab && contains -> removeTab(COLLECTION)
            hasTab && !contains -> addTab(COLLECTION)
        }
        if (currentTab == null && hasTab) {
            currentTab = COLLECTION
        }
    }

    override fun displayTitle(title: String?) {
        lastTitle = title
        // Each title is sent together with the full-screen flag fixed at bind.
        listeners.listenerSet.forEach { it.titleChanged(lastTitle, isFullScreenAboveConfigurator) }
    }

    override fun isFullScreenAboveConfigurator(): Boolean = isFullScreenAboveConfigurator

    override fun attachListener(listener: Any) {
        listeners.attachListener(listener)
    }

    override fun detachListener(listener: Any) {
        listeners.detachListener(listener)
    }

    class MultiCatalogListeners {
        /**
         * A linked set ignores duplicate attaches and notifies listeners in the order they were
         * attached.
         */
        val listenerSet = LinkedHashSet<CatalogNavigator>()
        fun attachListener(listener: Any) {
            // Listeners that are not CatalogNavigator are dropped without error.
            if (listener is CatalogNavigator) {
                listenerSet.add(listener)
            }
        }

        fun detachListener(listener: Any) {
            if (listener is CatalogNavigator) {
                listenerSet.remove(listener)
            }
        }

    }
}
