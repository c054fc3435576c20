/*
 * When invoked, starts an Rx pipeline that pairs the optional project with the PROJECT tags,
 * combines them through AutocompleteAdaptersFunction on the io scheduler, then delivers the result
 * on the main thread to AdapterAssignConsumer. The returned Disposable lets the caller cancel the
 * load; errors go to ProjectLoaderErrorConsumer.
 */
package app.ui.util

import android.content.Context
import android.widget.EditText
import app.datalayer.AppSession
import app.ui.contracts.CatalogView
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class ProjectLoader(
    val optionalProject: Optional<Project>,
    val context: Context,
    val parameters: Map<out ProjectHelper.ProjectInputs?, EditText?>,
    val repository: CatalogView
) : () -> Disposable {
    /**
     * Observable.just emits once, so the zip yields at most one pair, and none if the tags stream
     * is empty.
     */
    override fun invoke() = Observable.just(optionalProject)
            .zipWith(AppSession.tags().tags(Taggable.TaggableType.PROJECT).toObservable(), AutocompleteAdaptersFunction(this))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(AdapterAssignConsumer(this), ProjectLoaderErrorConsumer(this))
}
