/*
 * Aliases give the value map, row batch and cursor types the names their callers use.
 */
package app.database.sql

// The names the caches and cursors use for the value map, row batch and typed cursor.
typealias APIContent = ValueMap
typealias DBInsertList = TableRows
typealias TypedCursorResult = DBResult
