/*
 * When invoked, it writes the rows given at construction into the furnitures_search table as one
 * TableRows batch, through the owner's target database.
 */
package app.cache.tables

import app.database.sql.TableRows
import app.database.sql.TypedValues

/**
 * Save furniture search to database.
 */
class FurnitureSearchSaver(
    private val owner: ListConsumer<*>,
    private val data: List<TypedValues>
) : Function0<Unit> {

    override fun invoke() {
        owner.target.database().insert(
            mutableListOf(
                TableRows(
                    "furnitures_search",
                    data
                )
            )
        )
    }

}
