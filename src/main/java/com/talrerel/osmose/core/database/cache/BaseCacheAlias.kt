/*
 * Gives the base class of the cache tables a name in this package.
 */
package com.talrerel.osmose.core.database.cache

typealias _BaseCache = app.cache.tables._BaseCache
