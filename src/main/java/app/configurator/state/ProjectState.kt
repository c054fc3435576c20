package app.configurator.state

import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import app.database.DataManager
import app.datalayer.AppSession
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.io.Serializable

class ProjectState : Serializable {
    enum class CatalogButtonState {
        DISABLED,
        ENABLED,
        HIDDEN,
    }

    enum class SelectionActivationState {
        ADD,
        DISABLED,
        REMOVE,
        REMOVE_OR_REPLACE,
        REPLACE,
    }

    /**Serializable attributes**/
    internal val selectedIds: MutableList<Long> = mutableListOf()
    val project = Project()
    /** Information on the selected accessory, as a pair of values. */
    var selectedAccessoryInfo: Pair2<Long, Long>? = null

    var animateLoading: Boolean = true

    /**LoadMode defines how to interpret this state instance and how to apply it to a real Project.
    IDLE : nothing to load.
    ADD_CONFIGURATIONS : add the configurations to the project and trigger automatic positioning.
    REMOVE_CONFIGURATIONS : remove the configurations from the project.
    CLEAN_LOAD_* : simply copy this state as the new one.
    REPLACE_CONFIGURATIONS_* : remove the configurations to remove and add the new ones.
    UPDATE_CAPTURE : update the capture of the current environment.
     */
    var loadMode = LoadMode.IDLE

    var preferred3dMode: Optional<Mode3d> = Optional.absent()

    /** A clean load shows new content: the view goes back to its default camera once it is loaded. */
    val resetView: Boolean
        get() = loadMode.isClean

    enum class LoadMode(
        val debugInfo: String,
        val changesFurnitures: Boolean = false,
        val isClean: Boolean = false,
        val isAdditive: Boolean = false,
        val isNegative: Boolean = false,
        val isReplacement: Boolean = false,
        val automaticPositioning: Boolean = false
    ) {
        IDLE("Idle"),
        ADD_CONFIGURATIONS("Add configuration", changesFurnitures = true, isAdditive = true, automaticPositioning = true),
        CLEAN_LOAD_CONFIG("Clean load configuration", changesFurnitures = true, isClean = true, isAdditive = true, automaticPositioning = true),
        CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS("Clean load project (no transformations)", changesFurnitures = true, isClean = true, isAdditive = true, automaticPositioning = true),
        CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS("Clean load project (with transformations)", changesFurnitures = true, isClean = true, isAdditive = true),
        REMOVE_CONFIGURATIONS("Remove configuration", changesFurnitures = true, isNegative = true),
        REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS("Replace configurations (no transformations)", changesFurnitures = true, isAdditive = true, isNegative = true, isReplacement = true, automaticPositioning = true),
        REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS("Replace configurations (with transformations)", changesFurnitures = true, isAdditive = true, isNegative = true, isReplacement = true),
        UPDATE_CAPTURE("Update capture");

        fun automaticPositioning() = automaticPositioning

        fun changesFurnitures() = changesFurnitures
    }
    val configurationsToRemove: MutableList<Configuration> = mutableListOf()
    /**Contains the ids of the configurations whose removal is still pending
     */
    val removedConfigurations = mutableListOf<Long>()

    /**
     * Copies the project, selection, flags and pending removals into destination.
     * removedConfigurations is always emptied in destination rather than copied, so pending
     * removal ids never travel with a copy.
     */
    fun copyInto(destination: ProjectState) {
        project.copyIn(destination.project)
        destination.selectedIds.apply {
            clear()
            addAll(selectedIds)
        }
        destination.animateLoading = animateLoading
        destination.loadMode = loadMode
        destination.preferred3dMode = preferred3dMode
        destination.configurationsToRemove.apply {
            clear()
            addAll(configurationsToRemove)
        }
        // Pending removal ids belong to the live state and are handled by endRemovalFor, so they
        // are dropped here.
        destination.removedConfigurations.clear()
    }

    /**
     * Only non-clean modes are accepted; clean modes throw IllegalArgumentException. The result is
     * a fresh copy of this state, so neither this state nor other is modified, except that the
     * configurations to add are prepared by this project.
     */
    fun startLoadFrom(other: ProjectState): ProjectState =
        if (!other.loadMode.isClean) {
            // clear(true) empties the copy's configurations, selection and pending lists while
            // keeping the project's information, so the copy only carries the delta described by
            // other.
            copy().apply {
                /**Build a temporary state holding the configurations to add and to remove,
                 * along with the environment and the load mode of `other`
                 */
                clear(true)
                val addingConfs: MutableList<Configuration> = mutableListOf()
                val removingConfs: MutableList<Configuration> = mutableListOf()

                if (other.loadMode.isAdditive) {
                    addingConfs.addAll(other.project.allConfigurations())
                    // Preparation is done by this project, the one that will receive the
                    // configurations, before they are added to the temporary state.
                    this@ProjectState.project.prepareConfigurationsToAdd(addingConfs)
                }

                if (other.loadMode.isNegative)
                    // Every configuration to remove must exist in this state's project by instance
                    // id; one missing entry aborts the whole load with IllegalStateException,
                    // leaving the copy partially filled.
                    other.configurationsToRemove.forEach { config ->
                        if (this@ProjectState.configurationWithInstanceId(config.instanceId()).isPresent)
                            // Copies are stored so that later changes to the source configuration
                            // do not affect the pending removal list.
                            removingConfs.add(config.copy())
                        else throw IllegalStateException("The configuration to remove is not in the current project")
                    }

                project.addConfigurations(addingConfs)
                configurationsToRemove.addAll(removingConfs)
                // The environment of other always replaces the copy's environment, even for purely
                // negative modes.
                other.project.environment().copyIn(project.environment())
                // Animation is turned off for incremental loads; clear() sets it back to true.
                animateLoading = false
                loadMode = other.loadMode
            }
        } else throw IllegalArgumentException("Do not use startLoadFrom with a clean load state !")

    fun copy(): ProjectState {
        val res = ProjectState()
        copyInto(res)
        return res
    }

    /** The Selection Activation button is enabled when the selected/only furniture is cached, disabled otherwise,
    and hidden when the feature is disabled or nothing is selected.
     */
    fun displaySelectionActivationButton(): ButtonState = if (AppSession.settings().isSelectionActivationEnabled()) {
        selectedOrSingle().transform { cfg -> if (DataManager.cacheManager().isCached(cfg.furniture().id())) ButtonState.Enabled else ButtonState.Disabled }.or(
            ButtonState.Hidden
        )
    } else {
        ButtonState.Hidden
    }

    fun isMultimeubleCurrentlyAvailable() = AppSession.settings().isMultimeubleEnabled()
            && (project.environment().type() != EnvironmentType.NONE || AppSession.settings().featureFlags().enableMultimeubleWithoutRoom)

    fun displayDatasheetButton() = AppSession.settings().isDatasheetEnabled() && selectedOrSingle().orNull()?.catalog()?.datasheet() == true

    fun displayNextAndPreviousButtons() = if (!ModelConfiguration.enableConfiguratorNavigation) false else project.allConfigurations().size == 1

    fun displayPOICButton(): Boolean {
        if (!AppSession.settings().isPoicEnabled())
            return false
        val selected = selectedOrSingle()
        // A single room configuration hides the button; otherwise the project needs at least one
        // configuration and at most one selected id.
        return if (project.allConfigurations().size == 1 && selected.isPresent && selected.get().isRoom()) false else project.allConfigurations().isNotEmpty() && selectedIds.size <= 1
    }

    fun hasContent() = hasProject() || project.basicConfigurations().isNotEmpty()

    /**Returns whether the catalog button should be displayed, in one of the following states :
     * HIDDEN : multi-selection is not enabled or not available, or there is at most one basic configuration
     * ENABLED : the multi-selection is on
     * DISABLED : otherwise*/
    fun displayCatalogButton(): CatalogButtonState = if (ModelConfiguration.enableMultiSelection && isMultiSelectionAvailable() && project.basicConfigurations().size > 1) {
        if (ServiceLocator.get<AppComponent>().uiPresenter.multiselectionEnabled)
            CatalogButtonState.ENABLED
        else
            CatalogButtonState.DISABLED
    } else {
        CatalogButtonState.HIDDEN
    }

    /**Displays the theme button if it is enabled and if the selection is either
     * composed of one configuration with selectable themes or of multiple configurations with the same dressing (the button will then display the theme of the 1st config in the selection)
     */
    fun displayThemeButton(): Boolean {
        if (!ModelConfiguration.enableThemeButton) {
            return false
        }
        val selected = selectedOrSingle()
        var shadeConf = ShadeConfig.NO_CONFIG
        var dressing: Optional<*> = Optional.absent<Any>()
        // A present result means exactly one selected configuration or a single displayable one;
        // the loop below runs only when several are selected.
        if (selected.isPresent) { //If we have a selection or one element, display the theme button if possible
            shadeConf = if (selected.get().furniture()?.displayThemes == true) {
                selected.get().furniture()?.shadeConfig() ?: ShadeConfig.NO_CONFIG //The config of the current theme
            } else {
                ShadeConfig.NO_CONFIG
            }
        } else if (getSelectedConfigurations().isNotEmpty()) { //Multiple selection : until it changes or returns NO_CONFIG, the theme will be the one from the first element of the selection
            // Stops at the first configuration without themes or whose dressing differs from the
            // first one, so the result is NO_CONFIG in that case.
            for ((i, it) in getSelectedConfigurations().withIndex()) {
                if (it.furniture()?.displayThemes == true) {
                    if (i == 0) {
                        shadeConf = it.furniture().shadeConfig() //The config of the current theme
                        dressing = it.furniture().dressingId
                    } else if (dressing != it.furniture().dressingId) { //The configurations must share the dressing of the 1st configuration in the selection
                        shadeConf = ShadeConfig.NO_CONFIG
                        dressing = Optional.absent<Any>()
                    }
                } else {
                    shadeConf = ShadeConfig.NO_CONFIG
                    dressing = Optional.absent<Any>()
                }
                if (!dressing.isPresent || !shadeConf.isConfigurable) {
                    break
                }
            }
        }
        return shadeConf.isConfigurable
    }

    /** @return whether the project is saved for the user.
     */
    fun hasProject() = project.isSavedForUser

    /**The furniture link is only available when the project has a single basic configuration
     * which has a furniture possessing a link url.
     */
    fun hasUniqueFurnitureLink(): Boolean = project.basicConfigurations().size == 1 &&
            project.basicConfigurations().single().run { hasFurniture() && furniture().hasUrl() }

    fun isARAuthorized(): Boolean {
        if (!AppSession.settings().featureFlags().enableArOnRooms) {
            val roomConf = project.roomConfiguration(false)
            return !roomConf.isPresent
        }
        return true
    }

    /**Whether the selected or single configuration is configurable.
     */
    fun isConfigurable(): Boolean = selectedOrSingle().orNull()?.isConfigurable() ?: false

    fun isMultiSelectionAvailable(): Boolean {
        val mode3d = ServiceLocator.get<AppComponent>().stateManager.mode3d
        if (AppSession.settings().isMultimeubleEnabled()) {
            if (!AppSession.settings().featureFlags().enableMultimeubleWithoutRoom && !mode3d.displayCapture()) {
                val roomConf = project.roomConfiguration(true)
                // Without a room (hidden rooms included), at least two basic configurations are
                // needed; this check is skipped when the flag allows multimeuble without room or
                // the 3D mode displays a capture.
                if (!roomConf.isPresent && project.basicConfigurations().size <= 1) { //Without a room, multiselection needs at least 2 basic configurations
                    return false
                }
            }
        } else {
            return false
        }
        return true
    }

    fun mainCatalog(): Catalog = if (project.allConfigurations().isEmpty()) {
            // With no configurations the session's main catalog is used and must be non-null;
            // otherwise the first configuration's catalog is returned.
            AppSession.catalogs().mainCatalog(false)!!
        } else {
            project.allConfigurations().iterator().next().requireCatalog()
        }

    /**
     * Ids whose configuration is no longer in the project are skipped, so the result can be
     * shorter than selectedIds.
     */
    fun getSelectedConfigurations() = selectedIds.map { configurationWithInstanceId(it) }.filter { it.isPresent }
        .map { it.get() }

    fun getSelectedIds(): List<Long> = selectedIds.toList()

    /**If there is one configuration selected, it will be returned.
     * If several configurations are selected, no configuration will be returned
     * If none is selected but there is only one in the entire project, it will be returned if it can be displayed
     * Otherwise, the configuration of the visible 3D room is returned, if any
     */
    fun selectedOrSingle(): Optional<Configuration> {
        val selected = getSelectedConfigurations()
        return when {
            // Several selected configurations yield absent, not the first one; with none selected
            // the single configuration or the visible 3D room is used.
            selected.size == 1 -> Optional.of(selected[0])
            selected.size > 1 -> Optional.absent()
            project.allConfigurations().size == 1 ->
                project.allConfigurations().iterator().next().run {
                    if (canBeDisplayed()) Optional.of(this) else Optional.absent()
                }
            project.environment().type() == EnvironmentType.ROOM_3D && project.environment().room().isVisible -> Optional.of(project.environment().room().configuration())
            else -> Optional.absent()
        }
    }

    fun selectedsOrSingle(): List<Configuration> = with(ServiceLocator.get<AppComponent>()) {
        // Reads the displayed state from the configurator state manager, not this instance, so the
        // result can differ from this state's selection.
        val conf = stateManager.displayedState.selectedOrSingle()
        if(conf.isPresent)
            listOf(conf.get())
        else {
            stateManager.displayedState.getSelectedConfigurations()
        }
    }

    /** Whether other holds another project content, selection, load mode or removal list than this state. */
    fun hasChanged(other: ProjectState): Boolean =
        project != other.project || selectedIds != other.selectedIds || loadMode != other.loadMode ||
            configurationsToRemove != other.configurationsToRemove

    fun useInAppConfig() = selectedOrSingle().orNull()?.useInAppConfig() ?: false

    fun configurationWithInstanceId(instanceId: Long): Optional<Configuration> =
        project.getConfiguration(instanceId, true)

    /** Merge the saved project's information (id, name, photo, tags and configuration ids)
    into the project of this state.
     */
    fun mergeSavedProjectInfo(withIds: Project, entireProjectChange: Boolean) {
        // For an entire project change nothing is merged; otherwise configurations of withIds that
        // are missing here are skipped and only ids are overwritten.
        if (entireProjectChange) return

        // Update project ID and name
        project.setId(withIds.id())
        // The saved flag is only ever set here, never cleared.
        if (withIds.isSavedForUser) project.setSavedForUser()

        project.setName(withIds.name())
        project.setPhoto(withIds.photo())

        // Replace the tags by the saved ones
        project.tags().clear()
        project.tags().addAll(withIds.tags())

        // Override the ids of the matching configurations
        withIds.allConfigurations()
            .forEach { cfg ->
                val match = configurationWithInstanceId(cfg.instanceId())
                if (match.isPresent) {
                    val matchedConf = match.get()
                    matchedConf.id = cfg.id
                }
            }
    }

    fun isConfigurableForAction(forceAction: Boolean): Boolean =
        (forceAction || AppSession.settings().isOnline) && isConfigurable()

    /**Copies the given project into the project of this state.
     * */
    fun startCleanLoadWith(newProject: Project) {
        newProject.copyIn(project)
    }

    /*** Clears the project.
     Reinitialize some flags to their defaults
     * @param keepInfo   whether the project's informations will be preserved
     */
    fun clear(keepInfo: Boolean) {
        loadMode = LoadMode.IDLE
        selectedIds.clear()
        configurationsToRemove.clear()
        removedConfigurations.clear()
        project.clear(keepInfo)
        animateLoading = true
    }

    /**
     * Works on a copy, so this state is left unchanged.
     */
    fun initProjectFromCreationInfo(creationInfo: ProjectDraft) =
        copy().apply {
            applyCreationInfo(project, creationInfo)
            project.prepareForCreation(true, false, false)
        }

    fun applyCreationInfo(project: Project, creationInfo: ProjectDraft) {
        // Set the "physical" attributes
        project.setName(creationInfo.name)
        // A null photo path becomes an absent photo instead of keeping the previous one.
        project.setPhoto(Optional.fromNullable( creationInfo.photoPath))
        /* Assigns the customer's and the user's unique tags to the project.
         */
        project.replaceUniqueTagOfCategory(
            Optional.fromNullable(creationInfo.customerTag),
            LocalTag.ProjectTagCategory.CUSTOMER_NAME
        )
        project.replaceUniqueTagOfCategory(
            Optional.fromNullable(creationInfo.userTag),
            LocalTag.ProjectTagCategory.USER_LOGIN
        )
    }

    /** @return `true` if it still has some configurations that couldn't
     * be removed yet, after converting `other` to a removing state for them.
     */
    fun endRemovalFor(other: ProjectState) =
        if (other.removedConfigurations.isNotEmpty()) {
            convertToRemovingState(other, other.removedConfigurations)
            other.removedConfigurations.clear()
            true
        } else false

    /**Converts `other` to a state ready for newly incoming instructions that imply removing
     * the configurations specified by the second parameter.
     */
    fun convertToRemovingState(other: ProjectState, configurationIds: List<Long>) {
        // An empty id list throws IllegalArgumentException; any id not found in this project
        // throws IllegalStateException after other's project has already been cleared.
        if (configurationIds.isNotEmpty()) {
            // Clearing with keepInfo keeps other's project information while dropping its
            // configurations, so only the removal list remains to apply.
            other.project.clear(true)
            other.animateLoading = false
            configurationIds.forEach { id ->
                val conf = configurationWithInstanceId(id)
                if (conf.isPresent) {
                    other.configurationsToRemove.add(conf.get())
                } else {
                    throw IllegalStateException("The configuration to remove is not in the current project")
                }
            }
            other.loadMode = LoadMode.REMOVE_CONFIGURATIONS
        } else {
            throw IllegalArgumentException("You must at least specify one configuration id to remove !")
        }
    }

    /**Applies the pending operation of this state to `target`.
     * When `onlyUnloads` is true, only the removals are applied.
     */
    fun startUpdateWith(target: ProjectState, onlyUnloads: Boolean) {
        // This state's own pending ids and preferred mode are reset before applying; target
        // receives the absent mode in the non-clean branch.
        removedConfigurations.clear()
        preferred3dMode = Optional.absent()
        // A clean load restricted to unloads becomes a removal so the copy path is never taken.
        if (loadMode.isClean && onlyUnloads) {
            loadMode = LoadMode.REMOVE_CONFIGURATIONS
        }

        if (loadMode.isClean) { //We just need to copy all the fields into the target
            copyInto(target)
        } else {
            if (loadMode.changesFurnitures) {

                //Add configurations to the state.
                if (loadMode.isAdditive && ! onlyUnloads) {
                    // Basic configurations and the room configuration are added separately; the
                    // room is added only if present, and its hidden flag is carried over to
                    // target.
                    target.project.addConfigurations(project.basicConfigurations())
                    val roomConf = project.roomConfiguration(true)
                    if (roomConf.isPresent) {
                        target.project.addConfiguration(roomConf.get())
                        if (project.hasHiddenRoomConfiguration()) {
                            target.project.apply {
                                hideRoomConfiguration()
                            }
                        }
                    }
                }
                // Removals are applied by instance id after additions, so a replacement that adds
                // and removes the same instance ends with it removed.
                if (loadMode.isNegative) {
                    configurationsToRemove.forEach { config ->
                        target.project.removeConfiguration(config.instanceId())
                    }
                }
            } else { //the loadMode does not change furnitures (e.g. UPDATE_CAPTURE)
                // Non-furniture modes only transfer the environment type and the capture data
                // matching that type; other environment types copy nothing beyond the type.
                if (!onlyUnloads) {
                    target.project.environment().setType(project.environment().type())
                    when (project.environment().type()) {
                        EnvironmentType.USER_CAPTURE -> target.project.environment().userCaptures()
                            .merge(project.environment().userCaptures().all())
                        EnvironmentType.WHITEPAGE_CAPTURE -> target.project.environment().whitePageCaptures()
                            .merge(project.environment().whitePageCaptures().capture())
                        EnvironmentType.WHITEPAGE_DRAFT -> {
                            project.environment().whitePageDraft().copyIn(target.project.environment()
                                .whitePageDraft())
                        }
                        else -> {
                        }
                    }
                }
            }
            // Only the non-clean path copies these two fields explicitly; the clean path already
            // copies them through copyInto.
            target.preferred3dMode = preferred3dMode
            target.animateLoading = animateLoading
        }
    }
}
