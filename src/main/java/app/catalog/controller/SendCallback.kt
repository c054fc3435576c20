package app.catalog.controller

// id 0 reports a failed send, id 1 a successful one
class SendCallback(val id: Int, val owner: Any) :
    kotlin.jvm.functions.Function0<Unit> {

  override fun invoke() {
    when (id) {
      0 -> (owner as SendItemsRunnable).owner.controller.onSendFailed()
      // Passes back the same items that were handed to the sender.
      1 -> with((owner as SendItemsRunnable).owner) { controller.onSendingSuccessfull(items) }
      else -> throw NullPointerException()
    }
  }
}
