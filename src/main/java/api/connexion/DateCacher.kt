/*
 * Passes each server date through unchanged after caching it, so it can serve as an RxJava map
 * step; INSTANCE is the one shared, stateless instance.
 */
package api.connexion

import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.functions.Function

/**
 * Keeps the server date received, so the next endpoints of the download use it without asking
 * the server again.
 */
class DateCacher private constructor() : Function<Date, Date> {
    override fun apply(date: Date): Date {
        Date.cacheDate(date)
        return date
    }

    companion object {
        @JvmField
        val INSTANCE = DateCacher()
    }
}
