/*
 * Keeps a local SQL table that links furniture ids to variant ids with a default flag. create()
 * builds the table and then runs the statement from FurnitureVariantLinkIndexes. emptyInternal
 * either drops the table or clears its rows. API entries pass through LinkRowMapper, which turns
 * each into a one-row insert list. resultsFor reads the links back, joined with
 * furniture_variants, for a set of furniture ids.
 */
package app.cache.tables

import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import app.datalayer.DataResult
import app.database2.SqlDatabase
import app.binding.lookup.CacheManager
import app.cache.tables2.FurnitureVariantLinkIndexes
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.FurnitureVariantLinkProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function

class FurnitureVariantLinkCache(
  cacheManager: CacheManager,
  dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), FurnitureVariantLinkProvider {
  override fun tableName(): String = "furniture_variants_link"

  override fun create() {
    database.execSQL(
      "CREATE TABLE " +
        tableName() +
        " (" +
        "_id INTEGER PRIMARY KEY," +
        "furniture_id INTEGER," +
        "variant_id INTEGER," +
        "is_default BOOLEAN )"
    )
    // This runs right after the CREATE, once the table it applies to exists.
    database.execSQL(FurnitureVariantLinkIndexes.variantFurnitureIndexSql)
  }

  override fun emptyInternal(deleteTable: Boolean) {
    // When true, the table itself is dropped, so create() must run again before the table is used;
    // when false, the schema stays and the rows go.
    if (deleteTable) {
      database.execSQL("DROP TABLE IF EXISTS ${tableName()}")
    } else {
      // The delete passes no where clause, so it is not filtered.
      database.delete(tableName(), null)
    }
  }

  /**
   * Rows are only prepared here, one DBInsertList per API entry; nothing is written by this
   * method.
   */
  override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
    content.map(LinkRowMapper)

  // Maps one API link entry to a single insert row of the link table.
  object LinkRowMapper : Function<APIContent, DBInsertList> {
    override fun apply(link: APIContent): DBInsertList {
      val values: MutableList<TypedValues> = mutableListOf()
      TypedValues()
        .apply {
          // The API's "id" becomes the primary key, and its "furniture_variant_id" is stored as
          // variant_id; absent ids are passed on as null.
          putLong("_id", link.getLongOrNull("id"))
          putLong("furniture_id", link.getLongOrNull("furniture_id"))
          putLong("variant_id", link.getLongOrNull("furniture_variant_id"))
          putBoolean("is_default", link.getBoolean("is_default"))
          values.add(this)
        }
      // The table name is a literal because the object has no cache instance to call tableName()
      // on.
      return DBInsertList("furniture_variants_link", values)
    }
  }

  override fun linkedTables(): List<Pair<String, String>> = emptyList()

  /**
   * The variants of the furniture [furnitureIds]: furniture id, default flag, then the variant's
   * id, reference, name and position, in position order.
   */
  fun resultsFor(furnitureIds: Collection<Long>): DataResult {
    val select = SQLBuilder.createQuery(300)
    select.selectColumns(tableName(), false, "furniture_id", "is_default")
    select.selectColumns("furniture_variants", false, "_id", "reference", "name", "position")
    select.from(tableName())
    // Because this is an inner join, links whose variant has no row in furniture_variants are left
    // out.
    select.innerJoin("furniture_variants", "_id", tableName(), "variant_id")
    select.whereIn(tableName(), "furniture_id", furnitureIds)
    select.orderBy("furniture_variants", "position", SQLBuilder.OrderBy.ASC)
    // The types follow the six selected columns in order: furniture_id LONG, is_default BOOLEAN,
    // then the variant's _id LONG, reference STRING, name STRING and position LONG. Reordering the
    // columns needs the same change here.
    return database.query(
      select.toString(),
      DBResult.DataType.LONG, DBResult.DataType.BOOLEAN, DBResult.DataType.LONG,
      DBResult.DataType.STRING, DBResult.DataType.STRING, DBResult.DataType.LONG
    )
  }
}
