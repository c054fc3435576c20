/*
 * Maps a catalog to a stream of at most one furniture, looked up by id when furnitureId is set and
 * by reference otherwise; the catalog itself is not consulted. The lookup runs only on
 * subscription. A null result completes empty, so a following switchIfEmpty can turn it into an
 * error.
 */
package com.talrerel.osmose.android.util

import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.functions.Function

class FurnitureLookupFunction(
    val furnitureId: Long?,
    val furnitureRef: String?
) : Function<Catalog, Flowable<Furniture>> {
    override fun apply(catalog: Catalog): Flowable<Furniture> = furnitureId?.let { id -> Maybe.fromCallable<Furniture> { DataLayer.instance.furnitureStorage().getById(id) }.toFlowable() }
        ?: furnitureRef?.let { ref -> Maybe.fromCallable<Furniture> { DataLayer.instance.furnitureStorage().findByRef(ref) }.toFlowable() }
        ?: throw IllegalArgumentException("Cannot get furniture without info")
}
