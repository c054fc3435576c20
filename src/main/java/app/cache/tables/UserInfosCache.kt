/*
 * Keeps the user's info as a single row in the SQLite table user_infos. API content passes through
 * UserInfoContentMapper into an insert list, result() reads the row back as typed columns, and
 * emptyInternal either clears or drops the table. beforeAdd and afterAdd return Completables
 * wrapping ServerDiffApplyAction and UserIdChangedAction, which run only when subscribed. The
 * first clears cache state and prepares every registered cache inside one transaction, while the
 * second stores the user info fetched through the data layer again.
 */
package app.cache.tables

import app.database.DataManager
import app.binding.lookup.CacheManager
import app.binding.lookup.CacheStateHolder
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.cached.UserInfosData
import com.talrerel.osmose.core.datalayer.providers.cache.UserInfoProvider
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.functions.Action
import io.reactivex.functions.Function

class UserInfosCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) : _BaseCache(cacheManager, dataLayer), UserInfoProvider {

    /**
     * Only server_id comes from the payload's nested "user" map, and it is null when "id" is
     * missing. The autolog email, language code and preview flag come from local state.
     */
    object UserInfoContentMapper : Function<APIContent, DBInsertList> {
        override fun apply(userInfo: APIContent): DBInsertList {
            val typedValues = TypedValues()
            val user = APIContent(userInfo.getMap("user"), false)
            // The table holds a single row, always stored under _id 1
            typedValues.putLong("_id", 1L)
            typedValues.putLong("server_id", user.getLongOrNull("id"))
            typedValues.putString("autolog_email", UserInfosData.userAutolog())
            typedValues.putString("language", Model.instance().text(Strings.LANGUAGE_CODE))
            typedValues.putBoolean("is_preview_mode", Model.controller().isPreviewModeEnabled)
            return DBInsertList("user_infos", listOf(typedValues))
        }
    }


    /**
     * apiMode is unused, and isRetryOrResume reaches the action as isOnResume.
     */
    fun beforeAdd(apiMode: ApiMode, isRetryOrResume: Boolean, serverDiffConfiguration: Map<CacheManager.CacheId, Boolean>): Completable {
        return Completable.fromAction(ServerDiffApplyAction(isRetryOrResume, serverDiffConfiguration))
    }

    override fun create() {
        database.execSQL("CREATE TABLE user_infos (_id INTEGER PRIMARY KEY,server_id INTEGER,autolog_email TEXT,language TEXT,is_preview_mode BOOLEAN )")
    }

    override fun result(): DataResult {
        val select = SQLBuilder.createQuery(40)
        select.selectColumns("user_infos", false, "server_id", "autolog_email", "language", "is_preview_mode")
        select.from("user_infos")
        // The DataType arguments follow the selected column order: server_id LONG, autolog_email
        // STRING, language STRING, is_preview_mode BOOLEAN. Adding or reordering a column means
        // changing both lists.
        return database.query(select.toString(), DataType.LONG, DataType.STRING, DataType.STRING, DataType.BOOLEAN)
    }

    override fun emptyInternal(deleteTable: Boolean) {
        // Dropping removes the schema, so create() must run again before any insert, while delete
        // with a null clause removes every row but keeps the table.
        if (deleteTable) database.execSQL("DROP TABLE IF EXISTS user_infos") else database.delete("user_infos", null)
    }

    override val databaseVersion: Int
        get() = 112

    override fun tableName(): String = "user_infos"

    override fun tableToKeepOnCleanUpgrade(): String? = "user_infos"

    override fun linkedTables(): List<Pair<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        return content.map(UserInfoContentMapper)
    }

    /**
     * Both parameters are ignored.
     */
    fun afterAdd(apiMode: ApiMode, serverDiffConfiguration: Map<CacheManager.CacheId, Boolean>): Completable {
        return Completable.fromAction(UserIdChangedAction)
    }

    object UserIdChangedAction : Action {
        override fun run() {
            val userInfoDataLayer = DataLayer.instance.dataFor(DataLayer.DataLayerType.USER_INFOS) as UserInfosData
            // Store the freshly fetched user info again
            userInfoDataLayer.setUserInfo(userInfoDataLayer.fetchUserInfo())
        }
    }

    /**
     * Being an inner class gives it the outer cache's database and executeInTransaction.
     */
    private inner class ServerDiffApplyAction(private val isOnResume: Boolean, private val serverDiffConfiguration: Map<CacheManager.CacheId, Boolean>) : Action {
        override fun run() {
            // Clearing state and preparing caches commit together or not at all.
            executeInTransaction {
                CacheStateHolder.clearState(database)
                // Caches that are not BaseCache are skipped, and a cache with no entry in the map
                // gets false.
                for ((cacheId, cache) in DataManager.cacheManager().caches()) {
                    (cache as? BaseCache)?.prepareForUpdate(isOnResume, serverDiffConfiguration[cacheId] ?: false)
                }
            }
        }
    }

}
