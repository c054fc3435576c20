package app.cache.download

import com.talrerel.osmose.android.services.CacheService

/**
 * A logout of [service] started at [startTime] (milliseconds), shared by the steps that run it.
 */
class StopTimingContext(val service: CacheService, val startTime: Long)
