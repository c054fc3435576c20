/*
 * Serves as a flatMap step from (stored ids, last update) pairs to the server's removal query.
 * Each pair goes to Api.fetchObjectsToRemove together with the plan fixed at construction, and the
 * rows come back as a Flowable.
 */
package api.connexion

import app.api.plan.ApiPlan
import app.database.sql.ValueMap
import app.util.Pair2
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Asks the server which of the ids stored for [plan] (first) are to remove since the last update
 * (second).
 */
internal class IdsAndDateMapper(private val plan: ApiPlan) : Function<Pair2<List<Long>, Long>, Flowable<ValueMap>> {
    override fun apply(idsAndDate: Pair2<List<Long>, Long>): Flowable<ValueMap> =
            Api.fetchObjectsToRemove(plan, idsAndDate.first, idsAndDate.second)
}
