/*
 * Tracks the user-capture cycle. StartCaptureAction moves captureState to waiting, and
 * capturesSubscription turns the next result from the map observers into a project through
 * ProjectActions, then moves the state back. Capture buttons are enabled only while no capture is
 * pending and AR is tracking, and each state change is followed by updateButtons. Nothing is
 * handled until onCaptureModeStarted runs in AR mode. The eraser, line editor and white page
 * sub-controllers share the bound controller and receive editing inputs through onInput.
 */
package app.configurator.capture

import app.cache.RxUtils
import app.cache.UserCaptureMapper
import app.analytics.ServiceLocator
import app.furniture.projects.ProjectActions
import app.catalog.categories.AppComponent
import app.settings.ApiComponent
import catalog.logs.CameraError.ErrorFactory
import app.poi.map.MapController
import app.tracking.config.InitializationStates.TrackingState
import app.catalog.categories.ConfiguratorControllerExtension
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import errors.ReportException
import io.reactivex.disposables.Disposable
import ui.listeners.ConfiguratorInputsListener

/**
 * Configurator controller extension handling user captures.
 */
internal class ConfiguratorCapturesImpl : ConfiguratorControllerExtension(), ConfiguratorCaptures {
    internal val eraser = EraserController()
    internal val lineEditor = LineEditorController()
    internal val whitePage = ConfiguratorWhitePageImpl()
    private var isARReady = false
    /**
     * Starts true, so updateButtons and incoming capture results are ignored until
     * onCaptureModeStarted finds AR mode.
     */
    private var captureModeDisabled = true
    /**
     * Internal so that StartCaptureAction can set it to WAITING_FOR_RESULT; the subscription sets
     * it back.
     */
    internal var captureState = ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE

    override fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
        eraser.controller = controller
        lineEditor.controller = controller
        whitePage.controller = controller
    }

    fun onARStateChanged() {
        // A null controller or state manager counts as not ready, because the comparison then
        // fails.
        isARReady = controller?.stateManager?.arState === TrackingState.TRACKING
        updateButtons()
    }

    fun onCaptureModeStarted() {
        // The state is reset at every start, so a result still pending from an earlier session is
        // later treated as unexpected.
        controllerOp {
            whitePage.subscribeToModeChange()
            lineEditor.subscribeToModeChange()
            eraser.subscribeToModeChange()
            captureState = ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE
            isARReady = false
            if (stateManager.mode3d === Mode3d.AR) {
                captureModeDisabled = false
                if (!captureModeDisabled) {
                    isARReady = stateManager.arState === TrackingState.TRACKING
                    updateButtons()
                }
            } else {
                captureModeDisabled = true
            }
        }
    }

    /**
     * The photo editing inputs of the user's buttons: the eraser takes its own
     * ([EraserFixSwitchMap]), the line editor its own ([LineEditorSwitchMap]); the white page
     * editor's validate ([WhitepageSwitchMap]) saves its capture.
     */
    fun onInput(input: ConfiguratorInputsListener.Inputs) {
        // Each map is indexed by the input's ordinal, so reordering Inputs changes the routing.
        // The checks are independent, so one input can reach several editors.
        if (EraserFixSwitchMap.configuratorInputMap[input.ordinal] != 0) {
            eraser.applyEffect(input)
        }
        if (LineEditorSwitchMap.configuratorInputMap[input.ordinal] != 0) {
            lineEditor.onInput(input)
        }
        // The white page reacts only to inputs mapped to one specific value, not to every nonzero
        // entry.
        if (WhitepageSwitchMap.configuratorInputMap[input.ordinal] == 5) {
            whitePage.saveCapture()
        }
    }

    override fun reset() {
        eraser.discard()
        lineEditor.controller = null
        whitePage.clear()
        controller = null
    }

    override fun resetCamera() {
        controllerOp(ResetCameraAction)
    }

    override fun saveEditorMask() {
        controllerOp(SaveEditorMaskAction)
    }

    override fun saveCamera() {
        controllerOp(SaveCameraAction)
    }

    /**
     * The caller owns the returned Disposable; results are handled on the ApiComponent scheduler.
     */
    fun capturesSubscription(): Disposable {
        val captures = MapController.getInstance().observers.captureResults
        return RxUtils.toRxObservable(captures)
            .toObservable()
            .map(UserCaptureMapper)
            .observeOn(ServiceLocator.get<ApiComponent>().scheduler())
            .subscribe({ capture: UserCapture ->
                val errorHandler =
                    ResultFallback(this)
                // While capture mode is disabled, results are dropped without touching the state
                // or the buttons.
                if (!captureModeDisabled) {
                    when (captureState) {
                        ConfiguratorCaptures.UserCaptureState.WAITING_FOR_RESULT -> {
                            // Builds the project from the displayed state and the capture; the
                            // callback later shows it through ApplyProjectAction.
                            ServiceLocator.get<ProjectActions>().createProject(
                                ServiceLocator.get<AppComponent>()
                                    .stateManager
                                    .displayedState,
                                capture,
                                CaptureResultCallback(this, errorHandler)
                            )
                            captureState = ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE
                        }
                        else -> {
                            // A result that arrives with no capture pending is logged as an
                            // IllegalStateException, and the fallback runs instead of creating a
                            // project.
                            ServiceLocator.logs()
                                .accept(
                                    ErrorFactory.create(
                                        java.lang.IllegalStateException("onResult called when capture state = $captureState")
                                    ).camera
                                )
                            errorHandler.invoke()
                            captureState = ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE
                        }
                    }
                    updateButtons()
                }
            }, { e: Throwable ->
                ServiceLocator.logs().accept(
                    ErrorFactory.create(
                        ReportException(
                            Model.instance().text(Strings.ERROR_CAPTURE_CREATION)
                        )
                    ).camera
                )
                // After an error the Rx stream terminates, so no further results arrive on this
                // subscription.
                controllerOp(ClearEditorAction)
            })
    }

    internal fun updateButtons() {
        if (captureModeDisabled) return
        controllerOp {
            // For example, WAITING_FOR_RESULT with tracking gives false, and NO_CURRENT_CAPTURE
            // with tracking gives true.
            val enabled =
                captureState === ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE && isARReady
            for (button in uiListeners.captureButtonListeners) {
                button.setCaptureEnabled(enabled)
            }
        }
    }
}
