package app.catalog.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import app.furniture.projects.ProjectSendType
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import io.reactivex.disposables.Disposable
import java.util.ArrayList

/**
 * Each call starts a new preparation for the same items and returns the subscription so the caller
 * can dispose it.
 */
class ProjectPreparationInvoker(
    val controller: RecapControllerImpl,
    val items: ArrayList<ProjectRecapView>,
    val projectSendType: ProjectSendType
) : () -> Disposable {
  /**
   * Once prepared, the items are sent; the sender and the error consumer both receive this
   * invoker, giving them access to the items and send type.
   */
  override fun invoke(): Disposable = controller.projectPreparation(items)
      .subscribe(SendItemsRunnable(this), ProjectPreparationErrorConsumer(this))
}
