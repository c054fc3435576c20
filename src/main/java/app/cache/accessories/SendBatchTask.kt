/*
 * Invoking it inserts the list under the sender's key into the router's database.
 */
package app.cache.accessories

import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database2.SqlDatabase
import kotlin.jvm.internal.Lambda

class SendBatchTask(val sender: BatchSender<*>, val data: List<*>) :
    Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {
        val database = this.sender.router.database
        @Suppress("UNCHECKED_CAST")
        val rows = listOf(TableRows(sender.key, data as List<TypedValues>))
        (database as SqlDatabase).insert(rows)
    }
}
