/*
 * Holds the editing state for one capture and moves it through restore, processing, display, and
 * save or discard. The state is the capture, an optional temporary output file, and a reset flag.
 * startNativeProcessing picks the current image through resolveCaptureFile and registers a
 * SaveAction. That action runs processImage on an io thread and, on success, records the output as
 * temporaryFile; completion clears processingFlag and reapply shows the result. save writes the
 * temporary file, or the original photo on reset, into the capture's photo and hands it to the
 * state manager before clearing all state. Subclasses supply the mode, state keys, effect steps
 * and image processing.
 */
package app.configurator.capture

import app.analytics.ServiceLocator
import ui.listeners.ConfiguratorInputsListener

import app.command.MaterialUtils
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorController
import app.download.DocumentFiles
import app.settings.ApiComponent
import catalog.logs.CameraError.ErrorFactory
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import errors.ChainedException
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable

abstract class CaptureEffectController : CaptureControllerBase() {
    /**
     * Key under which startNativeProcessing registers its SaveAction with
     * subscriptionRegistry.replace.
     */
    enum class ProcessingStage {
        NATIVE_PROCESSING
    }

    /**
     * Output of the last successful processImage; save hands it over, and clearCapture deletes it
     * from disk.
     */
    protected var temporaryFile: Optional<File> = Optional.absent()
    /**
     * When true, resolveCaptureFile and save ignore temporaryFile and work from the capture's
     * original photo.
     */
    protected var shouldReset = false
    var capture: Optional<out BaseCapture> = Optional.absent()
        protected set

    abstract fun getStateKey(): ConfiguratorController.SavedStateKeys
    abstract fun getMode(): Mode3d
    abstract fun cancelEffect()
    abstract fun getTempFileKey(): ConfiguratorController.SavedStateKeys

    /** Runs the effect's step for the user's input; true when the input is consumed. */
    abstract fun applyEffect(input: ConfiguratorInputsListener.Inputs): Boolean
    /**
     * Reads inputFile and writes outputFile on an io thread; only a true result makes SaveAction1
     * adopt outputFile as temporaryFile.
     */
    protected abstract fun processImage(
        inputFile: String,
        outputFile: String,
        baseCapture: BaseCapture
    ): Boolean

    /**
     * An absent map leaves all three fields untouched. A present map must hold a Boolean under
     * ERASER_RESET_CAPTURE, because a missing entry fails the non-null cast.
     */
    open fun restoreState(savedState: Optional<Map<Enum<*>, Serializable>>) {
        if (savedState.isPresent) {
            temporaryFile = Optional.fromNullable(
                (savedState.get()[ConfiguratorController.SavedStateKeys.ERASER_TEMP_FILE] as String?)
                    ?.let { File(it) }
            )
            val savedReset =
                savedState.get()[ConfiguratorController.SavedStateKeys.ERASER_RESET_CAPTURE]
            shouldReset = savedReset as Boolean
            capture = Optional.fromNullable<BaseCapture>(
                (savedState.get())[ConfiguratorController.SavedStateKeys.ERASER_CAPTURE] as BaseCapture?
            )
        }
    }

    /**
     * Commits only when a capture exists and there is something to apply: a reset, or a temporary
     * file still on disk. cancelEffect runs whenever a capture exists. clearCapture and reapply
     * run in every case.
     */
    fun save(appComponent: AppComponent) {
        if (capture.isPresent) {
            if (shouldReset || temporaryFile.isPresent && temporaryFile.get().exists()) {
                // On reset the source passed to updateUniqueFile is absent; otherwise
                // temporaryFile is emptied here so that clearCapture below does not delete the
                // file just handed over.
                val tempPath: Optional<String> =
                    if (shouldReset) {
                        Optional.absent()
                    } else {
                        val path: Optional<String> =
                            if (temporaryFile.isPresent) Optional.of(temporaryFile.get().absolutePath) else Optional.absent()
                        temporaryFile = Optional.absent()
                        path
                    }
                // Prefers the original photo path; the fallback calls get() on resolveCaptureFile,
                // so a file must resolve when originalPhoto is absent.
                val captureOriginalPath =
                    (if (capture.isPresent && capture.get().originalPhoto.isPresent) capture.get().originalPhoto.get() else resolveCaptureFile()
                        .get().absolutePath)
                val captureOutputPath = BaseCapture.correctedCapturePath(captureOriginalPath)
                val currentCapture = capture.get()
                currentCapture.photo = Model
                    .files()
                    .updateUniqueFile(
                        currentCapture.photo,
                        tempPath,
                        captureOutputPath
                    )
                // Applied before cancelEffect and clearCapture drop this controller's reference to
                // the capture.
                appComponent.stateManager.applyCapture(currentCapture)
            }
            cancelEffect()
        }
        // After clearing, resolveCaptureFile yields absent, so in ERASER mode reapply gives the
        // display an empty Optional.
        clearCapture()
        reapply(appComponent)
    }

    /**
     * Order of choice: on reset, the original photo. Otherwise, the temporary file if it exists on
     * disk, then photo, then originalPhoto, else absent. Once photo is present, its result is
     * returned as is, without trying originalPhoto. The reset branch calls capture.get(), so it
     * needs a capture.
     */
    protected fun resolveCaptureFile(): Optional<File> {
        if (shouldReset) {
            val originalPhotoPath = capture.get().originalPhoto
            return DocumentFiles.existingFile(originalPhotoPath)
        } else {
            if (temporaryFile.isPresent && temporaryFile.get().exists()) {
                return temporaryFile
            }
            if (capture.isPresent) {
                val workingCapturePath = capture.get().photo
                if (workingCapturePath.isPresent) {
                    return DocumentFiles.existingFile(workingCapturePath)
                }
                val originalPhotoPath = capture.get().originalPhoto
                if (originalPhotoPath.isPresent) {
                    return DocumentFiles.existingFile(originalPhotoPath)
                }
            }
            return Optional.absent()
        }
    }

    open fun subscribeToModeChange() {
        // Inside controllerOp the receiver is the AppComponent passed on to reapply; the display
        // refreshes only while the current mode equals getMode().
        controllerOp {
            if (stateManager.mode3d == getMode()) {
                reapply(this)
            }
        }
    }

    /**
     * Only Mode3d.ERASER shows anything; every other mode leaves the display as it is.
     */
    protected fun reapply(appComponent: AppComponent) {
        var mode3D = appComponent.stateManager.mode3d
        when (mode3D) {
            Mode3d.ERASER -> appComponent.captureDisplay.show(resolveCaptureFile())
            else -> {}
        }
    }

    open fun discard() {
        clearCapture()
        // Unlike save, discard also drops the controller reference after deleting any temporary
        // file.
        controller = null
    }

    /**
     * Shared by save and discard; deletes the temporary file from disk and resets all three fields
     * to their defaults.
     */
    protected fun clearCapture() {
        capture = Optional.absent()
        if (temporaryFile.isPresent) {
            temporaryFile.get().delete()
        }
        temporaryFile = Optional.absent()
        shouldReset = false
    }

    /**
     * Does nothing when no file resolves, when processingFlag is already set, or when
     * MaterialUtils is not initialized.
     */
    protected fun startNativeProcessing() {
        controllerOp {
            val capturePath = resolveCaptureFile()

            if (capturePath.isPresent) {
                val inputPath = capturePath.get().absolutePath
                // The output name is derived from the original photo, so repeated runs target the
                // same temporary path even when the input is the previous output.
                val originalPhotoPath = (if (capture.isPresent && capture.get().originalPhoto.isPresent) capture.get().originalPhoto.get() else capturePath.get().absolutePath)

                val outputPath = Optional.of(BaseCapture.temporaryCapturePath(originalPhotoPath))

                if (!processingFlag.isSet() && MaterialUtils.isInitialized()) {
                    // Raised before scheduling; SaveAction2 clears it on success, ErrorHandler on
                    // failure.
                    processingFlag.set(false)
                    subscriptionRegistry.replace(
                        ProcessingStage.NATIVE_PROCESSING,
                        SaveAction(this, inputPath, outputPath)
                    )
                }
            }
        }
    }

    /**
     * Factory that starts the work when invoked: processImage runs on Schedulers.io(), and
     * completion or error is delivered on the ApiComponent scheduler.
     */
    protected inner class SaveAction(
        private val appComponent: AppComponent,
        private val inputPath: String,
        private val outputPath: Optional<String>
    ) : () -> Disposable {
        override fun invoke(): Disposable {
            return Completable.fromAction(SaveAction1())
                .subscribeOn(Schedulers.io())
                .observeOn(ServiceLocator.get<ApiComponent>().scheduler())
                .subscribe(SaveAction2(), ErrorHandler(appComponent))
        }

        private inner class SaveAction1 : Action {
            override fun run() {
                // outputPath is always present here because startNativeProcessing builds it with
                // Optional.of; capture.get() needs a capture still set when the io thread runs.
                val saved = processImage(inputPath, outputPath.get(), capture.get())

                // On a false result temporaryFile keeps its previous value, so the display keeps
                // showing the earlier image.
                if (saved) {
                    temporaryFile = File(outputPath.get()).let { Optional.fromNullable(it) }
                }
            }
        }

        private inner class SaveAction2 : Action {
            override fun run() {
                // Clears the flag so startNativeProcessing can run again, then reapply shows the
                // new temporaryFile.
                appComponent.processingFlag.clear()
                reapply(appComponent)
            }
        }
    }

    /**
     * Logs the failure wrapped with the generic error text as a camera error and clears the flag;
     * temporaryFile stays as it was.
     */
    private inner class ErrorHandler(private val appComponent: AppComponent) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            val logger = ServiceLocator.logs()

            val errorDuringCapture = Model.instance().text(Strings.ERROR_GENERIC)
            val errorDuringCaptureLog = ChainedException(errorDuringCapture, throwable).let { ErrorFactory.create(it).camera }

            logger.accept(errorDuringCaptureLog)

            appComponent.processingFlag
                .clear()
        }
    }
}
