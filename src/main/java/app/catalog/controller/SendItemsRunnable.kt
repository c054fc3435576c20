package app.catalog.controller

import app.sender.InvokeAction
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import app.sender.SenderControllerImpl
import io.reactivex.functions.Action

/**
 * Sends the prepared items through the first sender any listener offers.
 */
class SendItemsRunnable(val owner: ProjectPreparationInvoker) : Action {

  override fun run() {
    // The first listener that provides a sender handles the send
    var sender: SenderController? = null
    for (listener in owner.controller.listeners) {
      sender = listener.linkedSender()
      if (sender != null) break
    }

    // If no listener provides a sender, nothing is sent and no callback fires.
    sender?.let {
      // The ids must match what the callback class expects: 0 for failure, 1 for success.
      val onError = SendCallback(0, this)
      val onSuccess = SendCallback(1, this)
      val senderController = it as SenderControllerImpl
      // Items are set on the controller before the process is started and its step run.
      senderController.currentData = owner.items
      val step = senderController.manager(SenderControllerImpl.ProcessManagers.DIRECT_SEND)
          .start(owner.projectSendType, InvokeAction { onError() }, InvokeAction { onSuccess() })
      senderController.executeProcessStep(step, SenderControllerImpl.ProcessManagers.DIRECT_SEND)
    }
  }
}
