/*
 * An implementation only needs to supply the six named configuration operations. Every
 * ConfigurationStorage member is defined here by forwarding to one of them, so the storage calls
 * follow the named operations without further code.
 */
package app.datalayer.storage

import app.datalayer.DataResult
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Access to the stored configurations with their accessory and shade links. The members of
 * [ConfigurationStorage] are the same operations under their other names.
 */
interface ConfigurationProvider : ConfigurationStorage {
    fun saveConfiguration(config: Configuration): Long
    fun updateConfiguration(config: Configuration)
    fun deleteConfiguration(configId: Long): Boolean
    fun resultForConfiguration(configurationId: Long): DataResult
    fun resultForAccessoryLinks(configurationId: Long): DataResult
    fun resultForShadeLinks(configurationId: Long): DataResult

    override fun insert(config: Configuration): Long = saveConfiguration(config)

    override fun update(config: Configuration) = updateConfiguration(config)

    override fun removeById(id: Long): Boolean = deleteConfiguration(id)

    /**
     * findById and getById run the same query, so for one id their results match.
     */
    override fun findById(id: Long): DataResult = resultForConfiguration(id)

    override fun getById(id: Long): DataResult = resultForConfiguration(id)

    /**
     * loadById is answered by the accessory links query of that configuration id.
     */
    override fun loadById(id: Long): DataResult = resultForAccessoryLinks(id)

    override fun getShadesNow(configurationId: Long): DataResult = resultForShadeLinks(configurationId)
}
