/*
 * Answers the shared configurator core's questions about settings, files, messages, dialogs and
 * sensors on Android. It draws on app resources (booleans, integers, colors, dimensions and ids
 * reached through references), stored app parameters, the data layer and the activity that is
 * currently shown. The companion builds the instance from a Context, and activities register and
 * unregister through setActivity and clearActivity, which fill currentActivity and
 * refreshListener. Calls that need an activity either throw when none is set (launchConfigurator,
 * createSensors) or do nothing or return false (openUrl, displayInformativeMessage, refresh).
 * Dialog events reach the presenter only once it reports ready.
 */
package app.configurator.android

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.media.MediaScannerConnection
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.BoolRes
import androidx.annotation.IdRes
import androidx.annotation.IntegerRes
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle
import com.crashlytics.android.Crashlytics
import com.google.common.base.Optional
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import app.activities.base.BaseActivity
import app.activities.base.AbstractVisualizationActivity.Companion.createIntent
import app.analytics.ConfiguratorSettings.FeatureFlag
import app.analytics.ConfiguratorSettings.NumericParam
import app.analytics.ConfiguratorSettings.Refreshable
import app.analytics.ConfiguratorSettings.ToolMode
import app.catalog.controller.ArHelpDismissLambda
import app.catalog.controller.AppConfiguratorControllerImpl as ConfiguratorControllerImpl
import app.catalog.controller.ShowDialogAction
import catalog.logs.CameraError
import app.configuration.DataRequirement
import app.configuration.reference.switchmaps.ReferenceStyles
import app.configurator.actions.Dialogs
import app.core.lazy.SafeLazyWithArg
import app.enums.switchmaps.ErrorHandler
import app.function.Action
import app.permission.camera.PermissionManager
import app.preferences.CustomAppPreferences
import app.preferences2.AppPreferences
import app.scene.poi.PoiSettings
import app.sensors.SensorHub
import app.sensors.SensorProvider
import app.sensors.SensorSink
import app.settings.ApiComponent
import app.settings.SdkFileImpl
import app.ui.util.DebugUtils
import app.ui.util.HelpStepProvider
import app.ui.util.PixmapExporter
import app.ui.util.ResourceUtils
import app.ui.util.SenderStyleResolver
import app.ui.util.UrlLauncher
import app.util.CommonUtils
import java.io.File
import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import app.tracking.config.InitializationStates.TrackingState
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.analytics.Analytics
import app.api.plan.DownloadState
import app.datalayer.DataLayer
import app.datalayer.cached.AssemblyThemeData
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import dimension.TextStyle
import java.lang.ref.WeakReference
import java.math.BigDecimal

/** Android-specific implementation of [ApiComponent]. */
class ConfiguratorController private constructor(private val context: Context) : ApiComponent(context) {
    /**
     * Assigned from outside. While it is null, is3DLoaded returns true, isReady returns false, and
     * dialog, viewport and camera-error handling skip it.
     */
    var presenter: ConfiguratorControllerImpl? = null
    /**
     * Set only when the registered activity is a BaseActivity. It gets refresh targets, and it
     * gets camera errors before the presenter's activity does.
     */
    private var refreshListener: BaseActivity? = null
    /**
     * Holds the activity most recently given to setActivity. clearActivity resets it only when
     * called with that same activity.
     */
    private var currentActivity: Activity? = null
    /**
     * Time in milliseconds of the last toast shown. Starting at 0 lets the first message through
     * the 4 second gap in displayInformativeMessage.
     */
    private var lastToastTimeStamp = 0L
    /**
     * Kept weakly, so the last toast can be cancelled before the next one is shown without this
     * object keeping it alive.
     */
    private var lastToast = WeakReference<Toast?>(null)

    /**
     * Resolved against the current resources of the context passed to the constructor.
     */
    private fun getBool(@BoolRes res: Int): Boolean {
        return context.resources.getBoolean(res)
    }

    /**
     * Each resource entry holds a reference to an id resource. Resolving the reference puts the
     * final id into TypedValue.resourceId, and that id is then mapped to a POI mode and a toolbar
     * kind. An id without a branch throws IllegalArgumentException instead of falling back, so any
     * new id added in resources needs a case here. Example: a display value pointing at
     * configuration_display_no_poi and a toolbar value pointing at
     * configuration_toolbar_display_circle_arc give PoiSettings(NO_UI, CIRCLE_ARC).
     */
    private fun buildConfigurationDisplay(
            @IdRes poiDisplayRes: Int,
            @IdRes poiToolbarDisplayRes: Int,
    ): PoiSettings {
        val poiDisplayValue = TypedValue()
        // Passing true for resolveRefs follows reference chains. Without it, resourceId would hold
        // the referencing entry rather than the id that the when below compares against.
        context.resources.getValue(poiDisplayRes, poiDisplayValue, true)
        val poiDisplay = when (poiDisplayValue.resourceId) {
            R.id.configuration_display_full_poi -> PoiSettings.PoiMode.ALL_POI
            R.id.configuration_display_no_poi -> PoiSettings.PoiMode.NO_UI
            R.id.configuration_display_add_poi -> PoiSettings.PoiMode.ONLY_ADD_POI
            R.id.configuration_display_add_and_shade_poi -> PoiSettings.PoiMode.ADD_AND_SHADE_POI
            else -> throw IllegalArgumentException("Unsupported configuration display !")
        }
        val poiToolbarDisplayValue = TypedValue()
        context.resources.getValue(poiToolbarDisplayRes, poiToolbarDisplayValue, true)
        val poiToolbarDisplay = when (poiToolbarDisplayValue.resourceId) {
            R.id.configuration_toolbar_display_vertical -> PoiSettings.ToolbarKind.VERTICAL
            R.id.configuration_toolbar_display_only_delete -> PoiSettings.ToolbarKind.ONLY_DELETE
            R.id.configuration_toolbar_display_none -> PoiSettings.ToolbarKind.NO_TOOLBAR
            R.id.configuration_toolbar_display_horizontal -> PoiSettings.ToolbarKind.HORIZONTAL
            R.id.configuration_toolbar_display_circle_arc -> PoiSettings.ToolbarKind.CIRCLE_ARC
            else -> throw IllegalArgumentException("Unsupported toolbar display !")
        }
        return PoiSettings(poiDisplay, poiToolbarDisplay)
    }

    /**
     * Only one id is recognised. Any other resolved id falls back to the superclass default
     * instead of throwing, unlike the quote style lookup below.
     */
    override fun getApiMode(): ApiMode {
        val apiModeTypedValue = TypedValue()
        context.resources.getValue(R.id.api_mode_value, apiModeTypedValue, true)
        return when (apiModeTypedValue.resourceId) {
            R.id.api_mode_homebyme -> ApiMode.HOME_BY_ME
            else -> super.getApiMode()
        }
    }

    /**
     * Every unrecognised id throws IllegalArgumentException, so the quote_style_value entry must
     * point at one of the three ids listed.
     */
    override fun getQuoteStyle(): ReferenceStyles.QuoteStyle {
        val quoteStyleTypedValue = TypedValue()
        context.resources.getValue(R.id.quote_style_value, quoteStyleTypedValue, true)
        return when (quoteStyleTypedValue.resourceId) {
            R.id.quote_style_ecolix_configuration_full -> ReferenceStyles.QuoteStyle.CONFIGURATION_FULL
            R.id.quote_style_ecolix_configuration_reference -> ReferenceStyles.QuoteStyle.CONFIGURATION_REFERENCE
            R.id.quote_style_spi -> ReferenceStyles.QuoteStyle.SPI_PROJECT
            else -> throw IllegalArgumentException("Unsuported quote style value")
        }
    }

    /**
     * An unknown id means ALL. The public-app rule then narrows every other choice. Example: with
     * is_public_app true, both download_mode_required_only and download_mode_required_with_photos
     * return REQUIRED_WITH_MINIMAL_DATA, while download_mode_all still returns ALL.
     */
    override fun getDefaultDownloadMode(): DataRequirement {
        val downloadSafetyBeltTypedValue = TypedValue()
        context.resources.getValue(R.id.download_mode, downloadSafetyBeltTypedValue, true)
        val downloadSafetyBelt = when (downloadSafetyBeltTypedValue.resourceId) {
            R.id.download_mode_required_only -> DataRequirement.REQUIRED
            R.id.download_mode_all -> DataRequirement.ALL
            R.id.download_mode_required_with_minimal_data -> DataRequirement.REQUIRED_WITH_MINIMAL_DATA
            R.id.download_mode_required_with_photos -> DataRequirement.REQUIRED_WITH_PHOTOS
            else -> DataRequirement.ALL
        }
        // Public apps never download more than the minimal data unless everything is requested
        return if (getBool(R.bool.is_public_app) && downloadSafetyBelt != DataRequirement.ALL) {
            DataRequirement.REQUIRED_WITH_MINIMAL_DATA
        } else {
            downloadSafetyBelt
        }
    }

    /**
     * Viewer-only mode wins over the stored visualization preference, so that preference is not
     * read in that case.
     */
    override fun getDefault3dMode(): Mode3d {
        return if (TalrerelApplication.isViewerOnly(context)) {
            Mode3d.VIEWER
        } else {
            CustomAppPreferences.getVisualizationMode(context)
        }
    }

    /**
     * Uses the standard resource pair. isUsing3DToolbar chooses between this method and the
     * modular one.
     */
    override fun getConfigurationDisplay(): PoiSettings {
        return buildConfigurationDisplay(
            poiDisplayRes = R.id.configuration_display_value,
            poiToolbarDisplayRes = R.id.configuration_toolbar_display_value,
        )
    }

    /**
     * Same mapping as getConfigurationDisplay, but read from the modular resource entries, so the
     * two can differ for modular furniture.
     */
    override fun getModularConfigurationDisplay(): PoiSettings {
        return buildConfigurationDisplay(
            poiDisplayRes = R.id.configuration_display_modular_value,
            poiToolbarDisplayRes = R.id.configuration_toolbar_display_modular_value,
        )
    }

    // region Model.Controller
    override fun mainCatalog(): Catalog? = DataLayer.catalogData().mainCatalog(false)

    /**
     * Goes through booleanPreference, which reads the STORE_MODE stored app parameter rather than
     * a resource.
     */
    override fun isStoreModeEnabled(): Boolean = booleanPreference(FeatureFlag.ENABLE_STORE_MODE)

    /**
     * Goes through booleanPreference, which has its own branch for automatic testing.
     */
    override fun isCachedJsonEnabled(): Boolean = booleanPreference(FeatureFlag.ENABLE_CACHED_JSON)

    /** The preview mode is the estimated download that the downloader chose for this download. */
    override fun isPreviewModeEnabled(): Boolean = DownloadState.enablePreviewMode

    /** A furniture without assembly keeps the original accessories. */
    override fun accessoryConfigFor(furnitureId: Long, assemblyId: Optional<Long>): AccessoryConfig =
        if (assemblyId.isPresent) {
            (DataLayer.instance.dataFor(DataLayer.DataLayerType.ASSEMBLY_THEMES) as AssemblyThemeData)
                .accessoryConfig(assemblyId.get())
        } else {
            // Returned whenever the Optional is absent; the data layer is not queried in that
            // case.
            AccessoryConfig.NO_CONFIG
        }

    /**
     * Looked up by dressing id in the dressing theme data. This controller applies no fallback of
     * its own.
     */
    override fun shadeConfigFor(dressingId: Long): ShadeConfig =
        DataLayer.instance.dressingThemeData().themeConfig(dressingId)

    /**
     * Read from a string resource, so the endpoint is fixed per build and resource configuration.
     */
    override fun quoteEndpoint(): String = context.getString(R.string.quote_endpoint)

    /** The toolbar of the configuration display of this configuration, as the model loader picks it. */
    override fun isUsing3DToolbar(configuration: Configuration): Boolean {
        // The modular display is used only when furniture exists and is modular. A configuration
        // without furniture gets the standard display.
        val display = if (configuration.hasFurniture() && configuration.furniture().isModular) {
            getModularConfigurationDisplay()
        } else {
            getConfigurationDisplay()
        }
        return display.canEdit()
    }

    /**
     * Forwarded unchanged to analytics, including an absent Optional.
     */
    override fun onUserIdChanged(userId: Optional<String>) {
        Analytics.onUserIdChanged(userId)
    }
    // endregion

    override fun is3DLoaded(): Boolean {
        // With no presenter, the result is true. With a presenter that is not ready, the call
        // throws IllegalStateException. With a ready presenter, the result is false only when the
        // dialogs container has a checkbox and it is unchecked. A missing checkbox or a checked
        // one gives true.
        return presenter?.let { controller ->
            if (controller.isReady) {
                val loadingState = controller.dialogs
                if (loadingState.container.checkBox?.isChecked == false) {
                    // post queues the ErrorHandler to run later on the view's thread, so false is
                    // returned before the handler runs. view!! throws if the container has no
                    // view.
                    loadingState.container.view!!.post(ErrorHandler(loadingState))
                    false
                } else {
                    true
                }
            } else {
                throw IllegalStateException("The controller is not ready")
            }
        } ?: true
    }

    /**
     * Checks only that a presenter is attached, not the presenter's own isReady flag.
     */
    override fun isReady(): Boolean {
        return presenter != null
    }

    /**
     * False when no AppComponent is registered or its state manager is null, because null never
     * equals TRACKING.
     */
    override fun canCloseARHelp(): Boolean =
        ServiceLocator.find(AppComponent::class.java)?.stateManager?.arState == TrackingState.TRACKING

    /** A script saves the project of the configurator screen, so the screen must be there. */
    override fun canSaveProject(): Boolean = isReady()

    /**
     * Reports need a writable downloads directory, which isWritable creates when it is missing.
     */
    override fun canCreateReport(): Boolean = isWritable(ExternalDirectoryType.DOWNLOADS)

    /**
     * Exports need a writable screenshots directory, checked the same way as reports.
     */
    override fun canExport(): Boolean = isWritable(ExternalDirectoryType.SCREENSHOTS)

    /** The screenshots of a script show no dimensions unless its driver asks for them. */
    override fun defaultCameraOption(): TextStyle? = null

    /** Whether files can be written in the external directory (made when missing). */
    private fun isWritable(type: ExternalDirectoryType): Boolean {
        val directory = File(Model.files().externalDirectoryFor(type))
        // mkdirs is attempted only when the path is not already a directory. If a plain file sits
        // at that path, mkdirs fails and the result is false.
        return (directory.isDirectory || directory.mkdirs()) && directory.canWrite()
    }

    /**
     * The activity is checked when the call is made, but startConfigurator reads currentActivity
     * again when it runs. So if the permission answer arrives after the activity was cleared,
     * nothing starts. If another activity was set in the meantime, the configurator starts from
     * that one.
     */
    override fun launchConfigurator() {
        currentActivity?.let { currentActivity ->
            val startConfigurator = {
                val delayedCurrentActivity = this.currentActivity
                if (delayedCurrentActivity != null) {
                    val intent = createIntent(delayedCurrentActivity)
                    LinkActivity.prepareIntent(delayedCurrentActivity, intent)
                    delayedCurrentActivity.startActivity(intent)
                }
            }
            // Runs right away when the permission request needs no answer from the user
            if (PermissionManager.requestCameraOptional(currentActivity, startConfigurator)) {
                startConfigurator()
            }
        } ?: throw IllegalStateException("No activity currently running, cannot launch the configurator !")
    }

    /**
     * Does nothing when no BaseActivity is registered, since refreshListener is then null.
     */
    override fun refresh(vararg elements: Refreshable) {
        refreshListener?.bindTargets(*elements)
    }

    /**
     * Wraps the int exactly; converting an int to BigDecimal loses no precision.
     */
    private fun integerResource(@IntegerRes res: Int): BigDecimal {
        return BigDecimal(context.resources.getInteger(res))
    }

    /**
     * Values come from two sources: integer resources fixed per build, and stored app parameters
     * read by key. Because the when is exhaustive over NumericParam, every new parameter needs a
     * branch here before the code compiles.
     */
    override fun numberPreference(preference: NumericParam): BigDecimal {
        return when (preference) {
            NumericParam.CAMERA_FOV_FACTOR ->
                integerResource(R.integer.configurator_camera_fov_factor)

            NumericParam.CAMERA_FLOOR_HEIGHT ->
                integerResource(R.integer.configurator_camera_floor_height)

            // The float parameter is widened to double, and BigDecimal(double) keeps its exact
            // binary value. For example, a stored 0.1f becomes 0.100000001490116119384765625, not
            // 0.1.
            NumericParam.CAMERA_INITIAL_POSITION_FACTOR ->
                BigDecimal(
                    AppPreferences.getFloatAppParameter(
                        context,
                        "CONFIGURATOR_INITIAL_ZOOM"
                    ).toDouble()
                )

            NumericParam.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL ->
                integerResource(R.integer.configurator_camera_angle_horizontal)

            NumericParam.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL ->
                integerResource(R.integer.configurator_camera_angle_vertical)

            // The platform's long animation duration, which the platform gives in milliseconds.
            NumericParam.CONFIGURATOR_TOOLBOX_ANIM_DURATION ->
                integerResource(android.R.integer.config_longAnimTime)

            NumericParam.DAYS_BEFORE_OUTDATED_CACHE ->
                integerResource(R.integer.days_before_outdated_cache)

            NumericParam.DAYS_BEFORE_REFRESH_SUGGESTION ->
                integerResource(R.integer.days_before_cache_refresh_suggestion)

            NumericParam.DEMO_ROTATION_DELAY ->
                integerResource(R.integer.configurator_demo_rotation_delay)

            // Each screenshot generator value is an int parameter read by its own key, so
            // resources never supply these.
            NumericParam.SCREENSHOTATOR_FOV_FACTOR ->
                BigDecimal(
                    AppPreferences.getIntAppParameter(
                        context, "SCREENSHOTATOR_FOV_FACTOR"
                    )
                )

            NumericParam.SCREENSHOTATOR_SIZE_HEIGHT ->
                BigDecimal(
                    AppPreferences.getIntAppParameter(
                        context, "SCREENSHOTATOR_OUTPUT_HEIGHT"
                    )
                )

            NumericParam.SCREENSHOTATOR_SIZE_WIDTH ->
                BigDecimal(
                    AppPreferences.getIntAppParameter(
                        context, "SCREENSHOTATOR_OUTPUT_WIDTH"
                    )
                )

            NumericParam.SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL ->
                BigDecimal(
                    AppPreferences.getIntAppParameter(
                        context, "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL"
                    )
                )

            NumericParam.SCREENSHOTATOR_VIEW_ANGLE_VERTICAL ->
                BigDecimal(
                    AppPreferences.getIntAppParameter(
                        context, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL"
                    )
                )
        }
    }

    /**
     * The when is an exhaustive expression over FeatureFlag, so adding a flag breaks the build
     * until it is mapped here. Most flags read a boolean resource through getBool. A few read
     * stored app parameters or helper objects, or are constants.
     */
    override fun booleanPreference(preference: FeatureFlag): Boolean {
        return when (preference) {
            FeatureFlag.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT -> getBool(R.bool.close_toolbox_on_configuration_event)
            FeatureFlag.DISABLE_CART -> getBool(R.bool.disable_cart)
            FeatureFlag.DISABLE_I3DB_VERSION -> getBool(R.bool.disable_i3db)
            FeatureFlag.DISABLE_POI_MOBILITY -> getBool(R.bool.disable_poi_mobility)
            FeatureFlag.DISPLAY_ACCESSORIES_IN_RECAP -> getBool(R.bool.display_accessories_in_recap)
            FeatureFlag.DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP -> getBool(R.bool.display_accessories_before_shades_in_recap)
            FeatureFlag.DISPLAY_DIMENSIONS_IN_METERS -> getBool(R.bool.inn_display_dimensions_in_meters)
            FeatureFlag.DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP -> getBool(R.bool.display_non_configurable_shades_in_recap)
            FeatureFlag.DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS -> getBool(R.bool.display_shade_categories_in_choosers)
            FeatureFlag.DISPLAY_SHADE_FAMILY_IN_CHOOSERS -> getBool(R.bool.display_shade_family_in_choosers)
            FeatureFlag.DISPLAY_SHADE_REF_IN_CHOOSERS -> getBool(R.bool.display_shade_reference_in_choosers)
            FeatureFlag.DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN -> getBool(R.bool.enable_configurator_fullscreen_catalog)
            FeatureFlag.DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN -> getBool(R.bool.enable_part_chooser_fullscreen)
            FeatureFlag.ENABLE_ADVANCED_SELECTION_EFFECT -> getBool(R.bool.enable_advanced_selection_effect)
            FeatureFlag.ENABLE_ALIGNMENT_FROM_BEHIND -> getBool(R.bool.enable_alignment_from_behind)
            // Read from stored app parameters by key rather than from resources, like
            // ENABLE_STORE_MODE and the transparent screenshot parameter.
            FeatureFlag.ENABLE_ANTIALIAS -> AppPreferences.getBooleanAppParameter(
                context, "ANTIALIAS_ACTIVATION"
            )
            FeatureFlag.ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE -> getBool(R.bool.enable_apply_everywhere_shade_toggle)
            FeatureFlag.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING -> getBool(R.bool.configurator_enable_approximative_accessory_matching)
            FeatureFlag.ENABLE_AUTOMATIC_TESTS -> getBool(R.bool.has_automatic_tests)
            // During automatic testing, the value is the isFinishing flag of the application's
            // activity callbacks, which must be non-null at that point or !! throws. Otherwise
            // either resource turns it on.
            FeatureFlag.ENABLE_CACHED_JSON -> if (TalrerelApplication.isAutomaticTesting) {
                TalrerelApplication.activityCallbacks!!.isFinishing
            } else {
                // is_public_app alone is enough to turn cached JSON on, whatever use_cached_json
                // says.
                getBool(R.bool.use_cached_json) || getBool(R.bool.is_public_app)
            }
            FeatureFlag.ENABLE_CAMERA_COLLISION -> getBool(R.bool.enable_camera_collision)
            FeatureFlag.ENABLE_CATALOG_OPENING_HINT  -> getBool(R.bool.enable_configurator_catalog_opening_hint)
            FeatureFlag.ENABLE_CONFIGURATOR_ALBUM -> getBool(R.bool.enable_configurator_album)
            FeatureFlag.ENABLE_CONFIGURATOR_BANNER_RECAP -> getBool(R.bool.enable_configurator_top_recap_banner)
            FeatureFlag.ENABLE_CONFIGURATOR_BOTTOM_UI -> getBool(R.bool.configurator_menu_bottom_ui)
            FeatureFlag.ENABLE_CONFIGURATOR_BOOKMARKS -> getBool(R.bool.configurator_button_bookmarks)
            FeatureFlag.ENABLE_CONFIGURATOR_DATASHEET -> getBool(R.bool.configurator_button_datasheet)
            FeatureFlag.ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS -> getBool(R.bool.enable_configurator_dimensions_orientation)
            FeatureFlag.ENABLE_CONFIGURATOR_FURNITURE_REPLACE -> getBool(R.bool.configurator_button_furniture_replace)
            FeatureFlag.ENABLE_CONFIGURATOR_IN_APP_CONFIG -> getBool(R.bool.enable_configurator_in_app_configuration)
            FeatureFlag.ENABLE_CONFIGURATOR_NAVIGATION -> getBool(R.bool.configurator_menu_navigation)
            FeatureFlag.ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP -> {
                // Both conditions must hold. With the flag true but sentence_price_info blank (for
                // example only spaces), the popup is off.
                getBool(R.bool.enable_configurator_sentence_price_info) && context.getString(
                    R.string.sentence_price_info
                ).isNotBlank()
            }
            FeatureFlag.ENABLE_DEBUG_DOWNLOAD -> DebugUtils.isDebugDownloadEnabled
            FeatureFlag.ENABLE_DIRECT_SEND -> SenderStyleResolver.isDirectSendEnabled(context)
            FeatureFlag.ENABLE_ECOLIX_APIS -> getBool(R.bool.enable_ecolix_apis)
            FeatureFlag.ENABLE_FLOOR_LAYOUT_GENERATION -> getBool(R.bool.enable_configurator_floor_layout_generation)
            FeatureFlag.ENABLE_FURNITURE_ADJUSTMENT -> getBool(R.bool.enable_furniture_adjustment)
            // Constant true; no resource or parameter changes it.
            FeatureFlag.ENABLE_INTERNAL_SCREENSHOTS -> true
            FeatureFlag.ENABLE_INTRODUCTIVE_VIDEO -> getBool(R.bool.video_enabled)
            FeatureFlag.ENABLE_LAST_FURNITURE_DELETION -> getBool(R.bool.enable_configurator_last_furniture_deletion)
            FeatureFlag.ENABLE_MAGNETISM -> getBool(R.bool.enable_magnetism)
            FeatureFlag.ENABLE_MULTI_SELECTION -> getBool(R.bool.configurator_button_multiselection)
            FeatureFlag.ENABLE_PROJECT_SAVING_AUTOMATIC -> getBool(R.bool.enable_automatic_project_saving)
            FeatureFlag.ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT -> getBool(R.bool.enable_project_saving_prompt_single_product)
            FeatureFlag.ENABLE_PROJECT_SIMPLIFIED_CREATION -> getBool(R.bool.enable_project_simplified_creation)
            FeatureFlag.ENABLE_POIC_BUTTON -> getBool(R.bool.configurator_button_poic)
            FeatureFlag.ENABLE_POIC_AT_STARTUP -> getBool(R.bool.enable_poic_at_startup)
            FeatureFlag.ENABLE_SCENE_SCALE -> getBool(R.bool.enable_scene_scale)
            FeatureFlag.ENABLE_SELECTION_GRID -> getBool(R.bool.enable_selection_grid)
            FeatureFlag.ENABLE_SHADE_SPRINGBOARD -> getBool(R.bool.enable_shade_chooser_springboard)
            FeatureFlag.ENABLE_SYSTEMATIC_UPDATE_SUGGESTION -> getBool(R.bool.enable_systematic_update_suggestion)
            FeatureFlag.ENABLE_STORE_MODE -> AppPreferences.getBooleanAppParameter(
                context, "STORE_MODE"
            )
            FeatureFlag.ENABLE_THEME_BUTTON -> getBool(R.bool.configurator_button_themes)
            FeatureFlag.ENTER_CONFIG_WITH_LONG_PRESS -> getBool(R.bool.enter_config_with_long_press)
            FeatureFlag.ENABLE_THEME_SEARCH -> getBool(R.bool.enable_theme_chooser_search)
            FeatureFlag.HIDE_ACCESSORY_SECTIONS -> getBool(R.bool.hide_accessory_sections)
            FeatureFlag.HIDE_DATASHEET_WEB_LINKS -> getBool(R.bool.hide_datasheet_web_links)
            FeatureFlag.HIDE_EMPTY_CATEGORIES -> getBool(R.bool.hide_empty_categories)
            FeatureFlag.HIDE_PARTS_TARGETS -> getBool(R.bool.hide_parts_targets)
            FeatureFlag.HIDE_PRICE_DETAILS -> getBool(R.bool.hide_price_details)
            FeatureFlag.HIDE_PRICES -> getBool(R.bool.hide_prices)
            FeatureFlag.HIDE_PROJECTS -> getBool(R.bool.hide_projects)
            FeatureFlag.HIDE_THEME_WITHOUT_PRICE -> getBool(R.bool.hide_themes_without_prices)
            FeatureFlag.IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE -> getBool(R.bool.ignore_non_overridable_zone_for_price)
            // Inverse of the is_tablet resource, so a build where is_tablet is false counts as a
            // smartphone.
            FeatureFlag.IS_A_SMARTPHONE -> !getBool(R.bool.is_tablet)
            FeatureFlag.LINK_SHADE_PRICE_TO_FURNITURE_OPTION -> getBool(R.bool.link_shade_price_to_furniture_option)
            FeatureFlag.NEEDS_3D_TUTORIAL -> HelpStepProvider.needs3DTutorial(context)
            // Constant false; no resource or parameter changes it.
            FeatureFlag.NEEDS_VUFORIA_DATA -> false
            FeatureFlag.SCREENSHOT_GENERATOR_ENABLED -> getBool(R.bool.use_screenshot_generation)
            // The stored transparency parameter counts only when screenshot generation is on. When
            // the resource is false, && skips reading the parameter at all.
            FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS ->
                getBool(R.bool.use_screenshot_generation)
                        && AppPreferences.getBooleanAppParameter(
                    context, "SCREENSHOTATOR_OUTPUT_TRANSPARENT"
                )
            FeatureFlag.SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT -> getBool(R.bool.sort_recap_accessories_left_to_right)
        }
    }

    /**
     * Each ToolMode maps to one color resource, and ResourceUtils turns it into the graphics
     * library's Color. The exhaustive when forces a mapping for every new mode.
     */
    override fun colorPreference(preference: ToolMode): Color {
        val colorRes = when (preference) {
            ToolMode.SELECTION -> R.color.selection_color
            ToolMode.POINT_CLOUD -> R.color.color_control_activated
            ToolMode.POIC_CONFIG_FRONT -> R.color.poic_config_front_color
            ToolMode.POIC_CONFIG_BACK -> R.color.poic_config_back_color
            ToolMode.POIC_ADD_BACK -> R.color.poic_add_back_color
            ToolMode.POIC_ADD_FRONT -> R.color.poic_add_front_color
            ToolMode.POIC_SHADE_FRONT -> R.color.poic_shade_front_color
            ToolMode.POIC_SHADE_BACK -> R.color.poic_shade_back_color
            ToolMode.POIC_SELECT_FRONT -> R.color.poic_select_front_color
            ToolMode.POIC_SELECT_BACK -> R.color.poic_select_back_color
        }
        return ResourceUtils.getColorFor3D(context, colorRes)
    }

    /**
     * Writes into the three given rectangles in place and leaves them untouched when no presenter
     * is attached. All sizes are pixels, from the Gdx.graphics width and height and from
     * resources. Two layouts exist, chosen by configurator_menu_bottom_ui: the bar along the
     * bottom, or on both sides. Every width and height is floored at 0, so on a small screen a
     * rectangle collapses instead of going negative.
     */
    override fun fillAvailableViewPort(
            availableViewPortWhenNoSpecificUI: Rectangle,
            availableViewPortWhenPOICOpened: Rectangle,
            availableViewPortWhenPOIIOpened: Rectangle,
    ) {
        val presenter = this.presenter
        if (presenter != null) {
            val activity = presenter.activity
            val resources = activity.resources
            val isMenuBottom = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
            val viewport = Point(Gdx.graphics.width, Gdx.graphics.height)
            // 80dp converted to pixels and truncated to a whole number. At density 2.625 this
            // gives 210 px.
            val bottomBarHeightInPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 80f, activity.resources.displayMetrics
            ).toInt().toFloat()
            // Despite its name, this holds the largest column count of the three chooser grids. A
            // value above 1 selects the wider chooser dimension in the side layout.
            val partChooserOffsetInPixels = maxOf(
                resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
                resources.getInteger(R.integer.part_chooser_shades_recyclers_columns),
                resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
            )

            // The chooser dimension is scaled by 1.2, so a 300 px dimension gives a 360 px offset.
            // "Unclamped" means it is not limited to the viewport; only the derived heights and
            // widths are floored at 0.
            val partChooserOffsetDelta = 1.2f
            val partChooserOffsetDimension = if (isMenuBottom) {
                R.dimen.part_chooser_height
            } else if (partChooserOffsetInPixels > 1) {
                R.dimen.part_chooser_multiple_columns_width
            } else {
                R.dimen.part_chooser_width
            }
            val partChooserOffsetUnclamped =
                resources.getDimensionPixelOffset(partChooserOffsetDimension) * partChooserOffsetDelta
            val screenSize = resources.getDimensionPixelOffset(R.dimen.popup_detail_photo_size)
            val poicrThickness = 12f
            // Photo size plus 12dp truncated to whole pixels. For a 400 px photo at density 2,
            // this is 400 + 24 = 424.
            val poiiPicturePosition = (screenSize + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, poicrThickness, activity.resources.displayMetrics
            ).toInt()).toFloat()
            // The recap banner height is added only when that banner is enabled. The same resource
            // also drives ENABLE_CONFIGURATOR_BANNER_RECAP.
            var topBarHeightInPixels = resources
                .getDimensionPixelOffset(R.dimen.visualization_top_bar_height)
                .toFloat()
            if (resources.getBoolean(R.bool.enable_configurator_top_recap_banner)) {
                topBarHeightInPixels += resources
                    .getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_height)
            }

            // Example for the bottom layout: with a 1080x2340 viewport, a 168 px top bar and a 210
            // px bottom bar, the no-UI rectangle is at y 210 with height 2340 - 168 - 210 = 1962.
            if (isMenuBottom) {
                availableViewPortWhenNoSpecificUI.setX(0f)
                availableViewPortWhenNoSpecificUI.setWidth(viewport.x.toFloat())
                availableViewPortWhenNoSpecificUI.setY(bottomBarHeightInPixels)
                availableViewPortWhenNoSpecificUI
                    .setHeight(maxOf(0f, viewport.y - topBarHeightInPixels - bottomBarHeightInPixels))
                availableViewPortWhenPOICOpened.setX(0f)
                availableViewPortWhenPOICOpened.setWidth(viewport.x.toFloat())
                // With the part chooser open, the bottom edge moves to the chooser offset,
                // replacing the bottom bar height.
                availableViewPortWhenPOICOpened.setY(partChooserOffsetUnclamped)
                availableViewPortWhenPOICOpened
                    .setHeight(maxOf(0f, viewport.y - topBarHeightInPixels - partChooserOffsetUnclamped))
                // Copies x and width from the no-UI rectangle, so that rectangle must be filled
                // before this one in both branches.
                availableViewPortWhenPOIIOpened.setX(availableViewPortWhenNoSpecificUI.x)
                availableViewPortWhenPOIIOpened.setWidth(availableViewPortWhenNoSpecificUI.width)
                // The start is limited to the viewport height, while the height below subtracts
                // the unclamped picture position and the top bar.
                availableViewPortWhenPOIIOpened.setY(minOf(viewport.y.toFloat(), poiiPicturePosition))
                availableViewPortWhenPOIIOpened
                    .setHeight(
                        maxOf(
                            0f,
                            viewport.y -
                                    topBarHeightInPixels -
                                    poiiPicturePosition
                        )
                    )
            } else {
                // Side layout: the bar width is kept free on both sides. With a width of 2340 and
                // a 210 px bar, x is 210 and the width is 2340 - 420 = 1920. x is limited to the
                // viewport width.
                availableViewPortWhenNoSpecificUI.setX(minOf(viewport.x.toFloat(), bottomBarHeightInPixels))
                availableViewPortWhenNoSpecificUI
                    .setWidth(maxOf(0f, viewport.x - (bottomBarHeightInPixels * 2)))
                availableViewPortWhenNoSpecificUI.setY(0f)
                availableViewPortWhenNoSpecificUI
                    .setHeight(maxOf(0f, viewport.y - topBarHeightInPixels))
                availableViewPortWhenPOICOpened.setX(0f)
                // In this layout the open chooser takes width from the right, so x stays 0 and
                // only the width shrinks by the chooser offset.
                availableViewPortWhenPOICOpened.setWidth(maxOf(0f, viewport.x - partChooserOffsetUnclamped))
                availableViewPortWhenPOICOpened.setY(0f)
                availableViewPortWhenPOICOpened
                    .setHeight(maxOf(0f, viewport.y - topBarHeightInPixels))
                // Copies the no-UI rectangle as in the bottom branch, so the order of these
                // assignments matters here too.
                availableViewPortWhenPOIIOpened.setX(availableViewPortWhenNoSpecificUI.x)
                availableViewPortWhenPOIIOpened.setWidth(availableViewPortWhenNoSpecificUI.width)
                availableViewPortWhenPOIIOpened.setY(minOf(viewport.y.toFloat(), poiiPicturePosition))
                availableViewPortWhenPOIIOpened
                    .setHeight(maxOf(0f, viewport.y - topBarHeightInPixels - poiiPicturePosition))
            }
        }
    }

    /**
     * Returns false when no activity is registered; otherwise it returns what UrlLauncher reports.
     */
    override fun openUrl(url: String): Boolean {
        return currentActivity?.let { UrlLauncher.openUrl(it, url) } ?: false
    }

    /**
     * Saves without transparency. The !! throws NullPointerException if the exporter returns null.
     */
    override fun storePixmap(pixmap: Pixmap, parent: File, name: String, requiresFlip: Boolean): File =
        PixmapExporter.saveAsImage(pixmap, parent, name, requiresFlip, false)!!

    override fun storeScreenshot(pixmap: Pixmap, screenshotsFolder: Optional<String>, name: String, requiresFlip: Boolean): File {
        // With no folder name, screenshots go straight into the pictures directory; a folder name is
        // resolved relative to it.
        val screenshotParent = SdkFileImpl.pictureDirectory(context).let {
            if (screenshotsFolder.isPresent) File(it, screenshotsFolder.get())
            else it
        }
        // Transparency follows ModelConfiguration, unlike storePixmap, which always passes false.
        val file = PixmapExporter.saveAsImage(
            pixmap,
            screenshotParent,
            name,
            requiresFlip,
            ModelConfiguration.isScreenshotGeneratorTransparent
        )!!
        // Asks the media scanner to index the new file. No MIME types or completion callback are
        // given, and the file is returned without waiting for the scan.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        return file
    }

    /**
     * The refreshListener is tried first. The presenter's activity is used when the left side
     * yields null, which includes having no refreshListener, and only while the presenter is
     * ready.
     */
    override fun onError(event: CameraError) {
        refreshListener?.accept(event.camera)
            ?: presenter?.takeIf { it.isReady }?.activity?.accept(event.camera)
    }

    /**
     * Crashlytics gets the throwable only when crash reporting is on. The superclass handling runs
     * in every case, after that.
     */
    override fun logError(throwable: Throwable, printToConsole: Boolean) {
        if (TalrerelApplication.isCrashReportingEnabled) {
            Crashlytics.logException(throwable)
        }
        super.logError(throwable, printToConsole)
    }

    /**
     * Each line is logged to Crashlytics separately and in list order. Nothing is logged when
     * crash reporting is off.
     */
    override fun addLogForNextCrash(linesToLog: List<String>) {
        if (TalrerelApplication.isCrashReportingEnabled) {
            linesToLog.forEach { Crashlytics.log(it) }
        }
    }

    /**
     * Runs on the current activity's UI thread and does nothing if no activity is set. Messages
     * inside the 4 second window are dropped, not queued. Example: calls at 0 ms, 1500 ms and 4200
     * ms show the first, drop the second, and at the third cancel the first toast if it is still
     * visible before showing the new one.
     */
    override fun displayInformativeMessage(message: String, showLonger: Boolean) {
        currentActivity?.runOnUiThread {
            // Locks on the controller so that the timestamp and lastToast are read and updated
            // together.
            synchronized(this@ConfiguratorController) {
                val now = System.currentTimeMillis()
                // At most one toast every 4 seconds
                if (now - lastToastTimeStamp >= 4000) {
                    // Any earlier toast still on screen is cancelled before a new one replaces it.
                    lastToast.get()?.cancel()
                    lastToast = WeakReference(null)
                    // currentActivity is checked again because it may have been cleared between
                    // posting this block and running it.
                    currentActivity?.let {
                        val toast = Toast.makeText(
                            it, message,
                            if (showLonger) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                        )
                        lastToast = WeakReference(toast)
                        lastToastTimeStamp = now
                        toast.show()
                    }
                }
            }
        }
    }

    /**
     * With a presenter that is not ready, a stack trace is printed instead of throwing. With no
     * presenter, nothing happens. A ready presenter receives the dialog through its orderedEvents
     * stream.
     */
    override fun displayDialog(dialogType: Dialogs.DialogType, onDismissAction: Optional<Action>, isCancelable: Boolean) {
        presenter?.let {
            if (it.isReady) {
                it.orderedEvents.onNext(ShowDialogAction(it, dialogType, onDismissAction))
            } else {
                IllegalStateException("The controller is not ready").printStackTrace()
            }
        }
    }

    /**
     * Follows the same readiness rules as displayDialog and sends an ArHelpDismissLambda through
     * the same ordered event stream.
     */
    override fun closeDialog(dialogType: Dialogs.DialogType) {
        presenter?.let {
            if (it.isReady) {
                it.orderedEvents.onNext(ArHelpDismissLambda(it, dialogType))
            } else {
                IllegalStateException("The controller is not ready").printStackTrace()
            }
        }
    }

    /**
     * Throws IllegalStateException when no activity is registered. Otherwise it builds a SensorHub
     * bound to that activity with the requested sensor types.
     */
    override fun createSensors(
            listener: SensorSink,
            vararg enabledTypes: SensorSink.SensorType,
    ): SensorProvider {
        return currentActivity?.let {
            SensorHub(it, listener, *enabledTypes)
        } ?: throw IllegalStateException("Could not create sensors : no activity found")
    }

    /**
     * Gives SafeLazyWithArg a factory that builds the controller from a Context. The methods below
     * reach that controller through getInstance().
     */
    companion object : SafeLazyWithArg<ConfiguratorController, Context>({
        ConfiguratorController(it)
    }) {
        /** Clears any reference to the given activity. */
        fun clearActivity(activity: Activity) {
            // Each field is cleared only when it still holds this same activity, compared
            // null-safely. A clear call from an old activity that arrives after a newer
            // setActivity therefore leaves the newer one in place.
            if (CommonUtils.equalsNullSafe(getInstance().refreshListener, activity)) {
                getInstance().refreshListener = null
            }
            if (CommonUtils.equalsNullSafe(getInstance().currentActivity, activity)) {
                getInstance().currentActivity = null
                // Keeps the activity stored in ApiComponent in step with currentActivity.
                ApiComponent.setCurrentActivity(null)
            }
        }

        /** Sets the current activity. */
        fun setActivity(activity: Activity) {
            // An activity that is not a BaseActivity leaves any earlier refreshListener in place
            // rather than clearing it.
            if (activity is BaseActivity) {
                getInstance().refreshListener = activity
            }
            getInstance().currentActivity = activity
            // Mirrors the new activity into ApiComponent, as clearActivity does with null.
            ApiComponent.setCurrentActivity(activity)
        }
    }
}
