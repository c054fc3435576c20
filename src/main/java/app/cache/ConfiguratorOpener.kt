/*
 * Opens the 3D configurator, or refreshes an open one, for a whole project, a single
 * configuration, a replacement configuration or a neighbouring furniture. Most public entry points
 * build a ProjectState with a load mode and pass it to displayState, which validates the project's
 * configurations on the io scheduler, merges the results into one StateValidation and hands the
 * state to display on the main scheduler. display resets furniture default variants and then
 * either reloads the state into the started presenter or shows a new configurator screen.
 * Asynchronous work is registered in the caller's SubscriptionRegistry under fixed keys.
 */
package app.cache

import app.cache.SubscriptionRegistry as SubscriptionHelper
import app.analytics.ServiceLocator
import app.settings.ApiComponent
import app.catalog.categories.AppComponent
import app.cart.configurator.ToolboxType
import app.datalayer.DataLayer
import app.geometry.Color2
import app.geometry.Placement
import app.geometry.Vector32
import app.presenter.BasePresenter
import com.google.common.base.Optional
import app.configurator.state.ProjectState
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Furniture
import app.function.Action
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

object ConfiguratorOpener {
    /**
     * Registry key shared by every displayState request, so all state displays are tracked under
     * one entry.
     */
    private const val VISUALIZATION_SUBSCRIPTION = "ConfiguratorOpennerKey"

    /**
     * Outcome of checking one configuration; the outcomes of all configurations are merged into
     * one value before the state is displayed.
     */
    enum class StateValidation {
        VALID,
        NO_MODEL_ERROR,
    }
    /**
     * Only NEXT_PREVIOUS_CONFIGURATION is used here, and both displayNextConfiguration and
     * displayPreviousConfiguration register under it.
     */
    enum class Subscriptions { FIRST_CONFIGURATION, NEXT_PREVIOUS_CONFIGURATION }

    /**
     * What a display request is given: the callback run when it terminates, where its errors go,
     * and the state to display.
     */
    class ValidationAction(val callback: Optional<Action>, val onError: Consumer<Throwable>, val value: ProjectState)

    /**
     * What the load of a neighbour furniture is given: its subscriptions and where its errors go.
     */
    class LoadScope(val subscriptions: SubscriptionHelper, val onError: Consumer<Throwable>)

    /**
     * Skips validation and scheduling: display runs directly on the calling thread.
     */
    internal fun displayLoadedState(state: ProjectState) = display(state)

    internal fun displayState(
        subscriptions: SubscriptionHelper,
        onTerminate: Optional<Action>,
        onError: Consumer<Throwable>,
        state: ProjectState
    ) {
        val validationAction = ValidationAction(onTerminate, onError, state)
        subscriptions.add(VISUALIZATION_SUBSCRIPTION) {
            // A project with no configurations gives the mapper nothing to reduce, so VALID is
            // emitted directly.
            val stateValidation: Observable<StateValidation> = if (state.project.allConfigurations().isEmpty()) {
                Observable.just(StateValidation.VALID)
            } else {
                // Each configuration is mapped to a StateValidation and folded pairwise by
                // StateMerger. For example, three configurations give three values and two merges,
                // ending in a single result.
                Observable.fromIterable(state.project.allConfigurations())
                        .map(ConfigurationStateMapper)
                        .reduce(StateMerger)
                        .defaultIfEmpty(StateValidation.VALID)
                        .toObservable()
            }
            // A no-model validation result is reported as an error; otherwise the state is
            // emitted and then displayed on the main scheduler.
            stateValidation.flatMapSingle(StateValidationMapper<ProjectState, Any>(validationAction)).subscribeOn(Schedulers.io())
                    .observeOn(ServiceLocator.get<ApiComponent>().mainThreadScheduler())
                    .doOnTerminate(
                        ConditionalCallRunnable(validationAction)
                    )
                    .subscribe(StateDisplayConsumer(validationAction), onError)
        }
    }

    private fun display(state: ProjectState) {

        // The mode is resolved up front but is only used when a new configurator screen has to be
        // shown.
        val mode3D = ControllerUtils.resolveMode3d(state)

        for (configuration in state.project.allConfigurations()) {
            // Only configurations that carry furniture have their default variant reset.
            if (configuration.hasFurniture()) {
                configuration.furniture().resetDefaultVariant()
            }
        }

        // Refresh the opened configurator if any, otherwise add a new screen
        if (ServiceLocator.current<BasePresenter>().started) {
            val configuratorPresenterWrapper = ServiceLocator.current<AppComponent>().configuratorPresenter
            // The current toolbox is closed before the new state loads if it is marked to close on
            // furniture change.
            if (configuratorPresenterWrapper.currentToolbox.closeOnFurnitureChange) {
                configuratorPresenterWrapper.closeConfiguratorTopView(ToolboxType.NO_TOOLBOX)
            }
            if (ServiceLocator.apiComponent().isLoggedIn) {
                if (state.loadMode.isClean) {
                    ServiceLocator.current<AppComponent>().loadState(state)
                } else {
                    // When configurations are added to a 3D room and the controller does not
                    // display the room configuration, the state is switched to CLEAN_LOAD_CONFIG
                    // before loadState runs.
                    if (state.loadMode == ProjectState.LoadMode.ADD_CONFIGURATIONS && state.project.environment().type() == EnvironmentType.ROOM_3D) {
                        if (!ServiceLocator.current<AppComponent>().controllerExtension.controller.displayRoomConfiguration()) {
                            state.loadMode = ProjectState.LoadMode.CLEAN_LOAD_CONFIG
                        }
                    }
                    ServiceLocator.current<AppComponent>().loadState(state)
                }
            } else {
                ServiceLocator.current<AppComponent>().loadState(state)
            }
        } else {
            // No presenter is started yet, so a new configurator screen is opened with the
            // resolved mode, and then the session is refreshed.
            ServiceLocator.current<AppComponent>().showConfigurator(
                mode3D,
                state,
                null
            )
            ServiceLocator.apiComponent().refreshSession()
        }
    }

    /**
     * Builds an empty state with the white-page camera mode and displays it synchronously, without
     * validation.
     */
    @JvmStatic
    fun displayWhitePagePhotoTaking() {
        val state = ProjectState()
        state.loadMode = ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        state.preferred3dMode = Optional.of(Mode3d.WHITEPAGE_CAMERA)
        display(state)
    }

    @JvmStatic
    fun displayProjectAfterCreation(subscriptions: SubscriptionHelper, onError: Consumer<Throwable>, project: Project) {
        displayProject(subscriptions, onError, project, isFirstProjectDisplay = true)
    }

    @JvmStatic
    @JvmOverloads
    fun displayProject(
        subscriptions: SubscriptionHelper,
        onError: Consumer<Throwable>,
        project: Project,
        loadMode: ProjectState.LoadMode? = null,
        isFirstProjectDisplay: Boolean = false
    ) {
        // An explicit loadMode always wins. Otherwise a first display uses
        // CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS and any later display uses
        // CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS.
        val state = ProjectState()
        state.startCleanLoadWith(project)
        state.loadMode = loadMode ?: (if (isFirstProjectDisplay) {
            ProjectState.LoadMode.CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS
        } else {
            ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        })
        // On a first display, each configuration gets a fresh Placement built from
        // default-constructed Vector32 and Color2 values.
        if (isFirstProjectDisplay) {
            state.project.configurations.values.forEach { configuration ->
                configuration.setTransformations(Placement(Vector32(), Color2()))
            }
        }
        displayState(subscriptions, Optional.absent(), onError, state)
    }

    @JvmStatic
    fun displayConfig(subscriptions: SubscriptionHelper, configuration: Configuration, loadMode: ProjectState.LoadMode, onError: Consumer<Throwable>) {
        // A configuration with a predefined project is displayed only after that project has been
        // read, and ProjectLoadConsumer continues from there. Otherwise the configuration is
        // wrapped alone in a new state and displayed.
        if (configuration.predefinedProject() != null) {
            ControllerUtils.readPredefinedProject(subscriptions, configuration, ProjectLoadConsumer(subscriptions, loadMode, configuration, onError), onError)
        } else {
            val loadedState = ProjectState()
            loadedState.loadMode = loadMode
            loadedState.project.addConfiguration(configuration)
            displayState(subscriptions, Optional.absent(), onError, loadedState)
        }
    }

    @JvmStatic
    fun replaceConfig(subscriptions: SubscriptionHelper, toReplace: Configuration, replacement: Configuration, onError: Consumer<Throwable>) {

        // Nothing happens unless a presenter is already started, because the replacement needs an
        // open configurator.
        if (ServiceLocator.current<BasePresenter>().started) {
            ControllerUtils.readPredefinedProject(subscriptions, replacement, Consumer { loadedProject ->
                val loadedState = ProjectState()
                // The old configuration is queued for removal so the loaded state replaces it
                // rather than adding alongside it.
                loadedState.configurationsToRemove.add(toReplace)
                loadedState.loadMode = ProjectState.LoadMode.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS
                val transformUpdater = ConfigurationTransformationUpdater(toReplace, loadedState)
                // With a predefined project, only its first configuration receives the old
                // configuration's transformations, and an empty project gets none. Without one,
                // the replacement itself takes them and is added.
                if (loadedProject != null) {
                    loadedState.startCleanLoadWith(loadedProject)
                    loadedProject.allConfigurations().firstOrNull()?.let(transformUpdater)
                } else {
                    transformUpdater.invoke(replacement)
                    loadedState.project.addConfiguration(replacement)
                }
                displayState(subscriptions, Optional.absent(), onError, loadedState)
            }, onError)
        }
    }

    @JvmStatic
    fun displayDefaultConfig(subscriptions: SubscriptionHelper, furnitureId: Long, parametricInformation: Optional<ParametricInformation>, loadMode: ProjectState.LoadMode, onError: Consumer<Throwable>) {
        // Reads the furniture's default configuration, then routes the result through
        // displayConfig with the same load mode.
        ControllerUtils.readConfiguration(furnitureId, parametricInformation, subscriptions, Consumer { config -> displayConfig(subscriptions, config, loadMode, onError) }, onError)
    }

    @JvmStatic
    fun displayNextConfiguration(subscriptions: SubscriptionHelper, furniture: Furniture, onError: Consumer<Throwable>) {
        subscriptions.add(Subscriptions.NEXT_PREVIOUS_CONFIGURATION) {
            // Offset 1 fetches the next furniture of the same category;
            // displayPreviousConfiguration uses -1.
            DataLayer.furnitures().getNeighbourOfSameCategory(furniture, 1).subscribe(FirstConfigLoadConsumer(LoadScope(subscriptions, onError)), onError)
        }
    }

    @JvmStatic
    fun displayPreviousConfiguration(subscriptions: SubscriptionHelper, furniture: Furniture, onError: Consumer<Throwable>) {
        subscriptions.add(Subscriptions.NEXT_PREVIOUS_CONFIGURATION) {
            DataLayer.furnitures().getNeighbourOfSameCategory(furniture, -1).subscribe(SecondConfigLoadConsumer(LoadScope(subscriptions, onError)), onError)
        }
    }

    @JvmStatic
    fun readAndDisplayProject(subscriptions: SubscriptionHelper, projectFile: File, loadMode: ProjectState.LoadMode, onError: Consumer<Throwable>) {
        // onError only covers reading the file. Errors raised while displaying the read project go
        // to ThrowableLogger instead.
        ControllerUtils.readProject(subscriptions, projectFile, Consumer { project -> displayProject(subscriptions, ThrowableLogger, project, loadMode) }, onError)
    }

    @JvmStatic
    fun displayConfigurator() {
        // Uses the default catalog's mode, falling back to VIEWER when there is no default catalog
        // or its mode resolves to null.
        displayConfigurator(
            DataLayer.instance.catalogs().defaultCatalog(false)?.let { ControllerUtils.resolveCatalogMode(it) }
                ?: Mode3d.VIEWER)
    }

    /**
     * Builds the same kind of empty clean-load state as the white-page case, but with the given
     * mode as the preferred 3D mode.
     */
    private fun displayConfigurator(mode3d: Mode3d) {
        val state = ProjectState()
        state.loadMode = ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
        state.preferred3dMode = Optional.of(mode3d)
        display(state)
    }
}
