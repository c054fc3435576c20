/*
 * Builds a task that prepares the recap items through the presenter and, when that completes, adds
 * them to the cart using the presenter's subscriptions. After the cart add succeeds, it saves the
 * existing project if one is present, sends a CART input if the base presenter has started, and
 * opens the cart screen. A failure in either step is turned into an error, and its camera value is
 * passed to the presenter's activity. The returned Disposable belongs to the preparation
 * subscription.
 */
package app.catalog.controller

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import app.cart.recap.CartControllerImpl
import app.analytics.ServiceLocator
import app.presenter.BasePresenter
import catalog.logs.CameraError.ErrorFactory
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput

class ProjectPreparation(
    private val presenter: RecapControllerImpl,
    private val items: ArrayList<ProjectRecapView>,
    private val existingProject: Optional<Project>
) : (() -> Disposable) {
     override fun invoke(): Disposable {
        return presenter
            .projectPreparation(items).subscribe(
                Action {
                    // The last argument is true when the current project is not saved for the
                    // user; presenter.state must be non-null at that point, or the !! throws.
                    ServiceLocator.get<CartControllerImpl>().addToCart(
                        presenter.subscriptions,
                        Action {
                            // This runs only after the cart add succeeds. The project is saved
                            // only when existingProject is present.
                            if (existingProject.isPresent) {
                                presenter.saveProject(existingProject.get())
                            }
                            // When the base presenter has not started, the CART input is skipped,
                            // but the cart screen still opens.
                            if (ServiceLocator.get<BasePresenter>().started) {
                                ServiceLocator.inputListener()
                                    .onInput(ConfiguratorInput.CART);
                            }
                            presenter.activity.startActivity(
                                CartActivity.newIntent(
                                    presenter.activity
                                )
                            )
                        },
                        Consumer<Throwable> { e ->
                            presenter.activity
                                .accept(ErrorFactory.create(e).camera)
                        },
                        items, existingProject,
                        !presenter.state!!.project.isSavedForUser
                    )
                },
                Consumer<Throwable> { e ->
                    presenter.activity.accept(
                        ErrorFactory.create(
                            e
                        ).camera
                    )
                }
            )
    }
}
