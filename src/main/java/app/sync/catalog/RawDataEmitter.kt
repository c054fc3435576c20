/*
 * Converts rows staged in TempRawData into furnitures, category_links, documents and structures
 * rows for the current catalog, and pushes them into a Flowable. Each furniture id yields its
 * entity rows once, and later rows for the same id only add categories. The four batches are
 * emitted in a fixed order, each behind a cancellation check, followed by completion. Any
 * exception goes to onError.
 */
package app.sync.catalog

import app.datalayer.AppSession
import app.database.DatabaseDriver
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.database2.SqlDatabase
import app.datalayer.DataLayer

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

import java.util.ArrayList
import java.util.LinkedHashMap

class RawDataEmitter<T>(private val database: DatabaseDriver) : FlowableOnSubscribe<TableRows> {

    override fun subscribe(sink: FlowableEmitter<TableRows>) {
        try {
            // The !! throws when no catalog is current; the exception is caught below and reaches
            // the subscriber through onError.
            val currentCatalog = AppSession.current().currentCatalog(false)!!
            val currentCatalogId = currentCatalog.id
            val tableName = "TempRawData"
            val query = SQLBuilder.createQuery(200).selectColumns(tableName, false, "raw_long_1",
                "raw_long_2", "raw_string_1", "raw_string_2", "raw_string_3",
                    "raw_string_4")
                .from(tableName).toString()
            // Types are listed in the same order as the selected columns, so cursor indexes 0 to 5
            // below match raw_long_1 through raw_string_4.
            val dataTypes = arrayOf(
                DBResult.DataType.LONG,
                    DBResult.DataType.LONG, DBResult.DataType.STRING,
                    DBResult.DataType.STRING, DBResult.DataType.STRING,
                    DBResult.DataType.STRING
            )
            val cr = (database as SqlDatabase).query(query, *dataTypes)

            val newFurnitures = ArrayList<TypedValues>()
            val newCategoryLinks = ArrayList<TypedValues>()
            val newDocuments = ArrayList<TypedValues>()
            val newStructures = ArrayList<TypedValues>()
            // furniture id -> ids of every category the furniture appears in
            val categoryLinks = LinkedHashMap<Long, MutableSet<Long>>()

            cr.use {
                while (cr.moveToNext()) {
                    // Breaking out on cancellation still lets the code after the loop run, but
                    // every emission there is guarded, so nothing is sent.
                    if (sink.isCancelled) break

                    val refID = cr.asLongOrZero(0)
                    val categoryId = cr.asLongOrZero(1)

                    // Example: staged rows (7,1), (7,2), (7,1) give one furniture, one structure
                    // and two documents for id 7, with the category set {1,2}, because the set
                    // absorbs the repeated pair.
                    if (!categoryLinks.containsKey(refID)) {
                        categoryLinks[refID] = hashSetOf(categoryId)

                        val reference = cr.asStringOrEmpty(2)
                        val name = cr.asStringOrEmpty(3)
                        val description = cr.asStringOrEmpty(4)
                        val uuid = cr.asStringOrEmpty(5)

                        // The furniture id doubles as its structure id, matching the structure row
                        // created with the same id two lines below.
                        newFurnitures.add(RowFactory.furnitureRow(refID, refID, name, reference, description))
                        newDocuments.add(RowFactory.photoDocument(refID, uuid))
                        newStructures.add(RowFactory.structureRow(refID, currentCatalogId))
                        newDocuments.add(RowFactory.modelDocument(refID, uuid))
                    } else {
                        categoryLinks[refID]!!.add(categoryId)
                    }
                }

                for ((key, value) in categoryLinks) {
                    for (categoryId in value) {
                        newCategoryLinks.add(RowFactory.categoryLink(key, categoryId))
                    }
                }

                if (!sink.isCancelled) sink.onNext(TableRows("furnitures", newFurnitures))
                if (!sink.isCancelled) sink.onNext(TableRows("category_links",
                        newCategoryLinks))
                if (!sink.isCancelled) sink.onNext(TableRows("documents", newDocuments))
                if (!sink.isCancelled) sink.onNext(TableRows("structures", newStructures))
            }
            if (!sink.isCancelled) sink.onComplete()
        } catch (e: Exception) {
            sink.onError(e)
        }
    }
}
