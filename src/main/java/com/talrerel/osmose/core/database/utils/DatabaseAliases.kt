/*
 * Each alias is the same type as its target, so the two names can be mixed freely.
 */
package com.talrerel.osmose.core.database.utils

// The names the caches use for the value map, row batch and row.
typealias APIContent = app.database.sql.ValueMap
typealias DBInsertList = app.database.sql.TableRows
typealias DBInsert = app.database.sql.TypedValues
