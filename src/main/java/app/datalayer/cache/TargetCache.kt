/*
 * Keeps one map for the whole process, created with the companion and reached through getInstance;
 * the concurrent map lets several threads call register at the same time.
 */
package app.datalayer.cache

import com.talrerel.osmose.core.model.objects.server.BaseTarget
import java.util.concurrent.ConcurrentHashMap

/**
 * The targets read from the database, by id, so each one is kept once for the whole process; a
 * target read again replaces the one kept.
 */
class TargetCache private constructor() {
    private val targets = ConcurrentHashMap<Long, BaseTarget>()

    fun register(read: Collection<BaseTarget>) {
        for (target in read) {
            // Entries are keyed by id(), so a collection holding two targets with one id keeps the
            // later one, and an empty collection changes nothing.
            targets[target.id()] = target
        }
    }

    companion object {
        private val instance = TargetCache()

        @JvmStatic
        fun getInstance(): TargetCache = instance
    }
}
