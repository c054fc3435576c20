/*
 * Shows the dialog that a DialogType asks for on the activity held by an
 * AppConfiguratorControllerImpl, and does nothing while the controller's dialogs are disabled
 * between onPause and onStart. LOADING_WITH_AR_HELP either falls back to a plain loading dialog or
 * posts an overlay onto the dialog container. Every other type builds an information, confirmation
 * or waiting dialog, sets whether it can be cancelled, wires the optional cancel action and shows
 * it through the support fragment manager. For dialogs with buttons, the caller's onCancel is
 * wrapped in OnCancelAction before it is handed to OnDismissAction as the cancel listener.
 */
package app.catalog.controller

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.activities.base.BaseActivity
import app.android.dialogs.AbstractDialog
import app.android.dialogs.ConfirmationDialog
import app.android.dialogs.InformationDialog
import app.android.dialogs.WaitingDialog
import app.configurator.actions.Dialogs.DialogType
import app.enums.switchmaps.OnCancelAction
import app.enums.switchmaps.OnDismissAction
import app.enums.switchmaps.OverlayAttachRunnable
import app.enums.switchmaps.VisualizationDialog
import app.preferences2.AppPreferences
import android.content.DialogInterface
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import app.function.Action as Action0
import unnamed.OfflineDownloadDialogListener
import unnamed.ProjectDialogClickListener

class ShowDialogAction(
    private val controller: AppConfiguratorControllerImpl,
    private val dialogType: DialogType,
    private val onCancel: Optional<Action0>
) : Function0<Unit> {
    /**
     * Works on local copies of the type and cancel action, so the fields stay unchanged when the
     * type is downgraded or the action is wrapped.
     */
    override fun invoke() {
        val dialogs: VisualizationDialog = controller.dialogs
        val activity: BaseActivity = controller.activity
        // Used both to show the dialog and to flush its transaction at once.
        val fragmentManager: FragmentManager = controller.activity.supportFragmentManager
        var dialogType: DialogType = this.dialogType
        var cancelAction: Optional<Action0> = onCancel

        // Requests that arrive while the dialogs are disabled are dropped, not queued.
        if (dialogs.enabled) {
            // When the stored app parameter says ARCore is available, the AR help variant becomes
            // a plain LOADING dialog; for example, LOADING_WITH_AR_HELP with the flag true shows
            // the loading waiting dialog.
            if (dialogType == DialogType.LOADING_WITH_AR_HELP && AppPreferences
                .getBooleanAppParameter(activity, "IS_AR_CORE_AVAILABLE")
            ) {
                dialogType = DialogType.LOADING
            }

            // Identity comparison, which for enum constants matches ==; reached only when the type
            // was not downgraded above.
            if (dialogType === DialogType.LOADING_WITH_AR_HELP) {
                val container: ViewGroup? = dialogs.container.view
                // Posted so the overlay attaches on the UI thread after the work already queued
                // there; the container view is set in onStart, and a null view throws here.
                container!!.post(OverlayAttachRunnable(dialogs, activity))
            } else {
                val dialog: AbstractDialog

                // Waiting dialogs below switch this off so that back presses or outside taps
                // cannot dismiss them; information and confirmation dialogs keep the default true.
                var cancelable = true
                // Dialogs with a button get their cancel action wrapped
                var displayRoute = false

                when (dialogType) {
                    DialogType.PROJECT_SAVED -> {
                        dialog = InformationDialog.newInstance(
                            AppUtils.getString(activity, R.string.project),
                            AppUtils.getString(
                                activity,
                                R.string.sentence_success_saved
                            ),
                            AppUtils.getString(
                                activity,
                                android.R.string.ok
                            )
                        )
                        // Unchecked cast: only the function's arity is verified here, not its
                        // parameter types.
                        @Suppress("UNCHECKED_CAST")
                        dialog.buttonListener = OfflineDownloadDialogListener.downloadCancelHandler as (DialogInterface, Int) -> Unit
                        displayRoute = true
                    }
                    DialogType.PRICE_DETAILS -> {
                        dialog = InformationDialog.newInstance(
                            AppUtils.getString(activity, R.string.price),
                            AppUtils.getString(
                                activity,
                                R.string.sentence_price_info
                            ),
                            AppUtils.getString(
                                activity,
                                android.R.string.ok
                            )
                        )
                        displayRoute = true
                    }
                    DialogType.MAXIMUM_CONFIG_REACHED -> {
                        run {
                            dialog = InformationDialog.newInstance(
                                AppUtils.getString(activity, R.string.warning),
                                AppUtils.getString(
                                    activity,
                                    R.string.sentence_furniture_limit
                                ),
                                AppUtils.getString(
                                    activity,
                                    android.R.string.ok
                                )
                            )
                            @Suppress("UNCHECKED_CAST")
                            dialog.buttonListener = OfflineDownloadDialogListener.downloadConfirmHandler as (DialogInterface, Int) -> Unit
                            displayRoute = true
                        }
                    }
                    DialogType.PROJECT_NEEDS_SAVING -> {
                        dialog = ConfirmationDialog.newInstance(
                            false,
                            AppUtils.getString(activity, R.string.project),
                            AppUtils.getString(
                                activity,
                                R.string.sentence_project_needs_saving
                            ),
                            AppUtils.getString(activity, R.string.save),
                            AppUtils.getString(activity, R.string.close)
                        )
                        // The integer passed to ProjectDialogClickListener is 1 here and 0 for
                        // PROJECT_NEEDS_CREATION; the two dialogs otherwise share title and
                        // buttons.
                        dialog.buttonListener = ProjectDialogClickListener(1, activity)
                        displayRoute = true
                    }
                    DialogType.PROJECT_NEEDS_CREATION -> {
                        dialog = ConfirmationDialog.newInstance(
                            false,
                            AppUtils.getString(activity, R.string.project),
                            AppUtils.getString(
                                activity,
                                R.string.sentence_project_needs_creation
                            ),
                            AppUtils.getString(activity, R.string.save),
                            AppUtils.getString(activity, R.string.close)
                        )
                        dialog.buttonListener = ProjectDialogClickListener(0, activity)
                        displayRoute = true
                    }
                    DialogType.SCREENSHOT -> {
                        dialog = WaitingDialog.newInstance(
                            AppUtils.getString(activity, R.string.saving_picture),
                            AppUtils.getString(
                                activity,
                                R.string.please_wait
                            )
                        )
                        // Waiting dialogs like this one set cancelable false and leave
                        // displayRoute off, so they get a cancel listener only when the caller
                        // supplied onCancel.
                        cancelable = false
                    }
                    DialogType.CAPTURE -> {
                        dialog = WaitingDialog.newInstance(
                            AppUtils.getString(activity, R.string.screen_shot),
                            AppUtils.getString(
                                activity,
                                R.string.please_wait
                            )
                        )
                        cancelable = false
                    }
                    DialogType.PROCESSING -> {
                        dialog = WaitingDialog.newInstance(
                            AppUtils.getString(activity, R.string.processing),
                            AppUtils.getString(
                                activity,
                                R.string.please_wait
                            )
                        )
                        cancelable = false
                    }
                    DialogType.PROCESSING_CANCELABLE -> {
                        val title: String = AppUtils.getString(activity, R.string.processing)
                        val message: String = AppUtils.getString(activity, R.string.please_wait)
                        // The third argument is passed as true only for this type, yet cancelable
                        // is still forced to false below.
                        dialog = WaitingDialog.newInstance(title, message, true)
                        cancelable = false
                    }
                    DialogType.SAVING -> {
                        dialog = WaitingDialog.newInstance(
                            AppUtils.getString(activity, R.string.saving),
                            AppUtils.getString(
                                activity,
                                R.string.please_wait
                            )
                        )
                        cancelable = false
                    }
                    DialogType.LOADING -> {
                        dialog = WaitingDialog.newInstance(
                            AppUtils.getString(activity, R.string.loading),
                            AppUtils.getString(
                                activity,
                                R.string.please_wait
                            )
                        )
                        cancelable = false
                    }
                    DialogType.WHITE_PAGE_PHOTO -> {
                        dialog = WaitingDialog.newInstance(
                            AppUtils.getString(activity, R.string.saving_picture),
                            AppUtils.getString(
                                activity,
                                R.string.please_wait
                            )
                        )
                        cancelable = false
                    }
                    else -> throw IllegalArgumentException("Unsupported dialog type : $dialogType")
                }

                // Every branch either assigns dialog or throws, so reaching here means a listed
                // type matched; any other type has already thrown IllegalArgumentException.
                dialog.setCancelable(cancelable)

                // Information and confirmation dialogs wrap the caller's cancel action, so a
                // cancel listener is always set for them.
                if (displayRoute) {
                    // For example, PRICE_DETAILS with onCancel absent still gets
                    // OnCancelAction(absent), so a cancel listener is installed, while SCREENSHOT
                    // with onCancel absent gets none.
                    cancelAction = Optional.of<Action0>(OnCancelAction(cancelAction))
                }
                // Without a cancel action and a wrapped route, the dialog gets no cancel
                // listener.
                if (cancelAction.isPresent()) {
                    dialog.cancelListener = OnDismissAction(cancelAction)
                }

                // The tag includes the type name, for example WaitingDialogTagLOADING, so dialogs
                // of different types get distinct fragment tags.
                dialog.show(fragmentManager, "WaitingDialogTag${dialogType.name}")
                // Runs the show transaction at once, so the dialog fragment is added before invoke
                // returns.
                fragmentManager.executePendingTransactions()
            }
        }

    }
}
