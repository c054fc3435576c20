/*
 * Storage contract for Configuration objects keyed by a Long id. Insert returns a Long and
 * removeById reports a Boolean. Four lookups return a DataResult.
 */
package app.datalayer.storage

import app.datalayer.DataResult
import com.talrerel.osmose.core.model.objects.runtime.Configuration

interface ConfigurationStorage {
    fun insert(config: Configuration): Long
    fun getById(id: Long): DataResult
    fun update(config: Configuration)
    fun removeById(id: Long): Boolean
    fun findById(id: Long): DataResult
    fun loadById(id: Long): DataResult
    fun getShadesNow(configurationId: Long): DataResult
}
