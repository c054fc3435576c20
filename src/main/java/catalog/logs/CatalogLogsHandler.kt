/*
 * Function object that hands each received list of throwables, with its catalog, to
 * ErrorFactory.handleLogs.
 */
package catalog.logs

import catalog.logs.CameraError.ErrorFactory
import com.talrerel.osmose.core.model.objects.server.Catalog

class CatalogLogsHandler(private val catalog: Catalog) : (List<Throwable>) -> Unit {
    override fun invoke(logs: List<Throwable>) {
        ErrorFactory.handleLogs(logs, catalog)
    }
}
