/*
 * Stores the server's version settings as a single row with _id 1 in the version table, merging
 * each incoming value with the version already held by AppSession. callApi rejects any version
 * number above 6 and builds the row through asStringOrNull and asBoolWithDefault. It then either
 * updates the existing row and emits an empty batch, or emits the row for insertion when no local
 * version exists. openTable reads the row back with column types that follow create's column
 * order, and emptyCache drops the table or clears its rows.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.lists.toInsertList
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.DataResult
import app.datalayer.contract.DataRequestResult
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Version
import io.reactivex.Flowable

class VersionCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) : BaseCache(cacheManager, dataLayer), DataRequestResult {

    override fun callApi(call: ApiCall, onFetched: Flowable<ValueMap>): Flowable<TableRows> {
        return onFetched.map { rawVersion ->
            val output = TypedValues()
            val rows = ArrayList<TypedValues>()
            output.putLong("_id", 1)
            // The version key must be present, since a missing value makes !! throw a
            // NullPointerException before any row is built. For example, version 6 passes the
            // check, while version 7 throws BadVersionException with the localized BAD_VERSION
            // text.
            val apiVersion = rawVersion.getLongOrNull("version")!!
            if (apiVersion > 6) {
                throw BadVersionException(Model.instance().text(Strings.BAD_VERSION))
            }
            // The local version is read once per emitted map. Whether it is present decides both
            // how each value below is merged and whether the row is updated or inserted.
            val existingVersionObject = AppSession.instance().version()

            // Values are checked against the version already known locally
            output.putString("displayed_marker_url", asStringOrNull(rawVersion, existingVersionObject, "displayed_marker_url", Version::displayedMarkerUrl))
            output.putString("marker_url", asStringOrNull(rawVersion, existingVersionObject, "marker_url", Version::markerUrl))
            output.putString("video_url", asStringOrNull(rawVersion, existingVersionObject, "video_url", Version::videoUrl))
            output.putBoolean("display_advanced_settings", asBoolWithDefault(rawVersion, existingVersionObject, "display_advanced_settings", false, Version::displayAdvancedSettings))
            output.putBoolean("display_cart", asBoolWithDefault(rawVersion, existingVersionObject, "display_cart", true, Version::displayCart))
            output.putBoolean("display_main_categories", asBoolWithDefault(rawVersion, existingVersionObject, "display_main_categories", false, Version::displayMainCategories))
            output.putBoolean("display_poic", asBoolWithDefault(rawVersion, existingVersionObject, "display_poic", true, Version::displayPoic))
            output.putBoolean("display_poii", asBoolWithDefault(rawVersion, existingVersionObject, "display_poii", true, Version::displayPoii))
            output.putBoolean("display_primary_button", asBoolWithDefault(rawVersion, existingVersionObject, "display_primary_button", true, Version::displayPrimaryButton))
            // Several API keys differ from the column names: here projects fills display_projects.
            // Likewise ar_on_room, display_shade_product_range, interactive_menu, multimeuble,
            // multimeuble_without_room, pro_app and allow_user_captures feed the enable_ columns.
            output.putBoolean("display_projects", asBoolWithDefault(rawVersion, existingVersionObject, "projects", false, Version::displayProjects))
            output.putBoolean("display_secondary_button", asBoolWithDefault(rawVersion, existingVersionObject, "display_secondary_button", true, Version::displaySecondaryButton))
            output.putBoolean("display_web_link_in_3d", asBoolWithDefault(rawVersion, existingVersionObject, "display_web_link_in_3d", false, Version::displayWebLinkIn3d))
            output.putBoolean("display_wip", asBoolWithDefault(rawVersion, existingVersionObject, "display_wip", false, Version::displayWip))
            output.putBoolean("enable_ar_on_room", asBoolWithDefault(rawVersion, existingVersionObject, "ar_on_room", true, Version::enableArOnRooms))
            output.putBoolean("enable_default_shade_category", asBoolWithDefault(rawVersion, existingVersionObject, "display_shade_product_range", false, Version::enableDefaultShadeCategory))
            output.putBoolean("enable_i3db_version", asBoolWithDefault(rawVersion, existingVersionObject, "enable_i3db_version", false, Version::enableI3dbVersion))
            output.putBoolean("enable_interactive_menu", asBoolWithDefault(rawVersion, existingVersionObject, "interactive_menu", true, Version::enableInteractiveMenu))
            output.putBoolean("enable_multimeuble", asBoolWithDefault(rawVersion, existingVersionObject, "multimeuble", false, Version::enableMultimeuble))
            output.putBoolean("enable_multimeuble_without_room", asBoolWithDefault(rawVersion, existingVersionObject, "multimeuble_without_room", true, Version::enableMultimeubleWithoutRoom))
            output.putBoolean("enable_poi_hiding", asBoolWithDefault(rawVersion, existingVersionObject, "enable_poi_hiding", false, Version::enablePoiHiding))
            output.putBoolean("enable_pro_app", asBoolWithDefault(rawVersion, existingVersionObject, "pro_app", false, Version::enableProApp))
            output.putBoolean("enable_user_captures", asBoolWithDefault(rawVersion, existingVersionObject, "allow_user_captures", false, Version::enableUserCaptures))

            rows.add(output)
            var inserts = TableRows("version", rows)

            // A version row already exists: update it in place and insert nothing
            if (existingVersionObject.isPresent()) {
                // The update targets the row whose _id is 1, the same fixed key that the row
                // carries on the insert path.
                database.update(inserts.toInsertList(), SQLBuilder.equalsLong("version", "_id", 1))
                inserts = TableRows("version", emptyList())
            }
            inserts
        }
    }

    override val name: String
        get() = "version"

    /**
     * nuke drops the whole table, so create must run before the next write; otherwise only the
     * rows are deleted and the table stays.
     */
    public override fun emptyCache(nuke: Boolean) {
        if (nuke) {
            database.execSQL("DROP TABLE IF EXISTS " + name)
        } else {
            database.delete(name, null)
        }
    }

    public override fun create() {
        // Unlike OptionCache.create, no index is built here, and the column order set here is the
        // order that openTable's DataType list depends on.
        database.execSQL("CREATE TABLE version (_id INTEGER PRIMARY KEY,displayed_marker_url VARCHAR,marker_url VARCHAR,video_url VARCHAR,display_advanced_settings BOOLEAN,display_cart BOOLEAN,display_main_categories BOOLEAN,display_poic BOOLEAN,display_poii BOOLEAN,display_primary_button BOOLEAN,display_projects BOOLEAN,display_secondary_button BOOLEAN,display_web_link_in_3d BOOLEAN,display_wip BOOLEAN,enable_ar_on_room BOOLEAN,enable_default_shade_category BOOLEAN,enable_i3db_version BOOLEAN,enable_interactive_menu BOOLEAN,enable_multimeuble BOOLEAN,enable_multimeuble_without_room BOOLEAN,enable_poi_hiding BOOLEAN,enable_pro_app BOOLEAN,enable_user_captures BOOLEAN )")
    }

    override fun getTableSchema(): List<Pair2<String, String>> {
        return emptyList()
    }

    /**
     * Returns the result of selecting every column of the version table. When the table is empty,
     * for example before callApi has inserted a row, there is no row to read.
     */
    fun openTable(): DataResult {
        val select = SQLBuilder.createQuery(30)
        select.selectColumns("version", false)
        select.from("version")

        // The column types must follow the column order of the CREATE TABLE statement: one LONG
        // for _id, three STRINGs for the URLs, then nineteen BOOLEANs. Adding a column means
        // changing both lists.
        return database.query(select.toString(), DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN, DataType.BOOLEAN)
    }

    /**
     * Keeps the API string only when it agrees with the local value or when there is no local
     * version. versionCall returns a non-null String, so versionLevelValue is null only when the
     * Optional is absent. For example, local a with API a gives a, local a with API b gives null,
     * and no local version with API b gives b.
     */
    private fun asStringOrNull(apiVersion: ValueMap, version: Optional<Version>, key: String, versionCall: (Version) -> String): String? {
        val versionLevelValue = if (version.isPresent()) versionCall.invoke(version.get()) else null

        val apiValue = apiVersion.getNonBlankString(key)

        return if (versionLevelValue == null || versionLevelValue == apiValue) {
            apiValue
        } else {
            null
        }
    }

    /**
     * Combines the API flag with the local one by logical OR, so a local true always yields true
     * whatever the API sends. The default only replaces a value the API map does not supply. For
     * example, local true with API false gives true, local false with the key missing and default
     * true gives true, and no local version with the key missing gives the default.
     */
    private fun asBoolWithDefault(
        versionObject: ValueMap,
        version: Optional<Version>,
        key: String,
        default: Boolean,
        versionCall: (Version) -> Boolean
    ): Boolean {
        val nativeValue = if (version.isPresent()) versionCall.invoke(version.get()) else null
        val apiValue = versionObject.getBooleanOr(key, default)
        return if (nativeValue != null) {
            apiValue || nativeValue
        } else {
            apiValue
        }
    }
}
