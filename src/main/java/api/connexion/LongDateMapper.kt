/*
 * Serves as a flatMap step that turns a last-update timestamp into the stream of changed rows that
 * Api.fetchDiff returns for the plan fixed at construction.
 */
package api.connexion

import app.api.plan.ApiPlan
import app.database.sql.ValueMap
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Downloads the objects of [plan] changed since the last update (a timestamp).
 */
internal class LongDateMapper(private val plan: ApiPlan) : Function<Long, Flowable<ValueMap>> {
    override fun apply(lastUpdate: Long): Flowable<ValueMap> = Api.fetchDiff(plan, lastUpdate)
}
