/*
 * Builds a trigger that runs after a project row is deleted and removes that project's
 * local_tag_link rows: those whose taggable_id equals the old _id and whose taggable_type equals
 * PROJECT's dbValue.
 */
package app.cache.schema.tables

import com.talrerel.osmose.core.model.interfaces.Taggable

internal object ProjectDeleteTriggerQueries {

    val createTrigger = buildString {
        append("CREATE TRIGGER IF NOT EXISTS project_delete_cleanup ")
        append("AFTER DELETE ")
        append("ON project ")
        append("BEGIN DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \"")
        append(Taggable.TaggableType.PROJECT.dbValue)
        append("\";")
        append(" END;")
    }

}
