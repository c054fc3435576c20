/*
 * Saves the draft capture held by a CaptureDraftHolder on the computation scheduler and returns
 * the subscription's Disposable. The work runs only when lastEditedPoints is present, and a saving
 * dialog is shown while it does. The holder is released and its draft fields are cleared before
 * the capture is applied to existing state or turned into a new project, which is then opened. The
 * dialog closes in finally, even if saving throws.
 */
package app.configurator.capture

import app.analytics.ServiceLocator

import app.cache.ConfiguratorOpener
import app.cache.ThrowableLogger
import app.catalog.categories.ConfiguratorContext
import app.configurator.actions.Dialogs
import app.furniture.projects.ProjectControllerImpl
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SaveCaptureCallable(
	private val controller: CaptureDraftHolder,
	private val host: ConfiguratorContext
) : () -> Disposable {
	override fun invoke(): Disposable =
		Completable.fromRunnable {
			if (controller.lastEditedPoints.isPresent) {
				try {
					host.dialogs.displaySavingDialog()
					CaptureDraftHolder.release(controller)
					// The capture is read before the fields are cleared, and it must be present
					// whenever lastEditedPoints is.
					val captureToSave: WhitePageCapture = controller.captureToSave.get()
					controller.captureToSave = Optional.absent()
					controller.lastEditedPoints = Optional.absent()
					// A non-negative id means the capture already exists; a negative one, such as
					// -1, makes a new project from the displayed state.
					if (captureToSave.id() >= 0) {
						host.stateManager.applyCapture(captureToSave)
					} else {
						ServiceLocator.get<ProjectControllerImpl>()
							.createProject(host.stateManager.displayedState, captureToSave, object: app.function.Consumer<Project> {
								override fun accept(t: Project) {
									ConfiguratorOpener.displayProject(host.subscriptionRegistry, ThrowableLogger, t)
								}
							})
					}
				} finally {
					host.dialogs.closeDialog(Dialogs.DialogType.SAVING)
				}
			}
		}
			.subscribeOn(Schedulers.computation())
			.subscribe()
}
