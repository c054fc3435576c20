package app.cache.index

import app.database.sql.SQLBuilder

object IndexSqlBuilder
{
    /**
     * Builds a "CREATE INDEX IF NOT EXISTS" statement whose index name is
     * made of the table name and the column names, followed by "_idx".
     */
    fun buildIndexSql(tableName : String,
                      orderBy : SQLBuilder.OrderBy,
                      vararg columns : String) : String
    {
        // Each column in the list gets the same direction; there is no way to mix ASC and DESC
        // within one index.
        val rawOrder = when (orderBy) {
            SQLBuilder.OrderBy.ASC -> " ASC"
            SQLBuilder.OrderBy.DESC -> " DESC"
            else -> throw IllegalArgumentException("Unsuported order by : $orderBy")
        }

        // IF NOT EXISTS lets the statement run again on every start without failing once the index
        // exists.
        val builder = StringBuilder("CREATE INDEX IF NOT EXISTS ")
                .append(tableName)
                .append("_")

        // The name lists the columns in the order given, so the same columns in another order give
        // a different index.
        columns.forEach { builder.append(it).append("_") }

        builder.append("idx")
                .append(" ON ")
                .append(tableName)
                .append("(")


        // Example: ("tag_links", ASC, "taggable_type", "taggable_id") gives
        // "...tag_links_taggable_type_taggable_id_idx ON tag_links(taggable_type ASC,taggable_id
        // ASC)".
        columns.forEachIndexed { index, column ->
            if (index != 0)
            {
                builder.append(",")
            }

            builder.append(column)
                    .append(rawOrder)
        }

        // With no columns the result is "..._idx ON table()".
        builder.append(")")

        return builder.toString()
    }
}
