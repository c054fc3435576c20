/*
 * Turns each Date emitted upstream into a TableRows for the refresh_dates table, holding one row
 * with this mapper's table name and the date's long value under timestamp, so each emitted date
 * produces one row to write.
 */
package app.database.sql

import com.talrerel.osmose.core.model.objects.server.Date
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

class RefreshDateMapper(private val tableName: String) :
    FlowableTransformer<Date, TableRows> {
    override fun apply(
        lastUpdateDate: Flowable<Date>
    ): Publisher<TableRows> {
        return lastUpdateDate.map(Function { date: Date ->
            val timestamp = TypedValues()
            timestamp.putString("table_name", tableName)
            timestamp.putLong("timestamp", date.date)
            TableRows("refresh_dates", listOf(timestamp))
        })
    }
}
