package app.database.lists

import app.database.sql.TableRows

/**
 * The rows as a batch of one table, for the driver's insert and update.
 */
fun TableRows.toInsertList(): List<TableRows> = listOf(this)
