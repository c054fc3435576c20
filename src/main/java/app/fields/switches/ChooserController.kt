package app.fields.switches

import app.catalog.categories.ConfiguratorHelper.ChooserSectionData
import app.catalog.categories.ConfiguratorHelper.PartLoadingInfo
import app.catalog.listing.ChooserNavigationItem
import app.photo.adapter.ShadeSearchAdapter
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import java.io.Serializable
import java.math.BigDecimal

/**
 * Navigation controller of a part chooser (shades, accessories, themes or configurable targets):
 * loads the parts offered for the configurations being edited and keeps the selection.
 */
interface ChooserController : BaseNavigationController<ChooserNavigationItem, ChooserController.ChooserButtons>, ShadeSearchAdapter.ShadeSearchListener {

    /** Background colour resource of the chooser views. */
    var backgroundColor: Int

    fun data(): ChooserData

    /** Whether the items being loaded are search results. */
    val isSearchLoad: Boolean

    /** What the chooser loads its parts for; null before anything is to be loaded. */
    fun loadingInfo(): PartLoadingInfo?

    fun setLoadingInfo(toLoad: PartLoadingInfo)

    fun refreshSearchCount()

    /**
     * Readies the controller for a chooser fragment showing its navigation in [containerId];
     * [firstLoad] is true on that fragment's first attach only.
     */
    fun initController(containerId: Int, mode: BaseFragment.FragmentOpeningMode, fm: FragmentManager?, firstLoad: Boolean)

    /** Shows the selected parts again; returns them. */
    fun refreshSelection(): List<PartChooserItem>

    /** The section data to show for a category: search results while searching, else the selection. */
    fun targetedSectionData(targetedCategory: Long?, displaySearch: Boolean): List<ChooserSectionData>

    enum class ChooserButtons {
        BACK,
        SEARCH
    }

    /** What the chooser views offer. */
    class ChooserViewConfiguration : Serializable {
        var isSearchEnabled = false
        var opacityActivable = false
        var rotationActivable = false

        /** Takes the values of [other]. */
        fun assign(other: ChooserViewConfiguration) {
            isSearchEnabled = other.isSearchEnabled
            opacityActivable = other.opacityActivable
            rotationActivable = other.rotationActivable
        }
    }

    /** A chooser's search has no fields of its own. */
    class ChooserSearch : Search<Field<*>>()

    /** The state of a chooser navigation. */
    class ChooserData : BaseNavigationController.BaseData<ChooserNavigationItem, ChooserButtons, Search<*>>() {
        /** The configurations whose parts are chosen. */
        val configurations = ArrayList<Configuration>()
        var surfaceToFill: Optional<BigDecimal> = Optional.absent()
        var originalGuidance: Optional<String> = Optional.absent()
        var sectionGuidance: Optional<String> = Optional.absent()
        val viewConfiguration = ChooserViewConfiguration()
        var isSearchLoad = false
        var loadingInfo: PartLoadingInfo? = null
        var isLoading = false
        var needsReload = false
        /** The shade search of the loaded shade chooser; null while there is none. */
        var shadeSearch: ShadeSearch? = null
        /** Whether the chooser offers its search panel, and whether that panel is open. */
        val searchMode = SearchMode()
        /** The parts selected at the last refresh of the selection. */
        var selectedParts: List<PartChooserItem> = emptyList()
        /** The search items of the last results, shown by the search panel. */
        var searchResults: List<SearchItem> = emptyList()
        /** Whether the chooser fragment shows its search panel. */
        var isSearchShown = false
        /** Set when the user closed the search panel. */
        var isSearchHidden = false
        /** Whether the displayed navigation item lists search results. */
        val isSearchResultsDisplayed: Boolean
            get() = navigation?.current?.displayMode?.displaysSearchResults == true
        /** True until the first items of the chooser have been loaded and shown. */
        var isFirstLoad = true
        /** The sections of the loaded chooser: those the loaded results hold. */
        val sections: ArrayList<ChooserSectionData> get() = selectedInstances
        /** Search results by category id. */
        val results = HashMap<Long, List<ChooserSectionData>>()
        val selectedInstances = ArrayList<ChooserSectionData>()
        val filteredItems = HashSet<PartChooserItem>()

        override fun initSearch(): Search<*> = ChooserSearch()

        fun isSearching(): Boolean = searchState.isActivated

        fun hasResultsFor(categoryId: Optional<Long>): Boolean =
            categoryId.isPresent && results.containsKey(categoryId.get())

        /** The first of the configurations whose parts are chosen. */
        fun firstConfiguration(): Configuration = configurations[0]

        /** The search panel of the chooser: offered when the view configuration enables search. */
        inner class SearchMode : Serializable {
            var isSearchOpen = false
                private set

            val isSearchEnabled: Boolean
                get() = viewConfiguration.isSearchEnabled

            /** Whether the panel is offered and open now. */
            val isSearchAvailable: Boolean
                get() = isSearchEnabled && isSearchOpen

            fun setOpen(open: Boolean) {
                isSearchOpen = open
            }
        }
    }
}
