/*
 * Moves a configurator project, and single parts, through loading into the 3D view, tracking
 * progress in modelState and the 3D mode switch in m3dState. setState prepares a whole state's
 * model data; displayPendingModels then switches 3D mode if needed, posts the capture camera and
 * mask, removes configurations the state drops and starts the loaders, whose completion reaches
 * onStateLoaded. Part additions and removals become Singles queued in partSingles: only the head
 * is subscribed, and each finished one launches the next. Part error handlers flag captures,
 * recompute modelState from state.willHappen and show reports. cancelAllLoadings and reset empty
 * the queue and return to ABSENT.
 */
package app.configurator.actions

import app.catalog.categories.ConfiguratorControllerExtension
import app.catalog.categories.ConfiguratorControllerImpl
import app.controller.Controllers
import app.analytics.ConfiguratorSettings.Refreshable as ViewIdentifier
import app.configurator.errors.ErrorReport
import app.configurator.exceptions.DownloadException
import errors.NotEnoughSpaceException
import app.configurator.state.ConfiguratorStateManager
import app.configurator.state.ConfiguratorStateManager.EventType as LoadingStep
import app.configurator.state.ConfiguratorStateManager.PartActions as PartAction
import app.configurator.state.ProjectState
import app.cache.ControllerUtils
import app.project.load.PartAddRequest
import app.project.load.PartRemoveRequest
import app.project.load.ProjectContents
import app.configurator.utils.reload.ReloadRequest
import app.capture.CaptureCamera
import app.capture.CaptureResult
import app.command.CommandFactory
import app.command.MaterialUtils
import app.datalayer.AppSession
import app.placement.errors.AccessoryException
import app.placement.errors.AccessoryNoRoomException
import app.placement.errors.FurnitureNoRoomException
import app.rendering.loaders.Bm3ModelData
import app.util.Pair2
import engine.loading.params.StreamParams
import app.analytics.ServiceLocator
import app.function.Action
import com.google.common.base.Objects
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonWriter
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Capture
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.zip.ZipInputStream
import org.apache.commons.io.FileUtils
import unnamed.ChooserLoadErrorCallback

/**
 * Most methods are extensions on ConfiguratorControllerImpl, or run their body inside
 * controllerOp, so they reach the controller's state, view and presenter. The four fields below
 * hold what this class keeps between calls.
 */
class ConfiguratorModel : ConfiguratorControllerExtension() {
    /**
     * Phase of loading. addParts and removePart accept work only in DISPLAYED, LOADING_PART_DATA
     * or LOADING_PARTS_IN_3D. ABSENT also makes the ReloadRequest predicate built in addParts
     * report true.
     */
    internal var modelState: ModelState = ModelState.ABSENT
    /**
     * Set to NOT_LOADED when a 3D mode switch starts and to LOADED when onFinishLoading3DMode
     * runs. onStartLoading3DMode forces that finish first if it never came.
     */
    private var m3dState: View3DState = View3DState.NOT_LOADED
    /**
     * Number of additive state loads still running in 3D. displayPendingModels clamps it to zero
     * before adding one, and onStateLoaded and onModelErrorIn3D subtract one. A non-additive load
     * never adds, so it can leave the count at -1 until the next clamp. Zero or less means no load
     * is outstanding.
     */
    private var modelsLoadingIn3D = 0
    /**
     * FIFO of pending part operations, each with an optional callback run on dispose or cancel.
     * Only the head is subscribed at any time, so part loads and unloads run one after another.
     */
    private val partSingles = ConcurrentLinkedQueue<Pair<Single<*>, (() -> Unit)?>>()

    /**
     * Requires the request to carry a part, since the !! throws otherwise. A copy of the part is
     * stored as the working configuration's displayed part before the load is queued.
     */
    fun addPart(addingData: PartAddRequest, selfExceptions: List<Long>, associatedTargets: List<PartInstance>) = controllerOp {
        val part = addingData.getPart()!!
        addingData.workingConfig.storeDisplayedPart(part.copy())
        addParts(addingData, { listOf(part) }, associatedTargets)
    }

    /**
     * Reloads a theme. The request carries no single part, so addParts marks captures per chooser
     * item and asks themeParts for the parts.
     */
    fun reloadDressingTheme(configInstanceId: Long, source: PartChooserItem?, previousTheme: PartChooserItem?) = controllerOp {
        val addingData = PartAddRequest(this, configInstanceId)
        // The callback ends theme loading for previousTheme on the displayed configuration when
        // one is given, and that configuration may be missing. Otherwise it ends loading for the
        // request's own chooser item theme on its original configuration. The item is read when
        // the Runnable runs, not when it is built.
        addingData.setCallbacks(arrayOf(
            if (previousTheme != null) {
                Runnable {
                    val configuration = state.displayedState.project.getConfiguration(configInstanceId, true)
                    if (configuration.isPresent) {
                        configuration.get().themeInstance().endLoadingFor(previousTheme.theme())
                    }
                }
            } else {
                Runnable {
                    val item = addingData.partChooserItem
                    if (item != null) {
                        addingData.originalConfig.themeInstance().endLoadingFor(item.theme())
                    }
                }
            }
        ))
        // A null part makes addParts skip unloading replaced parts and mark the item ADDED once
        // the theme parts are resolved.
        addingData.setPart(null)
        addingData.setPartChooserItem(source)
        // themeParts is passed as a function, so it is called only when the queued Single is
        // subscribed.
        addParts(addingData, { addingData.themeParts() }, emptyList())
    }

    /**
     * Shared by the three error entry points. It flags each failed part on the captures,
     * recomputes modelState if a part operation was running, and, unless silenced, shows one
     * report for all parts. The configuration is looked up by id and may be null when it is no
     * longer in the displayed project.
     */
    internal fun ConfiguratorControllerImpl.handlePartErrorInternal(
        throwable: Throwable,
        configInstanceId: Long,
        parts: List<BasePart<*>>,
        source: PartChooserItem?,
        is3dError: Boolean,
        wasUnloading: Boolean,
        silenceExceptions: Boolean
    ) {
        val configuration = state.displayedState.project.getConfiguration(configInstanceId, true).orNull()
        for (part in parts) {
            // Two flags pick one of four actions. For example, is3dError true and wasUnloading
            // false gives LOADING_IN_3D_ERROR, and both false gives LOADING_FROM_CACHE_ERROR.
            val action = if (is3dError) {
                if (wasUnloading) PartAction.UNLOADING_IN_3D_ERROR else PartAction.LOADING_IN_3D_ERROR
            } else {
                if (wasUnloading) PartAction.UNLOADING_FROM_CACHE_ERROR else PartAction.LOADING_FROM_CACHE_ERROR
            }
            state.updateCaptures(action, configuration, part, source)
        }
        // Only the part-loading phases are recomputed; during a full state load, or when idle,
        // modelState is left as it is.
        when (modelState) {
            ModelState.LOADING_PART_DATA, ModelState.LOADING_PARTS_IN_3D -> refreshPartLoadingState()
            else -> {
            }
        }
        if (!silenceExceptions) {
            val report = ErrorReport.of(throwable)
            report.withParts(parts)
            // The first matching check picks the message, and only the no-room accessory case is
            // downgraded to a warning. After the report is shown, the part chooser selection view
            // is closed.
            if (throwable is AccessoryException) {
                report.withMessage(Model.instance().text(Strings.ERROR_ON_ACCESSORY))
            } else if (throwable is AccessoryNoRoomException) {
                report.asWarning()
                report.withMessage(Model.instance().text(Strings.ERROR_ON_ACCESSORY_NO_ROOM))
            } else if (DownloadException.isDownloadError(throwable)) {
                report.withMessage(Model.instance().text(Strings.ERROR_ON_ELEMENT_DOWNLOAD))
            } else if (NotEnoughSpaceException.isNotEnoughSpace(throwable)) {
                report.withMessage(Model.instance().text(Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE))
            } else {
                report.withMessage(Model.instance().text(Strings.ERROR_ON_ELEMENT))
            }
            Controllers.errors().show(report.error)
            Controllers.errors().close(ViewIdentifier.PART_CHOOSER_SELECTION)
        }
    }

    /**
     * Cache-side load failure; always reported, never silenced.
     */
    private fun ConfiguratorControllerImpl.onPartLoadingError(throwable: Throwable, configInstanceId: Long, parts: List<BasePart<*>>, source: PartChooserItem?) {
        handlePartErrorInternal(throwable, configInstanceId, parts, source, false, false, false)
    }

    /**
     * 3D-side load failure, always reported.
     */
    fun ConfiguratorControllerImpl.onPartLoadingErrorIn3D(throwable: Throwable, configInstanceId: Long, parts: List<BasePart<*>>, source: PartChooserItem?) {
        handlePartErrorInternal(throwable, configInstanceId, parts, source, true, false, false)
    }

    /**
     * Unload failure. removePart passes the request's loaded flag as silenceExceptions.
     */
    internal fun ConfiguratorControllerImpl.onPartUnloadingError(
        throwable: Throwable,
        configInstanceId: Long,
        parts: List<BasePart<*>>,
        source: PartChooserItem?,
        silenceExceptions: Boolean
    ) {
        handlePartErrorInternal(throwable, configInstanceId, parts, source, false, true, silenceExceptions)
    }

    /**
     * Marks the parts as pending on the captures, then queues the work. First comes an unload of
     * the parts replaced by the single part, if any. Then the full part list is resolved, its
     * model sets are prepared through ModelsAndPartsReloader, and the result is handed to
     * loadPartsIn3D. Outside the part-loading phases nothing is queued, and an
     * IllegalStateException is reported for the single part.
     */
    private fun ConfiguratorControllerImpl.addParts(
        addingData: PartAddRequest,
        furnitureParts: () -> List<BasePart<*>>,
        associatedTargets: List<PartInstance>
    ) {
        val part = addingData.getPart()
        when (modelState) {
            ModelState.DISPLAYED, ModelState.LOADING_PART_DATA, ModelState.LOADING_PARTS_IN_3D -> {
                // Entering LOADING_PART_DATA here keeps further add and remove calls accepted
                // while this one is queued.
                modelState = ModelState.LOADING_PART_DATA

                if (part != null) {
                    state.updateCaptures(PartAction.WILL_LOAD_FROM_CACHE, addingData.originalConfig, part, addingData.partChooserItem)
                } else {
                    state.updateCaptures(PartAction.WILL_LOAD_FROM_CACHE, addingData.originalConfig, addingData.partChooserItem)
                }

                // Insertion-ordered and duplicate-free. It is shared by the flatMap, onDispose and
                // the error handler, so each reports exactly the parts marked so far.
                val partSet = LinkedHashSet<BasePart<*>>()

                // With a single part, an unload of the parts it replaces is queued first. The
                // queue runs one Single at a time, so that unload ends before the load below
                // starts.
                if (part != null) {
                    partSet.add(part)
                    val instanceId = addingData.originalConfig.instanceId()
                    val single = Single.create<Boolean> { emitter ->
                        view.unloadReplacedParts(instanceId, part, associatedTargets, true, emitter)
                    }
                    startPartModification(single, null)
                }

                // Run on dispose and by cancelAllLoadings, so parts still pending on the captures
                // are flagged as failed.
                val onDispose = {
                    for (loadingPart in partSet) {
                        state.updateCaptures(PartAction.LOADING_FROM_CACHE_ERROR, addingData.originalConfig, loadingPart, addingData.partChooserItem)
                    }
                }

                // fromCallable defers furnitureParts until this Single reaches the head of the
                // queue and is subscribed.
                val single = Single.fromCallable(furnitureParts)
                    .flatMap { allParts: List<BasePart<*>> ->
                        ErrorReport.attachParts(state.displayedState, allParts)
                        // Parts not seen yet get their own WILL_LOAD_FROM_CACHE; the single part
                        // was marked already and is skipped by the set check.
                        for (p in allParts) {
                            if (!partSet.contains(p)) {
                                state.updateCaptures(PartAction.WILL_LOAD_FROM_CACHE, addingData.originalConfig, p, addingData.partChooserItem)
                                partSet.add(p)
                            }
                        }

                        if (part == null) {
                            state.updateCaptures(PartAction.ADDED, addingData.originalConfig, addingData.partChooserItem)
                        }

                        // Set again because an operation that finished earlier in the queue may
                        // have refreshed modelState to DISPLAYED in the meantime.
                        modelState = ModelState.LOADING_PART_DATA
                        // The ReloadRequest predicate turns true once cancelAllLoadings or reset
                        // sets modelState to ABSENT. prepare3dDataForParts yields the parts paired
                        // with their model sets.
                        ModelsAndPartsReloader.reload(
                            ReloadRequest { modelState == ModelState.ABSENT },
                            prepare3dDataForParts(allParts, addingData.workingConfig)
                        )
                    }
                    .doOnSuccess { loaded ->
                        controllerOp { loadPartsIn3D(addingData.originalConfig, loaded.first, loaded.second, addingData.partChooserItem) }
                    }
                    .doOnError { e ->
                        controllerOp { onPartLoadingError(e, addingData.originalConfig.instanceId(), partSet.toList(), addingData.partChooserItem) }
                    }

                // Queued with onDispose, so a cancel before completion still flags the parts.
                startPartModification(single, onDispose)
            }
            else -> {
                // Rejected outside the part-loading phases. The report names only the single part,
                // or no part for theme reloads.
                onPartLoadingError(
                    IllegalStateException("ConfiguratorModel.addPart() called when state = $modelState"),
                    addingData.originalConfig.instanceId(),
                    if (part != null) listOf(part) else emptyList(),
                    addingData.partChooserItem
                )
            }
        }
    }

    /** Hands the downloaded parts to the 3D scene, as displayPendingModels does a state's models. */
    private fun ConfiguratorControllerImpl.loadPartsIn3D(configuration: Configuration, parts: List<BasePart<*>>, contents: ProjectContents, source: PartChooserItem?) {
        // Every part moves from cache loading to WILL_ADD_IN_3D before the loaders start, and
        // modelState becomes LOADING_PARTS_IN_3D.
        val configInstanceId = configuration.instanceId()
        for (part in parts) {
            state.updateCaptures(PartAction.FINISH_CACHE_LOADING, configuration, part, source)
            state.updateCaptures(PartAction.WILL_ADD_IN_3D, configuration, part, source)
        }
        modelState = ModelState.LOADING_PARTS_IN_3D
        // onLoaded goes to one loader only: to the parametric load when parametrics exist, else to
        // the model load. With both present, the model load gets null, so only one loader reports
        // completion.
        val onLoaded = MaterialUtils.CompletionListener { controllerOp { onPartDisplayed(configInstanceId, parts, source) } }
        if (contents.hasModels()) {
            CommandFactory.instance.createModelLoad(contents.models, false, if (contents.hasParametrics()) null else onLoaded,
                ChooserLoadErrorCallback(0, configInstanceId, this@ConfiguratorModel, this, parts, source))
        }
        if (contents.hasParametrics()) {
            CommandFactory.instance.createModelParamLoad(contents.parametrics, onLoaded,
                ChooserLoadErrorCallback(1, configInstanceId, this@ConfiguratorModel, this, parts, source))
        }
        // With no content, no loader runs, so completion is reported directly.
        if (!contents.hasContent()) onPartDisplayed(configInstanceId, parts, source)
    }

    /**
     * Starts the Single at once only when the queue held nothing before this offer; otherwise the
     * finishing head launches it.
     */
    private fun ConfiguratorControllerImpl.startPartModification(partSingle: Single<*>, onDispose: (() -> Unit)?) {
        partSingles.offer(Pair(partSingle, onDispose))
        if (partSingles.size == 1) {
            subscribreToPartSingle(partSingle, onDispose)
        }
    }

    /**
     * Subscribes one queued operation. Its finish hook removes the operation from the queue,
     * matched by Pair equality on the same Single and callback, then subscribes the new head. If
     * cancelAllLoadings already cleared the queue, the removal fails and the chain stops.
     */
    private fun ConfiguratorControllerImpl.subscribreToPartSingle(toSubscribe: Single<*>, onDispose: (() -> Unit)?) {
        // once a part operation ends, the next queued one is launched
        val onFinishActions = listOf({
            if (partSingles.remove(Pair(toSubscribe, onDispose))) {
                val toLaunch = partSingles.peek()
                if (toLaunch != null) {
                    subscribreToPartSingle(toLaunch.first, toLaunch.second)
                }
            }
        })
        val onFinish = { onFinishActions.forEach { it() } }
        // onDispose runs only when the subscription is disposed, while doFinally runs after
        // success, error or dispose.
        val onDisposeActions = listOf({ onDispose?.invoke() })
        val onDisposed = { onDisposeActions.forEach { it() } }
        analytics.track(ModelStateSubscriptions.PARTS) {
            // Both subscribe handlers are empty; the part Singles built in addParts and removePart
            // handle their errors in their own doOnError.
            toSubscribe.doOnDispose(onDisposed).doFinally(onFinish).subscribe({}, {})
        }
    }

    /**
     * Picks the first file in the order Model.files().listFiles returns, or absent when the
     * directory holds none with that extension.
     */
    private fun firstFileForExtension(directory: File, extension: String): Optional<File> {
        val results = filesForExtension(directory, extension)
        return if (results.isEmpty()) Optional.absent() else Optional.of(results[0])
    }

    private fun filesForExtension(directory: File, extension: String): List<File> {
        // Paths come back as strings and are wrapped as File objects.
        val files = Model.files().listFiles(directory.absolutePath, extension)
        return files.map { File(it) }
    }

    /**
     * Copies the displayed configuration's options into the session option data. Does nothing when
     * the id is not in the project.
     */
    internal fun ConfiguratorControllerImpl.updateConfigurationOptions(configurationInstanceId: Long) {
        val optConfig = state.displayedState.project.getConfiguration(configurationInstanceId, true)
        if (optConfig.isPresent) {
            AppSession.optionData().updateFromConfiguration(optConfig.get())
        }
    }

    /**
     * Brings the room configuration in line with the current 3D mode. When the mode displays it, a
     * hidden one is passed as a copy to setFlagN. Otherwise the visible one is removed from the 3D
     * view and hidden only once that removal succeeds.
     */
    private fun updateRoomConfigurationVisibility() = controllerOp {
        if (state.mode3d.displayRoomConfiguration()) {
            if (state.displayedState.project.hasHiddenRoomConfiguration()) {
                setFlagN(listOf(state.displayedState.project.roomConfiguration(true).get().copy()))
            }
        } else {
            val toRemove = state.displayedState.project.roomConfiguration(false)
            if (toRemove.isPresent) {
                MaterialUtils.postStringEvent(null, toRemove.get().instanceId(), -1L, false,
                    { state.displayedState.project.hideRoomConfiguration() },
                    { error -> onFurnitureRemovingError(error) })
            }
        }
    }

    /**
     * Starts a full state load. A running state load is cancelled first, the pending state is
     * stored, and its model data is prepared.
     */
    fun setState(pendingState: ProjectState) = controllerOp {
        when (modelState) {
            ModelState.LOADING_DATA, ModelState.LOADING_IN_3D -> {
                // cancelAllLoadings also disposes queued part operations and sets ABSENT, which
                // the LOADING_DATA assignment below replaces.
                cancelAllLoadings()
                view.release()
            }
            else -> {
            }
        }
        state.setPendingState(pendingState)
        ErrorReport.attachState(pendingState)
        // An additive load in a mode that does not show the room configuration hides it in the
        // pending project before its data is prepared.
        if (pendingState.loadMode.isAdditive && !state.mode3d.displayRoomConfiguration()) {
            pendingState.project.hideRoomConfiguration()
        }
        modelState = ModelState.LOADING_DATA
        // The view gets a cancel action that ends all loadings.
        view.setMode(state.mode3d, Optional.of<Action>(Action { cancelAllLoadings() }))
        analytics.track(ModelStateSubscriptions.MODELS) {
            // On success the data replaces state.pendingData and modelState moves to LOADING_IN_3D
            // before displayPendingModels runs. Preparation failures go to onModelError with
            // ERROR_ON_MODEL.
            prepare3dData(pendingState).subscribe({ preparedData ->
                controllerOp {
                    state.pendingData.replaceAll(preparedData)
                    modelState = ModelState.LOADING_IN_3D
                    displayPendingModels(pendingState)
                }
            }, { error ->
                controllerOp { onModelError(error, Strings.ERROR_ON_MODEL) }
            })
        }
    }

    /**
     * Completes one state load. In LOADING_IN_3D, the last outstanding load recomputes modelState
     * into a part phase, sets the load mode to IDLE and releases the view. POIC startup is then
     * decided, and the loaded state replaces the displayed one. In LOADING_DATA the state is
     * replaced and modelState kept; any other phase is reported silently.
     */
    internal fun ConfiguratorControllerImpl.onStateLoaded(loadedState: ProjectState) {
        // Decremented even for loads that never incremented it, which is why displayPendingModels
        // clamps the count.
        modelsLoadingIn3D--
        when (modelState) {
            ModelState.LOADING_IN_3D -> {
                // Example: two additive loads put the count at 2. The first call here leaves 1 and
                // stays in LOADING_IN_3D; the second reaches 0 and refreshes.
                if (modelsLoadingIn3D <= 0) {
                    refreshPartLoadingState()
                    state.setLoadMode(ProjectState.LoadMode.IDLE)
                } else {
                    modelState = ModelState.LOADING_IN_3D
                }
                if (modelsLoadingIn3D <= 0) {
                    view.release()
                }
                // POIC starts only when ModelConfiguration enables it and the load is clean or a
                // replacement. It is then turned off when the state is not configurable, when the
                // selected or single configuration uses in-app config, or when its banner is
                // enabled without the accessory chooser. With no such configuration it stays on.
                var startPOIC = ModelConfiguration.enablePOICAtStartup && (loadedState.loadMode.isClean || loadedState.loadMode.isReplacement)
                if (startPOIC) {
                    if (loadedState.isConfigurable()) {
                        val configuration = loadedState.selectedOrSingle().orNull()
                        if (configuration != null) {
                            if (!configuration.useInAppConfig()) {
                                val mode = TopBannerRecap.bannerMode(configuration)
                                if (mode.isBannerEnabled && !mode.displayAccessoryChooser) {
                                    startPOIC = false
                                }
                            } else {
                                startPOIC = false
                            }
                        }
                    } else {
                        startPOIC = false
                    }
                }
                if (startPOIC) {
                    presenter.setPoicEnabled(true, false)
                    analytics.track("POIC_ENABLING_STARTUP", DelayedEnableCompletable(this))
                } else if (!state.mode3d.useCamera() && loadedState.resetView) {
                    if (ModelConfiguration.isScreenshotGenerator) {
                        presenter.setPoicEnabled(true, false)
                    } else {
                        presenter.setPoicEnabled(false, true)
                    }
                }
                // The displayed state is replaced only after the POIC decision, which reads
                // loadedState directly.
                state.replaceState(loadedState)
                presenter.reset()
            }
            ModelState.LOADING_DATA -> {
                state.replaceState(loadedState)
                state.setLoadMode(ProjectState.LoadMode.IDLE)
                modelState = ModelState.LOADING_DATA
            }
            else -> {
                Controllers.errors().show(ErrorReport.silent(IllegalStateException("ConfiguratorModel.onStateLoaded() called when model state = $modelState")).error)
            }
        }
    }

    /**
     * True only when both the displayed and pending projects have a room configuration, the mode
     * displays it, and the load is additive. The two configurations are not compared here.
     */
    private fun willRoomConfigBeReplaced(mode3d: Mode3d, currentState: ProjectState, pendingState: ProjectState): Boolean {
        val pendingRoomConfig = pendingState.project.roomConfiguration(false)
        val loadedRoomConfig = currentState.project.roomConfiguration(false)
        return loadedRoomConfig.isPresent && mode3d.displayRoomConfiguration() && pendingState.loadMode.isAdditive && pendingRoomConfig.isPresent
    }

    /**
     * Unloads the request's part and the parts furnitureParts returns for the displayed state. The
     * part is required (!!). Outside the part-loading phases, an IllegalStateException is reported
     * with no parts.
     */
    fun removePart(removingData: PartRemoveRequest, synchronous: Boolean) = controllerOp {
        val furnitureParts = { removingData.furnitureParts(state.displayedState) }
        when (modelState) {
            ModelState.DISPLAYED, ModelState.LOADING_PART_DATA, ModelState.LOADING_PARTS_IN_3D -> {
                modelState = ModelState.LOADING_PART_DATA
                state.updateCaptures(PartAction.WILL_UNLOAD_FROM_CACHE, removingData.configuration, removingData.part!!, removingData.partChooserItem)
                val unloadingParts = LinkedHashSet<BasePart<*>>()
                // The handler records the parts as unloading and removes them on the loader thread.
                val unloadParts: (List<BasePart<*>>) -> Unit = PartsRemovalHandler(this@ConfiguratorModel, removingData, unloadingParts)
                // A synchronous removal runs the handler now; it bypasses the queue and does not
                // wait for queued operations.
                if (synchronous) {
                    unloadParts(furnitureParts())
                } else {
                    // On dispose or cancel, every part the handler recorded as unloading is
                    // flagged with UNLOADING_FROM_CACHE_ERROR.
                    val onDispose = {
                        for (part in unloadingParts) {
                            state.updateCaptures(PartAction.UNLOADING_FROM_CACHE_ERROR, removingData.configuration, part, removingData.partChooserItem)
                        }
                    }
                    // Unlike addParts, Single.just evaluates furnitureParts now, against the
                    // displayed state at call time; only the handler runs when the Single is
                    // subscribed.
                    val single = Single.just(furnitureParts())
                        .doOnSuccess(unloadParts)
                        .doOnError { error ->
                            controllerOp {
                                onPartUnloadingError(error, removingData.configuration.instanceId(), unloadingParts.toList(),
                                    removingData.partChooserItem, removingData.loaded)
                            }
                        }
                    startPartModification(single, onDispose)
                }
            }
            else -> {
                onPartUnloadingError(
                    IllegalStateException("ConfiguratorModel.removePart() called when state = $modelState"),
                    removingData.configuration.instanceId(),
                    emptyList(),
                    removingData.partChooserItem,
                    removingData.loaded
                )
            }
        }
    }

    /**
     * Each queued callback runs directly, including for operations never subscribed, so their
     * parts are flagged as failed. Clearing the queue makes the running head's finish hook find
     * nothing to remove, which stops the chain. The pending state and reloader work are cancelled,
     * and modelState returns to ABSENT.
     */
    private fun cancelAllLoadings() {
        for (partSingle in partSingles) {
            partSingle.second?.invoke()
        }
        partSingles.clear()
        controllerOp { state.cancelPendingState() }
        ModelsAndPartsReloader.cancelAll()
        modelState = ModelState.ABSENT
    }

    /**
     * Derives the part phase from state.willHappen. Any pending cache load or unload gives
     * LOADING_PART_DATA; otherwise any pending 3D load or unload gives LOADING_PARTS_IN_3D;
     * otherwise DISPLAYED. For example, one LOADING_IN_3D entry and none from cache gives
     * LOADING_PARTS_IN_3D. It never returns a full-state phase, which is how onStateLoaded leaves
     * LOADING_IN_3D.
     */
    internal fun ConfiguratorControllerImpl.refreshPartLoadingState() {
        val loadingFromCache = state.willHappen.values.any { partStates ->
            partStates.any { it.eventType == LoadingStep.LOADING_FROM_CACHE || it.eventType == LoadingStep.UNLOADING_FROM_CACHE }
        }
        modelState = if (!loadingFromCache) {
            val loadingIn3D = state.willHappen.values.any { partStates ->
                partStates.any { it.eventType == LoadingStep.LOADING_IN_3D || it.eventType == LoadingStep.UNLOADING_FROM_3D }
            }
            if (loadingIn3D) ModelState.LOADING_PARTS_IN_3D else ModelState.DISPLAYED
        } else {
            ModelState.LOADING_PART_DATA
        }
    }

    /**
     * Splits the pending project's configurations into standard and parametric groups. Each
     * configuration carries its accessories, and its shades paired with the instance state of each
     * shade's parent location. Grouping runs now; buildModelPreloads runs when the Single is
     * subscribed, with no scheduler set here.
     */
    private fun prepare3dData(pendingState: ProjectState): Single<ProjectContents> {
        val configurations = ArrayList<Configuration>(5)
        configurations.addAll(pendingState.project.allConfigurations())
        val documents = ArrayList<Document>()
        // A server capture contributes its photo as a document. The chained Guava Optional.get
        // calls throw if the capture or photo is absent, before any Single exists.
        if (pendingState.project.environment().type() == EnvironmentType.SERVER_CAPTURE) {
            val document = pendingState.project.environment().serverCaptures().capture().get().photo().get().asDocument()
            documents.add(document)
        }
        val standardConfigurations = ArrayList<Configuration>()
        // LinkedHashMap keeps the project's configuration order in both groups.
        val standardAccessories = LinkedHashMap<Configuration, List<Accessory>>()
        val standardShades = LinkedHashMap<Configuration, List<Pair2<Shade, InstanceState>>>()
        val parametricConfigurations = ArrayList<Configuration>()
        val parametricAccessories = LinkedHashMap<Configuration, List<Accessory>>()
        val parametricShades = LinkedHashMap<Configuration, List<Pair2<Shade, InstanceState>>>()
        for (config in configurations) {
            val targetConfigurations: MutableList<Configuration>
            val targetAccessories: MutableMap<Configuration, List<Accessory>>
            val targetShades: MutableMap<Configuration, List<Pair2<Shade, InstanceState>>>
            if (config.isParametric()) {
                targetConfigurations = parametricConfigurations
                targetAccessories = parametricAccessories
                targetShades = parametricShades
            } else {
                targetConfigurations = standardConfigurations
                targetAccessories = standardAccessories
                targetShades = standardShades
            }
            targetConfigurations.add(config)
            targetAccessories[config] = config.accessories().values.toList()
            val shades = ArrayList<Pair2<Shade, InstanceState>>()
            for (shade in config.shades().values) {
                shades.add(Pair2(shade, config.instanceState(shade.relationship().location().parentId)))
            }
            targetShades[config] = shades
        }
        val automaticPositioning = pendingState.loadMode.automaticPositioning()
        return Single.create { subscriber ->
            subscriber.onSuccess(
                ModelLoaders.buildModelPreloads(
                    standardConfigurations, standardAccessories, standardShades,
                    parametricConfigurations, parametricAccessories, parametricShades,
                    documents, automaticPositioning
                )
            )
        }
    }

    /**
     * Sorts parts into accessories and shades and builds their model sets against a copy of the
     * configuration taken now, so later edits to the working configuration do not reach the
     * builder. Shade instance states are read from the original configuration. The result pairs
     * the unchanged part list with the sets and is computed on the computation scheduler.
     */
    private fun prepare3dDataForParts(parts: List<BasePart<*>>, configuration: Configuration): Single<Pair2<List<BasePart<*>>, ProjectContents>> {
        val accessories = ArrayList<Accessory>()
        val shades = ArrayList<Pair2<Shade, InstanceState>>()
        val configurationCopy = configuration.copy()
        for (part in parts) {
            if (part is Accessory) {
                accessories.add(part)
                continue
            }
            if (part is Shade) {
                shades.add(Pair2(part, configuration.instanceState(part.relationship().location().parentId)))
                continue
            }
            // Parts of any other type are reported silently and left out of the model sets, but
            // they stay in the returned part list.
            Controllers.errors().show(ErrorReport.silent(IllegalArgumentException("Unknow part type, cannot download models !")).error)
        }
        return Single.zip(
            Single.just(parts),
            Single.create<ProjectContents> { emitter ->
                emitter.onSuccess(ModelLoaders.createModelSets(configurationCopy, accessories, shades))
            },
            BiFunction<List<BasePart<*>>, ProjectContents, Pair2<List<BasePart<*>>, ProjectContents>> { loadedParts, preparedData ->
                Pair2(loadedParts, preparedData)
            }
        ).subscribeOn(Schedulers.computation())
    }

    /**
     * Prepares models for the loader. When a furniture JSON path is set, furniture models take it
     * as their primary file, and accessories with parentId -1 get the zero position and libGDX's
     * identity rotation. Then each model whose primary file ends in i3db or bm3 gets loader
     * metadata; other extensions are left as they are.
     */
    private fun ConfiguratorControllerImpl.convertModels(models: List<Model3D<File>>) {
        val furnitureJsonPath = modelHelper.furnitureJsonPath()
        if (furnitureJsonPath != null) {
            val furnitureJson = File(furnitureJsonPath)
            for (model in models) {
                when (model.type) {
                    Model3D.Type.furniture -> model.primary = furnitureJson
                    Model3D.Type.accessory -> if (model.parentId == -1L) {
                        model.pose = Model3D.Pose(Vector3(), Quaternion())
                    }
                    else -> {
                    }
                }
            }
        }
        for (model in models) {
            // Models without a primary file are skipped.
            val jsonFile = model.primary ?: continue
            when (AppUtils.extensionOf(jsonFile.absolutePath)) {
                "i3db" -> {
                    // The whole i3db file is read into memory and passed along with its folder. A
                    // read failure becomes an IllegalArgumentException.
                    val i3dbFile = File(jsonFile.absolutePath)
                    val stream = try {
                        ByteArrayInputStream(FileUtils.readFileToByteArray(i3dbFile))
                    } catch (e: IOException) {
                        throw IllegalArgumentException("Cannot read i3db file", e)
                    }
                    val i3dbData = StreamParams(i3dbFile.parentFile.absolutePath)
                    i3dbData.stream = stream
                    model.metadata = i3dbData
                }
                "bm3" -> {
                    // A bm3 file is a zip. It is extracted into the TEMP directory, its json, bin
                    // and pack files are read into memory, and the folder is deleted afterwards.
                    val bm3Data = Bm3ModelData()
                    val outputFolder = File(Model.files().directoryFor(DirectoryType.TEMP))
                    val zipPath = jsonFile.absolutePath
                    val outputPath = outputFolder.absolutePath
                    val buffer = ByteArray(1024)
                    val outputDirectory = File(outputPath)
                    if (!outputDirectory.exists()) {
                        outputDirectory.mkdirs()
                    }
                    val zip = ZipInputStream(FileInputStream(zipPath))
                    try {
                        var entry = zip.nextEntry
                        while (entry != null) {
                            val newFile = File(outputPath + File.separator + entry.name)
                            // An entry whose canonical path is not under the output directory
                            // aborts extraction with an IOException.
                            if (!newFile.canonicalPath.startsWith(outputDirectory.canonicalPath + File.separator)) {
                                throw IOException("Entry outside of target directory : " + entry.name)
                            }
                            val newFileFolder = newFile.parentFile
                            if (!newFileFolder.exists() && !newFileFolder.mkdirs()) {
                                throw IOException("Cannot create directory : " + newFileFolder.absolutePath)
                            }
                            // Copied in 1024-byte chunks until read returns no more data.
                            FileOutputStream(newFile).use { output ->
                                var read = zip.read(buffer)
                                while (read > 0) {
                                    output.write(buffer, 0, read)
                                    read = zip.read(buffer)
                                }
                            }
                            entry = zip.nextEntry
                        }
                    } finally {
                        zip.closeEntry()
                        zip.close()
                    }
                    val json = firstFileForExtension(outputFolder, "json")
                    val binFiles = filesForExtension(outputFolder, "bin")
                    val pack = firstFileForExtension(outputFolder, "pack")
                    // Requires one json file and at least one bin file, else throws
                    // IllegalArgumentException.
                    require(json.isPresent && binFiles.isNotEmpty()) {
                        "Missing files for bm3 : json : ${json.isPresent} bin : ${binFiles.size}"
                    }
                    // The json is parsed and printed back as a string in standard JSON output
                    // form.
                    val jsonContent = JsonReader().parse(FileHandle(json.get())).prettyPrint(JsonWriter.OutputType.json, 0)
                    val binIndexes = LinkedHashMap<String, Int>()
                    val streams = ArrayList<ByteArrayInputStream>()
                    // Binaries are indexed in list order, and the pack, if any, comes last. For
                    // example, a.bin and b.bin with a pack give a.bin 0, b.bin 1 and packIndex 2.
                    var index = -1
                    for (binFile in binFiles) {
                        streams.add(ByteArrayInputStream(FileUtils.readFileToByteArray(binFile)))
                        index++
                        binIndexes[binFile.name] = index
                    }
                    if (pack.isPresent) {
                        streams.add(ByteArrayInputStream(FileUtils.readFileToByteArray(pack.get())))
                        index++
                        bm3Data.packIndex = index
                    }
                    bm3Data.binaries = streams.toTypedArray()
                    bm3Data.json = jsonContent
                    bm3Data.offset = 0
                    bm3Data.binaryIndexes = binIndexes
                    model.metadata = bm3Data
                    // Deleting the TEMP folder after each bm3 keeps the next bm3's json and bin
                    // lookups from finding these files.
                    Model.files().delete(outputFolder.absolutePath)
                }
            }
        }
    }

    /**
     * Applies a prepared state to the 3D view. When the engine is not ready, or the state needs
     * another 3D mode, it parks the state in WAITING_FOR_3D for onFinishLoading3DMode. Otherwise
     * it sets up the capture camera and mask, updates the draft store, and removes configurations
     * the state drops. For additive loads it then starts the model and parametric loaders, whose
     * completion calls onStateLoaded.
     */
    private fun ConfiguratorControllerImpl.displayPendingModels(pendingState: ProjectState) {
        menus.closeMainMenu(false)
        menus.closeSecondaryMenu(false)
        // With the engine not ready, the state waits for the 3D view as for a mode switch:
        // onFinishLoading3DMode resumes it once the engine has drawn its first frame.
        if (!MaterialUtils.isInitialized()) {
            modelState = ModelState.WAITING_FOR_3D
            state.pendingState = pendingState
            return
        }
        // The load mode is set before the mode check, so a switch leaves it set; the re-entry from
        // onFinishLoading3DMode sets it again.
        state.setLoadMode(pendingState.loadMode)

        // 3D mode the pending state needs, null when the current one fits
        val mode3d: Mode3d? = if (pendingState.preferred3dMode.isPresent) {
            pendingState.preferred3dMode.get()
        } else if (pendingState.loadMode.isClean) {
            val defaultMode = ControllerUtils.resolveMode3d(pendingState)
            when (pendingState.project.environment().type()) {
                EnvironmentType.SERVER_CAPTURE, EnvironmentType.USER_CAPTURE, EnvironmentType.WHITEPAGE_CAPTURE -> {
                    state.pendingCaptureDisplay = true
                    defaultMode
                }
                EnvironmentType.ROOM_3D, EnvironmentType.WHITEPAGE_DRAFT -> defaultMode
                else -> if (state.mode3d.needsSpecificEnvironment() || defaultMode.needsSpecificEnvironment()) defaultMode else null
            }
        } else if (pendingState.project.environment().type() == EnvironmentType.WHITEPAGE_DRAFT) {
            ControllerUtils.resolveMode3d(pendingState)
        } else {
            null
        }

        // The preferred mode is cleared before parking, so the resumed state does not request it
        // again.
        if (mode3d != null && mode3d != state.mode3d) {
            pendingState.preferred3dMode = Optional.absent()
            modelState = ModelState.WAITING_FOR_3D
            state.pendingState = pendingState
            changeMode3d(mode3d)
            return
        }

        // Capture setup runs for clean loads, or for loads that leave furniture alone, and only
        // while the current mode displays a capture.
        if ((pendingState.loadMode.isClean || !pendingState.loadMode.changesFurnitures()) && state.mode3d.displayCapture()) {
            // Since the mode displays a capture here, the current capture is kept unless a clean
            // capture load set pendingCaptureDisplay.
            val keepCurrentCapture = state.mode3d.displayCapture() && !state.pendingCaptureDisplay
            val currentEnvironment = state.displayedState.project.environment()
            val pendingEnvironment = pendingState.project.environment()
            val currentCapture: Optional<out Capture>
            val currentMask: Optional<BaseCapture.Mask>
            if (keepCurrentCapture) {
                currentCapture = currentEnvironment.currentCapture()
                // A mask is read only from user and whitepage captures.
                currentMask = if (currentCapture.isPresent) {
                    when (currentEnvironment.type()) {
                        EnvironmentType.USER_CAPTURE, EnvironmentType.WHITEPAGE_CAPTURE ->
                            if (currentCapture.isPresent) {
                                Optional.fromNullable((currentCapture.get() as BaseCapture).mask())
                            } else {
                                Optional.absent()
                            }
                        else -> Optional.absent()
                    }
                } else {
                    Optional.absent()
                }
            } else {
                currentCapture = Optional.absent()
                currentMask = Optional.absent()
            }

            val pendingCapture: Optional<out Capture> = when (pendingEnvironment.type()) {
                EnvironmentType.SERVER_CAPTURE -> pendingEnvironment.serverCaptures().capture()
                EnvironmentType.USER_CAPTURE -> pendingEnvironment.userCaptures().first()
                EnvironmentType.WHITEPAGE_CAPTURE -> pendingEnvironment.whitePageCaptures().capture()
                else -> Optional.absent()
            }

            // A capture without a displayable photo is reported through handleError, and the
            // camera is left as it is.
            if (!pendingCapture.isPresent || !pendingCapture.get().photoToDisplay().isPresent) {
                handleError(IllegalStateException("Invalid project capture"))
            } else {
                // captureChanged is false only when a current capture exists with an equal photo.
                // For the same photo file, user and whitepage captures are reposted only if the
                // mask differs.
                val captureChanged = !(currentCapture.isPresent &&
                        Objects.equal(pendingCapture.get().photoToDisplay(), currentCapture.get().photoToDisplay()))
                val baseCaptureToLoad: BaseCapture? = when (pendingEnvironment.type()) {
                    // Server captures are reposted whatever captureChanged says. A CaptureCamera
                    // is built from the capture's focal length, sensor height, position and
                    // rotation, then a null pixmap is posted, as loadMaskOf posts for an invalid
                    // mask. The branch yields null, so the block below is skipped.
                    EnvironmentType.SERVER_CAPTURE -> {
                        val camera = CaptureCamera()
                        val serverCapture = pendingCapture.get() as ServerCapture
                        try {
                            camera.focalLength = serverCapture.focalLength().toFloat()
                            camera.sensorSize = serverCapture.sensorHeight().toFloat()
                            val position = serverCapture.position()
                            camera.position = Vector3(position.x, position.y, position.z)
                            val rotation = serverCapture.rotation()
                            camera.rotation = Quaternion(rotation.alpha, rotation.red, rotation.green, rotation.blue)
                            camera.photo = Pixmap(FileHandle(serverCapture.photoToDisplay().get()))
                            MaterialUtils.postCameraEvent(null, null, camera)
                            MaterialUtils.postPixmapEvent(null, { error -> Controllers.errors().show(ErrorReport.silent(error).error) }, null)
                            state.pendingCaptureDisplay = false
                        } catch (e: Exception) {
                            // Failures are shown as ERROR_PROJECT_INVALID, and the load goes on.
                            onModelError(e, Strings.ERROR_PROJECT_INVALID)
                        }
                        null
                    }
                    EnvironmentType.USER_CAPTURE -> pendingCapture.get() as BaseCapture
                    EnvironmentType.WHITEPAGE_CAPTURE -> pendingCapture.get() as BaseCapture
                    else -> null
                }
                if (baseCaptureToLoad != null) {
                    // User and whitepage captures set direction, field of view, position, up and
                    // photo, then load the mask. pendingCaptureDisplay is cleared only on success.
                    val camera = CaptureResult()
                    if (captureChanged || !Objects.equal(Optional.fromNullable(baseCaptureToLoad.mask()), currentMask)) {
                        try {
                            val cameraDirection = baseCaptureToLoad.cameraDirection
                            camera.direction.set(cameraDirection.x, cameraDirection.y, cameraDirection.z)
                            camera.fieldOfView = baseCaptureToLoad.fov
                            val cameraPosition = baseCaptureToLoad.cameraPosition
                            camera.position.set(cameraPosition.x, cameraPosition.y, cameraPosition.z)
                            val cameraUp = baseCaptureToLoad.cameraUp
                            camera.up.set(cameraUp.x, cameraUp.y, cameraUp.z)
                            camera.pixmap = Pixmap(FileHandle(baseCaptureToLoad.photoToDisplay().get()))
                            MaterialUtils.postTransformEvent(null, null, camera)
                            loadMaskOf(baseCaptureToLoad)
                            state.pendingCaptureDisplay = false
                        } catch (e: Exception) {
                            onModelError(e, Strings.ERROR_PROJECT_INVALID)
                        }
                    }
                }
            }
        }

        try {
            // A draft store failure is reported but does not stop the load.
            drafts.store.update(pendingState, true)
        } catch (e: Exception) {
            onModelError(e, Strings.ERROR_PROJECT_INVALID)
        }

        // configurations that the pending state drops are removed from the 3D first
        val waitForRemoval: Boolean
        // Loads that change no furniture remove nothing. Others remove every displayed
        // configuration on a clean load, or only the room configuration about to be replaced; a
        // negative load adds its configurationsToRemove. Non-additive loads then wait:
        // onStateLoaded runs from the last removal's success callback, or at once when nothing is
        // removed.
        if (!pendingState.loadMode.changesFurnitures()) {
            waitForRemoval = false
        } else {
            val toRemove = ArrayList<Configuration>()
            waitForRemoval = !pendingState.loadMode.isAdditive
            if (pendingState.loadMode.isClean) {
                toRemove.addAll(state.displayedState.project.allConfigurations())
            } else {
                val loadedRoomConfig = state.displayedState.project.roomConfiguration(false)
                if (willRoomConfigBeReplaced(state.mode3d, state.displayedState, pendingState)) {
                    toRemove.add(loadedRoomConfig.get())
                }
            }
            if (pendingState.loadMode.isNegative) {
                toRemove.addAll(pendingState.configurationsToRemove)
            }
            val replacement = pendingState.loadMode.isReplacement
            if (toRemove.isNotEmpty()) {
                for (i in toRemove.indices) {
                    val instanceId = toRemove[i].instanceId()
                    // Example: with three configurations to remove, three removals are posted, and
                    // only the third carries onStateLoaded when waitForRemoval is set.
                    if (i == toRemove.size - 1) {
                        MaterialUtils.postStringEvent(null, instanceId, -1L, replacement, {
                            pendingState.project.removeConfiguration(instanceId)
                            if (waitForRemoval) {
                                onStateLoaded(pendingState)
                            }
                        }, { error -> onFurnitureRemovingError(error) })
                    } else {
                        MaterialUtils.postStringEvent(null, instanceId, -1L, replacement,
                            { pendingState.project.removeConfiguration(instanceId) },
                            { error -> onFurnitureRemovingError(error) })
                    }
                }
            } else if (waitForRemoval) {
                onStateLoaded(pendingState)
            }
        }
        // Non-additive loads finish through the removal callbacks and load nothing here.
        if (waitForRemoval) {
            return
        }

        // Only additive furniture changes load prepared models; all other cases complete at once.
        if (pendingState.loadMode.isAdditive && pendingState.loadMode.changesFurnitures()) {
            val preparedData = state.pendingData
            if (preparedData.hasContent()) {
                // Clamped because onStateLoaded also decrements for loads that never incremented;
                // for example, -1 becomes 0, then 1.
                modelsLoadingIn3D = Math.max(0, modelsLoadingIn3D)
                modelsLoadingIn3D++
                val replacements = ArrayList<Configuration>()
                // When a different room configuration replaces the displayed one, a copy of the
                // old one is kept so onModelErrorIn3D can put it back on failure.
                if (willRoomConfigBeReplaced(state.mode3d, state.displayedState, pendingState)
                    && state.displayedState.project.roomConfiguration(false).get() != pendingState.project.roomConfiguration(false).orNull()
                ) {
                    val configuration = state.displayedState.project.roomConfiguration(false).get().copy()
                    replacements.add(configuration)
                }
                if (preparedData.hasModels()) {
                    val replacement = pendingState.loadMode.isReplacement
                    var onModelsLoaded: (() -> Unit)? = null
                    // Without parametrics, the model load completes the state; with them, only the
                    // parametric load does, so only one of the two loaders calls onStateLoaded.
                    if (!preparedData.hasParametrics()) {
                        onModelsLoaded = { onStateLoaded(pendingState) }
                    }
                    try {
                        convertModels(preparedData.models)
                    } catch (e: Exception) {
                        // A conversion failure completes the state with a copy stripped of all
                        // configurations, which also decrements the counter. It then reports the
                        // error and skips both loaders.
                        val rollbackState = pendingState.copy()
                        for (configuration in rollbackState.project.allConfigurations()) {
                            rollbackState.project.removeConfiguration(configuration.instanceId())
                        }
                        onStateLoaded(rollbackState)
                        onModelError(e, Strings.ERROR_ON_MODEL)
                        return
                    }
                    val onModelsError = MaterialUtils.ErrorListener { error ->
                        onModelErrorIn3D(error, Strings.ERROR_ON_MODEL, pendingState, replacements)
                    }
                    // A missing file at start is routed to the same error listener as a failure
                    // during loading.
                    try {
                        CommandFactory.instance.createModelLoad(preparedData.models, replacement,
                            onModelsLoaded?.let { loaded -> MaterialUtils.CompletionListener { loaded() } }, onModelsError)
                    } catch (e: FileNotFoundException) {
                        onModelsError.onError(e)
                    }
                }
                if (preparedData.hasParametrics()) {
                    val draftModels = preparedData.parametrics
                    val onDraftsError = MaterialUtils.ErrorListener { error ->
                        onModelErrorIn3D(error, Strings.ERROR_PROJECT_INVALID, pendingState, replacements)
                    }
                    try {
                        CommandFactory.instance.createModelParamLoad(draftModels, { onStateLoaded(pendingState) }, onDraftsError)
                    } catch (e: FileNotFoundException) {
                        onDraftsError.onError(e)
                    }
                }
            } else {
                // Nothing was prepared, so the state completes at once.
                onStateLoaded(pendingState)
            }
        } else {
            onStateLoaded(pendingState)
        }
    }

    /**
     * Common model error path. With no state load outstanding, modelState is recomputed from
     * willHappen and the view's loading is aborted; otherwise LOADING_IN_3D is kept for the
     * remaining loads. FurnitureNoRoomException replaces the given message with
     * ERROR_ON_MODEL_NO_ROOM before the report is shown, and modelHelper is told of the error.
     */
    private fun ConfiguratorControllerImpl.onModelError(throwable: Throwable, errorMessageParam: Strings) {
        var errorMessage = errorMessageParam
        if (modelsLoadingIn3D <= 0) {
            refreshPartLoadingState()
            view.abortLoading()
        } else {
            modelState = ModelState.LOADING_IN_3D
        }
        if (throwable is FurnitureNoRoomException) {
            errorMessage = Strings.ERROR_ON_MODEL_NO_ROOM
        }
        controllerOp {
            val report = ErrorReport.of(throwable)
            report.withMessage(Model.instance().text(errorMessage))
            Controllers.errors().show(report.error)
        }
        modelHelper.onError(throwable)
    }

    /**
     * Decrements before onModelError so that call sees the remaining count: one failing load goes
     * from 1 to 0 and aborts the view. The pending state is then rolled back, and kept
     * replacements are passed to setFlagN, with room ones hidden first. A rollback failure is
     * shown silently.
     */
    fun ConfiguratorControllerImpl.onModelErrorIn3D(
        throwable: Throwable,
        errorMessage: Strings,
        pendingState: ProjectState,
        replacements: List<Configuration>
    ) {
        modelsLoadingIn3D--
        onModelError(throwable, errorMessage)
        try {
            state.rollbackState(pendingState)
        } catch (e: Exception) {
            Controllers.errors().show(ErrorReport.silent(e).error)
        }
        for (configuration in replacements) {
            if (configuration.isRoom()) {
                state.displayedState.project.hideRoomConfiguration()
            }
        }
        if (replacements.isNotEmpty()) {
            setFlagN(replacements)
        }
    }

    /**
     * Always aborts the view's loading, but recomputes modelState only when no state load is
     * outstanding.
     */
    fun ConfiguratorControllerImpl.onFurnitureRemovingError(throwable: Throwable) {
        if (modelsLoadingIn3D <= 0) {
            refreshPartLoadingState()
        }
        view.abortLoading()
        val errors = Controllers.errors()
        val report = ErrorReport.of(throwable)
        report.withMessage(Model.instance().text(Strings.ERROR_ON_MODEL_REMOVE))
        errors.show(report.error)
    }

    /**
     * Completion of a part load in 3D, accepted only in the part-loading phases. For a theme item,
     * theme loading is ended on the configuration if it still exists. Each part is marked ADDED
     * even when the configuration is gone; then options, change listeners and modelState are
     * updated.
     */
    private fun ConfiguratorControllerImpl.onPartDisplayed(configInstanceId: Long, parts: List<BasePart<*>>, source: PartChooserItem?) {
        when (modelState) {
            ModelState.LOADING_PART_DATA, ModelState.LOADING_PARTS_IN_3D -> {
                val configuration = state.displayedState.project.getConfiguration(configInstanceId, true)
                if (configuration.isPresent && source != null
                    && source.type() == PartChooserItem.PartChooserItemType.THEME_ITEM
                ) {
                    configuration.get().themeInstance().endLoadingFor(source.theme())
                }
                for (part in parts) {
                    state.updateCaptures(PartAction.ADDED, configuration.orNull(), part, source)
                }
                updateConfigurationOptions(configInstanceId)
                if (configuration.isPresent) {
                    state.notifyConfigurationChange(configuration.get())
                }
                refreshPartLoadingState()
            }
            else -> {
                // Any other phase, for example ABSENT after cancelAllLoadings, gets a silent
                // report naming the parts.
                val errors = Controllers.errors()
                val report = ErrorReport.silent(IllegalStateException("ConfiguratorModel.onPartDisplayed() called when 3D state = $modelState"))
                report.withParts(parts)
                errors.show(report.error)
            }
        }
    }

    /**
     * Ends a 3D mode switch; m3dState must be NOT_LOADED, else a silent report is shown. An idle
     * model updates room configuration visibility, a parked state resumes in LOADING_IN_3D, and
     * LOADING_DATA waits for its prepared data. Any other phase is reported and still updates
     * visibility. The view is released in every case.
     */
    fun onFinishLoading3DMode() = controllerOp {
        when (m3dState) {
            View3DState.NOT_LOADED -> m3dState = View3DState.LOADED
            else -> {
                Controllers.errors().show(ErrorReport.silent(IllegalStateException("ConfiguratorModel.onFinishLoading3DMode() called when 3D state = $m3dState")).error)
            }
        }
        val updateRoomConfiguration = when (modelState) {
            ModelState.ABSENT, ModelState.DISPLAYED -> true
            ModelState.WAITING_FOR_3D -> {
                modelState = ModelState.LOADING_IN_3D
                // The copy is taken before cancelPendingState, and that copy is what
                // displayPendingModels receives.
                val pending = state.pendingState.copy()
                state.cancelPendingState()
                displayPendingModels(pending)
                false
            }
            ModelState.LOADING_DATA -> false
            else -> {
                Controllers.errors().show(ErrorReport.silent(IllegalStateException("ConfiguratorModel.onFinishLoading3DMode() called when model state = $modelState")).error)
                true
            }
        }
        if (updateRoomConfiguration) {
            updateRoomConfigurationVisibility()
        }
        view.release()
    }

    /**
     * Posts the mask image, or null when the mask is not valid; post errors are shown silently.
     */
    fun loadMaskOf(capture: BaseCapture) {
        val mask = capture.mask()
        MaterialUtils.postPixmapEvent(
            null,
            { error -> Controllers.errors().show(ErrorReport.silent(error).error) },
            if (mask.isValid) Pixmap(FileHandle(capture.mask().maskAsImage.get())) else null
        )
    }

    /**
     * Starts a 3D mode switch. If the previous switch never reported its end, it is finished
     * first, so a parked state resumes and the phase check there passes; then m3dState goes back
     * to NOT_LOADED. Example: from NOT_LOADED it becomes LOADED and at once NOT_LOADED again.
     */
    fun onStartLoading3DMode(newMode: Mode3d) = controllerOp {
        if (m3dState != View3DState.LOADED) {
            onFinishLoading3DMode()
        }
        m3dState = View3DState.NOT_LOADED
        // No cancel action is given, unlike the mode change in setState.
        view.setMode(newMode, Optional.absent())
    }

    fun stateOf3D(): View3DState {
        return m3dState
    }

    /**
     * Returns to the initial phase: queued operations are disposed through cancelAllLoadings, the
     * counter is cleared and the controller is detached.
     */
    override fun reset() {
        cancelAllLoadings()
        m3dState = View3DState.NOT_LOADED
        modelState = ModelState.ABSENT
        modelsLoadingIn3D = 0
        controller = null
    }

    /**
     * Whether the last 3D mode switch has finished.
     */
    enum class View3DState {
        NOT_LOADED, LOADED
    }

    /**
     * Keys handed to analytics.track: MODELS for full state preparation, PARTS for each queued
     * part operation.
     */
    enum class ModelStateSubscriptions {
        MODELS, PARTS
    }

    /**
     * isOperationInProgress is false only for ABSENT and DISPLAYED, and
     * isFurnitureLoadingInProgress is true only for the full-state phases. A state load runs
     * LOADING_DATA, then WAITING_FOR_3D when parked, then LOADING_IN_3D. Part operations move
     * between LOADING_PART_DATA, LOADING_PARTS_IN_3D and DISPLAYED.
     */
    enum class ModelState(val isOperationInProgress: Boolean, val isFurnitureLoadingInProgress: Boolean) {
        ABSENT(false, false), LOADING_DATA(true, true), WAITING_FOR_3D(true, true), LOADING_IN_3D(true, true), DISPLAYED(false, false), LOADING_PART_DATA(true, false), LOADING_PARTS_IN_3D(true, false)
    }
}
