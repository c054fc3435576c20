/*
 * Ranks how usable the catalog cache is for a requirement by running checks in a fixed order: the
 * download state, then the document bytes still pending, then the age of the last update. The
 * first check that fails decides the status, so a more severe state always hides a milder one.
 */
package app.database

import app.binding.lookup.CacheManager
import app.binding.lookup.CacheStateHolder
import app.binding.lookup.CacheStatus
import app.binding.lookup.CurrentStateReader
import app.configuration.DataRequirement
import app.datalayer.AppSession
import app.preferences2.AppPreferences
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import java.util.concurrent.TimeUnit

/**
 * How far the catalog cache is usable for a [DataRequirement]: read from the download state kept
 * in the cache database, the documents left to download and the age of the last update.
 */
class CachedDataStatus(private val cacheManager: CacheManager) {

    /**
     * The status of the cache for [requirement]; the age of the data is only weighed when
     * [checkAge] is set.
     */
    fun statusFor(requirement: DataRequirement, checkAge: Boolean): CacheStatus {
        // The state already held in memory is used when it is set; otherwise it is read again from
        // the cache database.
        val state = CacheStateHolder.currentState ?: CurrentStateReader(cacheManager.database()).invoke()
        if (!state.isApiDownloadFinished) return CacheStatus.EMPTY
        if (!state.isPostProcessFinished) return CacheStatus.NEEDS_POST_PROCESS
        if (remainingDocumentSize(requirement) > 0L) return CacheStatus.FILES_TO_DOWNLOAD
        if (checkAge) {
            val lastUpdate = AppPreferences.lastCacheUpdate
            if (lastUpdate != null) {
                // Counts whole days since the update, rounded down, so 36 hours gives 1. A clock
                // set back gives a negative count, which reaches neither limit.
                val days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastUpdate.time)
                // A limit of 0 days means the data never gets old
                if (ModelConfiguration.daysBeforeOutdatedCache > 0 && days >= ModelConfiguration.daysBeforeOutdatedCache) {
                    return CacheStatus.OUTDATED
                }
                // Outdated is tested first. With limits of 30 and 7 days, an age of 40 days gives
                // OUTDATED and an age of 10 days gives REFRESH_RECOMMANDED.
                if (ModelConfiguration.daysBeforeRefreshSuggestion > 0 && days >= ModelConfiguration.daysBeforeRefreshSuggestion) {
                    return CacheStatus.REFRESH_RECOMMANDED
                }
            }
        }
        return CacheStatus.OK
    }

    /**
     * Bytes of the documents of [requirement] not downloaded yet.
     */
    private fun remainingDocumentSize(requirement: DataRequirement): Long {
        val session = AppSession.dataLayer()
        // Only the first column of the first row is read; an empty result counts as nothing left
        // to download.
        return cacheManager.fileDao().queryTotalSize(session.includedTypes(requirement), session.excludedTypes(requirement)).use { rows ->
            if (rows.moveToNext()) rows.asLongOrZero(0) else 0L
        }
    }
}
