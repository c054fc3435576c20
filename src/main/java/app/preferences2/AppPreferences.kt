/*
 * Keeps typed app settings in a SharedPreferences store, with one bounded Guava cache per value
 * type in front of it. Reads go through get*AppParameter: on a cache miss, a Cached*Loader reads
 * the stored value and falls back to a default from the matching getDefault* function. Writes go
 * through set*AppParameter, which first checks that the key has a known default, writes with
 * apply(), then invalidates the cached entry so the next read reloads. init must run before any
 * other call, since it assigns the store, the optional AppParameterSource that unlocks more
 * accepted keys, the default currency and the configuration cap. Login, password, download size
 * and last cache update bypass the caches.
 */
package app.preferences2

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.TypedValue
import app.poi.map.MapController.Quality
import app.camera.trackball.TrackballCameraController
import app.configuration.DateFormats
import app.preferences.CustomAppPreferences
import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.configuration.VersionConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import sdk.ColorResources
import sdk.DimenResources
import sdk.PermissionStrings
import sdk.screenshots.ScreenshotDimensionMode
import sdk.screenshots.ScreenshotOverlayMode
import text.PreferenceHookHolder
import java.text.ParseException
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

/**
 * Class dedicated to the app preferences. It stores :
 * _ static parameters : computed once for all
 * _ dynamic parameters : updated regarding various events during the app lifecycle
 */
@SuppressLint("CommitPrefEdits")
object AppPreferences {
    /**
     * These names serve both as SharedPreferences entry names and as cache keys. The private
     * CATALOG_ ones are prefixes that keyForCatalog completes with a catalog id.
     */
    const val CAMERA_QUALITY = "CAMERA_QUALITY"
    private const val CATALOG_DEFAULT_CURRENCY = "CATALOG_DEFAULT_CURRENCY"
    private const val CATALOG_PRICE_COEFFICIENT = "CATALOG_PRICE_COEFFICIENT"
    private const val CATALOG_PRICE_DISPLAY = "CATALOG_PRICE_DISPLAY"
    const val CONFIGURATION_MAX_COUNT = "CONFIGURATION_MAX_COUNT"
    const val CONFIGURATOR_SCREENSHOT_DIMENSIONS = "CONFIGURATOR_SCREENSHOT_DIMENSIONS"
    const val CONFIGURATOR_SCREENSHOT_OVERLAY = "CONFIGURATOR_SCREENSHOT_OVERLAY"
    const val CONTRAST_VALUE = "CONTRAST_VALUE"
    private const val DOWNLOAD_SIZE_ID = "DOWNLOAD_SIZE_ID"
    const val FULL_DOWNLOAD = "FULL_DOWNLOAD"
    const val IS_AR_CORE_AVAILABLE = "IS_AR_CORE_AVAILABLE"
    const val LAST_CACHE_UPDATE = "LAST_CACHE_UPDATE"
    private const val LOGIN = "LOGIN"
    const val LUMINOSITY_VALUE = "LUMINOSITY_VALUE"
    private const val PASSWORD = "PASSWORD"
    const val PROJECT_SORTING = "PROJECT_SORTING"
    const val RENDERER_CAMERA_SENSIBILITY = "RENDERER_CAMERA_SENSIBILITY"
    const val RENDERER_QUALITY = "RENDERER_QUALITY"
    const val SATURATION_VALUE = "SATURATION_VALUE"

    /**
     * Assigned only by init. Any read or write before that throws because the lateinit property is
     * uninitialized, which isAvailable lets callers check first.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * Each cache keeps at most 100 keys. An evicted key is reloaded from preferences on its next
     * read, so eviction costs a reload but does not change the value returned.
     */
    private val cachedBooleans = CacheBuilder.newBuilder().maximumSize(100).build<String, Boolean>()
    private val cachedIntegers = CacheBuilder.newBuilder().maximumSize(100).build<String, Int>()
    private val cachedFloats = CacheBuilder.newBuilder().maximumSize(100).build<String, Float>()
    private val cachedStrings = CacheBuilder.newBuilder().maximumSize(100).build<String, String>()
    /**
     * Guava caches cannot hold null, so a float that may be missing is cached as Optional. Absent
     * here means nothing is stored, not that the default applies.
     */
    private val cachedOptFloats =
        CacheBuilder.newBuilder().maximumSize(100).build<String, Optional<Float>>()
    /** Default global currency. In sdk strings by default.  */
    lateinit var defaultCurrency: String

    /**
     * While this is null, the getDefault* functions accept only their first group of keys and the
     * catalog prefixes, and reject every other key as invalid.
     */
    private var customPreferences: AppParameterSource? = null
    /** Maximum number configurations for one project.  */
    private var configurationMaxCount: Int = 0

    /** Whether the preferences are set up ([init] has run). */
    fun isAvailable(context: Context): Boolean = ::preferences.isInitialized

    /** Whether a value is stored under the key. */
    fun contains(context: Context, key: String): Boolean = preferences.contains(key)

    /**
     * Calling this again replaces the store and the source but does not clear the caches, so
     * existing entries keep their old values until a write or removal invalidates them.
     */
    fun init(context: Context, customPreferences: AppParameterSource?) {
        val appContext = context.applicationContext
        preferences = PreferencesWrapper(appContext)
        AppPreferences.customPreferences = customPreferences
        val stringId = PermissionStrings.inn_money_symbol
        // Goes through the installed string hook first, falling back to the plain resource
        defaultCurrency = if (PreferenceHookHolder.getHook() != null) {
            AppUtils.getString(context, stringId) ?: context.getString(stringId)
        } else {
            context.getString(stringId)
        }
        // Read once here. getDefaultIntAppParameter returns this number for
        // CONFIGURATION_MAX_COUNT, so it reflects the resources seen at init time.
        configurationMaxCount =
            context.getResources().getInteger(DimenResources.inn_configurator_maximum_configurations)
    }

    /**
     * VIEWER is always first. AR and SERVER_DEFAULT are added together, only outside the
     * screenshot generator and only when IS_AR_CORE_AVAILABLE is stored true, its default being
     * false. For example, a normal build with the flag set returns VIEWER, AR, SERVER_DEFAULT.
     */
    fun getAvailableVisualizationModes(context: Context): List<Mode3d> {
        val modes = ArrayList<Mode3d>(2)
        modes.add(Mode3d.VIEWER)
        if (!ModelConfiguration.isScreenshotGenerator) {
            val isArCoreAvailable = getBooleanAppParameter(context, IS_AR_CORE_AVAILABLE)
            if (isArCoreAvailable) {
                modes.add(Mode3d.AR)
                modes.add(Mode3d.SERVER_DEFAULT)
            }
        }
        return modes
    }

    /**
     * Removes an app parameter.
     * @param key parameter key
     */
    fun removeAppParameter(key: String) {
        // The key's type is not known here, so every typed cache drops it. The next read of any
        // type then falls back to the key's default.
        preferences.edit()
            .remove(key)
            .apply()
        cachedBooleans.invalidate(key)
        cachedFloats.invalidate(key)
        cachedIntegers.invalidate(key)
        cachedOptFloats.invalidate(key)
        cachedStrings.invalidate(key)
    }

    /**
     * Writes a boolean app parameter.
     * @param context  context
     * @param key   parameter key
     * @param value parameter value
     */
    fun setBooleanAppParameter(context: Context, key: String, value: Boolean) {
        // Called only for its check: an unknown key throws IllegalArgumentException here, before
        // anything is written. The returned default is discarded.
        getDefaultBooleanAppParameter(context, key)
        preferences.edit()
            .putBoolean(key, value)
            .apply()
        // Without this invalidation, getBooleanAppParameter would keep returning the value cached
        // before the write.
        cachedBooleans.invalidate(key)
    }

    /**
     * Writes an integer app parameter.
     * @param context  context
     * @param key   parameter key
     * @param value parameter value
     */
    fun setIntAppParameter(context: Context, key: String, value: Int) {
        // Validates the key before writing, as in the boolean setter; the default itself is
        // unused.
        getDefaultIntAppParameter(context, key)
        preferences.edit()
            .putInt(key, value)
            .apply()
        cachedIntegers.invalidate(key)
    }

    /**
     * Writes a float app parameter.
     * @param context  context
     * @param key   parameter key
     * @param value parameter value
     */
    fun setFloatAppParameter(context: Context, key: String, value: Float) {
        getDefaultFloatAppParameter(context, key)
        preferences.edit().putFloat(key, value)
            .apply()
        // Both float caches are built from the same stored key, so both must be dropped. Otherwise
        // the optional reader could keep returning absent or the previous value.
        cachedFloats.invalidate(key)
        cachedOptFloats.invalidate(key)
    }

    /**
     * Writes a string app parameter.
     * @param context  context
     * @param key   parameter key
     * @param value parameter value
     */
    /** Stores the value under the key; null removes the key, so its default applies again. */
    fun setFloatParameter(context: Context, key: String, value: Float?) {
        // Removing rather than storing lets getOptFloatAppParameter report null again, while
        // getFloatAppParameter goes back to the key's default.
        if (value == null) {
            removeAppParameter(key)
        } else {
            setFloatAppParameter(context, key, value)
        }
    }

    fun setStringAppParameter(context: Context, key: String, value: String) {
        // Rejects unknown keys before the write, the same as the other setters.
        getDefaultStringAppParameter(context, key)
        preferences.edit()
            .putString(key, value)
            .apply()
        cachedStrings.invalidate(key)
    }

    /**
     * Reads a boolean app parameter.
     * @param context context
     * @param key  parameter key
     * @return parameter value
     */
    fun getBooleanAppParameter(context: Context, key: String): Boolean {
        try {
            // On a miss, the loader reads preferences with the key's default as the fallback, and
            // the result stays cached until a write or removal invalidates it. Checked exceptions
            // from the loader arrive as ExecutionException and are rethrown as
            // IllegalArgumentException.
            return cachedBooleans.get(key, CachedBooleanLoader(key, context))!!
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during boolean retrieving", e)
        }

    }

    /**
     * Reads a float app parameter.
     * @param context context
     * @param key  parameter key
     * @return parameter value
     */
    fun getFloatAppParameter(context: Context, key: String): Float {
        try {
            return cachedFloats.get(key, CachedFloatLoader(key, context))!!
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during float retrieving", e)
        }

    }

    /**
     * Reads an optional float app parameter.
     * @param context context
     * @param key  parameter key
     * @return parameter value
     */
    fun getOptFloatAppParameter(context: Context, key: String): Float? {
        try {
            // Yields null when nothing is stored under the key, even though the key has a default.
            // The key must still be one that getDefaultFloatAppParameter accepts.
            return cachedOptFloats.get(key, CachedOptFloatLoader(key, context))!!
                .orNull()
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during optional float retrieving", e)
        }

    }

    /**
     * Reads an integer app parameter.
     * @param context context
     * @param key  parameter key
     * @return parameter value
     */
    fun getIntAppParameter(context: Context, key: String): Int {
        try {
            return cachedIntegers.get(key, CachedIntegerLoader(key, context))!!
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during integer retrieving", e)
        }

    }

    /**
     * Reads a string app parameter.
     * @param context context
     * @param key  parameter key
     * @return parameter value
     */
    fun getStringAppParameter(context: Context, key: String): String {
        try {
            return cachedStrings.get(key, CachedStringLoader(key, context))!!
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during string retrieving", e)
        }

    }

    /**
     * Defaults come in two tiers. The screenshot keys are always accepted, the literal keys
     * further down only once init received a custom parameter source, and anything else throws.
     */
    private fun getDefaultStringAppParameter(context: Context, key: String): String {
        when (key) {
            CONFIGURATOR_SCREENSHOT_DIMENSIONS -> return ScreenshotDimensionMode.defaultHolder(
                context
            ).stringId
            CONFIGURATOR_SCREENSHOT_OVERLAY -> return ScreenshotOverlayMode.defaultHolder(
                context
            ).stringId
        }
        // Without a custom source, the extra keys below are invalid, so reading or writing them
        // fails.
        if (customPreferences == null) {
            throw IllegalArgumentException("Invalid app parameter key")
        }
        when (key) {
            "DOWNLOAD_MODE_ID" -> return ""
            "LAST_DRIVE_ACCOUNT" -> return ""
            "VISUALIZATION_MODE" -> return VersionConfiguration.VISUALIZATION_MODE.serverValue()
            "EXTERNAL_TOKEN_ID" -> return ""
            "DEEP_LINK_URI" -> return ""
            "LAST_ADDRESS_CITY" -> return ""
            "LAST_ADDRESS_STREET" -> return ""
            "LAST_ADDRESS_ZIPCODE" -> return ""
            "LAST_COMPANY" -> return ""
            "LAST_PHONE_NUMBER" -> return ""
            "LAST_EMAIL" -> return ""
            "LAST_FIRST_NAME" -> return ""
            "LAST_LAST_NAME" -> return ""
            "ECOLIX_LOGIN" -> return ""
            "ECOLIX_PASSWORD" -> return ""
            "ECOLIX_STORE_CODE" -> return ""
        }
        throw IllegalArgumentException("Invalid app parameter key : $key")
    }

    private fun getDefaultIntAppParameter(context: Context, key: String): Int {
        when (key) {
            // These enum settings are stored by ordinal, so the default is an ordinal too.
            // Reordering those enums would change what already stored numbers mean.
            PROJECT_SORTING -> return DefaultSortings.projectSortingDefault().ordinal
            CONFIGURATION_MAX_COUNT -> return configurationMaxCount
            // Read from resources on every default lookup, unlike the configuration cap, which
            // init reads once.
            CAMERA_QUALITY -> return context.getResources().getInteger(DimenResources.inn_default_camera_quality)
            RENDERER_QUALITY -> return Quality.HIGH.ordinal
            RENDERER_CAMERA_SENSIBILITY -> return TrackballCameraController.Precision.MEDIUM.ordinal
        }
        if (customPreferences == null) {
            throw IllegalArgumentException("Invalid app parameter key")
        }
        when (key) {
            "LAST_SELECTED_STORE" -> return 0
            "FILTER_ORDER" -> return 6
            "SCREENSHOTATOR_OUTPUT_HEIGHT" -> return 0
            "SCREENSHOTATOR_OUTPUT_WIDTH" -> return 0
            "SCREENSHOTATOR_FOV_FACTOR" -> return 2
            "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL" -> return 0
            "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL" -> return 30
        }
        throw IllegalArgumentException("Invalid app parameter key : $key")
    }

    /**
     * The image-adjustment defaults are resource values read as raw floats through TypedValue,
     * with resource references resolved.
     */
    private fun getDefaultFloatAppParameter(context: Context, key: String): Float {
        when (key) {
            SATURATION_VALUE -> {
                val value = TypedValue()
                context.getResources().getValue(ColorResources.inn_saturation_default_value, value, true)
                return value.float
            }
            LUMINOSITY_VALUE -> {
                val value = TypedValue()
                context.getResources().getValue(ColorResources.inn_luminosity_default_value, value, true)
                return value.float
            }
            CONTRAST_VALUE -> {
                val value = TypedValue()
                context.getResources().getValue(ColorResources.inn_contrast_default_value, value, true)
                return value.float
            }
        }
        // Any per-catalog coefficient key, for example CATALOG_PRICE_COEFFICIENT followed by a
        // catalog id, defaults to 1.0. This check comes before the custom-source check, so it
        // works without one.
        if (key.startsWith(CATALOG_PRICE_COEFFICIENT)) {
            return 1.0f
        }
        if (customPreferences == null) {
            throw IllegalArgumentException("Invalid app parameter key")
        }
        when (key) {
            "TRANSLATION_FILTER_DCUTOFF" -> return 7.0f
            "LAST_ROOM_SURFACE" -> return 0.0f
            "ROTATION_FILTER_BETA" -> return 0.01f
            "TRANSLATION_FILTER_BETA" -> return 0.005f
            "ROTATION_FILTER_MINCUTOFF" -> return 50.0f
            "ROTATION_FILTER_DCUTOFF" -> return 1.5f
            "TRANSLATION_FILTER_MINCUTOFF" -> return 50.0f
            "CONFIGURATOR_INITIAL_ZOOM" -> {
                // The fraction resource is taken as TypedValue.float as it stands, not scaled
                // through getFraction.
                val value = TypedValue()
                context.getResources().getValue(R.fraction.inn_configurator_camera_position_factor, value, true)
                return value.float
            }
        }
        throw IllegalArgumentException("Invalid app parameter key : $key")
    }

    /**
     * Accepted keys come in this order: fixed keys, catalog prefixes, then, only with a custom
     * source, the literal keys and finally the screen ids.
     */
    private fun getDefaultBooleanAppParameter(context: Context, key: String): Boolean {
        when (key) {
            FULL_DOWNLOAD -> return false
            IS_AR_CORE_AVAILABLE -> return false
        }
        // Per-catalog flags default to off for the default currency and on for price display, for
        // any catalog id including 0.
        if (key.startsWith(CATALOG_DEFAULT_CURRENCY)) {
            return false
        }
        if (key.startsWith(CATALOG_PRICE_DISPLAY)) {
            return true
        }
        if (customPreferences == null) {
            throw IllegalArgumentException("Invalid app parameter key")
        }
        when (key) {
            "ANALYTICS_STATE" -> return true
            "CLOSE_BIG_LOADING" -> return false
            "CRASH_REPORTING_STATE" -> return true
            "DEEP_LINK_RECEIVED" -> return false
            "DOWNLOAD_ALL_SWITCH" -> return context.getResources().getBoolean(
                R.bool.splaschscreen_download_all_default_state
            )
            "AR_CORE_COMPATIBILITY_POPUP" -> return false
            "STORE_MODE" -> return false
            "ANTIALIAS_ACTIVATION" -> return false
            "SCREENSHOTATOR_OUTPUT_TRANSPARENT" -> return false
            "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS" -> return false
        }
        // Last tier: a key listed in CustomAppPreferences.screenIds defaults to true, except in
        // the screenshot generator, where it defaults to false.
        if (!CustomAppPreferences.screenIds.contains(key)) {
            throw IllegalArgumentException("Invalid app parameter key : $key")
        }
        return !ModelConfiguration.isScreenshotGenerator
    }

    /**
     * Stored as text formatted by DateFormats and never cached.
     */
    var lastCacheUpdate: Date?
        get() {
            val cacheDate = preferences.getString(LAST_CACHE_UPDATE, null)
            var result: Date? = null
            if (cacheDate != null) {
                try {
                    result = DateFormats.parseDbDate(cacheDate)
                } catch (e: ParseException) {
                    // A stored value that no longer parses is removed from the store through the
                    // setter, and the getter returns null.
                    lastCacheUpdate = null
                }
            }
            return result
        }
        set(lastCacheUpdate) {
            val editor = preferences.edit()
            if (lastCacheUpdate == null) {
                editor.remove(LAST_CACHE_UPDATE)
            } else {
                editor.putString(LAST_CACHE_UPDATE, DateFormats.formatDbDate(lastCacheUpdate))
            }
            editor.apply()
        }

    /**
     * Static method to generate a unique key for a catalog's default currency.
     * @param catalog catalog
     * @return currency key for catalog
     */
    fun keyForCatalogDefaultCurrency(catalog: Catalog): String {
        return keyForCatalog(catalog, CATALOG_DEFAULT_CURRENCY)
    }

    /**
     * Static method to generate a unique key for a catalog price display setting.
     * @param catalog catalog
     * @return catalog price display setting key for catalog
     */
    fun keyForCatalogPriceDisplay(catalog: Catalog): String {
        return keyForCatalog(catalog, CATALOG_PRICE_DISPLAY)
    }

    /**
     * Static method to generate a unique key for a catalog parameters.
     * By convention, default catalog is indicated with parameter being CATALOG[parameter]0.
     * @param catalog catalog
     * @return catalog parameter key for catalog
     */
    fun keyForCatalog(catalog: Catalog?, basicKey: String): String {
        // For example, catalog id 12 with CATALOG_PRICE_DISPLAY gives "CATALOG_PRICE_DISPLAY12",
        // and a null catalog gives "CATALOG_PRICE_DISPLAY0".
        return basicKey + if (catalog == null) 0L else catalog.id
    }

    /**
     * The cache runs this on a miss. The default is computed even when a value is stored, so an
     * unknown key throws here either way.
     */
    class CachedBooleanLoader(private val key: String, private val context: Context) :
        Callable<Boolean> {
        @Throws(Exception::class)
        override fun call(): Boolean? {
            return preferences.getBoolean(
                key,
                AppPreferences.getDefaultBooleanAppParameter(context, key)
            )
        }
    }

    class CachedIntegerLoader(private val key: String, private val context: Context) :
        Callable<Int> {
        @Throws(Exception::class)
        override fun call(): Int? {
            return preferences.getInt(key, AppPreferences.getDefaultIntAppParameter(context, key))
        }
    }

    class CachedFloatLoader(private val key: String, private val context: Context) :
        Callable<Float> {
        @Throws(Exception::class)
        override fun call(): Float? {
            return preferences.getFloat(key, AppPreferences.getDefaultFloatAppParameter(context, key))
        }
    }

    class CachedOptFloatLoader(private val key: String, private val context: Context) :
        Callable<Optional<Float>> {
        @Throws(Exception::class)
        override fun call(): Optional<Float>? {
            // The stored float is read only when the key exists, so the default passed to getFloat
            // never becomes the result. It is still evaluated, which validates the key.
            return if (preferences.contains(key)) Optional.fromNullable(
                preferences.getFloat(
                    key,
                    AppPreferences.getDefaultFloatAppParameter(context, key)
                )
            ) else Optional.absent()
        }
    }

    class CachedStringLoader(private val key: String, private val context: Context) :
        Callable<String> {
        @Throws(Exception::class)
        override fun call(): String? {
            return preferences.getString(
                key,
                AppPreferences.getDefaultStringAppParameter(context, key)
            )
        }
    }

    /**
     * Both an empty and a missing login are reported as absent.
     */
    val login: Optional<String>
        get() {
            var login: String? = preferences.getString(LOGIN, null)
            if (login != null && login.isEmpty()) {
                login = null
            }
            return Optional.fromNullable(login)
        }
    /**
     * Same rule as login: an empty or missing password is absent.
     */
    val password: Optional<String>
        get() {
            var password: String? = preferences.getString(PASSWORD, null)
            if (password != null && password.isEmpty()) {
                password = null
            }
            return Optional.fromNullable(password)
        }
    /**
     * Returns 0 when nothing has been stored. Reads and writes go straight to the store without a
     * cache.
     */
    var sizeToDownload: Long
        get() = preferences.getLong(DOWNLOAD_SIZE_ID, 0)
        set(sizeToDownload) {
            val editor = preferences.edit()
            editor.putLong(DOWNLOAD_SIZE_ID, sizeToDownload)
            editor.apply()
        }

    /**
     * Removes both credentials in one edit, after which login and password report absent.
     */
    fun resetLoginInformation() {
        val editor = preferences.edit()
        editor.remove(LOGIN)
        editor.remove(PASSWORD)
        editor.apply()
    }

    /**
     * Both values are applied together in a single edit. An empty string is later read back as
     * absent by login and password.
     */
    fun setLoginPassword(login: String?, password: String?) {
        val editor = preferences.edit()
        editor.putString(LOGIN, login)
        editor.putString(PASSWORD, password)
        editor.apply()
    }
}
