package app.configurator.actions

import app.cache.TimerHolder
import app.catalog.categories.AppComponent
import app.cart.configurator.ConfiguratorUi.Toolbox
import app.configurator.state.ConfiguratorStateManager
import app.controller.Controllers
import app.analytics.ConfiguratorSettings.FeatureFlag
import app.datalayer.AppSession
import app.settings.ApiComponent
import app.presenter.BasePresenter
import app.tracking.config.InitializationStates.TrackingState
import catalog.logs.CameraError
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/**
 * Keeps the tutorial and user context states in the state manager; almost every change is ignored
 * until the presenter has started.
 */
class UserContextManager {
    private val taskHandler: TimerHolder = TimerHolder()

    /**
     * @return True if the first load had finished; the tutorial state is then set back to idle
     */
    fun consumeFirstLoad(): Boolean {
        // Before the presenter starts, nothing is consumed and the tutorial state is left as it
        // is.
        if (!Controllers.get<BasePresenter>().started) return false

        // The when is assigned to a value so the compiler requires every enum case to be handled.
        @Suppress("UNUSED_VARIABLE") val strategy: Unit = when (state.distanceFromMarker) {
            UserTutorialState.IDLE -> return false
            UserTutorialState.WAITING_FOR_FIRST_LOAD -> return false
            UserTutorialState.FIRST_LOAD_FINISHED -> {
                // Resetting without a forced notify means submenus only hear of it if the state
                // actually changed.
                changeUserTutorial(UserTutorialState.IDLE, false)
                return true
            }
        }
    }

    private val state: ConfiguratorStateManager
    get() = Controllers.get<AppComponent>().stateManager

    /** The current user context (the step of the AR use), as the screens show it. */
    val primaryArState: UserContextState
        get() = state.deviceOrientation

    /** The current state of the user tutorial, as the screens show it. */
    val secondaryArState: UserTutorialState
        get() = state.distanceFromMarker

    /** The 3D mode in use. */
    val settings: Mode3d
        get() = state.mode3d

    /** The AR tracking state of the scene. */
    val trackingState: TrackingState
        get() = state.arState

    /**
     * Updates the AR state and, once configurations are present, ends the wait for the first load.
     */
    fun onModelsLoaded() {
        if (!Controllers.get<BasePresenter>().started) return
        updateArState(false)
        // With no configurations shown, the tutorial stays in WAITING_FOR_FIRST_LOAD until a later
        // load brings some.
        if (state.displayedState.project.allConfigurations().isEmpty()) return

        @Suppress("UNUSED_VARIABLE") val strategy: Unit = when (state.distanceFromMarker) {
            UserTutorialState.IDLE -> return
            UserTutorialState.FIRST_LOAD_FINISHED -> return
            UserTutorialState.WAITING_FOR_FIRST_LOAD -> {
                // The 3D tutorial flag decides whether the first load shows the tutorial or goes
                // straight back to IDLE.
                if (Controllers.get<ApiComponent>().booleanPreference(FeatureFlag.NEEDS_3D_TUTORIAL))
                    changeUserTutorial(UserTutorialState.FIRST_LOAD_FINISHED, false)
                else changeUserTutorial(UserTutorialState.IDLE, false)
            }
        }
    }

    /**
     * Indicates to the context manager that a White page has been edited
     */
    fun onWhitePageEdited() {
        if (!Controllers.get<BasePresenter>().started) return

        // Only step 1 of white page editing moves on to step 2; every other context ignores the
        // edit.
        @Suppress("UNUSED_VARIABLE") val strategy: Unit = when (state.deviceOrientation) {
            UserContextState.IDLE -> {}
            UserContextState.AR_TRACKING_NEEDS_CLICK -> {}
            UserContextState.AR_TRACKING_WITH_FURNITURE -> {}
            UserContextState.AR_NEEDS_FURNIURE -> {}
            UserContextState.AR_INITIALIZING -> {}
            UserContextState.AR_SEARCHING -> {}
            UserContextState.WHITE_PAGE_CAMERA -> {}
            UserContextState.WHITE_PAGE_EDITION_STEP2 -> {}
            UserContextState.WHITE_PAGE_EDITION_STEP1 -> changeUserContext(
                UserContextState.WHITE_PAGE_EDITION_STEP2,
                false
            )
        }
    }

    /**
     * Notifies the context manager that the configurator is idle and ready to use
     */
    fun onConfiguratorReady() {
        if (!Controllers.get<BasePresenter>().started) return
        // The toolbox is hidden on every ready call, even when the tutorial state stays the same.
        Controllers.get<AppComponent>().presenter.showToolbox(Toolbox.NO_TOOLBOX)

        @Suppress("UNUSED_VARIABLE") val strategy: Unit = when (state.distanceFromMarker) {
            // Only IDLE moves to FIRST_LOAD_FINISHED; a tutorial already waiting or finished is
            // kept.
            UserTutorialState.IDLE                    -> changeUserTutorial(
                UserTutorialState.FIRST_LOAD_FINISHED,
                false
            )
            UserTutorialState.WAITING_FOR_FIRST_LOAD  -> {}
            UserTutorialState.FIRST_LOAD_FINISHED     -> {}
        }
    }

    /**
     * Sets the context manager's internal state to a base state
     */
    fun resetState() {
        // Forced so submenus are told even if the context was already IDLE.
        changeUserContext(UserContextState.IDLE, true)
    }

    /**
     * Reacts to a newly started 3D mode.
     *
     * @param forceNotify True to skip the [onModelsLoaded] update
     * @param mode3d New [Mode3d] to be set.
     */
    fun changeMode3d(mode3d: Mode3d, forceNotify: Boolean) {
        // Every mode change restarts the first-load wait and always notifies the submenus.
        changeUserTutorial(UserTutorialState.WAITING_FOR_FIRST_LOAD, true)
        // Without forceNotify, models already loaded end the wait at once.
        if (!forceNotify) onModelsLoaded()
        @Suppress("UNUSED_VARIABLE") val strategy: Unit = when (mode3d) {
            Mode3d.AR -> {
                if (Controllers.get<BasePresenter>().started) {
                    // Re-applies the stored AR and view finder states with a forced notify so the
                    // AR UI is rebuilt for the new mode.
                    changeArState(state.arState, true)
                    setFurnitureState(state.viewFinderState, true)
                } else {
                }
            }
            Mode3d.WHITEPAGE_CAMERA -> changeUserContext(UserContextState.WHITE_PAGE_CAMERA, true)
            Mode3d.WHITEPAGE_EDITOR -> changeUserContext(UserContextState.WHITE_PAGE_EDITION_STEP1, true)
            else              -> {
                // Do nothing
            }
        }
    }

    /**
     * Main logic to change the current AR state. Will trigger an [updateArState]
     *
     * @param arEvent New [TrackingState] received
     * @param forceNotify True if we should notify the current UI state to change
     */
    fun changeArState(arEvent: TrackingState, forceNotify: Boolean) {
        if (!Controllers.get<BasePresenter>().started) return
        val stateManager: ConfiguratorStateManager = state
        stateManager.arState = arEvent
        val owner: AppComponent = stateManager.model
        // Toolboxes close without animation whenever the camera is used and tracking is not yet
        // established.
        if (owner.started && owner.stateManager.mode3d.useCamera() && owner.stateManager.arState != TrackingState.TRACKING) {
            owner.presenter.showToolbox(Toolbox.NO_TOOLBOX)
            owner.presenter.hideAllToolboxesUi()
        }
        // Every submenu is told to skip on each AR event, even when the state is unchanged.
        owner.submenuActions.forEach { it.onSkip() }
        updateArState(forceNotify)
    }

    /**
     * Changes the current view finder state. Will trigger an [updateArState]
     *
     * @param furnitureState New view finder state
     * @param forceNotify True if we should notify the current UI state to change
     */
    fun setFurnitureState(furnitureState: Short, forceNotify: Boolean) {
        if (!Controllers.get<BasePresenter>().started) return
        state.viewFinderState = furnitureState
        updateArState(forceNotify)
    }

    /**
     * Recalculates the current AR UI state, as well as its dependencies.
     *
     * @param forceNotify True if we should notify the current UI state to change
     */
    fun updateArState(forceNotify: Boolean) {
        // Modes without a camera keep their current context untouched.
        if (!state.mode3d.useCamera()) return
        // AR_NEEDS_FURNIURE only applies when the session has content to offer; otherwise the
        // tracking state decides.
        if (state.displayedState.project.basicConfigurations().isEmpty() && AppSession.current().hasContent()) {
            changeUserContext(UserContextState.AR_NEEDS_FURNIURE, forceNotify)
        } else {
            @Suppress("UNUSED_VARIABLE") val strategy: Unit = when (state.arState) {
                TrackingState.SEARCHING -> changeUserContext(UserContextState.AR_SEARCHING, forceNotify)
                TrackingState.INITIALIZING -> changeUserContext(UserContextState.AR_INITIALIZING, forceNotify)
                TrackingState.TRACKING -> {
                    // A view finder state of 2 counts as placed furniture; when Vuforia data is
                    // needed, furniture is assumed and no click is asked for.
                    if (state.viewFinderState != 2.toShort() && !ModelConfiguration.needsVuforiaData)
                        changeUserContext(UserContextState.AR_TRACKING_NEEDS_CLICK, forceNotify)
                    else changeUserContext(UserContextState.AR_TRACKING_WITH_FURNITURE, forceNotify)
                }
                else -> {
                    // Unhandled tracking states are reported as errors and leave the context
                    // unchanged.
                    Controllers.logs().accept(CameraError.ErrorFactory.create(IllegalStateException("Unknown AR state received")).camera)
                }
            }
        }
    }

    /**
     * Main logic to change the current user context. Will notify the submenus.
     *
     * @param userContextState New [UserContextState] to be set
     * @param forceNotify True if we should notify the current UI state to change
     */
    fun changeUserContext(userContextState: UserContextState, forceNotify: Boolean) {
        if (!Controllers.get<BasePresenter>().started) return
        val stateManager: ConfiguratorStateManager = state
        // Identity comparison works because enum constants are singletons; submenus are only told
        // when the state changes or a notify is forced.
        if (forceNotify || stateManager.deviceOrientation !== userContextState) {
            stateManager.deviceOrientation = userContextState
            stateManager.model.submenuActions.forEach { it.onBack() }
        }
    }

    /**
     * Main logic to change the current User Tutorial state. Will notify the submenus.
     *
     * @param userTutorialState New [UserTutorialState] to be set
     * @param forceNotify  True if we should notify the current UI state to change.
     */
    fun changeUserTutorial(userTutorialState: UserTutorialState, forceNotify: Boolean) {
        if (!Controllers.get<BasePresenter>().started) return
        val stateManager: ConfiguratorStateManager = state
        // Same change-or-force rule as changeUserContext, but submenus get onConfirm instead of
        // onBack.
        if (forceNotify || stateManager.distanceFromMarker !== userTutorialState) {
            stateManager.distanceFromMarker = userTutorialState
            stateManager.model.submenuActions.forEach { it.onConfirm() }
        }
    }

    fun doNothing() {
    }

    /**
     * States of the first-load user tutorial.
     */
    enum class UserTutorialState {
        /**
         * Normal usage mode, Nothing to be done
         */
        IDLE,
        /**
         * The first 3D load has been made.
         */
        FIRST_LOAD_FINISHED,
        /**
         * Waiting at least for a first model load in 3D
         */
        WAITING_FOR_FIRST_LOAD
    }

    /**
     * User context states handled by the [UserContextManager]; the submenus are notified on each change.
     */
    enum class UserContextState {
        /**
         * Base state
         */
        IDLE,
        /**
         * AR is tracking and the view finder state still needs a click
         */
        AR_TRACKING_NEEDS_CLICK,
        /**
         * AR is tracking with furniture
         */
        AR_TRACKING_WITH_FURNITURE,
        /**
         * AR mode without any basic configuration
         */
        AR_NEEDS_FURNIURE,
        /**
         * AR state is initializing, no tracking yet.
         */
        AR_INITIALIZING,
        /**
         * AR state is searching.
         */
        AR_SEARCHING,
        /**
         * WhitePage editor, first step
         */
        WHITE_PAGE_EDITION_STEP1,
        /**
         * WhitePage editor, after the white page has been edited
         */
        WHITE_PAGE_EDITION_STEP2,
        /**
         * WhitePage camera mode
         */
        WHITE_PAGE_CAMERA
    }
}
