package com.talrerel.osmose.core.datalayer.providers.cache


/**
 * Read side of a catalog cache table, as ShadeCategoryLinkCache answers it.
 */
interface ShadeCategoryLinkProvider {

}
