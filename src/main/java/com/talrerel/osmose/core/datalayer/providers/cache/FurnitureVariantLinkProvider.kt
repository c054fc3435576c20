package com.talrerel.osmose.core.datalayer.providers.cache


/**
 * Read side of a catalog cache table, as FurnitureVariantLinkCache answers it.
 */
interface FurnitureVariantLinkProvider {

}
