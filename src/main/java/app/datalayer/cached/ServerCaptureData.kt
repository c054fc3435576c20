/*
 * Streams the server captures of a set of categories as an RxJava Flowable that runs on the
 * computation scheduler. The emitter indexes the categories by id and takes the sort order from
 * the first category's catalog. It queries serverCaptures for those ids, and extractServerCapture
 * turns each row into a ServerCapture linked to captures and categories. Emission stops early if
 * the subscriber cancels, and any exception goes to onError.
 */
package app.datalayer.cached

import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

class ServerCaptureData internal constructor(instance: DataLayer) : DataLayerComponent(instance) {
    fun serverCapturesOfCategory(category: Category): Flowable<ServerCapture> {
        return serverCapturesOfCategories(listOf(category))
    }

    fun serverCapturesOfCategories(categories: Collection<Category>): Flowable<ServerCapture> {
        return Flowable.create<ServerCapture>({ subscriber ->
            try {
                val categoriesById: MutableMap<Long, Category> = LinkedHashMap<Long, Category>()
                for (category in categories) {
                    categoriesById.put(category.id(), category)
                }

                // With no categories no query runs, and the Flowable completes without items.
                if (!categories.isEmpty()) {
                    // The sort order comes from the first category alone, and categories from any
                    // other catalog are queried with that same order.
                    val sorting: SortingOrder =
                        categories.iterator().next().catalog().sorting().serverCaptures
                    instance.serverCaptures()
                        .resultsFor(Optional.absent(), Optional.of(categoriesById.keys), sorting)
                        .use { r ->
                            val data: ServerCapture.ServerCaptureTempData = ServerCapture.ServerCaptureTempData()
                            // Checking isCancelled before each row stops reading once the
                            // subscriber is gone. BUFFER queues items the subscriber has not yet
                            // requested.
                            while (!subscriber.isCancelled && r.moveToNext()) {
                                val serverCapture: ServerCapture = this.extractServerCapture(r, categoriesById, data)
                                subscriber.onNext(serverCapture)
                            }
                        }
                }

                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    fun extractServerCapture(
        content: DataResult, categoriesById: Map<Long, Category>,
        data: ServerCapture.ServerCaptureTempData
    ): ServerCapture {
        data.id = content.getLong(0)
        data.name = content.getString(1)
        data.description = content.getString(2)
        // Column 3 holds a catalog id, which is resolved through the catalogs component.
        data.catalog = instance.catalogs().fromId(content.getLong(3))
        data.focalLength = content.asBigDecimalOrNull(4)
        data.sensorHeight = content.asBigDecimalOrNull(5)
        data.positionX = content.asBigDecimalOrNull(6)
        data.positionY = content.asBigDecimalOrNull(7)
        data.positionZ = content.asBigDecimalOrNull(8)
        data.rotationW = content.asBigDecimalOrNull(9)
        data.rotationX = content.asBigDecimalOrNull(10)
        data.rotationY = content.asBigDecimalOrNull(11)
        data.rotationZ = content.asBigDecimalOrNull(12)
        data.position = content.getLong(13)
        // A parent id that is not in categoriesById gives an absent parent instead of an error.
        data.parent = Optional.fromNullable<Category>(categoriesById.get(content.getLong(14)))

        val serverCapture: ServerCapture = ServerCapture(data)
        // After it is built, the capture is linked through captures() and then to its categories.
        instance.captures().link(serverCapture)
        AppUtils.linkCategories(serverCapture, categoriesById)
        return serverCapture
    }
}
