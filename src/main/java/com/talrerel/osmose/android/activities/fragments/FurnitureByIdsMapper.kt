/*
 * Maps one list of furniture ids to a Flowable of the matching furniture from the data layer; it
 * serves as the flatMap step of the bookmarks stream.
 */
package com.talrerel.osmose.android.activities.fragments

import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal object FurnitureByIdsMapper : Function<List<String>, Flowable<List<Furniture>>> {
    override fun apply(ids: List<String>): Flowable<List<Furniture>> =
        DataLayer.instance.furnitures().byIds(ids)
}
