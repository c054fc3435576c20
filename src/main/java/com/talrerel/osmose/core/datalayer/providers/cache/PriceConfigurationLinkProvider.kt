/*
 * One query that returns the price configuration links of several configurables at once, each
 * described by its PriceConfigurableInfo, as DataResult rows.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import app.datalayer.DataResult
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable

/**
 * Read side of a catalog cache table, as PriceConfigurationLinkCache answers it.
 */
interface PriceConfigurationLinkProvider {
    fun resultsFor(configurablesInfo: List<PriceConfigurable.PriceConfigurableInfo>): DataResult
}
