package com.talrerel.osmose.core.datalayer.providers.cache


/**
 * Read side of a catalog cache table, as PriceConfigurationCache answers it.
 */
interface PriceConfigurationProvider {

}
