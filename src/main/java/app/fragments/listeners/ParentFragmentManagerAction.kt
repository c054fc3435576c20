package app.fragments.listeners

import androidx.lifecycle.Lifecycle
import app.ui.widgets.BaseScreen

// Runs the action right away once the fragment is started, otherwise queues it unless it may be dropped.
internal class ParentFragmentManagerAction(
    private val context: ParentFragmentContext,
) : (BaseScreen, () -> Unit) -> Unit {
    override fun invoke(screen: BaseScreen, block: () -> Unit) {
        when {
            // STARTED or later covers RESUMED too. The action then gets the parent fragment
            // manager at once.
            context.fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) ->
                context.action(screen, context.fragment.parentFragmentManager)
            // If the fragment is stopped and dropping is not allowed, the action is queued.
            // Otherwise it is lost, and block is never called.
            !context.dropIfStopped -> context.fragment.pendingActivityFragmentOperations.add(context.action)
        }
    }
}
