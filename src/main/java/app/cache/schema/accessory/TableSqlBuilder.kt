/*
 * Builds the one CREATE TABLE statement that both accessory tables use, so the two tables always
 * get the same columns.
 */
package app.cache.schema.accessory

internal object TableSqlBuilder {
    /**
     * For "accessory_zone" this yields CREATE TABLE accessory_zone (_id INTEGER PRIMARY
     * KEY,object_id INTEGER NOT NULL,...,rotation_increment INTEGER ). Only object_id, object_type
     * and target_id are NOT NULL, and tableName is appended as is.
     */
    fun createTableSql(tableName: String) = buildString {
        append("CREATE TABLE ")
        append(tableName)
        append(" (")
        append("_id")
        append(" INTEGER")
        append(" PRIMARY KEY")
        append(",")
        append("object_id")
        append(" INTEGER")
        append(" NOT NULL")
        append(",")
        append("object_type")
        append(" TEXT")
        append(" NOT NULL")
        append(",")
        append("target_id")
        append(" INTEGER")
        append(" NOT NULL")
        append(",")
        append("name")
        append(" TEXT")
        append(",")
        append("guidance")
        append(" TEXT")
        append(",")
        append("config_target")
        append(" TEXT")
        append(",")
        append("rotation_increment")
        append(" INTEGER")
        append(" )")
    }
}
