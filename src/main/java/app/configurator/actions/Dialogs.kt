/*
 * Keeps track of which configurator dialogs are shown and how many display requests each one has,
 * and passes show and hide calls to the view from ServiceLocator. displayDialog shows a dialog
 * only when its count goes from zero to one, and it first closes every other dialog. closeDialog
 * hides a dialog only when its last request goes away. Both run under dialogsLock and do nothing
 * while the controller's uiLock is locked. A close that comes before isStarted only sets
 * shouldCloseDialogsOnRestart, which saveState stores along with the set of shown dialogs.
 */
package app.configurator.actions

import app.analytics.ServiceLocator

import app.catalog.categories.ConfiguratorController
import app.catalog.categories.ConfiguratorControllerExtension
import app.function.Action
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

class Dialogs : ConfiguratorControllerExtension() {
    /**
     * Holds the dialogs that are shown now. The skip-list set keeps them in enum declaration
     * order, and its iterator is weakly consistent, so loops here can remove entries without a
     * ConcurrentModificationException.
     */
    private val dialogs = ConcurrentSkipListSet<DialogType>()
    private val openingStack = ConcurrentHashMap<DialogType, Int>()
    private var isARFirstLaunch = true
    private val dialogsLock = Any()
    var shouldCloseDialogsOnRestart = false
        private set
    var isStarted : Boolean = false

    val isDisplayed: Boolean
        get() = !dialogs.isEmpty()

    fun setLoadingFinished() {
        // The AR help loading dialog stays up until the view says it can be closed. In every other
        // case the plain LOADING dialog gets one close request.
        if (dialogs.contains(DialogType.LOADING_WITH_AR_HELP)) {
            if (ServiceLocator.view().canCloseARHelp()) {
                closeDialog(DialogType.LOADING_WITH_AR_HELP)
            }
        } else {
            closeDialog(DialogType.LOADING)
        }
    }

    override fun reset() {
        dialogs.clear()
        openingStack.clear()
        isARFirstLaunch = true
        shouldCloseDialogsOnRestart = false
        controller = null
    }

    fun saveState(outState: MutableMap<Enum<*>, Serializable>) {
        outState[ConfiguratorController.SavedStateKeys.DIALOG_CLOSE_ON_RESTART] = shouldCloseDialogsOnRestart
        outState[ConfiguratorController.SavedStateKeys.DIALOG_OPENED] = dialogs
    }

    fun is3DLoaded(): Boolean {
        return controllerOp {
            configuratorModel.stateOf3D() == ConfiguratorModel.View3DState.LOADED
        } ?: false
    }

    /**
     * Uses up one display request and returns true when it was the last one, or when no request
     * was counted. For example, a count of 2 becomes 1 and returns false, then the count of 1 is
     * removed and returns true. Callers hide the dialog only when it returns true.
     */
    fun shouldClose(dialog: DialogType): Boolean {
        val numberOfOpening = openingStack.getOrElse(dialog) {0}
        val shouldClose = numberOfOpening <= 1
        val newNumberOfOpening = numberOfOpening - 1
        if (newNumberOfOpening > 0) {
            openingStack[dialog] = newNumberOfOpening
        } else {
            openingStack.remove(dialog)
        }
        return shouldClose
    }

    /**
     * Hides the dialog whatever its count and drops the type completely. Once the AR help loading
     * dialog has been hidden, later camera loads show the plain LOADING dialog instead.
     */
    fun hideDialog(dialog: DialogType) {
        if (dialog === DialogType.LOADING_WITH_AR_HELP) {
            isARFirstLaunch = false
        }

        ServiceLocator.view().closeDialog(dialog)

        openingStack.remove(dialog)
        dialogs.remove(dialog)
    }

    fun closeDialog(dialog: DialogType) {
        if (isStarted) {
            synchronized(dialogsLock) {
                controllerOp {
                    if (uiLock.isLocked()) {
                        return@controllerOp // Dialogs are left untouched while the UI is locked.
                    }
                    if (shouldClose(dialog)) {
                        hideDialog(dialog)
                    }
                }
            }
        } else {
            // Before start the close is not carried out; only the flag is set, and saveState
            // stores it.
            shouldCloseDialogsOnRestart = true
        }
    }

    private fun closeDialogExcept(dialogToKeep: DialogType) {
        if (isStarted) {
            synchronized(dialogsLock) {
                for (dialog in dialogs) {
                    // Each other shown dialog loses one request, so a dialog that was requested
                    // twice stays visible next to the new one.
                    if (dialog !== dialogToKeep && shouldClose(dialog)) {
                        hideDialog(dialog)
                    }
                }
            }
        } else {
            shouldCloseDialogsOnRestart = true
        }
    }

    fun closeDialogs() {
        // Sends one close request for each shown type, so a type with several pending requests
        // stays shown.
        for (dialog in dialogs) {
            closeDialog(dialog)
        }
    }

    fun displayDialog(dialogType: DialogType, shouldClose: Optional<Action>) {
        synchronized(dialogsLock) {
            controllerOp {
                if (uiLock.isLocked()) {
                    return@controllerOp // Dialogs are left untouched while the UI is locked.
                }
                val numberOfOpening = openingStack.getOrElse(dialogType) {0}
                openingStack[dialogType] = numberOfOpening + 1
                // Only the first request shows the dialog. Repeated requests only raise the count,
                // so the same number of closeDialog calls is needed before it hides.
                if (numberOfOpening == 0) {
                    closeDialogExcept(dialogType)
                    ServiceLocator.view().displayDialog(dialogType, shouldClose, is3DLoaded())
                    this@Dialogs.dialogs.add(dialogType)
                }
            }
        }
    }

    fun displayLoadingDialog(mode: Mode3d, shouldClose: Optional<Action>) {
        if (isARFirstLaunch && mode.useCamera()) {
            displayDialog(DialogType.LOADING_WITH_AR_HELP, Optional.absent())
        } else {
            // Drops the LOADING count before the caller's action runs, so a later
            // closeDialog(LOADING) sees zero and hides the dialog.
            val action = object : Action {
                override fun call() {
                    synchronized(dialogsLock) {
                        openingStack.remove(DialogType.LOADING)
                        if (shouldClose.isPresent) {
                            shouldClose.get().call()
                        }
                    }
                }
            }
            displayDialog(DialogType.LOADING, Optional.of(action))
        }
    }

    fun displayMaximumConfigDialog() {
        displayDialog(DialogType.MAXIMUM_CONFIG_REACHED, Optional.absent())
        // Takes back the request that was just counted, so the dialog stays shown with a count of
        // zero. The first closeDialog then hides it, and showing it again goes through the
        // first-display path, which closes the other dialogs.
        shouldClose(DialogType.MAXIMUM_CONFIG_REACHED)
    }

    fun displayProjectNeedsCreation() {
        displayDialog(DialogType.PROJECT_NEEDS_CREATION, Optional.absent())
        shouldClose(DialogType.PROJECT_NEEDS_CREATION)
    }

    fun displayProjectSaved() {
        displayDialog(DialogType.PROJECT_SAVED, Optional.absent())
        shouldClose(DialogType.PROJECT_SAVED)
    }

    fun displayProjectNeedsSaving() {
        displayDialog(DialogType.PROJECT_NEEDS_SAVING, Optional.absent())
        shouldClose(DialogType.PROJECT_NEEDS_SAVING)
    }

    fun displayPriceDetailsDialog() {
        displayDialog(DialogType.PRICE_DETAILS, Optional.absent())
        shouldClose(DialogType.PRICE_DETAILS)
    }

    fun displayWhitepagePhotoDialog() {
        displayDialog(DialogType.WHITE_PAGE_PHOTO, Optional.absent())
    }

    fun displayProcessingDialog(canBeCanceled: Boolean) {
        val type: DialogType
        if (canBeCanceled) {
            type = DialogType.PROCESSING_CANCELABLE
        } else {
            type = DialogType.PROCESSING
        }
        displayDialog(type, Optional.absent())
    }

    fun displaySavingDialog() {
        displayDialog(DialogType.SAVING, Optional.absent())
    }

    fun displayScreenshotDialog() {
        displayDialog(DialogType.SCREENSHOT, Optional.absent())
    }

    fun displayCaptureDialog() {
        displayDialog(DialogType.CAPTURE, Optional.absent())
    }

    /**
     * The order of these values is the order in which the shown-dialog set is iterated, so it is
     * the order in which closeDialogs and closeDialogExcept visit dialogs.
     */
    enum class DialogType {
        CAPTURE,
        LOADING,
        LOADING_WITH_AR_HELP,
        MAXIMUM_CONFIG_REACHED,
        PRICE_DETAILS,
        PROCESSING,
        PROCESSING_CANCELABLE,
        PROJECT_NEEDS_CREATION,
        PROJECT_NEEDS_SAVING,
        PROJECT_SAVED,
        SAVING,
        SCREENSHOT,
        WHITE_PAGE_PHOTO
    }
}
