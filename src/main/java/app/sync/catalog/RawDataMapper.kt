package app.sync.catalog

import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap

import io.reactivex.functions.Function

import java.util.ArrayList

/**
 * Maps a raw JSON page of furniture items into [TableRows] of the "TempRawData" table.
 * Every row is tagged with the category id found in the call's payload.
 */

class RawDataMapper<T : Any, R : Any>(private val call: ApiCall) : Function<T, R> {
    /**
     * One Row per item JSON object; the category id is shared by every item of the page, so it is
     * passed in rather than read from the item.
     */
    private data class Row(
        private val row: ValueMap,
        private val categoryId: Long?
    ) {

        /**
         * @return [TypedValues] with fields
         *
         *   raw_long_1: long, = "id" field of the item's JSON object.
         *
         *   raw_long_2: long, = category id.
         *
         *   raw_string_1: string, = "reference" field of the item's JSON object.
         *
         *   raw_string_2: string, = "name_object" field of the item's JSON object.
         *
         *   raw_string_3: string, = "commercialDescription" field of the item's JSON object.
         *
         *   raw_string_4: string, = "bm3UUID" field of the item's JSON object.
         */
        val typedValues: TypedValues
            get() {
                val cachedEntry = TypedValues()

                // Missing JSON fields are stored as null rather than failing, so a partial item
                // still produces a row.
                cachedEntry.putLong("raw_long_1", row.getLongOrNull("id"))
                cachedEntry.putLong("raw_long_2", categoryId)
                cachedEntry.putString("raw_string_1", row.getRawString("reference"))
                cachedEntry.putString("raw_string_2", row.getRawString("name_object"))
                cachedEntry.putString("raw_string_3", row.getRawString("commercialDescription"))
                cachedEntry.putString("raw_string_4", row.getRawString("bm3UUID"))
                return cachedEntry
            }
    }

    override fun apply(raw: T): R {
        val rows = ArrayList<TypedValues>()
        // The cast throws if the payload has no Long under "CATEGORY_KEY", so the whole page fails
        // rather than producing untagged rows.
        val categoryId = call.payload["CATEGORY_KEY"] as Long

        // Only the "results" list is read; any other key of the page is ignored.
        for (itemJson in (raw as ValueMap).getMapList<Any?>("results")) {
            rows.add(Row(ValueMap(itemJson, false), categoryId).typedValues)
        }

        // The table name must match the one RawDataEmitter reads back.
        return TableRows("TempRawData", rows) as R
    }

}
