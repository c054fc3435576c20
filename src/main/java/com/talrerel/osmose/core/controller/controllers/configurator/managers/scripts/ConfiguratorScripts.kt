/*
 * Runs batch scripts over furniture configurations while the application is in
 * screenshot-generator mode: screenshots, reports, exports and a project save. startScript turns
 * an input into a script type and a target set, locks the UI and calls startBatch, which asks for
 * the matching permission and starts the script's flow under the SCRIPT subscription key.
 * Streaming scripts write straight to the report. Queue scripts fill remainingConfigurations, and
 * nextConfiguration and onConfigurationReady then take the items one load at a time. endScript
 * either starts the next driver batch or writes the error report, closes the report and clears the
 * shared state. Non-fatal errors are collected and the script carries on, while a fatal error
 * drops the script at once.
 */
package com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts

import com.badlogic.gdx.math.Vector3
import com.google.common.base.Optional
import com.google.common.base.Throwables
import app.catalog.categories.ConfiguratorControllerExtension
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import catalog.logs.CameraError.ErrorFactory
import ui.listeners.ConfiguratorInputsListener.Inputs
import app.configurator.state.ProjectState.LoadMode
import app.analytics.ServiceLocator
import app.cache.CaptureHelper
import app.cache.CaptureHelper.ScreenshotType
import app.cache.SubscriptionRegistry as SubscriptionHelper
import app.configuration.report.ExportFlowTask
import app.configuration.report.ExportTask
import app.configuration.report.FurnitureExportTask
import app.configuration.report.LocationConfigurationTask
import app.configuration.report.ReportTask
import app.configuration.report.ScriptDriver
import app.configuration.report.UnexcludedFurnitureFilter
import app.ui.util.ConfigurationLoader
import app.datalayer.DataLayer
import app.configuration2.ConfigurationData.ConfigurationScripts
import app.configuration.FillScope
import com.talrerel.osmose.core.datalayer.sources.report.FurnitureEntry
import com.talrerel.osmose.core.datalayer.sources.report.ThemeEntry
import com.talrerel.osmose.core.model.application.FileStream
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.references.ReferencesMode
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.tools.Pair
import app.camera.trackball.OrbitCameraController.CameraSettings
import app.command.CommandFactory
import app.catalog.categories.scripts.ScriptExecutor
import app.catalog.categories.ScreenshotController
import app.command.MaterialUtils
import app.configuration.report.ConfigurationSetupLambda
import app.configuration.report.FurnitureBatchLambda
import app.configuration.report.FurnitureLocationLambda
import app.configuration.report.ShadeSearchMapper
import app.configuration.report.ProjectErrorHandler
import app.configuration.report.ProjectSaveContext
import app.configuration.report.ProjectSaver
import app.configuration2.ConfigurationData
import com.talrerel.osmose.core.model.objects.server.BasePart
import org.reactivestreams.Publisher
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.max

/**
 * A configurator extension that keeps the running script's state: the script type, the targets,
 * the optional file driver, the report stream, the queue of configurations and the collected
 * errors.
 */
class ConfiguratorScripts : ConfiguratorControllerExtension() {
    /**
     * Keys for the subscriptions kept in subscriptions; every script flow started here is stored
     * under SCRIPT.
     */
    enum class ScriptSubscriptions {
        ASYNCH_SCREENSHOT,
        SCRIPT,
    }

    /**
     * Flags read by configurations(). allProducts takes the whole catalog instead of the selected
     * configuration, and usesDriver takes products and filter settings from the driver's batches.
     * forAccessories, forPossibilities and forThemes choose the mapper, checked in that order, and
     * forLevel1Accessories adds a second mapping pass. isDetailed reaches LocationFurnitureMapper
     * only through the mode it is given.
     */
    enum class Targets(
        internal val allProducts: Boolean = false,
        internal val forAccessories: Boolean = false,
        internal val forLevel1Accessories: Boolean = false,
        internal val forPossibilities: Boolean = false,
        internal val forThemes: Boolean = false,
        internal val isDetailed: Boolean = false,
        internal val usesDriver: Boolean = false,
    ) {
        /**
         * ALL_ targets start from every furniture of the data layer.
         */
        ALL_ACCESSORIES(allProducts = true, forAccessories = true),
        ALL_LEVEL_1_ACCESSORIES(allProducts = true, forLevel1Accessories = true),
        ALL_FURNITURES(allProducts = true),
        ALL_FURNITURES_DETAILED(allProducts = true, isDetailed = true),
        ALL_FURNITURE_THEMES(allProducts = true, forThemes = true),
        ALL_POSSIBILITIES(allProducts = true, forPossibilities = true),
        ALL_POSSIBILITIES_COMBINATORICS(allProducts = true, forPossibilities = true, isDetailed = true),

        /**
         * CURRENT_ targets start from the selected or single configuration shown, and give nothing
         * when there is none.
         */
        CURRENT_ACCESSORIES(forAccessories = true),
        CURRENT_FURNITURE,
        CURRENT_FURNITURE_DETAILED(isDetailed = true),
        CURRENT_FURNITURE_THEMES(forThemes = true),
        CURRENT_LEVEL_1_ACCESSORIES(forLevel1Accessories = true),
        CURRENT_POSSIBILITIES(forPossibilities = true),
        CURRENT_POSSIBILITIES_COMBINATORICS(forPossibilities = true, isDetailed = true),

        /**
         * DRIVER_ targets take their products and include and exclude lists from the driver's
         * current batch.
         */
        DRIVER_ACCESSORIES(forAccessories = true, usesDriver = true),
        DRIVER_FURNITURE(usesDriver = true),
        DRIVER_FURNITURE_DETAILED(isDetailed = true, usesDriver = true),
        DRIVER_POSSIBILITIES(forPossibilities = true, isDetailed = true, usesDriver = true),
        DRIVER_THEMES(forThemes = true, usesDriver = true),
    }

    /**
     * readableName heads the error report. A non-null screenshot type marks the scripts that shoot
     * each item in onConfigurationReady and that shouldAcceptConfiguration can filter.
     * convertToEmptyModels lets forcedStructureModel swap in an empty structure model.
     */
    enum class ScriptType(
        internal val readableName: String,
        internal val screenshot: ScreenshotType?,
        internal val loadsIn3D: Boolean,
        internal val convertToEmptyModels: Boolean,
    ) {
        /**
         * convertToEmptyModels is true only here and for SCREENSHOT_ACCESSORIES, so only accessory
         * scripts get the empty structure model.
         */
        EXPORT_ACCESSORIES("Export accessories", null, false, true),
        EXPORT_CONFIFURATION("Export configurations", null, false, false),
        REPORT_CONFIGURATION_IDS("Create a report containing configuration ids", null, false, false),
        REPORT_DIMENSION_CHECKER("Create a report about dimensions problems", null, true, false),
        REPORT_CONFIG_CHOICES("Create a report about config targets and config choices", null, false, false),
        REPORT_ECOLIX("Create a report about ecolix problems", null, false, false),
        REPORT_POSSIBILITIES("Create a report about possibilities", null, false, false),
        SAVE_PROJECT("Save the current project", null, false, false),
        /**
         * The four SCREENSHOT_ types are the only ones with a screenshot type, so they are the
         * only ones that take the screenshot branch of onConfigurationReady.
         */
        SCREENSHOT_ACCESSORIES("Take a screenshot of accessories with an empty structure", ScreenshotType.AUTOMATIC_ACCESSORY, true, true),
        SCREENSHOT_FURNITURES("Take a screenshot of furnitures", ScreenshotType.AUTOMATIC_FURNITURE, true, false),
        SCREENSHOT_POSSIBILITIES("Take a screenshot of all the possibilities", ScreenshotType.AUTOMATIC_CONFIGURATION, true, false),
        SCREENSHOT_THEMES("Take a screenshot themes", ScreenshotType.AUTOMATIC_THEME, true, false),
    }

    /**
     * The item the script is on. Report flows and nextConfiguration set it, and nextConfiguration
     * compares it with the queue head to skip a reload.
     */
    var currentConfiguration: Configuration? = null
        internal set
    /**
     * Set only when the targets are for themes and cleared otherwise, so descriptions name a theme
     * only in theme scripts.
     */
    private var currentTheme: Theme? = null
    /**
     * Created on first use by getReport; endScript and onFatalScriptError close it and set it back
     * to null.
     */
    internal var report: FileStream? = null
    private var currentScript: ScriptType? = null
    private var currentTargets: Targets? = null
    /**
     * Set only by a file-driven start and cleared by endScript; when it is null, batch settings,
     * camera keys and output folders fall back to defaults.
     */
    internal var driver: ScriptDriver? = null
    internal val subscriptions = SubscriptionHelper()

    /** Remaining items to process */
    internal val remainingConfigurations = ArrayList<Configuration>()
    /**
     * Each non-fatal error with its item description; endScript writes them all to the error
     * report, and cleanState empties the list.
     */
    private val errors = ArrayList<Pair<String, Throwable>>()

    /**
     * Absolute screenshot paths already considered during this script, so a path produced by two
     * configurations is accepted at most once; setScript clears the set.
     */
    private val processedScreenshotNames = LinkedHashSet<String>()

    /** Check wether or not to use the configuration screenshot system */
    private val isScriptInProgress: Boolean get() = ModelConfiguration.isScreenshotGenerator && currentScript != null

    /** Runs the script's asynchronous steps (the go-on after a screenshot), one per execution mode. */
    val scheduler = ScriptExecutor()

    /** True from the script's screenshot request until the script goes on to its next item. */
    private var waitingForScreenshot = false

    /** A timer limiting the wait for the asked screenshot, when one is set; cancelled once it arrives. */
    var screenshotTimer: java.util.Timer? = null

    /** Whether the running script waits for the screenshot it asked. */
    fun isWaitingForScreenshot(): Boolean = isScriptInProgress && waitingForScreenshot

    /** The camera key of the screenshot the script asked last, null without a driver. */
    var currentCameraKey: String? = null
        private set

    /** What the running script is on, as its messages name it. */
    fun scriptName(): String = descriptionOfCurrentItem()

    /**
     * True whenever a script type is set, whatever the generator flag says.
     */
    fun cancelDialogChange(): Boolean = currentScript != null

    /** Runs the block with the configurator core, when the scripts are bound to one. */
    fun withCategory(block: (ConfiguratorControllerImpl) -> Unit) {
        controllerOp(block)
    }

    /**
     * The batch naming is used only while a script runs with a driver; every other case gets
     * "NAMING_DEFAULT".
     */
    fun currentScreenshotNaming(): String = when (isScriptInProgress) {
        true -> driver?.currentBatch?.screenshotNaming ?: "NAMING_DEFAULT"
        else -> "NAMING_DEFAULT"
    }

    /**
     * Builds the item label used in logs, errors and reports. For a configuration of furniture
     * Desk with id 12 and theme Oak with id 3 it gives " configuration Desk (12) , theme Oak (3)".
     * The leading space lets callers append it straight after a word.
     */
    internal fun descriptionOfCurrentItem(): String {
        val builder = StringBuilder(50)

        currentConfiguration?.let {
            if (builder.isNotEmpty()) builder.append(" ,")
            builder.append(" configuration ")
            builder.append(it.furniture().name())
            builder.append(" (")
            builder.append(it.furniture().id())
            builder.append(')')
        }

        currentTheme?.let {
            if (builder.isNotEmpty()) builder.append(" ,")
            builder.append(" theme ")
            builder.append(it.name())
            builder.append(" (")
            builder.append(it.id())
            builder.append(')')
        }

        // With neither a configuration nor a theme set, the label falls back to a fixed text.
        if (builder.isEmpty()) {
            builder.append("no current item")
        }

        return builder.toString()
    }

    /**
     * Shows how many screenshots or items are left. Without a driver the count is the queue size.
     * With a driver, a screenshot script multiplies that size by the number of camera keys, so 4
     * queued configurations with 3 keys show "Remaining : 12". The count includes the head item,
     * because nextConfiguration calls this before it removes the head.
     */
    internal fun displayRemainingConfigurations() {
        val statusHolder = ServiceLocator.analytics()

        statusHolder.display(when (driver) {
            null -> "Remaining : ${remainingConfigurations.size}"
            else -> {
                val configurationCount = remainingConfigurations.size
                // Each configuration is shot once per camera key
                val multiple = when (currentScript?.screenshot) {
                    null -> 1
                    else -> max(1, driver!!.getAllCameraPositionKeys()?.size ?: 1)
                }

                var text = "Remaining : ${configurationCount * multiple}"

                // Products still to load from the current batch are shown apart, since they are
                // not in the queue yet.
                if (driver!!.currentBatch.productsToInclude.isNotEmpty()) {
                    text += " ( + ${driver!!.currentBatch.productsToInclude.size} products)"
                }

                // Later batches are shown only as a count, because their products are unknown
                // until loadNextBatch.
                if (driver!!.pendingBatches.isNotEmpty()) {
                    text += " ( + ${driver!!.pendingBatches.size} batches)"
                }

                text
            }
        }, false)
    }

    /**
     * Gives the empty structure model path for accessory scripts in progress, preferring the i3db
     * setting over the g3dj one when both are set. It gives null when no script runs, when the
     * script does not convert, or when both settings are blank.
     */
    internal fun forcedStructureModel() = when {
        isScriptInProgress && currentScript?.convertToEmptyModels ?: false -> when {
            ModelConfiguration.screenshotatorEmptyI3db.isNotBlank() -> ModelConfiguration.screenshotatorEmptyI3db
            ModelConfiguration.screenshotatorEmptyG3dj.isNotBlank() -> ModelConfiguration.screenshotatorEmptyG3dj
            else -> null
        }
        else -> null
    }

    /**
     * The batch folder applies only while a script runs; without a driver the result is null as
     * well.
     */
    fun currentOutputFolder(): String? = when {
        isScriptInProgress -> driver?.currentBatch?.folder
        else -> null
    }

    /**
     * Resets the per-run data but leaves currentScript, currentTargets, driver, report and
     * processedScreenshotNames to their own callers.
     */
    private fun cleanState() {
        waitingForScreenshot = false
        errors.clear()
        remainingConfigurations.clear()
        currentConfiguration = null
        currentTheme = null
    }

    /**
     * A start of the controller while a script runs is taken as a finished load, as the log line
     * says, and goes on to shoot or measure the loaded item.
     */
    fun onStart() {
        controllerOp {
            if (isScriptInProgress) {
                println("ExampleScripts : Successful load for" + descriptionOfCurrentItem())
                onConfigurationReady()
            }
        }
    }

    /**
     * Detaches this extension from its controller.
     */
    fun onStop() {
        controllerOp { removeExtension(this@ConfiguratorScripts) }
    }

    /**
     * Does nothing outside generator mode or while a script is already set. An unknown input or
     * script key throws inside the try, so it ends up in onFatalScriptError instead of reaching
     * the caller.
     */
    fun startScript(input: Inputs) {
        if (!ModelConfiguration.isScreenshotGenerator) return

        controllerOp {
            if (currentScript == null) {
                try {
                    val (script, targets) = when (input) {
                        Inputs.SCREENSHOTATOR_FROM_FILE -> {
                            // Only the file input creates a driver, and its scriptKey picks the
                            // pair; every file key uses DRIVER_ targets.
                            driver = ScriptDriver()

                            when (val scriptKey = driver!!.scriptKey) {
                                "export_furnitures" -> ScriptType.EXPORT_CONFIFURATION to Targets.DRIVER_FURNITURE
                                "report_possibilities" -> ScriptType.REPORT_POSSIBILITIES to Targets.DRIVER_FURNITURE
                                "report_config_choices" -> ScriptType.REPORT_CONFIG_CHOICES to Targets.DRIVER_FURNITURE_DETAILED
                                "report_themes_configuration_ids" -> ScriptType.REPORT_CONFIGURATION_IDS to Targets.DRIVER_THEMES
                                "export_possibilities" -> ScriptType.EXPORT_CONFIFURATION to Targets.DRIVER_POSSIBILITIES
                                "report_configuration_ids" -> ScriptType.REPORT_CONFIGURATION_IDS to Targets.DRIVER_POSSIBILITIES
                                "report_possibilities_detailed" -> ScriptType.REPORT_POSSIBILITIES to Targets.DRIVER_FURNITURE_DETAILED
                                "screenshot_furnitures" -> ScriptType.SCREENSHOT_FURNITURES to Targets.DRIVER_FURNITURE
                                "screenshot_accessories" -> ScriptType.SCREENSHOT_ACCESSORIES to Targets.DRIVER_ACCESSORIES
                                "screenshot_possibilities" -> ScriptType.SCREENSHOT_POSSIBILITIES to Targets.DRIVER_POSSIBILITIES
                                "export_accessories" -> ScriptType.EXPORT_ACCESSORIES to Targets.DRIVER_ACCESSORIES
                                else -> throw IllegalArgumentException("Unsupported script $scriptKey")
                            }
                        }
                        // The menu inputs map to ALL_ or CURRENT_ targets, which never read the
                        // driver.
                        Inputs.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL -> ScriptType.REPORT_DIMENSION_CHECKER to Targets.ALL_FURNITURES
                        Inputs.SCREENSHOTATOR_REPORT_ECOLIX_ALL -> ScriptType.REPORT_ECOLIX to Targets.ALL_FURNITURES
                        Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL -> ScriptType.REPORT_POSSIBILITIES to Targets.ALL_FURNITURES
                        Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED -> ScriptType.REPORT_POSSIBILITIES to Targets.ALL_FURNITURES_DETAILED
                        Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT -> ScriptType.REPORT_POSSIBILITIES to Targets.CURRENT_FURNITURE
                        Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED -> ScriptType.REPORT_POSSIBILITIES to Targets.CURRENT_FURNITURE_DETAILED
                        Inputs.SCREENSHOTATOR_EXPORT_ACCESSORIES_ALL -> ScriptType.EXPORT_ACCESSORIES to Targets.ALL_ACCESSORIES
                        Inputs.SCREENSHOTATOR_EXPORT_ACCESSORIES_CURRENT -> ScriptType.EXPORT_ACCESSORIES to Targets.CURRENT_ACCESSORIES
                        Inputs.SCREENSHOTATOR_EXPORT_MODELS_ALL -> ScriptType.EXPORT_CONFIFURATION to Targets.ALL_FURNITURES
                        Inputs.SCREENSHOTATOR_EXPORT_MODELS_CURRENT -> ScriptType.EXPORT_CONFIFURATION to Targets.CURRENT_FURNITURE
                        Inputs.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_ALL -> ScriptType.EXPORT_CONFIFURATION to Targets.ALL_LEVEL_1_ACCESSORIES
                        Inputs.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_CURRENT -> ScriptType.EXPORT_CONFIFURATION to Targets.CURRENT_LEVEL_1_ACCESSORIES
                        Inputs.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL -> ScriptType.EXPORT_CONFIFURATION to Targets.ALL_POSSIBILITIES_COMBINATORICS
                        Inputs.SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_CURRENT -> ScriptType.EXPORT_CONFIFURATION to Targets.CURRENT_POSSIBILITIES_COMBINATORICS
                        Inputs.SCREENSHOTATOR_EXPORT_JSON_CURRENT -> ScriptType.SAVE_PROJECT to Targets.CURRENT_FURNITURE
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL -> ScriptType.SCREENSHOT_ACCESSORIES to Targets.ALL_ACCESSORIES
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT -> ScriptType.SCREENSHOT_ACCESSORIES to Targets.CURRENT_ACCESSORIES
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL -> ScriptType.SCREENSHOT_ACCESSORIES to Targets.ALL_LEVEL_1_ACCESSORIES
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT -> ScriptType.SCREENSHOT_ACCESSORIES to Targets.CURRENT_LEVEL_1_ACCESSORIES
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL -> ScriptType.SCREENSHOT_FURNITURES to Targets.ALL_FURNITURES
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT -> ScriptType.SCREENSHOT_FURNITURES to Targets.CURRENT_FURNITURE
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL -> ScriptType.SCREENSHOT_POSSIBILITIES to Targets.ALL_POSSIBILITIES_COMBINATORICS
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT -> ScriptType.SCREENSHOT_POSSIBILITIES to Targets.CURRENT_POSSIBILITIES_COMBINATORICS
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL -> ScriptType.SCREENSHOT_THEMES to Targets.ALL_FURNITURE_THEMES
                        Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT -> ScriptType.SCREENSHOT_THEMES to Targets.CURRENT_FURNITURE_THEMES
                        else -> throw IllegalArgumentException("Unsupported input for scripts : $input")
                    }

                    // cleanState runs before setScript locks the UI. currentTargets is stored
                    // before startBatch because endScript reuses it to start each later driver
                    // batch.
                    cleanState()
                    setScript(script)
                    currentTargets = targets

                    // Only screenshot scripts reset the screenshot request and state, so their
                    // first takeScreenshot starts from IDLE.
                    if (currentScript!!.screenshot != null) {
                        // The screenshot extension is made ready for the first request.
                        controllerOp {
                            screenshots.request = null
                            screenshots.state = ScreenshotController.LoadingState.IDLE
                        }
                    }

                    startBatch(targets)
                } catch (e: Throwable) {
                    onFatalScriptError(e)
                }
            }
        }
    }

    /**
     * Picks the script's action and the permission it needs: report scripts need canCreateReport,
     * export and screenshot scripts need canExport, and the save needs canSaveProject. It runs
     * once from startScript and again from endScript for each further driver batch. Since it calls
     * neither cleanState nor setScript on success, errors and processed screenshot paths build up
     * across all batches of a run.
     */
    private fun ConfiguratorControllerImpl.startBatch(targets: Targets) {
        if (!ModelConfiguration.isScreenshotGenerator) return

        try {
            val action: () -> Unit
            // Every script asks for the report permission unless its branch swaps it for the
            // export or save one.
            var needsReportConfirmation = true
            var needsExportConfirmation = false
            var needsSaveConfirmation = false

            when (currentScript) {
                ScriptType.EXPORT_ACCESSORIES, ScriptType.EXPORT_CONFIFURATION -> {
                    action = { exportConfig(targets) }
                    needsExportConfirmation = true
                    needsReportConfirmation = false
                }
                ScriptType.REPORT_CONFIG_CHOICES -> action = { startAllPossibilitiesReport(targets, true) }
                ScriptType.REPORT_CONFIGURATION_IDS -> action = { startConfigurationIdsReport(targets) }
                ScriptType.REPORT_DIMENSION_CHECKER -> action = { startDimensionCheckerReport() }
                ScriptType.REPORT_ECOLIX -> action = { startEcolixMatchingReport() }
                ScriptType.REPORT_POSSIBILITIES -> action = { startAllPossibilitiesReport(targets) }
                ScriptType.SAVE_PROJECT -> {
                    action = { saveCurrentProject() }
                    needsSaveConfirmation = true
                    needsReportConfirmation = false
                }
                ScriptType.SCREENSHOT_ACCESSORIES,
                ScriptType.SCREENSHOT_POSSIBILITIES,
                ScriptType.SCREENSHOT_FURNITURES,
                ScriptType.SCREENSHOT_THEMES -> {
                    action = { startScreenshots(targets) }
                    needsExportConfirmation = true
                    needsReportConfirmation = false
                }
                else -> throw IllegalArgumentException("Unsupported script $currentScript")
            }

            // Each script asks for one confirmation kind. A refusal clears the script and returns
            // quietly.
            if (needsSaveConfirmation && !ServiceLocator.analytics().canSaveProject()) { setScript(null); return }
            if (needsReportConfirmation && !ServiceLocator.analytics().canCreateReport()) { setScript(null); return }
            if (needsExportConfirmation && !ServiceLocator.analytics().canExport()) { setScript(null); return }

            // The batch's reference mode holds for the whole action; endScript resets it once no
            // products are left.
            Model.setReferenceMode(driver?.currentBatch?.referencesMode ?: ReferencesMode.DEFAULT)
            action()
        } catch (e: Throwable) {
            onFatalScriptError(e)
        }
    }

    /**
     * Streams the target configurations without loading them: each one becomes
     * currentConfiguration and adds its label line to the report, and completion calls endScript.
     * An error in the stream is fatal. The report has no header, because getReport is called here
     * without onCreation.
     */
    internal fun ConfiguratorControllerImpl.startAllPossibilitiesReport(mode: Targets, forConfigChoices: Boolean = false) {
        subscriptions.add(ScriptSubscriptions.SCRIPT) {
            configurations(mode)
                .subscribe(
                    { configuration ->
                        currentConfiguration = configuration
                        getReport().append(descriptionOfCurrentItem() + "\n")
                    },
                    { throwable -> onFatalScriptError(throwable) },
                    { endScript() },
                )
        }
    }

    /** Exports the data files and photos of the targets' configurations. */
    private fun ConfiguratorControllerImpl.exportConfig(targets: Targets) {
        // The task gets both this extension and the controller, so it can use the script state and
        // the controller calls.
        subscriptions.add(ScriptSubscriptions.SCRIPT, ExportTask(this@ConfiguratorScripts, this, targets))
    }

    /** Writes the id of each of the targets' configurations in the CSV report. */
    private fun ConfiguratorControllerImpl.startConfigurationIdsReport(targets: Targets) {
        subscriptions.add(ScriptSubscriptions.SCRIPT, ExportFlowTask(this@ConfiguratorScripts, this, targets))
    }

    /** Queues every furniture, then loads them one by one to compare their 3D and server sizes. */
    private fun ConfiguratorControllerImpl.startDimensionCheckerReport() {
        // Unlike the report streams, this one feeds the queue that nextConfiguration and
        // onConfigurationReady work through.
        subscriptions.add(ScriptSubscriptions.SCRIPT, FurnitureExportTask(this@ConfiguratorScripts, this))
    }

    /** Writes the report of the furniture whose Ecolix data is incomplete. */
    private fun ConfiguratorControllerImpl.startEcolixMatchingReport() {
        subscriptions.add(ScriptSubscriptions.SCRIPT, ReportTask(this@ConfiguratorScripts, this))
    }

    /** Queues the targets' configurations not shot yet, then loads them one by one to shoot them. */
    private fun ConfiguratorControllerImpl.startScreenshots(targets: Targets) {
        subscriptions.add(ScriptSubscriptions.SCRIPT, LocationConfigurationTask(this@ConfiguratorScripts, this, targets))
    }

    /**
     * Ignored when no script runs. The error is kept with the label of the item that failed, for
     * example "An error occured for configuration Desk (12)". The driver is told, and the script
     * moves to the next queued item, so one bad item does not stop the run.
     */
    internal fun onNonFatalScriptError(cause: Throwable) {
        if (!isScriptInProgress) return

        println("ExampleScripts : Non fatal error for" + descriptionOfCurrentItem())
        errors.add(Pair("An error occured for" + descriptionOfCurrentItem(), cause))

        driver?.registerError()

        controllerOp { nextConfiguration() }
    }

    /**
     * Takes the displayed project with copy() when the action starts, then hands it to
     * ProjectSaver, with ProjectErrorHandler receiving any error from the Single.
     */
    internal fun ConfiguratorControllerImpl.saveCurrentProject() {
        val currentProject = stateManager.displayedState.project.copy()
        val context = ProjectSaveContext(this@ConfiguratorScripts, this)
        // The project is written as JSON in the downloads, then the script ends.
        subscriptions.add(ScriptSubscriptions.SCRIPT) {
            Single.just(currentProject)
                .subscribe(ProjectSaver(context), ProjectErrorHandler(context))
        }
    }

    /**
     * Opens the report lazily in the downloads folder and deletes any file left by an earlier run
     * first. It throws IOException when that file cannot be deleted. onCreation runs only when the
     * stream is created, so a header passed on every call is written once; the dimension checker's
     * measurement-system line works this way.
     */
    internal fun getReport(onCreation: (FileStream.() -> Unit)? = null): FileStream {
        val localReport = report ?: run {
            val file = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "ExampleScript Report.txt"))

            if (file.exists() && !file.delete()) {
                throw IOException("ExampleScripts : Could not delete the old report file")
            }

            val tmp = Model.files().createFileStream(file.absolutePath)
            onCreation?.invoke(tmp)
            tmp
        }

        report = localReport
        return localReport
    }

    /**
     * Moves a queue script to its next item. The waiting flag is cleared first, even when no
     * script runs. Streaming and export scripts return at once, because their own flows move them
     * forward. Queue scripts end when the queue is empty, and otherwise load the head item or
     * reuse the one already loaded.
     */
    internal fun ConfiguratorControllerImpl.nextConfiguration() {
        waitingForScreenshot = false
        if (!isScriptInProgress) return

        when (currentScript) {
            ScriptType.EXPORT_CONFIFURATION,
            ScriptType.REPORT_CONFIG_CHOICES,
            ScriptType.REPORT_CONFIGURATION_IDS,
            ScriptType.REPORT_POSSIBILITIES,
            ScriptType.REPORT_ECOLIX,
            ScriptType.SAVE_PROJECT -> return
            ScriptType.REPORT_DIMENSION_CHECKER,
            ScriptType.SCREENSHOT_POSSIBILITIES,
            ScriptType.SCREENSHOT_ACCESSORIES,
            ScriptType.SCREENSHOT_FURNITURES,
            ScriptType.SCREENSHOT_THEMES -> {
                // An empty queue is the normal end of a queue script, which then hands over to
                // endScript.
                if (remainingConfigurations.isEmpty()) {
                    endScript()
                    return
                }

                displayRemainingConfigurations()

                // With a driver, the head stays queued while hasNextCameraPosition() is true, so a
                // configuration with 3 camera positions is handled on 3 calls. Without a driver it
                // is removed on the first call.
                val configuration = remainingConfigurations[0]
                // The configuration stays in the queue while the driver has other cameras for it
                if (driver?.hasNextCameraPosition() != true) {
                    remainingConfigurations.removeAt(0)
                }

                // The same configuration as the current one means another camera position, so it
                // is shot again without a reload.
                if (currentConfiguration == configuration) {
                    onConfigurationReady()
                    return
                }

                currentConfiguration = configuration
                println("ExampleScripts : Will load" + descriptionOfCurrentItem())

                // The configuration shown now; the theme case below compares its furniture with
                // the next item's furniture.
                val loadedConfiguration = stateManager.displayedState.selectedOrSingle().orNull()
                val targets = currentTargets

                // For theme targets, when the next item has the same furniture as the loaded
                // configuration, only its theme is applied through loadItem. Any other case falls
                // through to a full load.
                if (targets != null && targets.forThemes) {
                    val theme = configuration.themeInstance().theme().orNull()
                    currentTheme = theme

                    // Same furniture already loaded: only the theme has to change
                    if (theme != null && loadedConfiguration != null &&
                        loadedConfiguration.furniture()?.id() == configuration.furniture().id()
                    ) {
                        configuratorHelper.loadItem(PartChooserItem(0, theme), ArrayList(), loadedConfiguration, null)
                        return
                    }
                } else {
                    currentTheme = null
                }

                // Load errors are counted as non fatal: the item is logged in the error list and
                // the script moves on to the next configuration.
                // The configuration is loaded clean (CLEAN_LOAD_CONFIG).
                ConfigurationLoader(subscriptions) { error ->
                    onNonFatalScriptError(error)
                }.invoke(configuration)
            }
            else -> throw IllegalArgumentException("Unsupported script type : $currentScript")
        }
    }

    /**
     * Runs once the current item is loaded. Screenshot scripts pose the camera and ask for a shot,
     * the dimension checker compares the scene size with the server size, and every other script
     * does nothing. Only the dimension branch moves on here; the screenshot branch leaves
     * waitingForScreenshot set.
     */
    private fun ConfiguratorControllerImpl.onConfigurationReady() {
        val script = currentScript ?: return
        val screenshot = script.screenshot

        if (screenshot != null) {
            // The key is reset before each shot, so it stays null without a driver.
            currentCameraKey = null
            val cameraAndFov = driver?.let { scriptDriver ->
                val project = stateManager.displayedState.project
                val setup = scriptDriver.cameraSetup()
                // The camera's first two values name what it aims at: the configuration instance
                // and the part instance (startTime and endTime in the engine's naming).
                setup.poseCamera.startTime = -1L
                setup.poseCamera.endTime = -1L

                val rawLocation = setup.targetedLocation
                if (rawLocation != null) {
                    // The first project configuration that converts the raw location into an
                    // accessory instance wins, and any throw from the conversion moves the search
                    // on to the next configuration.
                    for (configuration in project.allConfigurations()) {
                        try {
                            val instance = configuration.convert.rawLocationToPartInstance(
                                Modifiable.ModifiableType.ACCESSORIES,
                                rawLocation,
                            )
                            setup.poseCamera.startTime = configuration.instanceId()
                            setup.poseCamera.endTime = instance.id()
                            break
                        } catch (e: Throwable) {
                            // The location does not belong to this configuration
                        }
                    }
                }

                // The driver's naming key for this camera is kept for the screenshot that follows.
                currentCameraKey = setup.namingKey
                setup.poseCamera to setup.fovFactor
            }

            // The driver's FOV factor is sent when there is one, and the configured camera FOV
            // otherwise.
            MaterialUtils.postIntEvent(cameraAndFov?.second ?: ModelConfiguration.cameraFOV)

            // Without a driver, the state manager's default camera pose and the default camera
            // option are used.
            val camera = cameraAndFov?.first ?: stateManager.buildDefaultCameraPose()
            val cameraOption = driver?.currentBatch?.dimensionsMode ?: ServiceLocator.analytics().defaultCameraOption()

            // The flag is set before the request, so isWaitingForScreenshot is already true by the
            // time takeScreenshot runs.
            waitingForScreenshot = true
            screenshots.takeScreenshot(screenshot, null, camera, cameraOption)
        } else if (script == ScriptType.REPORT_DIMENSION_CHECKER) {
            // Looks up the scene object by the configuration's instance id. A missing object
            // counts as a zero size, while a NullPointerException during the lookup records a
            // non-fatal error, which already moves to the next item.
            val configuration = currentConfiguration!!
            val instanceId = configuration.instanceId()

            var dimensions3D: Vector3? = null
            try {
                val sceneObject = CommandFactory.instance.manager.arranger.findById(instanceId)
                dimensions3D = if (sceneObject != null) sceneObject.worldBoundingBox.size else Vector3()
            } catch (e: NullPointerException) {
                // The dimensions are unknown: the item is recorded as a non fatal error
                onNonFatalScriptError(e)
                return
            }

            // The server size is built as (x, z, y), so the server's y and z sit on the scene's
            // other two axes; a missing server size counts as zero.
            val serverDimensions = Vector3(
                (configuration.furniture().x ?: BigDecimal.ZERO).toFloat(),
                (configuration.furniture().z ?: BigDecimal.ZERO).toFloat(),
                (configuration.furniture().y ?: BigDecimal.ZERO).toFloat(),
            )

            // 0.0393701 is the inches-per-millimetre factor and 0.1 the centimetres-per-millimetre
            // one, so the scene size is read as millimetres. Any other measurement system throws.
            when (configuration.requireCatalog().measurementSystem()) {
                MeasurementSystem.IMPERIAL -> dimensions3D!!.scl(0.0393701f)
                MeasurementSystem.METRIC -> dimensions3D!!.scl(0.1f)
                else -> throw IllegalArgumentException(
                    "Unsupported measurement system : " + configuration.requireCatalog().measurementSystem()
                )
            }

            val dimensions = dimensions3D
            // The gap between the scaled scene size and the server size on each axis.
            val error = Vector3(
                abs(dimensions.x - serverDimensions.x),
                abs(dimensions.y - serverDimensions.y),
                abs(dimensions.z - serverDimensions.z),
            )

            // The measurement-system header goes in only when this call creates the report.
            val stream = getReport {
                append("Measurement system : " + configuration.requireCatalog().measurementSystem() + "\n\n")
            }

            // Only differences above 10% are reported
            if (error.x > serverDimensions.x * 0.1f || error.y > serverDimensions.y * 0.1f || error.z > serverDimensions.z * 0.1f) {
                val builder = StringBuilder()
                builder.append(configuration.furniture().toString())
                builder.append(" :\n")
                builder.append("dimension server : ")
                builder.append(serverDimensions.toString())
                builder.append("\n")
                builder.append("dimension 3D     : ")
                builder.append(dimensions.toString())
                builder.append("\n")
                builder.append("error            : ")
                builder.append(error.toString())
                builder.append("\n")
                // A blank line separates this entry from the next one and is left out after the
                // last item.
                if (remainingConfigurations.isNotEmpty()) {
                    builder.append("\n")
                }
                stream.append(builder.toString())
            }

            // The measured item is done, so the loop goes on; the last call finds an empty queue
            // and ends the script.
            nextConfiguration()
        }
    }

    /**
     * Finishes the current batch. When the driver has more products it starts the next batch and
     * keeps the script, the report and the errors. Otherwise it resets the reference mode, writes
     * the error report, closes the report, and clears the state, the script and the driver.
     */
    internal fun ConfiguratorControllerImpl.endScript() {
        if (driver?.hasNextProducts() == true) {
            startBatch(currentTargets!!)
            return
        }

        Model.resetReferenceMode()

        currentScript?.let {
            // The error report is written over any earlier one. When the old file cannot be
            // deleted, a line is printed and no report is written.
            val errorReport = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "ExampleScript Error Report.txt"))

            if (errorReport.exists() && !errorReport.delete()) {
                println("ExampleScripts : Could not delete the old error report file")
            } else {
                val builder = StringBuilder(2000)

                when (errors.isEmpty()) {
                    true -> {
                        builder.append("No error occured during script : ")
                        builder.append(it.readableName)
                    }
                    else -> {
                        // The count uses singular or plural: one error gives "1 error occured
                        // during script : …", and two give "2 errors …"; each entry is followed by
                        // its full stack trace.
                        builder.append(errors.size)
                        builder.append(if (errors.size > 1) " errors" else " error")
                        builder.append(" occured during script : ")
                        builder.append(it.readableName)
                        errors.forEach { error ->
                            builder.append('\n')
                            builder.append('\n')
                            builder.append(error.first)
                            builder.append('\n')
                            builder.append(Throwables.getStackTraceAsString(error.second))
                        }
                    }
                }

                try {
                    Model.files().writeStringToFile(errorReport.absolutePath, builder.toString())
                } catch (e: Exception) {
                    // A write failure is fatal, which closes and clears the report, so the close
                    // step below finds nothing left to close.
                    onFatalScriptError(e)
                }
            }

            try {
                // The field is cleared before close(), so a throwing close leaves no stream behind
                // for a later call.
                val localReport = report
                if (localReport != null) {
                    report = null
                    localReport.close()
                    ServiceLocator.analytics().display("Report generated !", true)
                }
            } catch (e: Exception) {
                onFatalScriptError(e)
            }
        }

        // Runs for every finished script, including a fatal error during the error-report step, so
        // the UI lock is always released here.
        cleanState()
        setScript(null)
        driver = null
    }

    /** Generates, for a furniture, its configurations with the simplest accessories, and its shades when asked. */
    class SimplestFurnitureMapper(
        val owner: ConfiguratorScripts,
        val includeShades: Boolean,
        val accessoriesToInclude: List<String>?,
        val accessoriesToExclude: List<String>?,
        val shadesToInclude: List<String>?,
        val shadesToExclude: List<String>?,
        val defaultShades: Boolean,
    ) : io.reactivex.functions.Function<Furniture, Publisher<Configuration>> {
        /**
         * generateAccessoryConfigurations gets a FurnitureBatchLambda built from this mapper and
         * the furniture, and the lambda reads the mapper's settings.
         */
        override fun apply(furniture: Furniture): Publisher<Configuration> =
            configurationData().scripts.generateAccessoryConfigurations(FurnitureBatchLambda(this, furniture))
    }

    /** Generates, for a furniture, its configurations with accessories on every location (all combinations when detailed). */
    class LocationFurnitureMapper(
        val owner: ConfiguratorScripts,
        val mode: Targets,
        val includeLocations: Boolean,
        val includeDefaults: Boolean,
        val accessoriesToInclude: List<String>?,
        val accessoriesToExclude: List<String>?,
        val shadesToInclude: List<String>?,
        val shadesToExclude: List<String>?,
        val accessoriesIncludeDefaults: Boolean,
    ) : io.reactivex.functions.Function<Furniture, Publisher<Configuration>> {
        /**
         * As with SimplestFurnitureMapper, the settings go through a FurnitureLocationLambda,
         * which here also carries the target mode.
         */
        override fun apply(furniture: Furniture): Publisher<Configuration> =
            configurationData().scripts.generateAccessoryConfigurations(FurnitureLocationLambda(this, furniture))
    }

    /** Generates, on a configuration, its first level of accessories on every location. */
    class ConfigurationScriptMapper(
        val owner: ConfiguratorScripts,
        val accessoriesToInclude: List<String>?,
        val accessoriesToExclude: List<String>?,
        val shadesToInclude: List<String>?,
        val shadesToExclude: List<String>?,
        val includeShadePossibilities: Boolean,
    ) : io.reactivex.functions.Function<Configuration, Publisher<Configuration>> {
        /**
         * Works on a configuration that is already built, which lets configurations() run it as a
         * second pass over any first pass.
         */
        override fun apply(configuration: Configuration): Publisher<Configuration> =
            configurationData().scripts.generateAccessoryConfigurations(ConfigurationSetupLambda(this, configuration))
    }

    /**
     * Sets the script and locks or unlocks the UI to match: a non-null script locks it and null
     * unlocks it. currentScript stays null while the lock changes, so isScriptInProgress and
     * cancelDialogChange read false during the change. The screenshot paths are cleared on every
     * call.
     */
    private fun ConfiguratorControllerImpl.setScript(script: ScriptType?) {
        processedScreenshotNames.clear()
        currentScript = null

        // The dialogs are left as they are while a script runs (the UI lock is held).
        if (script == null) {
            uiLock.unlock()
        } else {
            uiLock.lock()
        }

        currentScript = script
    }

    /**
     * Leaves errors, the queue and the driver as they are, but with no script set,
     * nextConfiguration and onNonFatalScriptError do nothing; startScript's cleanState clears them
     * on the next run. A failure to close the report is swallowed by runCatching.
     */
    internal fun ConfiguratorControllerImpl.onFatalScriptError(throwable: Throwable) {
        // A fatal error stops the script right away. endScript is skipped, so the error report is
        // not written here; the main report is closed and cleared.
        report?.let { stream -> report = null; runCatching { stream.close() } }
        setScript(null)

        ServiceLocator.analytics().showError(ErrorFactory.create(throwable).message)
    }

    /**
     * Builds the stream of configurations for a target mode in two stages: first a source of
     * furniture, then a mapping into configurations. filterExisting asks shouldAcceptConfiguration
     * to drop configurations whose screenshots are already on disk.
     */
    internal fun ConfiguratorControllerImpl.configurations(mode: Targets, filterExisting: Boolean = false): Flowable<Configuration> {
        val configuration = stateManager.displayedState.selectedOrSingle().orNull()
        var accessoriesToInclude: List<String>? = null
        var accessoriesToExclude: List<String>? = null
        var accessoriesIncludeDefaults = true
        var shadesToInclude: List<String>? = null
        var shadesToExclude: List<String>? = null
        var filter = filterExisting
        // Accessories generated on every location, shade possibilities generated
        val includeLocations: Boolean
        val includeShades: Boolean
        val furnitures: Flowable<Furniture>

        // Driver mode requires hasNextProducts() and throws IllegalStateException through check
        // otherwise. It skips empty batches until one has products, and the batch's include and
        // exclude lists and flags then replace the defaults below.
        if (mode.usesDriver) {
            val scriptDriver = driver!!
            check(scriptDriver.hasNextProducts()) { "Make sure to check hasNextProducts before trying to load products" }

            while (!scriptDriver.currentBatch.hasProducts() && scriptDriver.pendingBatches.isNotEmpty()) {
                scriptDriver.loadNextBatch()
            }

            furnitures = if (scriptDriver.currentBatch.hasProducts()) {
                val batch = scriptDriver.currentBatch
                // Every pass sets excludesProducts, so a later call on a batch with no references
                // left is refused here.
                if (batch.excludesProducts && batch.productsToInclude.isEmpty()) {
                    throw IllegalStateException("Make sure to check hasNextBatch before trying to load a batch")
                }
                batch.excludesProducts = true

                // A batch without references takes the whole catalog but its excluded products in one
                // pass. Otherwise one reference is taken off per call, so each call loads a single
                // product.
                if (batch.productsToInclude.isEmpty()) {
                    DataLayer.furnitures().all()
                        .filter(UnexcludedFurnitureFilter(batch))
                } else {
                    DataLayer.furnitures().byReferences(listOf(batch.productsToInclude.removeAt(0)))
                }
            } else {
                Flowable.empty()
            }

            val settings = driver!!.currentBatch
            includeLocations = settings.includeAccessoriesPossibilities
            accessoriesToInclude = settings.accessoriesToInclude
            accessoriesIncludeDefaults = settings.accessoriesIncludeDefaults
            accessoriesToExclude = settings.accessoriesToExclude
            includeShades = settings.includeShadePossibilities
            shadesToInclude = settings.shadesToInclude
            shadesToExclude = settings.shadesToExclude
        } else {
            // Without a driver, the include and exclude lists stay null, accessory defaults stay
            // included, and both the locations and the shades follow forPossibilities.
            furnitures = if (mode.allProducts) {
                DataLayer.furnitures().all()
            } else {
                configuration?.let { Flowable.just(it.furniture()) } ?: Flowable.empty()
            }
            includeLocations = mode.forPossibilities
            includeShades = mode.forPossibilities
        }

        // The first true flag chooses the mapping. Accessory targets use SimplestFurnitureMapper,
        // possibility targets use LocationFurnitureMapper, and theme targets use ShadeSearchMapper
        // over each furniture's configuration. Plain CURRENT_ targets return the shown
        // configuration itself, with filtering off. All other targets give one configuration per
        // furniture, kept distinct by furniture id.
        var configurations: Flowable<Configuration> = when {
            mode.forAccessories -> furnitures.flatMap(SimplestFurnitureMapper(
                this@ConfiguratorScripts, includeShades,
                accessoriesToInclude, accessoriesToExclude, shadesToInclude, shadesToExclude, accessoriesIncludeDefaults,
            ))
            mode.forPossibilities -> furnitures.flatMap(LocationFurnitureMapper(
                this@ConfiguratorScripts, mode, includeLocations, includeShades,
                accessoriesToInclude, accessoriesToExclude, shadesToInclude, shadesToExclude, accessoriesIncludeDefaults,
            ))
            mode.forThemes -> furnitures
                .map { furniture -> configurationData().getFurnitureConfiguration(furniture.id(), true) }
                .flatMap(ShadeSearchMapper)
            !mode.usesDriver && !mode.allProducts -> {
                filter = false
                configuration?.let { Flowable.just(it) } ?: Flowable.empty()
            }
            else -> furnitures
                .map { furniture -> configurationData().getFurnitureConfiguration(furniture.id(), true) }
                .distinct { created -> created.furniture().id() }
        }

        // Adds a pass of first-level accessories over whatever the stage above gave.
        // ALL_LEVEL_1_ACCESSORIES starts from one configuration per furniture, while
        // CURRENT_LEVEL_1_ACCESSORIES starts from the shown configuration.
        if (mode.forLevel1Accessories) {
            configurations = configurations.flatMap(ConfigurationScriptMapper(
                this@ConfiguratorScripts,
                accessoriesToInclude, accessoriesToExclude, shadesToInclude, shadesToExclude, accessoriesIncludeDefaults,
            ))
        }

        // Filtering happens only when the caller asks for it and the plain CURRENT_ case did not
        // turn it off.
        if (filter) {
            configurations = configurations.filter { candidate -> shouldAcceptConfiguration(candidate) }
        }

        return configurations
    }

    /** Accepts a configuration when one of its screenshots is new and not yet on disk */
    private fun shouldAcceptConfiguration(configuration: Configuration): Boolean {
        val script = currentScript ?: return false
        var accepted = false

        val cameraKeys = driver?.getAllCameraPositionKeys() ?: listOf(null)
        cameraKeys
            .map { cameraKey ->
                CaptureHelper.screenshotFolderAndName(
                    script.screenshot!!,
                    configuration,
                    structureOf(configuration),
                    currentScreenshotNaming(),
                    currentOutputFolder(),
                    cameraKey,
                    false,
                )
            }
            .distinct()
            .forEach { (folder, name) ->
                val directory = Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS)
                // A null folder puts the file directly in the screenshots directory.
                val parent = if (folder != null) File(directory, folder) else File(directory)
                val file = File(parent, name)
                val absolutePath = file.absolutePath

                if (!processedScreenshotNames.contains(absolutePath)) {
                    processedScreenshotNames.add(absolutePath)
                    if (!file.exists()) {
                        accepted = true
                    }
                }
            }

        return accepted
    }

    companion object {
        /**
         * The structure a screenshot of the configuration is named after: the first basic
         * configuration of its loaded predefined project when there is one, otherwise the
         * configuration itself.
         */
        fun structureOf(configuration: Configuration): Configuration =
            if (configuration.hasLoadedPredefinedProject()) {
                configuration.predefinedProject().loadedProject.basicConfigurations().firstOrNull() ?: configuration
            } else {
                configuration
            }

        /**
         * Shorthand for the data layer's configuration data, used by the mappers and by
         * configurations().
         */
        internal fun configurationData(): ConfigurationData = DataLayer.instance.configurationData()

        /**
         * Copies the script filters into a ConfigurationScripts. addAll appends, so lists already
         * in scripts are kept and grow with each call, and a null list leaves its target
         * unchanged.
         */
        fun applyScriptFilters(
            owner: ConfiguratorScripts,
            scripts: ConfigurationScripts,
            accessoriesToInclude: List<String>?,
            accessoriesToExclude: List<String>?,
            shadesToInclude: List<String>?,
            shadesToExclude: List<String>?,
            accessoriesIncludeDefaults: Boolean,
        ) {
            scripts.accessoriesIncludeDefaults = accessoriesIncludeDefaults
            if (accessoriesToInclude != null) {
                scripts.accessoriesToInclude.addAll(accessoriesToInclude)
            }
            if (accessoriesToExclude != null) {
                scripts.accessoriesToExclude.addAll(accessoriesToExclude)
            }
            if (shadesToInclude != null) {
                scripts.shadesToInclude.addAll(shadesToInclude)
            }
            if (shadesToExclude != null) {
                scripts.shadesToExclude.addAll(shadesToExclude)
            }
        }

        /**
         * Appends an HTML line for a theme, with the name and the dressing wrapped in links only
         * when catalogId is above zero. With catalogId 0, id 7, name Oak and dressing 3, it gives
         * "7 - Oak --  Habillage du theme (3)<br/><br/>".
         */
        fun appendTheme(builder: StringBuilder, theme: ThemeEntry) {
            builder.append(theme.id)
            builder.append(" - ")
            if (theme.catalogId > 0) builder.append("<a target=\"_blank\" href=\"https://backoffice.example/admin/dressings/").append(theme.dressingId).append("/themes/").append(theme.id).append("\">")
            builder.append(theme.name)
            if (theme.catalogId > 0) builder.append("</a>")
            builder.append(" -- ")
            if (theme.catalogId > 0) builder.append("<a target=\"_blank\" href=\"https://backoffice.example/admin/catalogs/").append(theme.catalogId).append("/dressings/").append(theme.dressingId).append("\">")
            builder.append(" Habillage du theme (").append(theme.dressingId).append(")")
            if (theme.catalogId > 0) builder.append("</a>")

            builder.append("<br/><br/>")
        }

        /**
         * The shades compatible with one part instance of the configuration, found with an empty
         * search output, no optional value and FillScope.NOTHING.
         */
        fun shadesOf(configuration: Configuration, instance: PartInstance): List<BasePart<*>> {
            return DataLayer.shades().findCompatible(
                configuration,
                ShadeSearch.ShadeSearchOutput.empty(),
                instance, Optional.absent(),
                FillScope.NOTHING,
            )
        }

        /**
         * Appends an HTML line for a furniture. With catalogId 0, id 12, name Desk and reference
         * D-12, it gives "12 - Desk ( Ref : D-12)<br/><br/>". With a catalogId above zero, the
         * name and reference are wrapped in a link.
         */
        fun appendFurniture(builder: StringBuilder, furniture: FurnitureEntry) {
            builder.append(furniture.id)
            builder.append(" - ")
            if (furniture.catalogId > 0) builder.append("<a target=\"_blank\" href=\"https://backoffice.example/admin/catalogs/").append(furniture.catalogId).append("/furnitures/").append(furniture.id).append("\">")
            builder.append(furniture.name)
            builder.append(" ( Ref : ").append(furniture.reference).append(")")
            if (furniture.catalogId > 0) builder.append("</a>")
            builder.append("<br/><br/>")
        }

        /**
         * The accessories compatible with the instance's location and compatibility in this
         * configuration, with FillScope.NOTHING.
         */
        fun accessoriesOf(configuration: Configuration, instance: PartInstance): List<Accessory> {
            return DataLayer
                .accessories()
                .findCompatible(
                    configuration,
                    instance.location(),
                    instance.compatibility(),
                    FillScope.NOTHING,
                )
        }
    }
}
