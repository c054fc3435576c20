/*
 * Tracks what the configurator currently shows and what it is trying to reach, and reports each
 * change to one listener. The displayed state's project calls back into this manager through
 * ProjectListener, so removing accessories or configurations keeps the selection consistent. Part
 * actions go through notifyPartAction, which records or clears expected load and unload events in
 * willHappen, then updates each item's loading progress in loadingProgress and tells the listener
 * when a step changes. findPartAtLocation reads those recorded events to decide which part a
 * location will hold. setState and replaceState merge a new state into the displayed one, start or
 * end analytics product events, and call updateConfigurationOptions with lists chosen by the load
 * mode. Transformations and selections that cannot be applied yet are kept pending and retried
 * when a project is replaced or saved, or when an accessory is added.
 */
package app.configurator.state

import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorHelper
import app.capture.factory.EnvironmentData.CaptureSavingMode as CaptureProperty
import app.catalog.categories.ConfiguratorHelper.PartLoadingInfo
import app.configurator.controllers.configurator.SaveCallback
import app.configurator.controllers.configurator.WhitePageCaptureHandler
import app.configurator.controllers.configurator.managers.StateController
import app.configurator.actions.UserContextManager as UserContext
import app.analytics.Analytics.endProductEvent
import app.analytics.Analytics.endProductEvent as endRemovedProductEvents
import app.analytics.Analytics.switchProductEvent as eventActionFrom3dMode
import app.analytics.ServiceLocator
import app.furniture.projects.ProjectActions
import app.settings.ApiComponent
import app.analytics.ConfiguratorSettings
import app.analytics.Analytics.startProductEvent as startMissingProductEvents
import com.talrerel.osmose.core.controller.errors.ErrorReport
import ui.listeners.DrawingListener
import ui.listeners.SubmenuActions as SubmenuAction
import app.project.load.ProjectContents
import app.configurator.state.ConfiguratorStateManager.EventType.*
import app.configurator.state.ConfiguratorStateManager.PartActions.*
import app.util.Pair2 as Pair
import app.geometry.Placement
import app.util.CommonUtils.hashCombine
import app.util.CommonUtils.hashCombineLong
import app.tracking.config.InitializationStates.DistanceState
import app.tracking.config.InitializationStates.OrientationState
import app.tracking.config.InitializationStates.TrackingState
import com.badlogic.gdx.math.Vector3
import com.google.common.base.Optional
import com.google.common.base.Optional.absent
import com.google.common.base.Optional.fromNullable
import com.google.common.base.Optional.of
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.parts.ProjectListener
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.UserCaptures
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import app.draw.canvas.path.PathListener
import app.camera.trackball.OrbitCameraController
import java.io.File
import java.io.Serializable

/** Manage the state of the configurator. */
class ConfiguratorStateManager(private val listener: ConfiguratorStateListener) :
        ProjectListener {
    /**
     * Receives every change this manager reports. The model property casts this same object to
     * AppComponent, so the object passed to the constructor must implement both.
     */
    interface ConfiguratorStateListener {
        /**
         * Gets the added, changed and removed configurations of one change. isPartialUpdate is
         * true when the lists cover only part of the project: ADD, REMOVE and REPLACE loads,
         * accessory moves, single-configuration changes, and configuration moves that do not cover
         * every basic configuration. isErrorCallback is true when the change comes from setState.
         */
        fun updateConfigurationOptions(
                project: Project,
                projectHasChanged: Boolean,
                addedConfigurations: List<Configuration>,
                changedConfigurations: List<Configuration>,
                removedConfigurations: List<Configuration>,
                isErrorCallback: Boolean = false,
                isPartialUpdate: Boolean = false
        )

        /**
         * Called by applySavedProject when the saved project has a different id but none of its
         * configurations was moved.
         */
        fun forceNotify(projectHasChanged: Boolean, force: Boolean = false)

        /**
         * Receives absent when several configurations were selected at once. After a load that
         * changes furniture, it receives displayedState.selectedOrSingle().
         */
        fun onConfigurationSelected(configuration: Optional<Configuration>)

        /**
         * Called only when setLoadingStep or setProgression reports a change, so repeated
         * identical updates raise no call.
         */
        fun onItemLoadingChanged(progress: ItemLoadingProgress)

        /**
         * Called after the accessory selection in displayedState has been set or cleared.
         */
        fun updateSelection()

        /**
         * Each listener gets on3DmodeChanged after setMode has stored the new mode, so reading
         * mode3d from the callback gives the new value.
         */
        fun drawingListeners(): Iterable<DrawingListener>

        /**
         * Each action gets onBack whenever setEditorStates replaces the editor states.
         */
        fun submenuActions(): Iterable<SubmenuAction>

        /**
         * Passed as the callback to ProjectActions.saveBaseCapture in applyCapture.
         */
        fun callbackHolder(): SaveCallback<*>

        /**
         * applyCapture sends the rebuilt user-capture state through this controller instead of
         * calling setState on this manager.
         */
        fun stateManager(): StateController

        fun whitePageCaptureHandler(): WhitePageCaptureHandler
    }

    // Fields ==================================================================
    // 3d modes
    var mode3d = Mode3d.VIEWER; private set
    /**
     * AR tracking state, also exposed read-only as arSceneState.
     */
    var arState = TrackingState.SEARCHING
    var viewFinderState : Short = 1
    /**
     * One list object for the life of the manager; setEditorStates refills it in place, so holders
     * of this reference see the new contents.
     */
    val editorStates = mutableListOf<PathListener.DrawingAction>()
    var deviceOrientation = UserContext.UserContextState.IDLE
    /**
     * Holds a UserTutorialState and is what tutorialState returns.
     */
    var distanceFromMarker = UserContext.UserTutorialState.IDLE
    var markerState = DistanceState.DISTANCE_NOT_ENOUGH
    var editorState = OrientationState.ORIENTATION_NOT_ENOUGH

    /**
     * Shade searches keyed by PartLoadingInfo.hashCode(), so infos with equal hash codes share one
     * search. getShadeSearch fills the map, and replaceState empties it on clean loads.
     */
    val partSearchStates = hashMapOf<Int, ShadeSearch>()

    // Project states : what is displayed
    val displayedState = ProjectState().also { it.project.projectListener = this }

    // The state we are trying to reach.
    @set:JvmName("assignPendingState")
    var pendingState: ProjectState = ProjectState()

    // Project data being retrieved
    var current3dLoad: ProjectState.LoadMode = ProjectState.LoadMode.IDLE
    val pendingData = ProjectContents()

    // Loading progress
    val loadingProgress = hashMapOf<Long, ItemLoadingProgress>() // the key is the ComputeItemId
    /**
     * Accessory placements keyed by (configuration instance id, accessory id). moveAccessories
     * stores a placement here when the accessory cannot be found in the displayed project.
     */
    val pendingAccessoryTransformations = hashMapOf<Pair<Long, Long>, Placement>()
    /**
     * Configuration ids whose selection could not be completed. selectConfigurations clears this
     * list on every call and refills it when a requested id is not yet selectable. replaceState
     * then retries the selection with it.
     */
    val pendingConfigSelection = arrayListOf<Long>()

    // Configurations events locked
    val willHappen = hashMapOf<Pair<Long, PartInstance>, MutableList<PartLoadingEvent>>()

    /**
     * Pending transformations linked to configurations.
     * These transformations are applied once a project containing the configuration is loaded.
     */
    val pendingTransformations = hashMapOf<Long, Placement>()

    /**
     * Cached by defaultShadeCategory on first read; it stays null while the helper has no
     * categories.
     */
    var selectedShadeCategory: ShadeCategory? = null
    /**
     * A requested accessory selection whose accessory was not yet in its configuration;
     * onAccessoryAdded retries it.
     */
    var pendingAccessorySelection: Pair<Long, Long>? = null

    /**
     * Zero until loadScreenshotAngles runs. buildDefaultCameraPose reads these angles only when
     * ModelConfiguration.isScreenshotGenerator is set.
     */
    var screenshotHorizontalAngle = 0F
    var screenshotVerticalAngle = 0F

    /**
     * Set to true by applyCapture when it rebuilds the displayed state around an updated user
     * capture.
     */
    var pendingCaptureDisplay: Boolean = false

    /** Set when the capture must be loaded again with the next state, even in a mode that shows it. */
    var captureReloadRequired: Boolean = false

    /** The configurator core that listens to this manager. */
    val model: AppComponent
        get() = listener as AppComponent

    /** What is displayed, under the name the model uses. */
    val displayed: ProjectState
        get() = displayedState

    /** The tutorial state, which is kept in [distanceFromMarker]. */
    val tutorialState: UserContext.UserTutorialState
        get() = distanceFromMarker

    /** The AR tracking state of the scene. */
    val arSceneState: TrackingState
        get() = arState

    /** The loading events still to happen, per configuration and part instance. */
    val partStates: Map<Pair<Long, PartInstance>, List<PartLoadingEvent>>
        get() = willHappen

    /** Notifies a part action; see [notifyPartAction]. */
    fun updateCaptures(action: PartActions, configuration: Configuration?, part: BasePart<*>, item: PartChooserItem?) {
        notifyPartAction(action, configuration, part, item)
    }

    /** Notifies an action on a whole item; see [notifyElementAction]. */
    fun updateCaptures(action: PartActions, configuration: Configuration?, item: PartChooserItem?) {
        notifyElementAction(action, configuration, item)
    }

    /** Notifies a change of the configuration; see [notifyConfigurationChange]. */
    fun updateConfiguration(configuration: Configuration) {
        notifyConfigurationChange(configuration)
    }

    /**
     * Falls back to the first category from the configurator helper and caches it in
     * selectedShadeCategory. With an empty category list the result is null, and the lookup runs
     * again on the next read.
     */
    val defaultShadeCategory: ShadeCategory?
        get() {
            if (selectedShadeCategory == null) {
                val avaliableCategories: List<ShadeCategory> = model.configuratorHelper.categories()
                if (avaliableCategories.isNotEmpty()) {
                    selectedShadeCategory = avaliableCategories[0]
                }
            }
            return selectedShadeCategory
        }

    /**
     * Load the screenshot's view angle from settings
     */
    fun loadScreenshotAngles() {
        // Each angle is a numeric preference converted to Float. buildDefaultCameraPose uses the
        // stored values, so this must run before that call in screenshot-generator mode.
        screenshotHorizontalAngle =
                ServiceLocator.get<ApiComponent>().numberPreference(
                        ConfiguratorSettings.NumericParam.SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL
                )
                        .toFloat()
        screenshotVerticalAngle =
                ServiceLocator.get<ApiComponent>().numberPreference(
                        ConfiguratorSettings.NumericParam.SCREENSHOTATOR_VIEW_ANGLE_VERTICAL
                )
                        .toFloat()
    }

    /**
     * Set new displayed data.
     *
     * @param newState New state.
     */
    fun setState(newState: ProjectState) {
        // Does nothing when the new state brings no change. The copy is taken before
        // startUpdateWith because displayedState.project is then passed as the project after the
        // change, so the copy is the only record of the project before it.
        if (displayedState.hasChanged(newState)) {
            val oldProject = displayedState.project.copy()
            // Only the removals of the new state are applied, and applyProjectChange is told it is
            // an error callback, so setState never starts product events.
            newState.startUpdateWith(displayedState, true)
            // isErrorCallback is true here, so applyProjectChange still ends product events for
            // clean and negative loads but never starts any.
            applyProjectChange(newState, oldProject, displayedState.project, true)
        }
    }

    /**
     * Goes back from a state whose 3D load failed: as [setState], only its removals are applied to
     * the displayed state, with no product event started.
     */
    fun rollbackState(failedState: ProjectState) {
        setState(failedState)
    }

    /**
     * Replace project and set new displayed data.
     *
     * @param newState New state.
     */
    fun replaceState(newState: ProjectState) {
        // The old project is copied before anything changes. Pending configuration transformations
        // are applied to the incoming project before it is merged, so configurations loaded by
        // this state arrive already placed.
        val oldProject = displayedState.project.copy()
        moveConfigurations(newState.project)

        newState.startUpdateWith(displayedState, false)
        // toList() passes a snapshot, because selectConfigurations clears pendingConfigSelection
        // before it reads its argument. Passing the live list would empty it first.
        selectConfigurations(pendingConfigSelection.toList(), false)

        // A clean load starts from scratch, so the shade searches of the previous project are
        // dropped.
        if (newState.loadMode.isClean) {
            partSearchStates.clear()
        }

        // A load that changes furniture makes the recorded part events stale, so
        // findPartAtLocation falls back to the parts actually in each configuration.
        if (newState.loadMode.changesFurnitures()) {
            willHappen.clear()
        }

        // Unlike setState, the project after the change is the incoming state's project.
        applyProjectChange(newState, oldProject, newState.project, false)
    }

    /**
     * Apply project change after a setState or a replaceState.
     *
     * @param newState New state.
     * @param projectBeforeChange Old project.
     * @param projectAfterChange New project.
     */
    private fun applyProjectChange(
            newState: ProjectState,
            projectBeforeChange: Project,
            projectAfterChange: Project,
            isErrorCallback: Boolean
    ) {
        // Only loads that change furniture produce analytics events or listener calls; any other
        // load mode leaves the listener untouched.
        if (newState.loadMode.changesFurnitures()) {
            // A clean load ends the events of every product in the old project and, unless this is
            // an error callback, starts events for the whole new project.
            if (newState.loadMode.isClean) {
                endProductEvent(mode3d, of(projectBeforeChange))
                if (!isErrorCallback) startMissingProductEvents(mode3d, projectAfterChange)
            } else {
                // The additive and negative checks are independent, so a mode that is both
                // additive and negative starts events for the incoming products and ends those of
                // the removed configurations.
                if (!isErrorCallback && newState.loadMode.isAdditive)
                        startMissingProductEvents(mode3d, newState.project)
                if (newState.loadMode.isNegative)
                        endRemovedProductEvents(
                                mode3d, newState.configurationsToRemove, of(projectAfterChange)
                        )
            }

            // Compared by project id; the copy taken before the change keeps its id, so a new
            // project with another id gives true.
            val projectHasChanged = projectBeforeChange.id() != projectAfterChange.id()

            // Chooses the lists per mode. ADD sends the incoming configurations as added. REMOVE
            // sends configurationsToRemove as removed. A clean project load sends three empty
            // lists as a full update. CLEAN_LOAD_CONFIG sends the new configurations as added and
            // every old one as removed. REPLACE sends both added and removed. Any other
            // furniture-changing mode sends no configuration update but still reaches the
            // selection callback below.
            when (newState.loadMode) {
                ProjectState.LoadMode.ADD_CONFIGURATIONS ->
                        listener.updateConfigurationOptions(
                                projectAfterChange,
                                projectHasChanged,
                                newState.project.allConfigurations(),
                                emptyList(),
                                emptyList(),
                                isErrorCallback,
                                true
                        )

                ProjectState.LoadMode.REMOVE_CONFIGURATIONS ->
                        listener.updateConfigurationOptions(
                                projectAfterChange,
                                projectHasChanged,
                                emptyList(),
                                emptyList(),
                                newState.configurationsToRemove,
                                isErrorCallback,
                                true
                        )

                ProjectState.LoadMode.CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS,
                ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS ->
                        listener.updateConfigurationOptions(
                                projectAfterChange,
                                projectHasChanged,
                                emptyList(),
                                emptyList(),
                                emptyList(),
                                isErrorCallback
                        )

                ProjectState.LoadMode.CLEAN_LOAD_CONFIG ->
                        listener.updateConfigurationOptions(
                                projectAfterChange,
                                projectHasChanged,
                                newState.project.allConfigurations(),
                                emptyList(),
                                projectBeforeChange.allConfigurations(),
                                isErrorCallback
                        )

                ProjectState.LoadMode.REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS,
                ProjectState.LoadMode.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS ->
                        listener.updateConfigurationOptions(
                                projectAfterChange,
                                projectHasChanged,
                                newState.project.allConfigurations(),
                                emptyList(),
                                newState.configurationsToRemove,
                                isErrorCallback,
                                true
                        )

                else -> {}
            }

            // Runs for every furniture-changing mode, so the selection is announced even when the
            // when above sent nothing.
            listener.onConfigurationSelected(displayedState.selectedOrSingle())
        }
    }

    /**
     * Set the pending state and start loading.
     *
     * @param newState New state.
     */
    fun setPendingState(newState: ProjectState) {
        // Only replaces the reference; the previous pending object is left as it was.
        pendingState = newState
    }

    /** Clear the pending state. */
    fun cancelPendingState() {
        // Empties the current pending object in place, so anyone holding the pendingState
        // reference sees it cleared.
        pendingState.clear(false)
    }

    /**
     * Notify stateManager of an element action.
     *
     * @param action Action to apply.
     * @param configuration Configuration to use.
     * @param item Part chooser item to use.
     */
    fun notifyElementAction(
            action: PartActions,
            configuration: Configuration?,
            item: PartChooserItem?,
    ) {
        // A missing configuration is logged and the action is dropped; no progress or listener
        // call happens.
        if (configuration == null) {
            ServiceLocator.logs().accept(
                    ErrorReport
                            .create(
                                    IllegalArgumentException(
                                            "Cannot find configuration for element action."
                                    )
                            )
                            .payload
            )
            return
        }
        notifyElementActionOnly(action, configuration, item)
    }

    /**
     * Update the loading progression of a part.
     *
     * @param parts Parts loading.
     * @param item Part chooser item.
     * @param totalSize Total size to download.
     * @param progress Downloaded size.
     */
    fun updateItemProgress(
            parts: Configuration,
            item: PartChooserItem?,
            totalSize: Long,
            progress: Long
    ) {
        // A null item is ignored. Only items already in loadingProgress are updated;
        // updateItemStep stores an item there when it reaches a step other than DONE or ERROR.
        if (item != null) {
            val itemProgress: ItemLoadingProgress? =
                    loadingProgress[ItemLoadingProgress.computeItemId(parts.instanceId(), item)]
            if (itemProgress != null) {
                val progressChanged = itemProgress.setProgression(totalSize, progress)
                // The listener is skipped when both sizes equal the stored ones.
                if (progressChanged) {
                    listener.onItemLoadingChanged(itemProgress)
                }
            }
        }
    }

    /**
     * Update the loading progression of a part.
     *
     * @param progress Item's progression.
     * @param step Item step.
     */
    private fun updateItemStep(
            progress: Optional<ItemLoadingProgress>,
            step: ItemLoadingStep
    ) {
        // loadingProgress is keyed by computeItemId and holds only items still loading. A step
        // other than DONE or ERROR stores the progress object, which may be newly created by the
        // caller. DONE and ERROR remove it.
        if (!progress.isPresent) return
        var stepChanged = progress.get().setLoadingStep(step)
        when (step) {
            ItemLoadingStep.DONE -> {
                // The && short-circuits: when setLoadingStep keeps the old step because other
                // loads are still running, the entry is not removed. For example, after two
                // DOWNLOADING steps, the first DONE gives 0 errors + 1 done < 2 starts, so the
                // step stays, nothing is removed and nobody is notified. The second DONE gives 2
                // finishes, not fewer than 2 starts, so the step turns DONE, the entry is removed
                // and the listener is called.
                stepChanged = stepChanged && loadingProgress.remove(progress.get().itemId()) != null
            }
            ItemLoadingStep.ERROR -> {
                stepChanged = stepChanged && loadingProgress.remove(progress.get().itemId()) != null
            }
            else -> loadingProgress[progress.get().itemId()] = progress.get()
        }
        // The listener is told only when the step changed and, for DONE and ERROR, when an entry
        // was actually removed.
        if (stepChanged) listener.onItemLoadingChanged(progress.get())
    }

    /**
     * Find an item's progression.
     *
     * @param configuration Configuration.
     * @param item Item.
     * @return Progression object.
     */
    fun findItemProgress(
            configuration: Configuration,
            item: PartChooserItem
    ): Optional<ItemLoadingProgress> =
            fromNullable<ItemLoadingProgress>(loadingProgress[ItemLoadingProgress.computeItemId(configuration.instanceId(), item)])

    /**
     * Notify stateManager of a part action.
     *
     * @param action Action to apply.
     * @param part Part to use.
     * @param chooserItemToolbar Item chooser loading part.
     */
    fun notifyPartAction(
            action: PartActions,
            parts: Configuration?,
            part: BasePart<*>,
            chooserItemToolbar: PartChooserItem?
    ) {
        // A missing configuration is logged with the part attached, and neither events nor item
        // progress are updated.
        if (parts == null) {
            ServiceLocator.logs().accept(
                    ErrorReport
                            .create(
                                    IllegalArgumentException(
                                            "Cannot find configuration for part action."
                                    )
                            )
                            .also { it.withParts(listOf(part)) }
                            .payload
            )
            return
        }
        // The instance id is the first half of the willHappen key, as it is in findPartAtLocation.
        val configId: Long = parts.instanceId()

        when (action) {
            // The copy is stored as the displayed part, then the part is applied to the assembly
            // theme for accessories or the theme for shades. Any other type throws before any
            // event or progress is touched.
            ADDED -> {
                parts.storeDisplayedPart(part.copy())
                when (part.partType()) {
                    ModelType.accessory -> parts.assemblyThemeInstance().applyPart(part)
                    ModelType.shade -> parts.themeInstance().applyPart(part)
                    else ->
                            throw IllegalArgumentException("Unsupported type ${part.partType()}")
                }
                // Clears the LOADING_IN_3D event that WILL_ADD_IN_3D recorded. PartLoadingEvent
                // equality compares the part and the type, so only an event built from an equal
                // part is removed.
                loadPartIn3d(configId, part, false)
            }

            // An accessory's anchor data is cleaned from the configuration before its pending 3D
            // unload event is cleared.
            REMOVED -> {
                if (part is Accessory) {
                    parts.cleanAnchorConfiguration(part)
                }
                unloadPartFrom3d(configId, part, false)
            }

            // The WILL_ actions record an expected event (true); the matching errors and finishes
            // below clear it (false).
            WILL_ADD_IN_3D -> loadPartIn3d(configId, part, true)

            WILL_REMOVE_FROM_3D -> unloadPartFrom3d(configId, part, true)

            LOADING_FROM_CACHE_ERROR -> loadPartFromCache(configId, part, false)

            LOADING_IN_3D_ERROR -> loadPartIn3d(configId, part, false)

            UNLOADING_FROM_CACHE_ERROR -> unloadPartFromCache(configId, part, false)

            UNLOADING_IN_3D_ERROR -> unloadPartFrom3d(configId, part, false)

            WILL_LOAD_FROM_CACHE -> loadPartFromCache(configId, part, true)

            WILL_UNLOAD_FROM_CACHE -> unloadPartFromCache(configId, part, true)

            // Cancelling clears the pending cache-load event just as a finished cache load does;
            // any pending 3D event stays recorded.
            CANCEL_LOADING,
            FINISH_CACHE_LOADING -> loadPartFromCache(configId, part, false)

            FINISH_CACHE_UNLOADING -> unloadPartFromCache(configId, part, false)

            else ->
                    ServiceLocator.logs().accept(
                            ErrorReport
                                    .create(
                                            IllegalArgumentException(
                                                    "Cannot take action (${action.name}) on part"
                                            )
                                    )
                                    .also { it.withParts(listOf(part)) }
                                    .payload
                    )
        }

        // Runs after the event bookkeeping for every action, including the logged unknown one, so
        // item progress follows each part action.
        notifyElementActionOnly(action, parts, chooserItemToolbar)
    }

    /**
     * Update the item step matching an action, creating the item progression if needed.
     *
     * @param action Action to apply.
     * @param configuration Configuration to use.
     * @param item Item chooser.
     */
    private fun notifyElementActionOnly(
            action: PartActions,
            configuration: Configuration?,
            item: PartChooserItem?,
    ) {
        if (configuration == null) {
            ServiceLocator.logs().accept(
                    ErrorReport
                            .create(
                                    IllegalArgumentException(
                                            "Cannot find configuration for element action."
                                    )
                            )
                            .payload
            )
            return
        }
        // An item reuses its tracked progress object when one exists; otherwise a new one starting
        // at DONE is built. updateItemStep stores it only for a non-final step. With a null item
        // the progress is absent, and the step update does nothing.
        val configId: Long = configuration.instanceId()
        val itemProgress: Optional<ItemLoadingProgress> =
                when {
                    item != null ->
                            fromNullable<ItemLoadingProgress>(loadingProgress[ItemLoadingProgress.computeItemId(configId, item)])
                                    .or(of(ItemLoadingProgress(configId, item)))
                    else -> absent()
                }
        // ADDED, REMOVED and CANCEL_LOADING count as a finished load, the four error actions as a
        // failed one, and WILL_LOAD_FROM_CACHE as a new download. WILL_ADD_IN_3D moves the item to
        // LOADING_IN_3D. The remaining four actions leave item progress unchanged.
        when (action) {
            ADDED, REMOVED -> updateItemStep(itemProgress, ItemLoadingStep.DONE)

            LOADING_FROM_CACHE_ERROR,
            LOADING_IN_3D_ERROR,
            UNLOADING_FROM_CACHE_ERROR,
            UNLOADING_IN_3D_ERROR -> updateItemStep(itemProgress, ItemLoadingStep.ERROR)

            WILL_LOAD_FROM_CACHE -> updateItemStep(itemProgress, ItemLoadingStep.DOWNLOADING)

            CANCEL_LOADING -> updateItemStep(itemProgress, ItemLoadingStep.DONE)

            WILL_UNLOAD_FROM_CACHE,
            FINISH_CACHE_LOADING,
            FINISH_CACHE_UNLOADING,
            WILL_REMOVE_FROM_3D -> {}

            WILL_ADD_IN_3D -> updateItemStep(itemProgress, ItemLoadingStep.LOADING_IN_3D)

            else ->
                    ServiceLocator.logs().accept(
                            ErrorReport
                                    .create(
                                            IllegalArgumentException(
                                                    "Cannot take action (${action.name}) on element"
                                            )
                                    )
                                    .payload
                    )
        }
    }

    /**
     * Select configurations.
     *
     * @param configInstanceIds Configuration's instance ids.
     * @param notify Whether the listener should be notified of the new selection.
     */
    fun selectConfigurations(configInstanceIds: List<Long>, notify: Boolean): Boolean {
        // The pending list is cleared first, so each call replaces any earlier pending request. An
        // empty request returns false and keeps the current selection.
        pendingConfigSelection.clear()
        if (configInstanceIds.isEmpty()) return false
        val oldList = displayedState.getSelectedIds()
        val configCount = configInstanceIds.size
        // The selection is rebuilt from scratch; each requested id that exists and canBeDisplayed
        // is added back.
        displayedState.selectedIds.clear()
        var noCrash = false
        configInstanceIds.forEach {
            val configId: Long = it.toLong()
            val config: Optional<Configuration> = displayedState.configurationWithInstanceId(configId)
            if (config.isPresent && config.get().canBeDisplayed()) {
                displayedState.selectedIds.add(configId)
            } else if (configId >= 0) {
                noCrash = true
            }
        }
        // When the request is incomplete, the whole requested list becomes pending and the call
        // returns false without notifying, although selectedIds already holds the ids that were
        // found. For example, requesting [5, 7] while only 5 is loaded selects 5, stores [5, 7]
        // and returns false; replaceState later retries [5, 7].
        if (noCrash) {
            pendingConfigSelection.addAll(configInstanceIds)
        } else {
            val newList = displayedState.getSelectedIds()
            // The change test compares sizes and then containment, so reselecting the same ids in
            // another order returns false.
            if (oldList.size != newList.size || !oldList.containsAll(newList)) {
                if (notify) {
                    // A configuration is passed only when exactly one id was requested; a multiple
                    // selection is announced as absent.
                    val configuration = if (configCount == 1)
                        displayedState.configurationWithInstanceId(configInstanceIds[0])
                    else
                        absent()
                    listener.onConfigurationSelected(configuration)
                }
                return true
            }
        }
        return false
    }
    /**
     * Load pending configurations.
     *
     * @param newProject Source project.
     * @return List of moved configurations.
     */
    private fun moveConfigurations(newProject: Project): List<Configuration> {
        // Iterates over a copy of the entries because matched entries are removed from
        // pendingTransformations inside the loop.
        val loadedPendingConfigs: ArrayList<Configuration> = arrayListOf()
        for (l in ArrayList(pendingTransformations.entries)) {
            val configurationId = l.key
            val transformation = l.value
            // An absent result means the configuration is not in this project, so its
            // transformation stays pending. A present result consumes the transformation, and its
            // Boolean tells whether the configuration actually moved; only moved configurations
            // are returned.
            val instance = newProject.moveConfiguration(configurationId, transformation)
            if (instance.isPresent) {
                pendingTransformations.remove(configurationId)
                if (instance.get().second) {
                    // Configuration transformed.
                    loadedPendingConfigs.add(instance.get().first)
                }
            }
        }
        return loadedPendingConfigs
    }

    /**
     * Apply transformations to configurations, or keep them pending until the configurations are loaded.
     *
     * @param transformationsMap Transformations by configuration instance id.
     * @param isOperationInProgress Keep every transformation pending.
     */
    fun moveConfiguration(
            transformationsMap: Map<Long, Placement>,
            isOperationInProgress: Boolean
    ) {
        // Each transformation is applied to the displayed project, or kept pending when
        // isOperationInProgress is set or the configuration is not found. Moved configurations
        // with a negative id are applied but not reported.
        val movedConfigurations: ArrayList<Configuration> = arrayListOf()
        for ((configurationId, transformation) in transformationsMap) {
            val movedConfiguration: Optional<Pair<Configuration, Boolean>> =
                    if (isOperationInProgress) absent()
                    else displayedState.project.moveConfiguration(configurationId, transformation)
            if (!movedConfiguration.isPresent) {
                pendingTransformations[configurationId] = transformation
                continue
            }
            if (movedConfiguration.get().second) {
                if (movedConfiguration.get().first.id >= 0) {
                    // Configuration transformed.
                    movedConfigurations.add(movedConfiguration.get().first)
                }
            }
        }
        if (!movedConfigurations.isEmpty()) {
            // For example, two transformations for a project with three basic configurations give
            // a partial update. Pending ones still count in the map size.
            val isPartialUpdate =
                    transformationsMap.size != displayedState.project.basicConfigurations().size
            listener.updateConfigurationOptions(
                    displayedState.project,
                    false,
                    emptyList(),
                    movedConfigurations,
                    emptyList(),
                    isPartialUpdate = isPartialUpdate
            )
        }
    }

    /**
     * Apply transformations to pending accessories.
     *
     * @param configurationId Configuration that owns accessories.
     * @param accessoryTransformations Transformations to apply.
     */
    fun moveAccessories(
            configurationId: Long,
            accessoryTransformations: Map<Long, Placement>
    ) {
        // A found accessory reports its owning configuration only when the inner Boolean says it
        // moved and the configuration id is not negative. An accessory that is not found keeps its
        // placement pending under (configurationId, accessory id). The update is always partial.
        val loadedPendingItems: MutableList<Configuration> = mutableListOf()
        accessoryTransformations.forEach { (key, value) ->
            val loadedAccessory =
                    displayedState.project.moveAccessory(configurationId, key, value)
            if (loadedAccessory.isPresent) {
                if (loadedAccessory.get().second.second) {
                    val accessoryOfConfig = loadedAccessory.get().first
                    if (accessoryOfConfig.id >= 0) {
                        // Accessory transformed.
                        loadedPendingItems.add(accessoryOfConfig)
                    }
                }
            } else {
                pendingAccessoryTransformations[Pair(configurationId, key)] = value
            }
        }
        if (!loadedPendingItems.isEmpty()) {
            listener.updateConfigurationOptions(
                    displayedState.project,
                    false,
                    emptyList(),
                    loadedPendingItems,
                    emptyList(),
                    isPartialUpdate = true
            )
        }
    }

    /**
     * Set the loaded project and its options.
     *
     * @param savedProject Saved project.
     */
    fun applySavedProject(savedProject: Project) {
        // Compared before the merge, while displayedState still holds the old project id.
        val sourceHasChanged = displayedState.project.id() != savedProject.id()

        // Pending transformations are applied to the saved project before its data is merged into
        // the displayed state.
        val additiveChanges: List<Configuration> = moveConfigurations(savedProject)

        displayedState.mergeSavedProjectInfo(savedProject, sourceHasChanged)

        // Moved configurations are reported as changes. Without moves, a new project id forces a
        // notification; otherwise nothing is sent.
        if (!additiveChanges.isEmpty()) {
            listener.updateConfigurationOptions(
                    displayedState.project,
                    sourceHasChanged,
                    emptyList(),
                    additiveChanges,
                    emptyList()
            )
        } else if (sourceHasChanged) {
            listener.forceNotify(sourceHasChanged)
        }
    }

    /**
     * Select an accessory.
     *
     * @param configInstanceId Configuration's instance id.
     * @param accessoryInstanceId Accessory's instance id.
     */
    fun setSelectedAccessory(
            configInstanceId: Long?,
            accessoryInstanceId: Long?
    ) {
        // Any earlier pending request is dropped first. When both ids are given and equal the
        // current selection, nothing happens and no callback is made.
        pendingAccessorySelection = null
        var forceCallback = false
        if (configInstanceId != null && accessoryInstanceId != null) {
            val selectionChanged =
                    configInstanceId != displayedState.selectedAccessoryInfo?.first ||
                            accessoryInstanceId != displayedState.selectedAccessoryInfo?.second
            if (selectionChanged) {
                val config = displayedState.configurationWithInstanceId(configInstanceId).orNull()
                val accessory =
                        config?.accessoryForInstanceId(accessoryInstanceId)?.orNull()
                // A found accessory becomes the selection. One that is not there yet is kept
                // pending for onAccessoryAdded, and the current selection stays unchanged with no
                // callback. An accessory found without a configuration throws before the selection
                // changes.
                if (accessory != null) {
                    if (accessory.configuration() == null) throw NullPointerException()
                    displayedState.selectedAccessoryInfo =
                            Pair(configInstanceId, accessoryInstanceId)
                    forceCallback = true
                } else {
                    pendingAccessorySelection = Pair(configInstanceId, accessoryInstanceId)
                }
            }
        } else {
            // A null in either id clears the selection, and updateSelection is called only if
            // something was selected before.
            forceCallback =
                    displayedState.selectedAccessoryInfo != null
            displayedState.selectedAccessoryInfo = null
        }
        if (forceCallback) listener.updateSelection()
    }

    /**
     * Retries the pending selection on every added accessory, whichever it is.
     * setSelectedAccessory clears the pending value and sets it again if the accessory is still
     * missing.
     */
    override fun onAccessoryAdded(configuration: Configuration, accessory: Accessory) {
        val pendingSelection = pendingAccessorySelection
        if (pendingSelection != null) {
            setSelectedAccessory(pendingSelection.first, pendingSelection.second)
        }
    }

    override fun onAccessoryRemoved(
            configuration: Configuration,
            accessory: Accessory,
            replacement: Accessory?
    ) {
        val selectedAccessoryInfo = displayedState.selectedAccessoryInfo
        if (selectedAccessoryInfo != null) {
            val configInstanceId = selectedAccessoryInfo.first
            val accessoryInstanceId = selectedAccessoryInfo.second
            // The selection is cleared only when the removed accessory is the selected one and it
            // is not replaced by an accessory with the same relationship id. A like-for-like
            // replacement keeps the selection.
            if (configInstanceId == configuration.instanceId() &&
                    accessoryInstanceId == accessory.relationship().id() &&
                    (replacement == null || replacement.relationship().id() != accessoryInstanceId)
            ) {
                setSelectedAccessory(null, null)
            }
        }
    }

    /**
     * Drops the configuration from the selected ids without calling onConfigurationSelected. The
     * accessory selection is cleared, with its callback, when it belonged to that configuration.
     */
    override fun onConfigurationRemoved(configuration: Configuration) {
        displayedState.selectedIds.remove(configuration.instanceId())
        if (displayedState.selectedAccessoryInfo?.first == configuration.instanceId()) {
            setSelectedAccessory(null, null)
        }
    }

    /**
     * Notify the listener that a configuration changed.
     *
     * @param configuration Changed configuration.
     */
    fun notifyConfigurationChange(configuration: Configuration) {
        // Sends the one configuration as changed, in a partial update of the displayed project.
        listener.updateConfigurationOptions(
                displayedState.project,
                false,
                emptyList(),
                listOf(configuration),
                emptyList(),
                isPartialUpdate = true
        )
    }

    /**
     * Retrieve the selected accessory.
     *
     * @param selectedAccessoryInfo Accessory info.
     * @return The accessory associated to accessory info.
     */
    fun getSelectedAccessory(selectedAccessoryInfo: Pair<Long, Long>?): Accessory? {
        // Returns null when the info is null, the configuration is not displayed, or the accessory
        // is not in it.
        var accessory: Accessory? = null
        if (selectedAccessoryInfo != null) {
            val configId = selectedAccessoryInfo.first
            val accessoryId = selectedAccessoryInfo.second
            val config: Configuration? = displayedState.configurationWithInstanceId(configId).orNull()
            if (config != null) {
                accessory = config.accessoryForInstanceId(accessoryId)?.orNull()
            }
        }
        return accessory
    }

    /**
     * Clear displayed elements.
     *
     * @param projectId Project's id.
     */
    fun removeDisplayedProject(projectId: Long) {
        // Acts only for a non-negative id equal to the displayed project's id. The listener is
        // told the project changed and receives three empty lists.
        if (projectId > -1 && displayedState.project.id() == projectId) {
            displayedState.project.removeAllIds()
            listener.updateConfigurationOptions(
                    displayedState.project,
                    true,
                    emptyList(),
                    emptyList(),
                    emptyList()
            )
            // isEnvironmentFilled is false only for a capture environment with nothing in it, so
            // an empty capture environment is cleared as well.
            if (!isEnvironmentFilled) clearCaptureEnvironment()
        }
    }

    /**
     * Apply changes of a capture and save them.
     *
     * @param capture Updated capture to apply changes.
     */
    fun applyCapture(capture: BaseCapture) {
        // The capture currently in the project is looked up by type: the first user capture or the
        // white-page capture. Any other type throws before anything is saved.
        val previousCapture: Optional<out BaseCapture> = when (capture.type()) {
            BaseCapture.CaptureType.USER -> displayedState.project.environment().userCaptures().first()
            BaseCapture.CaptureType.WHITEPAGE -> displayedState.project.environment().whitePageCaptures().capture()
            else -> throw IllegalArgumentException("Unsupported capture type : ${capture.type()}")
        }
        // True when the incoming capture has the same id as the one already in the project, that
        // is, when it updates the capture on display.
        val captureChanged = previousCapture.isPresent && previousCapture.get().id() == capture.id()
        // What is saved depends on the mode: the original photo and camera parameters in the
        // white-page editor, the photo in the eraser. In any other mode nothing is saved and the
        // display is not updated.
        val savedProperties = when (mode3d) {
            Mode3d.WHITEPAGE_EDITOR ->
                arrayOf(
                    CaptureProperty.ORIGINAL_PHOTO,
                    CaptureProperty.CAMERA_PARAMETERS
                )

            Mode3d.ERASER -> arrayOf(CaptureProperty.PHOTO)
            else -> null
        }
        if (savedProperties != null) {
            ServiceLocator.get<ProjectActions>().saveBaseCapture(
                    capture,
                    savedProperties,
                    listener.callbackHolder()
            )
            if (captureChanged) {
                when (capture.type()) {
                    BaseCapture.CaptureType.USER -> {
                        pendingCaptureDisplay = true
                        val userCapture = capture as UserCapture
                        val newMaquette = displayedState.copy()
                        // The existing user captures are copied out and the updated one is merged
                        // in before project.clear(true). Clearing first would lose the captures
                        // that were already in the project.
                        val allCaptures = UserCaptures()
                        newMaquette.project
                            .environment()
                            .userCaptures()
                            .copyIn(allCaptures)
                        allCaptures.merge(setOf(userCapture))
                        newMaquette.project.clear(true)
                        newMaquette.project
                                .environment()
                                .setType(EnvironmentType.USER_CAPTURE)
                        // UPDATE_CAPTURE is the load mode of the rebuilt state, and the merged
                        // captures are put back into the cleared project before the state is
                        // applied.
                        newMaquette.loadMode = ProjectState.LoadMode.UPDATE_CAPTURE
                        newMaquette.project
                            .environment()
                            .userCaptures()
                            .add(allCaptures.all())
                        listener.stateManager().setState(newMaquette)
                    }

                    BaseCapture.CaptureType.WHITEPAGE -> {
                        listener.whitePageCaptureHandler()
                            .update(capture as WhitePageCapture)
                    }

                    else -> throw IllegalArgumentException("Unsupported capture type : ${capture.type()}")
                }
            }
        }
    }

    /**
     * Assign the current loading mode.
     *
     * @param loadMode Current loading mode.
     */
    fun setLoadMode(loadMode: ProjectState.LoadMode) {
        current3dLoad = loadMode
    }

    /**
     * Replace the editor states.
     *
     * @param states Editor states.
     */
    fun setEditorStates(states: Array<PathListener.DrawingAction>) {
        // The list is refilled in place, then every submenu action gets onBack.
        this.editorStates.clear()
        this.editorStates.addAll(states)
        for (submenuAction in listener.submenuActions()) {
            submenuAction.onBack()
        }
    }

    /**
     * Retrieve the current shade search.
     *
     * @param partLoadingInfo Part loading info.
     * @return Shade search for part.
     */
    fun getShadeSearch(partLoadingInfo: PartLoadingInfo): ShadeSearch {
        // The first request for a key creates a ShadeSearch(-2L) and stores it, so later calls
        // with an equal hash code return that same object until a clean load clears the map.
        val key = partLoadingInfo.hashCode()
        var shadeSearch = partSearchStates[key]
        if (shadeSearch == null) {
            shadeSearch = ShadeSearch(-2L)
            partSearchStates[key] = shadeSearch
        }
        return shadeSearch
    }

    /**
     * Store a part load event for the part and until it is complete.
     *
     * @param configId Configuration's id.
     * @param part Part.
     * @param eventType Type of event.
     * @param toStore Store to the event if true, otherwise remove it.
     */
    private fun updatePartEvent(
            configId: Long,
            part: BasePart<*>,
            eventType: EventType,
            toStore: Boolean
    ) {
        // willHappen holds, for each configuration instance id and part instance, the events still
        // expected, in the order they were recorded. Storing appends and allows duplicates.
        // Removing deletes the first equal event and then drops the key once its list is empty, so
        // the map never keeps empty lists. Removing an event that was never stored does nothing.
        val key = Pair(configId, part.relationship())
        val nextMove = PartLoadingEvent(part, eventType)
        var eventList = willHappen[key]
        if (eventList != null) {
            if (toStore) {
                eventList.add(nextMove)
            } else {
                eventList.remove(nextMove)
                if (eventList.isEmpty()) willHappen.remove(key)
            }
        } else if (toStore) {
            willHappen[key] = mutableListOf(nextMove)
        }
    }

    /**
     * Store the part from cache loading event.
     *
     * @param configId Configuration's id.
     * @param part Part.
     * @param enable Boolean.
     */
    private fun loadPartFromCache(
            configId: Long,
            part: BasePart<*>,
            enable: Boolean
    ) {
        // With enable true the event is recorded; with false it is cleared. The three helpers
        // below follow the same rule, each with its own event type.
        updatePartEvent(configId, part, LOADING_FROM_CACHE, enable)
    }

    /**
     * Store the part 3d loading event.
     *
     * @param configId Configuration's id.
     * @param part Part.
     * @param enable Boolean.
     */
    private fun loadPartIn3d(
            configId: Long,
            part: BasePart<*>,
            enable: Boolean
    ) {
        updatePartEvent(configId, part, LOADING_IN_3D, enable)
    }

    /**
     * Store the part cache unloading event.
     *
     * @param configId Configuration's id.
     * @param part Part.
     * @param enable Boolean.
     */
    private fun unloadPartFromCache(
            configId: Long,
            part: BasePart<*>,
            enable: Boolean
    ) {
        updatePartEvent(configId, part, UNLOADING_FROM_CACHE, enable)
    }

    /**
     * Store the part 3d unloading event.
     *
     * @param configId Configuration's id.
     * @param part Part.
     * @param enable Boolean.
     */
    private fun unloadPartFrom3d(
            configId: Long,
            part: BasePart<*>,
            enable: Boolean
    ) {
        updatePartEvent(configId, part, UNLOADING_FROM_3D, enable)
    }

    /**
     * Return the last call triggered by loadPartIn3d, unloadPartFrom3d, loadPartFromCache or
     * unloadPartFromCache.
     *
     * @param configInstanceId config instance id.
     * @param instance PartInstance.
     * @param partType Type of part to look for.
     * @param allowCacheEvents Return cache events as well.
     * @return Part or absent part if not found, or if the last action was an unload event.
     */
    fun findPartAtLocation(
            configInstanceId: Long,
            instance: PartInstance,
            partType: ModelType,
            allowCacheEvents: Boolean
    ): Optional<BasePart<*>> {
        // The starting answer is the part the configuration holds at this instance, or absent when
        // the configuration is missing. Recorded events can then override it.
        val configuration = displayedState.project.getConfiguration(configInstanceId, true)
        val instanceCoordinates = Pair(configInstanceId, instance)
        var part: Optional<BasePart<*>>

        if (configuration.isPresent) {
            part = when (partType) {
                ModelType.accessory ->
                    fromNullable(configuration.get().accessories()[instance])

                ModelType.shade ->
                    fromNullable(configuration.get().shades()[instance])

                else -> throw IllegalArgumentException("Unknown part type")
            }
        } else {
            part = absent()
        }

        // Events are read newest first, and only those whose part type matches count. The newest
        // matching 3D event decides: LOADING_IN_3D gives its part and UNLOADING_FROM_3D gives
        // absent. Older 3D events are ignored because previousIsAssumed becomes false. Cache
        // events are skipped unless allowCacheEvents is set. When they are allowed, the first one
        // found sets the result and ends the scan.
        val events: List<PartLoadingEvent>? = willHappen[instanceCoordinates]
        if (events != null && events.isNotEmpty()) {
            var executing3dAction = true
            var previousIsAssumed = true
            for (currentEvent in events.size - 1 downTo 0 step 1) {
                // A cache event ends the search.
                if (!executing3dAction) break
                val event = events[currentEvent]
                if (event.part.partType() == partType) {
                    when (event.eventType) {
                        LOADING_IN_3D -> {
                            if (previousIsAssumed) {
                                part = of(event.part)
                            }
                        }

                        // For example, with events [LOADING_FROM_CACHE(p1), LOADING_IN_3D(p2)],
                        // the newest gives p2, then the cache event replaces it with p1 and stops
                        // the scan. Without allowCacheEvents, the result is p2.
                        LOADING_FROM_CACHE -> {
                            if (allowCacheEvents) {
                                part = of(event.part)
                                executing3dAction = false
                            }
                            // continue skips the previousIsAssumed update, so a cache event never
                            // hides an older 3D event when cache events are not allowed.
                            continue
                        }

                        UNLOADING_FROM_3D -> {
                            if (previousIsAssumed) {
                                part = absent()
                            }
                        }

                        UNLOADING_FROM_CACHE -> {
                            if (allowCacheEvents) {
                                if (executing3dAction) {
                                    part = absent()
                                }
                                executing3dAction = false
                            }
                            continue
                        }

                        else -> throw IllegalArgumentException(
                                "Unsupported event type : ${event.eventType}"
                        )
                    }
                    previousIsAssumed = false
                }
            }
        }
        return part
    }

    /**
     * Returns false when the configuration is not in the displayed project.
     */
    fun isInstanceOpaque(configInstanceId: Long, instanceId: Long): Boolean {
        val configuration = displayedState.project.getConfiguration(configInstanceId, true)
        return configuration.isPresent && configuration.get().instanceState(instanceId).isOpaque()
    }

    fun setMode(mode: Mode3d) {
        // The analytics switch event fires only on a real mode change, with the old mode still in
        // mode3d.
        if (mode3d != mode) {
            eventActionFrom3dMode(mode3d, mode, displayedState)
        }
        val currentEnvironment = displayedState.project.environment().type()
        if (currentEnvironment != null) {
            // A capture environment is dropped when going to AR or VIEWER. A ROOM_3D environment
            // is dropped when entering one of the listed editing modes. The environment type
            // becomes NONE after the displayed project is removed.
            when (currentEnvironment) {
                EnvironmentType.USER_CAPTURE,
                EnvironmentType.SERVER_CAPTURE,
                EnvironmentType.WHITEPAGE_CAPTURE -> {
                    if (mode == Mode3d.AR || mode == Mode3d.VIEWER) {
                        // For an empty capture environment, removeDisplayedProject also runs
                        // clearCaptureEnvironment, which calls model.setMode while mode3d still
                        // holds the old mode.
                        removeDisplayedProject(displayedState.project.id())
                        displayedState.project.environment().setType(EnvironmentType.NONE)
                    }
                }

                EnvironmentType.ROOM_3D -> {
                    if (mode == Mode3d.MASK_EDITOR ||
                                    mode == Mode3d.LINE_EDITOR ||
                                    mode == Mode3d.ERASER ||
                                    mode == Mode3d.FREEZE ||
                                    mode == Mode3d.FREEZE_PRECOMPUTED ||
                                    mode == Mode3d.VERTICALITY
                    ) {
                        removeDisplayedProject(displayedState.project.id())
                        displayedState.project.environment().setType(EnvironmentType.NONE)
                    }
                }

                else -> {}
            }
        }
        // The mode is stored only after the environment handling, and the drawing listeners are
        // told afterwards.
        this.mode3d = mode
        for (drawingListener in listener.drawingListeners()) {
            drawingListener.on3DmodeChanged()
        }
    }

    fun clearCaptureEnvironment() {
        // A null environment type throws here. Capture and draft environments are emptied along
        // with the project ids, and the model returns to AR only for a user capture when AR is
        // available, otherwise to VIEWER. Other types are left alone.
        val environmentType = displayedState.project.environment().type()!!
        when (environmentType) {
            EnvironmentType.WHITEPAGE_CAPTURE,
            EnvironmentType.WHITEPAGE_DRAFT,
            EnvironmentType.SERVER_CAPTURE,
            EnvironmentType.USER_CAPTURE -> {
                displayedState.project.environment().clear()
                displayedState.project.removeAllIds()
                model.setMode(
                        if (environmentType == EnvironmentType.USER_CAPTURE &&
                                        ModelConfiguration.isARAvailable
                        ) Mode3d.AR
                        else Mode3d.VIEWER
                )
            }

            else -> {}
        }
    }

    /**
     * Capture and draft environments count as filled only when they are not empty; any other type
     * counts as filled. A null type throws.
     */
    val isEnvironmentFilled: Boolean
        get() {
            val environment = displayedState.project.environment()
            when (environment.type()!!) {
                EnvironmentType.USER_CAPTURE,
                EnvironmentType.SERVER_CAPTURE,
                EnvironmentType.WHITEPAGE_CAPTURE,
                EnvironmentType.WHITEPAGE_DRAFT -> return !environment.isEmpty()
                else -> return true
            }
        }

    /** Build the default camera positions. */
    fun buildDefaultCameraPose(): OrbitCameraController.CameraSettings {
        val isScreenshotGenerator = ModelConfiguration.isScreenshotGenerator
        // Screenshot-generator mode uses the stored screenshot angles; otherwise the angles come
        // from ModelConfiguration. The vertical angle is negated in both cases.
        val defaultHorizontalAngle =
                (if (isScreenshotGenerator) screenshotHorizontalAngle
                else ModelConfiguration.cameraDefaultAngleHorizontal)
        val defaultVerticalAngle: Float =
                -(if (isScreenshotGenerator) screenshotVerticalAngle
                else ModelConfiguration.cameraDefaultAngleVertical)
        return OrbitCameraController.CameraSettings(
                -1L,
                -1L,
                defaultHorizontalAngle,
                defaultVerticalAngle,
                ServiceLocator.get<ApiComponent>()
                        .numberPreference(
                                ConfiguratorSettings.NumericParam.CAMERA_INITIAL_POSITION_FACTOR
                        )
                        .toFloat(),
                Vector3()
                )
    }

    fun setMarker(marker: Optional<File>) {
        // The marker is not kept.
    }

    /**
     * Drops all item progress and expected part events without telling the listener.
     */
    fun clearLoadingProgress() {
        loadingProgress.clear()
        willHappen.clear()
    }

    /** Save the last event done on a part. */
    class PartLoadingEvent(val part: BasePart<*>, val eventType: EventType) : Serializable {
        /** The loading step the event stands for. */
        val step: EventType
            get() = eventType

        /**
         * Requires the exact class and compares the type and the part. updatePartEvent relies on
         * this to remove a recorded event using a new instance.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other.javaClass != PartLoadingEvent::class.java) return false
            other as PartLoadingEvent
            return this.eventType == other.eventType &&
                    this.part == other.part
        }

        /**
         * Built from the same two fields as equals, so equal events hash alike.
         */
        override fun hashCode(): Int {
            return hashCombine(hashCombine(0, eventType), part)
        }
    }

    /**
     * The expected events recorded per part location; findPartAtLocation treats the first two as
     * loads and the last two as unloads.
     */
    enum class EventType {
        LOADING_FROM_CACHE,
        LOADING_IN_3D,
        UNLOADING_FROM_CACHE,
        UNLOADING_FROM_3D
    }

    /**
     * The WILL_ actions record an expected event; errors, finishes, ADDED and REMOVED clear it.
     */
    enum class PartActions {
        ADDED,
        REMOVED,
        LOADING_FROM_CACHE_ERROR,
        LOADING_IN_3D_ERROR,
        UNLOADING_FROM_CACHE_ERROR,
        UNLOADING_IN_3D_ERROR,
        WILL_LOAD_FROM_CACHE,
        WILL_UNLOAD_FROM_CACHE,
        CANCEL_LOADING,
        FINISH_CACHE_LOADING,
        FINISH_CACHE_UNLOADING,
        WILL_ADD_IN_3D,
        WILL_REMOVE_FROM_3D
    }

    /** Item loading step. */
    enum class ItemLoadingStep {
        /**
         * DONE is both the starting step and the finished step, so a new progress object starts as
         * not loading.
         */
        DONE,
        DOWNLOADING,
        ERROR,
        LOADING_IN_3D
    }

    /** Item loading state. */
    class ItemLoadingProgress(val configurationInstanceId: Long, val item: PartChooserItem) {
        /**
         * Count the download starts, failures and completions; setLoadingStep compares them to
         * decide when an item is really finished.
         */
        var loadingStarts: Int = 0
        var loadingErrors: Int = 0
        var loadingDone: Int = 0
        var toDownload: Long = 0
        var downloadedSize: Long = 0
        /**
         * A new object starts at DONE, so its first DOWNLOADING step counts as a change.
         */
        var currentStep: ItemLoadingStep = ItemLoadingStep.DONE

        /**
         * The id is a hash combination of the configuration instance id and the item, so two pairs
         * with the same hash share one loadingProgress entry.
         */
        companion object {
            /**
             * Generate a unique id for an item associated to a configuration.
             *
             * @param configId Configuration's instance id.
             * @param item Item.
             * @return Encoded id.
             */
            fun computeItemId(configId: Long, item: PartChooserItem): Long =
                hashCombineLong(hashCombineLong(0L, configId), item)
        }

        /**
         * Define the step of loading and return true if it changed.
         *
         * @param step Loading step.
         * @return True if it changed.
         */
        fun setLoadingStep(step: ItemLoadingStep): Boolean {
            // DOWNLOADING always counts a start and becomes the step. DONE and ERROR are counted,
            // but while finishes plus errors are still fewer than starts the current step is kept.
            // For example, 3 starts, 1 error and then a DONE give 1 + 1 < 3, so the step stays
            // DOWNLOADING. LOADING_IN_3D is taken as it is, without counting.
            var newStep = step
            when (newStep) {
                ItemLoadingStep.DOWNLOADING -> loadingStarts++

                ItemLoadingStep.DONE -> {
                    loadingDone++
                    if (currentStep != newStep) {
                        if (loadingErrors + loadingDone < loadingStarts) {
                            newStep = currentStep
                        }
                    }
                }

                ItemLoadingStep.ERROR -> {
                    loadingErrors++
                    if (currentStep != newStep) {
                        if (loadingErrors + loadingDone < loadingStarts) {
                            newStep = currentStep
                        }
                    }
                }

                else -> {}
            }
            // Reports a change only when the resulting step differs from the previous one.
            val changed = currentStep != newStep
            currentStep = newStep
            return changed
        }

        /**
         * Define the download progression.
         *
         * @param currentLoad Size to download.
         * @param downloadedSize Size downloaded.
         * @return True if progression changed.
         */
        fun setProgression(currentLoad: Long, downloadedSize: Long): Boolean {
            // Stores both sizes in every case and reports whether either one differed.
            val progressChanged = this.toDownload != currentLoad ||
                            this.downloadedSize != downloadedSize
            this.toDownload = currentLoad
            this.downloadedSize = downloadedSize
            return progressChanged
        }

        /**
         * Equality and the hash include the step and the sizes, which change while loading, so
         * loadingProgress is keyed by itemId rather than by the object itself.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other.javaClass != ItemLoadingProgress::class.java) return false
            other as ItemLoadingProgress
            return this.configurationInstanceId ==
                    other.configurationInstanceId &&
                            this.item == other.item &&
                            this.currentStep == other.currentStep &&
                            this.toDownload == other.toDownload &&
                            this.downloadedSize == other.downloadedSize
        }

        override fun hashCode(): Int {
            return hashCombine(
                    hashCombine(hashCombine(hashCombine(0, itemId()), currentStep), toDownload),
                    downloadedSize
            )
        }

        /**
         * Recomputed on each call from the two constructor values, so it always matches the key
         * used in loadingProgress.
         */
        fun itemId(): Long {
            return computeItemId(
                    configurationInstanceId,
                    item
            )
        }
    }
}
