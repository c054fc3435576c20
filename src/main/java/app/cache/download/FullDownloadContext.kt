package app.cache.download

import com.talrerel.osmose.android.services.CacheService

/**
 * What the steps that follow the file download of [service] share.
 */
class FullDownloadContext(val service: CacheService)
