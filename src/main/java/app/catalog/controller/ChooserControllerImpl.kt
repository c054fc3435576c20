/*
 * Runs a part chooser for shades, accessories, themes or configurable targets, and picks which of
 * these from the placement it is built with. setLoadingInfo resolves the configurations to work on
 * and reads the target object, resetting selection state when the request changes. It then calls
 * loadItems, which fetches the chooser configuration once and then the items through the
 * configurator's chooser provider, and passes them to a result handler. Listeners registered by
 * role get progress, titles and selected items. All screen state lives in ChooserData, reached via
 * data(), and the saved-instance-state pair carries it across recreation.
 */
package app.catalog.controller

import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.fragments.BaseFragment.FragmentOpeningMode
import android.os.Bundle
import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.collect.Sets
import app.fields.switches.BaseController.ControllerPlacement
import app.fields.switches.BaseNavigationController.BaseData
import app.fields.switches.ChooserController
import app.fields.switches.ChooserController.ChooserButtons
import app.fields.switches.ChooserController.ChooserData
import app.fields.switches.ChooserController.ChooserViewConfiguration
import com.talrerel.osmose.android.interfaces.controllers.ChooserMainListener
import app.fields.switches.PartChooserView
import app.fields.switches.TextController
import com.talrerel.osmose.android.maga.R
import app.catalog.listing.AccessoriesChooserNavigationFactory
import app.catalog.listing.ChooserConfigurableTargetsNavigationFactory
import app.catalog.listing.ChooserNavigationItem
import app.catalog.listing.ChooserShadesNavigationFactory
import app.catalog.listing.ChooserThemesNavigationFactory
import com.talrerel.osmose.core.controller.app.main.ControllerFactory
import app.analytics.ConfiguratorSettings.FeatureFlag
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import app.catalog.categories.ConfiguratorHelper.ChooserConfiguration
import app.catalog.categories.ConfiguratorHelper.ChooserResults
import app.catalog.categories.ConfiguratorHelper.ChooserSectionData
import app.catalog.categories.ConfiguratorHelper.ConfigurationType
import app.catalog.categories.ConfiguratorHelper.PartLoadingInfo
import catalog.logs.CameraError
import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Structure
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import java.sql.SQLDataException
import java.util.ArrayList
import java.util.Locale

/**
 * instanceKey fixes the chooser kind for the controller's whole life; init rejects any placement
 * other than the four chooser ones with IllegalArgumentException.
 */
open class ChooserControllerImpl(private val instanceKey: ControllerPlacement) :
        BaseNavigationControllerImpl<ChooserNavigationItem, ChooserButtons, Search<*>>(instanceKey),
        ChooserController {

    /**
     * Null stands for the configurable-targets chooser. For null, selectedParts, resultCount,
     * getData and retrieveConfiguration throw, while reloadOldState gives it its own navigation
     * factory.
     */
    val chooserType: ConfigurationType?
    var isFirstLoad: Boolean
        get() = data().isFirstLoad
        set(value) {
            data().isFirstLoad = value
        }
    /**
     * Keeps the attached listeners by role; attachListener fills it and detachListener empties it.
     */
    val listeners = ChooserListeners()
    /**
     * Null until the configuration from retrieveConfiguration arrives inside loadItems, and
     * setLoadingInfo resets it to null for each request. The getters that dereference it with !!
     * must only run once it is set; refreshSelection treats null as an empty selection.
     */
    var chooserConfiguration: ChooserConfiguration? = null
    /**
     * Passed as the open-shade flag when a user click selects an accessory in onSelectionChanged.
     */
    private var shouldOpenShadeOnSelection = false

    override var backgroundColor = R.color.background_darker
    /**
     * Combined with isFirstLoad to give the open-shade flag when an accessory is selected other
     * than by a user click.
     */
    private var isShadeChooserByDefault = false
    /**
     * Hash of the last PartLoadingInfo that caused a full reset in setLoadingInfo. A later request
     * with an equal hash keeps the selected instances, filtered items and view flags.
     */
    private var currentDataHashcode: Int = 0

    init {
        // Maps placement to type, for example CHOOSER_SHADES gives SHADES and CHOOSER_TARGETS
        // gives null.
        chooserType = when (instanceKey) {
            ControllerPlacement.CHOOSER_SHADES -> ConfigurationType.SHADES
            ControllerPlacement.CHOOSER_ACCESSORIES -> ConfigurationType.ACCESSORIES
            ControllerPlacement.CHOOSER_TARGETS -> null
            ControllerPlacement.CHOOSER_THEMES -> ConfigurationType.THEMES
            else -> throw IllegalArgumentException("Unsupported instance key : " + instanceKey.name)
        }
    }

    /**
     * The cast holds because createData always builds a ChooserData.
     */
    override fun data(): ChooserData {
        return data as ChooserData
    }

    /**
     * Does nothing before the controller is ready; otherwise it posts RefreshAction to the
     * activity's UI thread.
     */
    fun refreshOnUiThread() {
        if (!isReady) {
            return
        }

        activity.runOnUiThread(RefreshAction(this))
    }

    /**
     * Asks the configurator's chooser provider which items match data().selectedInstances. Shades
     * and accessories also need the chooser configuration (it must be set) and the first
     * configuration; themes need only the selected instances.
     */
    val selectedParts: List<PartChooserItem>
        get() {
            if (chooserType != null) {
                when (chooserType) {
                    ConfigurationType.SHADES -> return (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.selectedShades(chooserConfiguration!!, data().firstConfiguration(), data().selectedInstances)
                    ConfigurationType.ACCESSORIES -> return (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.selectedAccessories(chooserConfiguration!!, data().firstConfiguration(), data().selectedInstances)
                    ConfigurationType.THEMES -> return (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.selectedThemes(data().selectedInstances)
                    else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType.name)
                }
            }

            throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }

    /**
     * True only when the view configuration allows search and the current navigation item shows
     * search results. While data().isSearchLoad is set, the current item is taken as null, so the
     * result is false.
     */
    private val isSearchEnabled: Boolean
        get() {
            val currentItem = if (data().isSearchLoad) null else data().navigation?.current
            return data().viewConfiguration.isSearchEnabled && currentItem != null && currentItem.displayMode.displaysSearchResults
        }

    /**
     * Because isSearchEnabled is false while data().isSearchLoad is set, this stays false for the
     * first load after a new request, which therefore fetches normal items.
     */
    override val isSearchLoad: Boolean
        get() = data().isSearching() && isSearchEnabled

    override fun loadingInfo(): PartLoadingInfo? {
        return data().loadingInfo
    }

    /**
     * Clears the buttons title and every chooser view, then notifies the current navigation on the
     * UI thread so the views are filled again.
     */
    private fun refreshData() {
        if (listeners.buttonsListener != null) {
            listeners.buttonsListener!!.clearTitle()
        }
        for (chooserView in listeners.items) {
            chooserView.clear()
        }
        activity.runOnUiThread { this.notifyCurrentNavigation() }
    }

    /**
     * Accessories always count 0. Shades are counted against the first configuration, themes
     * against the chooser configuration alone.
     */
    private val resultCount: Single<Long>
        get() {
            if (chooserType != null) {
                return when (chooserType) {
                    ConfigurationType.ACCESSORIES -> Single.just(0L)
                    ConfigurationType.SHADES -> (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.itemCountAsShades(chooserConfiguration!!, data().firstConfiguration())
                    ConfigurationType.THEMES -> (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.itemCountAsThemes(chooserConfiguration!!)
                    else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType.name)
                }
            }

            throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }

    /**
     * Only a true firstLoad changes isFirstLoad; false keeps whatever value the data already
     * holds.
     */
    override fun initController(containerId: Int, mode: FragmentOpeningMode, fm: FragmentManager?, firstLoad: Boolean) {
        // A chooser fragment attached for the first time starts its loading over.
        if (firstLoad) isFirstLoad = true
        initControllerInternal(containerId, mode, fm)
    }

    /** Clears what the user entered in the shade search and counts its results again. */
    fun resetSearch() {
        // With no shade search only the count is refreshed.
        data().shadeSearch?.resetUserValues()
        refreshSearchCount()
    }

    /** Drops the results of the search, so the chooser shows its sections again. */
    fun exitSearchMode() {
        // Clearing both the per-category results and the flat list makes targetedSectionData fall
        // back to the selected instances.
        data().results.clear()
        data().searchResults = emptyList()
        refreshOnUiThread()
    }

    /**
     * With HIDE_THEME_WITHOUT_PRICE active the label shows the bare search title and no count is
     * requested. Otherwise the count subscription is stored under SEARCH_COUNT, apart from the
     * DATA load, and is observed on the main thread, where updateSearchLabel runs.
     */
    override fun refreshSearchCount() {
        if (ControllerFactory.featureFlags().isActive(FeatureFlag.HIDE_THEME_WITHOUT_PRICE)) {
            updateSearchLabel(Optional.absent<Long>())
        } else {
            helper.replace(ChooserSubscriptions.SEARCH_COUNT) {
                resultCount.observeOn(AndroidSchedulers.mainThread()).subscribe(ResultCountConsumer(this), SearchCountErrorConsumer(this))
            }
        }
    }

    /**
     * Registers by role first, then lets the base class attach.
     */
    override fun attachListener(listener: Any) {
        listeners.register(listener)
        super.attachListener(listener)
    }

    /**
     * Only configuration ids are stored; onRetrieveInstanceStateInternal reloads the objects
     * through DataLayer. The optional values are written only when present, so a missing key comes
     * back as null and turns into absent again.
     */
    public override fun onSaveInstanceStateInternal(outState: Bundle) {
        val configurationIds = ArrayList<Long>()
        for (configuration in data().configurations) {
            configurationIds.add(configuration.id)
        }
        outState.putSerializable(tagFor("ChooserController_CONFIGURATION_KEY"), configurationIds)

        if (data().surfaceToFill.isPresent) {
            outState.putSerializable(tagFor("ChooserController_SURFACE_TO_FILL_KEY"), data().surfaceToFill.get())
        }
        val originalGuidance = data().originalGuidance
        if (originalGuidance.isPresent) {
            outState.putSerializable(tagFor("ChooserController_GUIDANCE_KEY"), data().originalGuidance.get())
        }
        val sectionGuidance = data().sectionGuidance
        if (sectionGuidance.isPresent) {
            outState.putSerializable(tagFor("ChooserController_GUIDANCE_SECTION_KEY"), data().sectionGuidance.get())
        }
        // Written every time, because the restore path casts it to a non-null
        // ChooserViewConfiguration.
        outState.putSerializable(tagFor("ChooserController_VIEW_CONFIGURATION_KEY"), data().viewConfiguration)
    }

    /**
     * Returns an empty Maybe when there is no loading info. loadItems only calls it when loading
     * info exists, so the flatMapSingle that follows always receives a configuration or an error.
     */
    private fun retrieveConfiguration(): Maybe<ChooserConfiguration> {
        if (loadingInfo() != null) {
            if (chooserType != null) {
                return when (chooserType) {
                    ConfigurationType.ACCESSORIES -> (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.configurationForAccessories(loadingInfo()!!, data().firstConfiguration())
                    ConfigurationType.SHADES -> (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.configurationForShades(loadingInfo()!!, data().firstConfiguration())
                    ConfigurationType.THEMES -> (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.configurationForThemes(loadingInfo()!!)
                    else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType.name)
                }
            }
            throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
        return Maybe.empty()
    }

    /**
     * Runs only with loading info set and isLoading true. It reuses an already fetched chooser
     * configuration; otherwise it fetches one, stores it, and works out whether search is allowed
     * before requesting the items.
     */
    private fun loadItems() {
        if (loadingInfo() != null && data().isLoading) {
            // Run by the result handler once the results are handled.
            val onLoadFinished = { data().isLoading = false }
            // Each view's progress indicator is hidden before the request is subscribed.
            for (chooserView in listeners.items) {
                chooserView.hideProgress()
            }

            val items: Single<ChooserResults> =
                if (chooserConfiguration != null) {
                    getData(isSearchLoad)
                } else {
                    retrieveConfiguration()
                        .flatMapSingle { chooserConfiguration ->
                            data().viewConfiguration.isSearchEnabled = false
                            this.chooserConfiguration = chooserConfiguration
                            if (activity.resources.getBoolean(R.bool.enable_part_chooser_search)) {
                                for (section in chooserConfiguration.sections) {
                                    if (section.searchEnabled) {
                                        data().viewConfiguration.isSearchEnabled = true
                                        break
                                    }
                                }
                            }
                            // isSearchLoad is read here, after the search flag above has been
                            // updated. The cached path instead reads it when loadItems runs.
                            getData(isSearchLoad)
                        }
                }

            // Stored under DATA. Results go to ChooserResultHandler, which runs onLoadFinished to
            // clear isLoading; errors go to CatalogErrorConsumer.
            helper.replace(ChooserSubscriptions.DATA) {
                items
                    .subscribe(ChooserResultHandler(this, onLoadFinished), CatalogErrorConsumer(this))
            }
        }
    }

    /**
     * The instance that data() casts to.
     */
    override fun createData(): BaseData<ChooserNavigationItem, ChooserButtons, Search<*>> {
        return ChooserData()
    }

    /**
     * Rebuilds navigation from the saved container. The navigation factory depends on the chooser
     * type, and a null type uses the configurable-targets factory; each factory gets the
     * container, this controller twice and the placement.
     */
    override fun reloadOldState() {
        val navigation = if (chooserType == null) {
            ChooserConfigurableTargetsNavigationFactory(data().navigationContainer, this, this, instanceKey)
        } else {
            when (chooserType) {
                ConfigurationType.SHADES -> {
                    ChooserShadesNavigationFactory(data().navigationContainer, this, this, instanceKey)
                }
                ConfigurationType.ACCESSORIES -> {
                    AccessoriesChooserNavigationFactory(data().navigationContainer, this, this, instanceKey)
                }
                ConfigurationType.THEMES -> {
                    ChooserThemesNavigationFactory(data().navigationContainer, this, this, instanceKey)
                }
                else -> {
                    throw IllegalArgumentException("Unsupported chooser type : " + chooserType.name)
                }
            }
        }
        data().navigation = navigation
    }

    /**
     * BACK is enabled whenever the root is not shown, and also when there is no navigation at all.
     * SEARCH follows isSearchEnabled and is forced on while searching. The main listener then
     * refreshes the selection.
     */
    override fun onNavigationItemChanged(item: ChooserNavigationItem) {
        if (!isReady) {
            return
        }

        val data = data()
        val buttons = data.buttons
        val navigation = data.navigation
        buttons.setRawState(ChooserButtons.BACK, navigation == null || !navigation.isRootDisplayed)
        buttons.setRawState(ChooserButtons.SEARCH, isSearchEnabled)
        buttons.setForced(ChooserButtons.SEARCH, data().isSearching())

        if (listeners.mainListener != null) {
            listeners.mainListener!!.refreshSelection()
        }
    }

    /**
     * Rebuilds the configurations from the saved ids through DataLayer. An id that finds nothing
     * is skipped, and an SQLDataException is reported as a warning and that id skipped. Ends with
     * needsReload false and isLoading true, so the next loadItems with loading info fetches again.
     */
    override fun onRetrieveInstanceStateInternal(savedState: Bundle) {
        data().configurations.clear()
        // The key must be present, as written by onSaveInstanceStateInternal; a missing entry
        // makes this cast throw.
        val configurationIds = savedState.getSerializable(tagFor("ChooserController_CONFIGURATION_KEY")) as ArrayList<*>
        for (id in configurationIds) {
            // Each element is read through Number before toLong, so any boxed numeric id is
            // accepted.
            val configurationId = (id as Number).toLong()
            try {
                val configuration = DataLayer.instance.configurationData().getConfiguration(configurationId).orNull()
                if (configuration != null) {
                    data().configurations.add(configuration)
                }
            } catch (e: SQLDataException) {
                CameraError.ErrorFactory.warning(e).camera.report()
            }

        }
        val surfaceToFill = savedState.getSerializable(tagFor("ChooserController_SURFACE_TO_FILL_KEY")) as BigDecimal?
        data().surfaceToFill = Optional.fromNullable(surfaceToFill)
        val originalGuidance = savedState.getSerializable(tagFor("ChooserController_GUIDANCE_KEY")) as String?
        data().originalGuidance = Optional.fromNullable(originalGuidance)
        val sectionGuidance = savedState.getSerializable(tagFor("ChooserController_GUIDANCE_SECTION_KEY")) as String?
        data().sectionGuidance = Optional.fromNullable<String>(sectionGuidance)
        val viewConfiguration = data().viewConfiguration
        // The same precondition holds: the saved view configuration must exist, and its values are
        // copied into the existing object with assign.
        val config = savedState.getSerializable(tagFor("ChooserController_VIEW_CONFIGURATION_KEY")) as ChooserViewConfiguration
        viewConfiguration.assign(config)
        data().needsReload = false
        data().isLoading = true
    }

    /**
     * For the current item, the section id is the section number, or 0 when the section or its
     * data is missing. A category id is taken only when section data is found. For example,
     * section data with an absent section gives section 0 together with the item's category.
     */
    override fun onNavigationChangedInternal(newNavigation: ArrayList<ChooserNavigationItem>) {
        super.onNavigationChangedInternal(newNavigation)
        val currentItem = data().navigation?.current
        if (currentItem != null) {
            val sectionData = currentItem.findChooserCategory(data())
            val currentSectionId: Long
            var currentCategoryId: Long? = null
            if (sectionData != null) {
                currentSectionId = if (sectionData.section.isPresent) sectionData.section.get().sectionNumber.toLong() else 0
                currentCategoryId = currentItem.getCategoryId()
            } else {
                currentSectionId = 0L
            }
            // The shade search is narrowed only when a category is known.
            if (currentCategoryId != null) {
                val search: ShadeSearch? = data().shadeSearch
                search?.setSectionAndCategory(currentSectionId, currentCategoryId)
            }
            // A search-result item loads only when no cached results exist for its category, so
            // returning to a category that was already searched costs no request.
            if (currentItem.displayMode.displaysSearchResults && data().isSearching()) {
                if (!data().hasResultsFor(Optional.fromNullable(currentCategoryId))) {
                    data().isLoading = true
                    loadItems()
                }
            }
        }
    }

    /**
     * Role references are cleared only when they hold this very listener; removing a listener that
     * is not in the set changes nothing.
     */
    override fun detachListener(listener: Any) {
        if (listeners.mainListener == listener) {
            listeners.mainListener = null
        }
        if (listeners.buttonsListener == listener) {
            listeners.buttonsListener = null
        }
        listeners.items.remove(listener)
        super.detachListener(listener)
    }

    /**
     * With a configuration, it computes the selection, posts SelectionChangedAction when the list
     * differs by equals from the stored one and the controller is ready, and pushes the parts to
     * each view. Without a configuration the result is empty and the views are left untouched.
     * Either way the result is stored as data().selectedParts.
     */
    override fun refreshSelection(): List<PartChooserItem> {
        val parts: List<PartChooserItem>
        if (chooserConfiguration != null) {
            parts = selectedParts
            if (parts != data().selectedParts &&
                    isReady) {
                activity.runOnUiThread(SelectionChangedAction(this))
            }

            for (chooserView in listeners.items) {
                chooserView.setItems(parts)
            }
        } else {
            parts = emptyList()
        }
        data().selectedParts = parts
        return parts
    }

    /**
     * Shades pass the surface to fill and the search flag; accessories pass the first
     * configuration; themes pass only the chooser configuration.
     */
    private fun getData(isSearchLoad: Boolean): Single<ChooserResults> {
        if (chooserType != null) {
            return when (chooserType) {
                ConfigurationType.SHADES -> (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.itemsAsShades(chooserConfiguration!!, data().firstConfiguration(), data().surfaceToFill, isSearchLoad)
                ConfigurationType.ACCESSORIES -> (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.itemsAsAccessories(chooserConfiguration!!, data().firstConfiguration())
                ConfigurationType.THEMES -> (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).chooserProvider.itemsAsTheme(chooserConfiguration!!)
                else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType.name)
            }
        }

        throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
    }

    /**
     * Resolves each instance id through the configurator's displayed state and skips unknown ids.
     * For example, ids 3 and 7 with only 7 known give one configuration. If none is found it
     * throws, leaving the configuration list empty.
     */
    override fun setLoadingInfo(toLoad: PartLoadingInfo) {
        val instanceIds = toLoad.configurationInstanceId
        data().configurations.clear()
        for (instanceId in instanceIds) {
            val instanceIdAsLong = instanceId.toLong()
            val configuration = (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).displayedState.configurationWithInstanceId(instanceIdAsLong)
            if (configuration.isPresent) {
                data().configurations.add(configuration.get())
            }
        }
        if (data().configurations.isEmpty()) {
            throw IllegalArgumentException("Cannot find configuration for instance ids : $instanceIds")
        }
        // Each call marks loading, clears cached results and drops the chooser configuration, so
        // loadItems fetches it again for this request.
        data().loadingInfo = toLoad
        data().isLoading = true
        data().results.clear()
        chooserConfiguration = null // set again by retrieveConfiguration()
        val hashCode = toLoad.hashCode()
        // A request with a new hash also clears the selected instances and filtered items, marks a
        // search load and shows progress in each view.
        if (currentDataHashcode != hashCode) {
            currentDataHashcode = hashCode
            data().selectedInstances.clear()
            data().filteredItems.clear()
            data().isSearchLoad = true

            for (chooserView in listeners.items) {
                chooserView.showProgress()
            }

            // Any target other than STRUCTURE or ACCESSORY leaves the surface to fill and the
            // opacity and rotation flags unchanged.
            val mode = toLoad.target
            when (mode) {
                PartLoadingInfo.Target.STRUCTURE -> {
                    val structure = toLoad.targetObject as Structure
                    // Shades take the surface and the opacity and rotation toggles from the
                    // structure's styles. Accessories take only the surface. Themes take no
                    // surface, and toggles are off for both. A null chooser type throws here.
                    when (chooserType) {
                        ConfigurationType.SHADES -> {
                            data().surfaceToFill = structure.surface()
                            data().viewConfiguration.opacityActivable = structure.shadeOpacityStyle() == ShadeOpacityStyle.ACTIVABLE
                            data().viewConfiguration.rotationActivable = structure.shadeRotationStyle() == ShadeRotationStyle.ACTIVABLE
                        }
                        ConfigurationType.ACCESSORIES -> {
                            data().surfaceToFill = structure.surface()
                            data().viewConfiguration.opacityActivable = false
                            data().viewConfiguration.rotationActivable = false
                        }
                        ConfigurationType.THEMES -> {
                            data().surfaceToFill = Optional.absent()
                            data().viewConfiguration.opacityActivable = false
                            data().viewConfiguration.rotationActivable = false
                        }
                        else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                    }
                }
                PartLoadingInfo.Target.ACCESSORY -> {
                    val accessory = toLoad.targetObject as Accessory
                    // The same rules as for a structure, read from the accessory.
                    when (chooserType) {
                        ConfigurationType.SHADES -> {
                            data().surfaceToFill = accessory.surface()
                            data().viewConfiguration.opacityActivable = accessory.shadeOpacityStyle() == ShadeOpacityStyle.ACTIVABLE
                            data().viewConfiguration.rotationActivable = accessory.shadeRotationStyle() == ShadeRotationStyle.ACTIVABLE
                        }
                        ConfigurationType.ACCESSORIES -> {
                            data().surfaceToFill = accessory.surface()
                            data().viewConfiguration.opacityActivable = false
                            data().viewConfiguration.rotationActivable = false
                        }
                        ConfigurationType.THEMES -> {
                            data().surfaceToFill = Optional.absent()
                            data().viewConfiguration.opacityActivable = false
                            data().viewConfiguration.rotationActivable = false
                        }
                        else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
                    }
                }
                else -> {
                }
            }

        }
        // Loading runs after every call, whether or not the reset above happened.
        loadItems()
    }

    /** The parts selected at the last refresh of the selection. */
    fun chosenItems(): List<PartChooserItem> = data().selectedParts

    /** Where a chosen part goes: the chooser's configuration; null until it is loaded. */
    val source: ChooserConfiguration?
        get() = chooserConfiguration

    /**
     * The configurations a chosen part is applied to, and whether it is applied everywhere it
     * fits (null: as each location says).
     */
    fun chooserState(): ChooserState = ChooserState(data().configurations, null)

    /** Shows the selection again and raises the selection event. */
    fun refresh(isUserClick: Boolean) = refreshSelectionWithSelectionEvent(isUserClick)

    /**
     * The selection event fires only for a non-empty selection, with alreadySelected false.
     */
    fun refreshSelectionWithSelectionEvent(isUserClick: Boolean) {
        val parts = refreshSelection()
        if (parts.isNotEmpty()) {
            onSelectionChanged(parts, false, isUserClick)
        }
    }

    /**
     * Cached search results are used only when asked for, while searching, and when results exist.
     * A null category gives the first entry in the results map; a category with results gives its
     * own list; any other category gives an empty list. Otherwise the selected instances are
     * returned.
     */
    override fun targetedSectionData(
            targetedCategory: Long?,
            displaySearch: Boolean
    ): List<ChooserSectionData> {
        if (displaySearch && data().isSearching() && !data().results.isEmpty()) {
            return if (targetedCategory == null) {
                data().results.values.firstOrNull() ?: emptyList()
            } else if (data().hasResultsFor(Optional.of(targetedCategory))) {
                data().results[targetedCategory]!!
            } else {
                emptyList()
            }

        } else {
            return data().selectedInstances
        }
    }

    /**
     * For example, a count of 12 gives the search string followed by " (12)", formatted in the
     * default locale. An absent count gives the bare string, and nothing happens before the
     * controller is ready.
     */
    fun updateSearchLabel(resultCount: Optional<Long>) {
        if (!isReady) {
            return
        }

        val title: String
        if (resultCount.isPresent) {
            title = String.format(Locale.getDefault(),
                    "%s (%d)",
                    AppUtils.getString(this, R.string.search),
                    resultCount.get())
        } else {
            title = AppUtils.getString(this, R.string.search)
        }

        if (listeners.buttonsListener != null) {
            listeners.buttonsListener!!.setTitle(title)
        }
    }

    /**
     * Only the accessories chooser acts: when the first item is an accessory, it is handed to the
     * configurator. A user click uses shouldOpenShadeOnSelection as the open-shade flag; otherwise
     * the flag is isFirstLoad and isShadeChooserByDefault. Shades and themes do nothing, and a
     * null type throws.
     */
    fun onSelectionChanged(
            items: List<PartChooserItem>?,
            alreadySelected: Boolean,
            isUserClick: Boolean
    ) {
        when (chooserType) {
            ConfigurationType.SHADES -> {
            }
            ConfigurationType.ACCESSORIES -> {
                val partChooserItem = if (items != null && items.isNotEmpty()) items[0] else null

                if (partChooserItem != null && partChooserItem.part().partType() == ModelType.accessory) {
                    (ControllerFactory.configuratorController() as ConfiguratorControllerImpl).selectAccessory(partChooserItem.part() as Accessory, alreadySelected, if (isUserClick) shouldOpenShadeOnSelection else isFirstLoad && isShadeChooserByDefault)
                }
            }
            ConfigurationType.THEMES -> {
            }
            else -> throw IllegalArgumentException("Unsupported chooser type : " + chooserType?.name)
        }
    }

    /**
     * Keys under which the item load and the result count subscriptions are stored separately.
     */
    enum class ChooserSubscriptions {
        DATA,
        SEARCH_COUNT
    }

    /**
     * Carries the configurations a chosen part applies to and an optional flag, built by
     * chooserState.
     */
    class ChooserState(val primaryValue: List<Configuration>, val secondaryValue: Boolean?)

    /**
     * One object may fill several roles, because register tests each interface on its own.
     */
    class ChooserListeners {
        /**
         * A hash set, so registering the same view twice keeps a single entry.
         */
        val items: MutableSet<PartChooserView>

        /** The attached chooser views. */
        val views: MutableSet<PartChooserView> get() = items
        var mainListener: ChooserMainListener? = null
        var buttonsListener: TextController? = null

        init {
            items = Sets.newHashSet()
        }

        /**
         * A listener matching none of the three interfaces is ignored here.
         */
        fun register(listener: Any) {
            if (listener is ChooserMainListener) {
                mainListener = listener
            }
            if (listener is TextController) {
                buttonsListener = listener
            }
            if (listener is PartChooserView) {
                items.add(listener)
            }
        }
    }

}
