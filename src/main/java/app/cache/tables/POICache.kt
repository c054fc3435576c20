/*
 * Stores each point of information of a catalog as one row, with its internal POI identifiers
 * joined by newlines into one text column. getPointOfInformation reads them back by splitting that
 * text. It runs on the io scheduler and scans every row of the catalog. It keeps the rows whose
 * identifier list contains the requested one and attaches their photo documents from the data
 * layer.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * The points of information of the catalogs: texts and photos shown when a 3D point of a model is
 * picked. The model names its points by the internal POI identifiers.
 */
class POICache(
        cacheManager: CacheManager,
        dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {

    override fun tableName(): String = POI_TABLE

    override fun linkedTables(): List<Pair2<String, String>> = emptyList()

    override fun add(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> = content.map(PoiRowMapper)

    override fun create() {
        database.execSQL("CREATE TABLE $POI_TABLE (" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "description TEXT," +
                "catalog_id INTEGER," +
                "internal_pois TEXT" +
                " )")
    }

    /**
     * The points of information of the catalog [catalogId] that the model point [internalPoi]
     * names, with their photos.
     */
    fun getPointOfInformation(catalogId: Long, internalPoi: String): Flowable<PointOfInformation> =
        Flowable.create<PointOfInformation>({ emitter ->
            val query = SQLBuilder.createQuery(80)
            query.selectColumns(POI_TABLE, false, "_id", "name", "description", "catalog_id", "internal_pois")
            query.from(POI_TABLE)
            query.whereLong(POI_TABLE, "catalog_id", catalogId)
            // The identifier is matched in code rather than in SQL because the identifiers are
            // stored as one joined text. A stored text of ab, a newline, then c splits into ab and
            // c, so asking for b matches nothing.
            try {
                database.query(
                    query.toString(),
                    DBResult.DataType.LONG, DBResult.DataType.STRING, DBResult.DataType.STRING,
                    DBResult.DataType.INT, DBResult.DataType.STRING
                ).use { result ->
                    while (!emitter.isCancelled && result.moveToNext()) {
                        // An empty text splits into one empty piece, which the filter drops, so
                        // such a row matches no identifier.
                        val internalPois = result.asStringOrEmpty(4).split(INTERNAL_POI_SEPARATOR).filter { it.isNotEmpty() }
                        if (internalPois.contains(internalPoi)) {
                            val poi = PointOfInformation(
                                result.getLong(0), result.getString(1), result.getString(2), result.getInt(3), internalPois
                            )
                            // Photos are the documents of the POI's owner type and id whose file
                            // type is photo; this lookup runs once for each matching POI.
                            poi.photos.addAll(AppSession.dataLayer().documents().documentsOf(poi.fileableInfo.first, poi.id)
                                .filter { it.fileType() == "photo" }
                                .map { com.talrerel.osmose.core.model.objects.server.Photo(it) })
                            emitter.onNext(poi)
                        }
                    }
                }
                if (!emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                // Any exception from the query, the row reading or the photo lookup ends the
                // stream with onError.
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())

    private object PoiRowMapper : Function<ValueMap, TableRows> {
        override fun apply(poi: ValueMap): TableRows {
            val row = TypedValues()
            row.putLong("_id", poi.getLongOrNull("id"))
            row.putString("name", poi.getStringOrNull("name"))
            row.putString("description", poi.getStringOrNull("description"))
            row.putLong("catalog_id", poi.getLongOrNull("catalog_id"))
            // An identifier must not contain the newline separator, since getPointOfInformation
            // splits the stored text on it.
            row.putString("internal_pois", poi.getStringList("internal_pois").joinToString(INTERNAL_POI_SEPARATOR))
            return TableRows(POI_TABLE, listOf(row))
        }
    }

    companion object {
        private const val POI_TABLE = "point_of_informations"
        private const val INTERNAL_POI_SEPARATOR = "\n"
    }
}
