/*
 * Drives line-editor mode. StartLineEditor enters LINE_EDITOR only when the displayed base capture
 * has a photo, and ShowLinePhoto then sends that photo and the capture's lines to a
 * LineEditorLoadCommand. The clear and validate inputs enqueue their own commands on
 * CommandFactory's queue. A command is built only when MaterialUtils reports it is initialized;
 * otherwise the input is dropped.
 */
package app.configurator.capture

import app.analytics.ServiceLocator

import app.catalog.categories.ConfiguratorContext
import app.command.CommandFactory
import app.command.MaterialUtils
import app.command.edit.LineEditorClearCommand
import app.command.edit.LineEditorLoadCommand
import app.command.edit.LineEditorValidateCommand
import catalog.logs.CameraError
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import java.io.File
import java.io.Serializable

class LineEditorController : CaptureControllerBase() {

	/**
	 * Both state hooks have empty bodies, so this controller stores and restores nothing.
	 */
	fun saveState(outState: MutableMap<Enum<*>, Serializable>) {}
	fun retrieveState(savedState: Optional<Map<Enum<*>, Serializable>>) {}

	fun refreshPhoto() {
		controllerOp(ShowLinePhoto)
	}

	/** Called when a 3D mode starts: in the line editor mode, its photo is shown. */
	fun subscribeToModeChange() {
		refreshPhoto()
	}

	fun onInput(input: ConfiguratorInput): Boolean {
		when (input) {
			ConfiguratorInput.LINE_EDITOR_BEGIN -> controllerOp(StartLineEditor)
			// The success and error callbacks are set to null, so the command's outcome is not
			// handled here.
			ConfiguratorInput.LINE_EDITOR_CLEAR -> if (MaterialUtils.isInitialized()) {
				val factory = CommandFactory.instance
				val command = LineEditorClearCommand(factory.manager)
				command.onSuccess = null
				command.onError = null
				factory.queue.enqueue(command)
			}
			// Validation takes the same initialization check as clearing, through publishResult.
			ConfiguratorInput.LINE_EDITOR_VALIDATE_RESULT -> publishResult()
			else -> {}
		}
		return true
	}

	fun publishResult() {
		if (MaterialUtils.isInitialized()) {
			val factory = CommandFactory.instance
			val command = LineEditorValidateCommand(factory.manager)
			command.onSuccess = null
			command.onError = null
			factory.queue.enqueue(command)
		}
	}

	/**
	 * Does nothing unless the mode is LINE_EDITOR, materials are initialized and a base capture
	 * exists.
	 */
	object ShowLinePhoto : (ConfiguratorContext) -> Unit {

		override fun invoke(host: ConfiguratorContext) {
			val manager = host.stateManager
			if (manager.mode3d == Mode3d.LINE_EDITOR) {
				val capture = manager.displayedState.project.environment().currentBaseCapture()
				if (MaterialUtils.isInitialized()) {
					if (capture.isPresent) {
						// Expects the capture to have a photo, which StartLineEditor checks before
						// it switches into LINE_EDITOR; the photo path is decoded into a Pixmap.
						val image = Pixmap(FileHandle(File(capture.get().photoToDisplay().get())))
						// Lines may be absent, in which case the command's name is set to null.
						val url = capture.get().lines().orNull()
						val factory = CommandFactory.instance
						val command = LineEditorLoadCommand(factory.manager)
						command.image = image
						command.name = url
						command.onSuccess = null
						command.onError = null
						factory.queue.enqueue(command)
					}
				}
			}
		}
	}

	/**
	 * With no base capture nothing happens; a capture without a photo logs a CameraError wrapping
	 * a NullPointerException, and the mode stays as it was.
	 */
	object StartLineEditor : (ConfiguratorContext) -> Unit {
		override fun invoke(host: ConfiguratorContext) {
			val currentBaseCapture: Optional<out BaseCapture> =
				host.stateManager.displayedState.project.environment().currentBaseCapture()
			if (currentBaseCapture.isPresent) {
				val photoToDisplay = photoToDisplay(currentBaseCapture)
				if (photoToDisplay.isPresent) {
					// Go to line editing
					host.setMode(Mode3d.LINE_EDITOR)
				} else {
					// LOG THIS
					ServiceLocator.logs()
						.accept(CameraError.ErrorFactory.create(NullPointerException("Capture photo is null")).camera)
				}
			}
		}

		/**
		 * Returns absent for an absent capture; invoke checks presence first, so from there only
		 * the first branch is taken.
		 */
		private fun photoToDisplay(currentBaseCapture: Optional<out BaseCapture>): Optional<String> {
			return if (currentBaseCapture.isPresent)
				currentBaseCapture.get().photoToDisplay()
			else
				Optional.absent()
		}
	}
}
