/*
 * Builds the SQL for the documents table and its documents_temp twin. DocumentTableSqlBuilder
 * produces one CREATE TABLE shape that is used under both names, and IndexSqlBuilder adds the
 * indexes, so both tables have identical columns and the same UNIQUE constraint. Every statement
 * is a string built once, when its object is first accessed. documentsTableName and tempTableName
 * hold full CREATE TABLE statements, not bare names. Callers execute the strings, and a table must
 * exist before its CREATE INDEX runs.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder
import com.google.common.base.Joiner

/**
 * Properties initialize in declaration order on first access. The nested DocumentTableSqlBuilder
 * object initializes on its own first use, so its separator constants are set before
 * buildCreateTableSql runs.
 */
object DocumentTable
{
    // ========================================================================
    // SQL
    // ========================================================================

    val documentsTableName = DocumentTableSqlBuilder.buildCreateTableSql("documents")
    // A composite index helps filters on its leading columns. This one leads with fileable_id,
    // while fileTypeIndexSql covers the same three columns led by file_type.
    val fileableIndexSql = IndexSqlBuilder.buildIndexSql("documents", SQLBuilder.OrderBy.ASC, "fileable_id", "file_type", "fileable_type")
    val fileTypeIndexSql = IndexSqlBuilder.buildIndexSql("documents", SQLBuilder.OrderBy.ASC, "file_type", "fileable_type", "fileable_id")
    // Indexes the two NOT NULL boolean flags together under the name
    // documents_downloaded_ignored_idx.
    val downloadedIndexSql = IndexSqlBuilder.buildIndexSql("documents", SQLBuilder.OrderBy.ASC, "downloaded", "ignored")
    // Leads with internal_id, while the table's UNIQUE constraint lists internal_type first, so
    // the two have different key orders.
    val internalIndexSql = IndexSqlBuilder.buildIndexSql("documents", SQLBuilder.OrderBy.ASC, "internal_id", "internal_type")

    // ========================================================================
    // CLASS
    // ========================================================================

    object DocumentTableSqlBuilder
    {
        // ====================================================================
        // CONSTANTS
        // ====================================================================

        private val T = " "
        // T and C are the space and comma separators. Every column ends with C, so the UNIQUE
        // clause follows the last column as a table constraint. The output begins "CREATE TABLE
        // documents (_id INTEGER PRIMARY KEY,internal_id INTEGER,". Joiner gives
        // "internal_type,fileable_type,internal_id" inside UNIQUE. The statement has no IF NOT
        // EXISTS, so running it against an existing table fails.
        private val C = ","

        // ====================================================================
        // CODE
        // ====================================================================

        fun buildCreateTableSql(tableName : String) =
                StringBuilder()
                  .append("CREATE TABLE").append(T)
                  .append(tableName).append(T)
                  .append("(")
                  .append("_id").append(" INTEGER")
                  .append(" PRIMARY KEY").append(C)
                  .append("internal_id").append(" INTEGER").append(C)
                  .append("internal_type").append(" TEXT").append(C)
                  .append("url").append(" VARCHAR").append(C)
                  .append("size").append(" INTEGER").append(C)
                  .append("position").append(" INTEGER").append(C)
                  .append("fileable_id").append(" INTEGER").append(C)
                  .append("fileable_type").append(" VARCHAR").append(C)
                  .append("file_type").append(" VARCHAR").append(C)
                  .append("directory").append(" VARCHAR").append(C)
                  .append("downloaded").append(" BOOLEAN").append(" NOT NULL").append(C)
                  .append("ignored").append(" BOOLEAN").append(" NOT NULL").append(C)
                  .append("last_modification").append(" DATETIME").append(C)
                  .append(" UNIQUE (").append(Joiner.on(',').join("internal_type", "fileable_type", "internal_id")).append(") ON CONFLICT ABORT ")
                  .append(" )")
                  .toString()
    }

    // Holds the statements for documents_temp, which shares every column and the UNIQUE constraint
    // with documents because both come from buildCreateTableSql.
    object DocumentTempTable
    {
        // ========================================================================
        // SQL
        // ========================================================================

        val tempTableName = DocumentTableSqlBuilder.buildCreateTableSql("documents_temp")
        // Composite index ending in last_modification, named
        // documents_temp_internal_id_internal_type_last_modification_idx by the shared builder.
        val tempIndexSql = IndexSqlBuilder.buildIndexSql("documents_temp", SQLBuilder.OrderBy.ASC, "internal_id", "internal_type", "last_modification")
    }
}
