/*
 * Drives a screenshot through a three-state machine and tells the configurator's listeners of the
 * outcome. takeScreenshot moves from IDLE to WAITING_3D_STATE, records the request and starts the
 * capture. The screenshot-mode subscription then moves to WAITING_RESULT and either queues an
 * internal ScreenshotCommand or flags the listeners. The results subscription turns each pixmap
 * into a preview and a saved file and hands it to onResult, which returns to IDLE. These steps
 * change state through setLoadingState, keeping the progress bar's "Screenshot" entry in step, and
 * pass work on the configurator to controllerOp as functions.
 */
package app.catalog.categories

import app.catalog.categories.scripts.ScriptExecutor.ExecutionMode
import app.configuration.report.ScriptStartTask
import catalog.logs.CameraError
import errors.DetailedException
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import app.analytics.ServiceLocator
import app.cache.CaptureHelper
import app.cache.RxUtils
import app.cache.ScreenshotSaver
import app.camera.trackball.OrbitCameraController.CameraSettings
import app.command.CommandFactory
import app.engine.commands.CommandService
import app.command.edit.CmdSetTool
import app.command.edit.ScreenshotCommand
import dimension.TextStyle
import app.render.overlay.BasePresenter.State as OrbitCameraState
import app.settings.ApiComponent
import app.reactive.Subject
import com.badlogic.gdx.graphics.Pixmap
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.Serializable

class ScreenshotController : ConfiguratorControllerExtension(), PlacementListener {
    /**
     * Kind and cart input of the screenshot in flight, read by onResult and ProjectFlagUpdater;
     * null until the first accepted takeScreenshot.
     */
    var request: ScreenshotRequest? = null
    var state: LoadingState = LoadingState.IDLE
    /**
     * Last saved screenshot file; fileIfValid exposes it only while it still exists on disk.
     */
    var currentFile: Optional<File> = Optional.absent()

    /**
     * A true value from the command service's screenshot mode advances to WAITING_RESULT; false
     * values are ignored. With internal screenshots enabled, a ScreenshotCommand is queued at
     * priority 1; otherwise ProjectFlagUpdater tells each listener whether the pending screenshot
     * is a project's.
     */
    fun subscribeToScreenshotMode(): Disposable {
        val screenshotMode = CommandService.modeScreenshot()
        return RxUtils.toRxObservable(screenshotMode)
                .subscribe(
                        { screenshotToDo ->
                            if (screenshotToDo) {
                                setLoadingState(LoadingState.WAITING_RESULT)
                                if (ModelConfiguration.enableInternalScreenshots) {
                                    val factory = CommandFactory.instance
                                    val command = ScreenshotCommand(factory.manager)
                                    command.priority = 1
                                    factory.queue.enqueue(command)
                                } else {
                                    controllerOp(ProjectFlagUpdater(this))
                                }
                            }
                        },
                        { throwable ->
                            ServiceLocator.logs().accept(
                                    CameraError.ErrorFactory
                                            .create(throwable)
                                            .camera
                            )
                            controllerOp(FinishLoading())
                        }
                )
    }

    /**
     * Each pixmap becomes a preview, then a saved file via ScreenshotSaver, and is delivered to
     * onResult on the UI scheduler. Pixmaps arriving faster than they are saved are buffered
     * rather than dropped.
     */
    fun subscribeToScreenshotResults(): Disposable {
        var results: Subject<Pixmap>? = null
        try {
            results = CommandService.screenshotResults()
        } catch (npe: NullPointerException) {
            // Results stay null when the command service cannot provide them.
        }

        return RxUtils.toRxObservable(results!!)
                .onBackpressureBuffer()
                .map { pixmap ->
                    val screenshotInfo = CaptureHelper.ScreenshotInfo(pixmap)
                    // The preview is requested before the pixmap is passed on to ScreenshotSaver.
                    controllerOp { c: ConfiguratorControllerImpl -> c.showScreenshotPreview(screenshotInfo) }
                    screenshotInfo
                }
                .map(ScreenshotSaver)
                .observeOn(ServiceLocator.get<ApiComponent>().uiScheduler())
                .subscribe(
                        { result ->
                            try {
                                // The finally completes loading even when onResult throws, for
                                // example from its require on a missing project screenshot file.
                                onResult(Optional.of(result))
                            } finally {
                                controllerOp(CompleteLoading())
                            }
                        },
                        { throwable ->
                            val errorFactory = CameraError.ErrorFactory
                            ServiceLocator.logs().accept(errorFactory.create(throwable).camera)
                            controllerOp(CompleteLoading())
                        }
                )
    }

    fun takeScreenshot(
            screenshotType: CaptureHelper.ScreenshotType,
            cartAction: ConfiguratorInput?,
            camera: CameraSettings?,
            dimensionConfig: TextStyle?
    ) {
        // Calls are ignored unless IDLE, so a second request during a pending screenshot neither
        // replaces the first nor starts another capture. An accepted call advances to
        // WAITING_3D_STATE, stores the request, starts loading and runs ScreenshotTextAction.
        if (state == LoadingState.IDLE) {
            setLoadingState(LoadingState.WAITING_3D_STATE)
            request = ScreenshotRequest(screenshotType, cartAction)
            controllerOp(StartLoading())
            controllerOp(ScreenshotTextAction(this, camera, dimensionConfig))
        }
    }

    /**
     * State goes back to IDLE first, which removes the progress bar entry. The error is then
     * logged with the localized screenshot-creation text, and loading is completed.
     */
    fun showScreenshotError(e: Throwable) {
        setLoadingState(LoadingState.IDLE)

        ServiceLocator.logs()
                .accept(
                        CameraError.ErrorFactory
                                .createDetailed(
                                        DetailedException(
                                                Model.instance().text(Strings.ERROR_SCREENSHOT_CREATION),
                                                e
                                        )
                                )
                                .camera
                )
        controllerOp(CompleteLoading())
    }

    /**
     * A present map without the SCREENSHOT_FILE entry clears currentFile; an absent map leaves
     * currentFile as it was.
     */
    fun restoreState(savedState: Optional<Map<Enum<*>, Serializable>>) {
        if (savedState.isPresent) {
            val filePath = savedState.get()[ConfiguratorController.SavedStateKeys.SCREENSHOT_FILE] as String?
            currentFile = Optional.fromNullable(if (filePath != null) File(filePath) else null)
        }
        // State is assigned directly instead of through setLoadingState, so the progress bar is
        // not touched.
        state = LoadingState.IDLE
    }

    override fun onResult(file: Optional<File>) {
        // Only a result arriving in WAITING_RESULT is recorded and delivered; in any other state
        // an IllegalStateException is logged and the file is not stored.
        if (state == LoadingState.WAITING_RESULT) {
            currentFile = file
            controllerOp { c: ConfiguratorControllerImpl ->
                // A script waiting for a screenshot consumes it first.
                val executor = c.scripts
                // When a script is waiting, its screenshot timer is cancelled and a
                // ScriptStartTask is scheduled in ASYNCH_SCREENSHOT mode; the true value then
                // skips the listener notifications below.
                val processedByOtherStuffFIXME =
                        if (executor.isWaitingForScreenshot()) {
                            println("SampleScripts : Screenshot received for" + executor.scriptName())
                            executor.screenshotTimer?.cancel()
                            executor.scheduler.schedule(
                                    ExecutionMode.ASYNCH_SCREENSHOT,
                                    ScriptStartTask(executor)
                            )
                            true
                        } else {
                            false
                        }
                if (!processedByOtherStuffFIXME) {
                    // A project screenshot requires a file, which goes to every file listener with
                    // the request's cart action; other kinds only signal readiness to all
                    // listeners.
                    if (request!!.type.isProjectScreenshot) {
                        require(file.isPresent) { "Screenshot file is isRequired for project screenshots." }
                        for (listener in c.listeners.fileListeners) {
                            listener.onFileSelected(file, request!!.cartAction)
                        }
                    } else {
                        for (tool in c.listeners.all()) {
                            tool.onScreenshotReady()
                        }
                    }
                }
            }
        } else {
            ServiceLocator.logs()
                    .accept(
                            CameraError.ErrorFactory
                                    .create(
                                            IllegalStateException(
                                                    "Received a screenshot, but no screenshots should have been loading."
                                            )
                                    )
                                    .camera
                    )
        }

        // Runs after any result, expected or not: without internal screenshots, a CmdSetTool
        // carrying the default orbit camera state is queued.
        if (!ModelConfiguration.enableInternalScreenshots) {
            val factory = CommandFactory.instance
            val command = CmdSetTool(factory.manager)
            command.setTool(OrbitCameraState.createDefault())
            factory.queue.enqueue(command)
        }

        setLoadingState(LoadingState.IDLE)
    }

    /**
     * Updates the loading state of the screenshot. This will notify the progress bar of the
     * loading state change.
     *
     * @param newState The new state.
     */
    fun setLoadingState(newState: LoadingState) {
        val old = state
        // Equal states return early, so the item is never added twice. It is added only when
        // leaving IDLE and removed only when entering it: IDLE to WAITING_3D_STATE adds it,
        // WAITING_3D_STATE to WAITING_RESULT leaves it, and WAITING_RESULT to IDLE removes it.
        if (newState == old) {
            return
        }
        state = newState
        controllerOp { controller: ConfiguratorControllerImpl ->
            if (old == LoadingState.IDLE) {
                controller.progressBar
                        .apply {
                            loadingItems.add("Screenshot")
                            refresh()
                        }
            } else if (state == LoadingState.IDLE) {
                controller.progressBar
                        .apply {
                            loadingItems.remove("Screenshot")
                            refresh()
                        }
            }
            Unit
        }
    }

    override fun fileIfValid(): Optional<File> {
        // A recorded file that has since been deleted reads as absent.
        return if (currentFile.isPresent && currentFile.get().exists()) currentFile else Optional.absent()
    }

    /**
     * IDLE means nothing pending, WAITING_3D_STATE that a capture was requested, and
     * WAITING_RESULT that screenshot mode is active and the file is awaited.
     */
    enum class LoadingState {
        IDLE,
        WAITING_3D_STATE,
        WAITING_RESULT
    }

    /**
     * Opens the screenshot dialog and starts the capture, passing the owning ScreenshotController
     * as the capture's receiver together with the optional camera and dimension text style.
     */
    private class ScreenshotTextAction(
            private val screenshotController: ScreenshotController,
            private val camera: CameraSettings?,
            private val dimensionConfig: TextStyle?
    ) : (ConfiguratorControllerImpl) -> Unit {
        private fun takeScreenshot(controller: ConfiguratorControllerImpl) {
            // The screenshot dialog is shown, then the capture runs.
            controller.dialogs.displayScreenshotDialog()
            controller.takeCapture(camera, screenshotController, dimensionConfig)
        }

        override fun invoke(controller: ConfiguratorControllerImpl) {
            takeScreenshot(controller)
        }
    }

    private class StartLoading : (ConfiguratorControllerImpl) -> Unit {
        override fun invoke(controller: ConfiguratorControllerImpl) {
            controller.loading.start()
        }
    }

    private class CompleteLoading : (ConfiguratorControllerImpl) -> Unit {
        override fun invoke(controller: ConfiguratorControllerImpl) {
            controller.loading.finish()
        }
    }

    class ScreenshotRequest(var type: CaptureHelper.ScreenshotType, var cartAction: ConfiguratorInput?) :
            Serializable
}
