/*
 * Ignores its list argument. It converts the configuration to a project, gets that project's set
 * ids, and hands them, with the current project, to owner.loadSets.
 */
package app.catalog.categories

import app.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class LoadSetsFunction(private val owner:ConfiguratorCancelOwner,private val configuration: Configuration):(List<*>) -> Any?{
    override fun invoke(it: List<*>): Any? {
        val production = DataLayer.AppSession.setRepository.getSetIds(DataLayer.AppSession.projectFactory.toProject(configuration))
        return owner.loadSets(configuration,owner.projectHolder.current,production)
    }
}
