/*
 * Invoked with a component, it reloads the model and part subscriptions, then clears the state
 * manager's loading progress and pending state. Separately, it downloads part files for prepared
 * data.
 */
package app.configurator.actions

import app.cache.FileDownloader
import app.catalog.categories.AppComponent
import app.configurator.utils.reload.ReloadRequest
import app.project.load.ProjectContents
import app.util.Pair2
import com.talrerel.osmose.core.model.objects.server.BasePart
import io.reactivex.Single

internal object ModelsAndPartsReloader : (AppComponent) -> Unit {

    override fun invoke(appComponent: AppComponent) = with(appComponent) {
        modelStates.reload(ConfiguratorModel.ModelStateSubscriptions.MODELS)
        modelStates.reload(ConfiguratorModel.ModelStateSubscriptions.PARTS)
        stateManager.clearLoadingProgress()
        stateManager.cancelPendingState()
    }

    /**
     * Downloads the files of the prepared parts before handing them on; the download stops as soon
     * as the request says its load was cancelled.
     */
    fun reload(
        request: ReloadRequest,
        preparedData: Single<Pair2<List<BasePart<*>>, ProjectContents>>
    ): Single<Pair2<List<BasePart<*>>, ProjectContents>> {
        val listener = object : FileDownloader.SimpleDownloadCallback.SimpleDownloadListener {
            override fun onProgress(total: Long, downloaded: Long) {
                // The cancel check runs only on progress callbacks, so a cancelled request stops
                // downloads at the next progress report, not at once.
                if (request.isCancelled()) {
                    // cancelAll stops every download thread, including any started for other
                    // requests.
                    cancelAll()
                }
            }
        }
        return FileDownloader.downloadDataForPart(FileDownloader.SimpleDownloadCallback(listener), preparedData)
    }

    /** Stops every running download. */
    fun cancelAll() {
        FileDownloader.stopDownloadThreads()
    }
}
