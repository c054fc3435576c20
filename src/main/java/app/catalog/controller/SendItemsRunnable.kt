package app.catalog.controller

import app.catalog.controller.sender.CallbackAdapter
import app.sender.SenderControllerImpl
import app.contracts.Sender
import io.reactivex.functions.Action

/**
 * Sends the pending items through the first sender any listener offers.
 */
class SendItemsRunnable(val owner: PendingSend) : Action {

  override fun run() {
    // The first listener that provides a sender handles the send
    var sender: Sender? = null
    for (listener in owner.controller.listeners) {
      sender = listener.sender()
      if (sender != null) break
    }

    // If no listener provides a sender, nothing is sent and no callback fires.
    sender?.let {
      val items = owner.items
      val senderVersion = owner.senderVersion
      // The ids must match what the callback class expects: 0 for failure, 1 for success.
      val onError = SendCallback(0, this)
      val onSuccess = SendCallback(1, this)
      val senderController = it as SenderControllerImpl
      // Items are set on the controller before the process is created and run.
      senderController.items = items
      val process = senderController.manager(SenderControllerImpl.ProcessManagers.DIRECT_SEND)
          .create(senderVersion, CallbackAdapter(onError), CallbackAdapter(onSuccess))
      senderController.execute(process, SenderControllerImpl.ProcessManagers.DIRECT_SEND)
    }
  }
}
