/*
 * Keeps the current user info in memory, loads it lazily from the user infos cache and tells the
 * controller when it changes. The id and language getters first call ensureUserInfoIsUpToDate,
 * which reads storage only while no value is held. invalidate clears the value so that the next
 * getter reads again. setUserInfo is the only place the field changes, and it calls
 * onUserIdChanged only when the new value differs from the old one.
 */
package app.datalayer.cached

import app.binding.lookup.CacheManager
import com.google.common.base.Optional
import app.cache.tables.UserInfosCache
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.server.UserInfo
import app.util.CommonUtils

class UserInfosData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Absent means either not loaded yet or no row in storage; in both cases the next getter reads
     * storage again.
     */
    private var cachedUserInfo: Optional<UserInfo> = Optional.absent()
    override fun invalidate() {
        setUserInfo(Optional.absent())
    }

    private fun ensureUserInfoIsUpToDate() {
        if (!cachedUserInfo.isPresent) {
            // When storage has no row the value stays absent, so every later getter call queries
            // again.
            setUserInfo(noCache)
        }
    }

    // Reads the user info straight from storage, bypassing the cached value
    private val noCache: Optional<UserInfo>
        get() {
            val cursor = (cacheManager().cacheFor(CacheManager.CacheId.USER_INFOS) as UserInfosCache).result()
            // Only the first row is used; the numeric id in column 0 is turned into text, and an
            // empty result gives absent.
            return cursor.use { result ->
                Optional.fromNullable(
                    if (result.moveToNext()) {
                        UserInfo(
                            result.asLongOrZero(0).toString(),
                            result.asStringOrNull(1),
                            result.asStringOrEmpty(2),
                            result.asBoolOrFalse(3)
                        )
                    } else {
                        null
                    }
                )
            }
        }

    fun userId(): Optional<String> {
        ensureUserInfoIsUpToDate()
        return if (cachedUserInfo.isPresent) Optional.of(cachedUserInfo.get()
            .userId) else Optional.absent()
    }

    fun userLanguage(): Optional<String> {
        ensureUserInfoIsUpToDate()
        return if (cachedUserInfo.isPresent) Optional.of(cachedUserInfo.get()
            .languageCode) else Optional.absent()
    }

    /** The user info stored in the catalog cache, read anew. */
    fun fetchUserInfo(): Optional<UserInfo> = noCache

    fun setUserInfo(userInfo: Optional<UserInfo>) {
        // When the value is unchanged, the controller is not notified; for example, invalidate on
        // an already empty value makes no call.
        if (!CommonUtils.equalsNullSafe(cachedUserInfo, userInfo)) {
            cachedUserInfo = userInfo
            Model.controller()
                .onUserIdChanged(if (cachedUserInfo.isPresent) Optional.of(cachedUserInfo.get()
                    .userId) else Optional.absent())
        }
    }

    companion object {
        fun userAutolog(): String? {
            val autolog = Model.instance().text(Strings.CREDENTIALS_AUTOLOG)
            // autolog?.isBlank() != false is true for null and for blank text, so "  " gives null
            // while "abc" is returned as is.
            return if (autolog?.isBlank() != false) null else autolog
        }
    }
}
