/*
 * Holds the ascending internal_id index statement for assembly_locations. The object's initializer
 * also builds a location_type statement when the object is first accessed.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object AssemblyLocationIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val internalIdIndexSql = IndexSqlBuilder.buildIndexSql("assembly_locations", SQLBuilder.OrderBy.ASC, "internal_id")

    // ========================================================================
    // CODE
    // ========================================================================

    init
    {
        // Runs on first access of the object, after internal_id has been set. The returned
        // statement is not kept in any property.
        IndexSqlBuilder.buildIndexSql("assembly_locations", SQLBuilder.OrderBy.ASC, "location_type")
    }
}
