/*
 * Saves each recap project that has items: it creates and finishes the project through the project
 * data layer, then inserts one cart row per item linked to that project and writes the new row ids
 * back onto the items. resultRef ends up holding the finish result of the last project saved.
 */
package app.cache.storage

import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database2.SqlDatabase
import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import kotlin.jvm.internal.Ref
import java.util.ArrayList

/**
 * Handles the creation of recap projects when saving the cart recap
 */
internal class CartRecapSaveAction(
    private val context: RecapSaveContext,
    private val resultRef: Ref.ObjectRef<Project?>
) : () -> Unit {
    override fun invoke() {
        for (recap in context.projects) {
            val currentProject = recap.project()
            val items = recap.items()
            // Empty recaps create no project and leave resultRef untouched.
            if (items.isEmpty()) {
                continue
            }

            DataLayer.getProjectData().createProjectNow(currentProject, false)
            resultRef.element = DataLayer.getProjectData().handleProjectFinishNow(currentProject, context.finishOptional, context.finishNow)

            val itemValues = ArrayList<TypedValues>(items.size)
            val tables = ArrayList<TableRows>(1)
            for (view in items) {
                val tyv = TypedValues()
                val configuration = view.configuration
                // -- take the id of the matching configuration stored in the project
                configuration.setId(currentProject.getConfiguration(view.configuration.instanceId(), true).get().id)
                tyv.putLong("configuration_id", view.configuration.id)
                tyv.putInteger("similarity_hashcode", view.hashCode())
                tyv.putInteger("quantity", view.quantity)
                tyv.putLong("linked_project", currentProject.id())
                itemValues.add(tyv)
            }
            tables.add(TableRows("cart", itemValues))
            // Throws ClassCastException if the database is not a SqlDatabase.
            val rowIds = (context.outer.database as SqlDatabase).insert(tables)
            val itemCount = items.size
            // Row ids are matched to items by position, so they must come back in itemValues
            // order.
            for (i in 0 until itemCount) {
                items[i].id = rowIds[i]
            }
        }
    }
}
