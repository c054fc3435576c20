/*
 * Base of the app's fragments, typed by a holder of their views. inflateView inflates the layout
 * and initViewContent builds the holder; a holder that is a BaseScreen is also restored, bound and
 * put in contentHolder, and onDestroyView releases all of it. The withView helpers run code on the
 * holder only while it exists. The fragment operation helpers queue work on the fragment managers
 * until the next onResume that has a view. Opening mode and targeted placement travel in the
 * arguments written by putArguments.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.analytics.ConfiguratorSettings
import app.list.RecyclerBuilder
import com.talrerel.osmose.android.maga.R
import app.activities.base.BaseActivity

/**
 * Base of every fragment: builds the holder of its views ([createViewInternal]) when the view is
 * created and drops it with the view, so view work runs only while the view exists.
 *
 * @param V the holder of the fragment's views
 */
abstract class BaseFragment<V : Any> : Fragment() {

    /** Where the fragment was opened: as a screen of its own or in the drawer. */
    enum class FragmentOpeningMode {
        NORMAL,
        DRAWER
    }

    /**
     * Stays NORMAL unless the arguments carry a mode.
     */
    var openingMode: FragmentOpeningMode = FragmentOpeningMode.NORMAL

    /** The screen hosting the fragment, which holds its controllers. */
    val baseController: BaseActivity
        get() = activity as BaseActivity

    /**
     * Non-null only between initViewContent and onDestroyView.
     */
    private var viewHolder: V? = null

    /** The fragment's screen, attached from its creation until the view is destroyed. */
    val contentHolder = app.ui.widgets.ContentHolder<app.ui.widgets.BaseScreen>()

    /** The fragment's running work, disposed when the fragment is destroyed. */
    val subscriptions = app.cache.SubscriptionRegistry()

    /** The builders of the view's recyclers, released with the view. */
    private val recyclerBuilders = ArrayList<RecyclerBuilder>()

    /** Whether the configurator shows its menus at the bottom of the screen. */
    val useConfiguratorBottomUI: Boolean
        get() = resources.getBoolean(R.bool.configurator_menu_bottom_ui)

    /** The holder of the fragment's views, null while there is no view. */
    val fragmentView: V?
        get() = viewHolder

    /** Builds the holder of the views found under [root]. */
    protected abstract fun createViewInternal(root: View): V

    /** Builds the view holder of the freshly inflated [view], then tells the fragment it is ready. */
    fun initViewContent(view: View, savedInstanceState: Bundle?) {
        // The holder is set before onViewReady is called, so onViewReady always sees a holder.
        viewHolder = createViewInternal(view)
        (viewHolder as? app.ui.widgets.BaseScreen)?.let {
            // A BaseScreen is restored, then bound, then attached; holders of other types skip
            // these steps.
            it.onRestoreState(savedInstanceState)
            it.bindViews(savedInstanceState)
            contentHolder.content = it
            contentHolder.attached = true
        }
        onViewReady()
    }

    /** Called once the view holder exists. */
    open fun onViewReady() {}

    /** Called when the view state is restored from a saved state. */
    open fun restoreViews() {}

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // restoreViews runs only on a real restore with a holder, not on a first creation.
        if (savedInstanceState != null && viewHolder != null) {
            restoreViews()
        }
    }

    override fun onDestroy() {
        // Work is disposed in onDestroy rather than onDestroyView, so it outlives a view being
        // rebuilt.
        subscriptions.disposeAll()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Recycler builders are released first, then the screen is freed and detached, and the
        // holder is dropped last.
        recyclerBuilders.forEach { it.onDestroy() }
        recyclerBuilders.clear()
        (viewHolder as? app.ui.widgets.BaseScreen)?.free()
        contentHolder.attached = false
        contentHolder.content = null
        viewHolder = null
        super.onDestroyView()
    }

    /** Runs the block on the view holder; does nothing while there is no view. */
    fun withViewSafe(block: V.(V) -> Unit) {
        // The holder is passed both as receiver and as argument.
        viewHolder?.let { it.block(it) }
    }

    fun withView(block: V.(V) -> Unit) {
        withViewSafe(block)
    }

    /**
     * The block's result on the view holder, which also receives the default behaviour; without a
     * view, the default behaviour's result.
     */
    fun <R> withView(defaultBehavior: () -> R, block: V.(() -> R) -> R): R {
        // With no holder the block is skipped and the default runs; with a holder, the block
        // decides whether to call the default.
        val holder = viewHolder ?: return defaultBehavior()
        return holder.block(defaultBehavior)
    }

    fun <R> withViewAndDefaultBehavior(defaultBehavior: () -> R, block: V.(() -> R) -> R): R =
        withView(defaultBehavior, block)

    /** Runs the block on the view holder on the main thread. */
    fun withViewOnUiThread(block: V.(V) -> Unit) {
        // On the main thread the block runs at once; from another thread it is posted, and the
        // holder is checked when the post runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            withViewSafe(block)
        } else {
            Handler(Looper.getMainLooper()).post { withViewSafe(block) }
        }
    }

    /** Runs the block on the view holder once the view has been laid out. */
    fun withViewAfterLayout(block: V.(V) -> Unit) {
        val action = Runnable { withViewSafe(block) }
        // From onCreateView the fragment has no view yet: the block runs on the main thread's next pass.
        view?.post(action) ?: Handler(Looper.getMainLooper()).post(action)
    }

    /** Builds the recycler that the builder sets up; the builder is released with the view. */
    fun addRecyclerBuilder(builder: RecyclerBuilder) {
        builder.build()
        recyclerBuilders.add(builder)
    }

    /** Runs the action on the main thread after [delayMs], if the fragment is still attached then. */
    fun runOnUiThreadWithAttachDelay(delayMs: Int, action: () -> Unit) {
        // isAdded is checked when the delay ends, so a fragment detached by then skips the action.
        Handler(Looper.getMainLooper()).postDelayed({ if (isAdded) action() }, delayMs.toLong())
    }

    /** Whether the view exists and fragments can be shown on it now. */
    val isViewReady: Boolean
        get() = viewHolder != null && isAdded && !childFragmentManager.isStateSaved

    /** Fragment operations waiting for the fragment to be resumed with a view. */
    private val pendingFragmentOperations = ArrayList<(V) -> Unit>()

    /**
     * Runs the operation on the view holder and the child fragment manager. While the fragment has
     * no view, or its state is saved and [allowStateLoss] is false, the operation waits for the
     * next [onResume].
     */
    fun childFragmentOperation(allowStateLoss: Boolean, operation: (V, FragmentManager) -> Unit) {
        fragmentOperation(allowStateLoss, { childFragmentManager }, operation)
    }

    /** Like [childFragmentOperation], with the fragment manager of the activity. */
    fun activityFragmentOperation(allowStateLoss: Boolean, operation: (V, FragmentManager) -> Unit) {
        fragmentOperation(allowStateLoss, { requireActivity().supportFragmentManager }, operation)
    }

    private fun fragmentOperation(allowStateLoss: Boolean, manager: () -> FragmentManager, operation: (V, FragmentManager) -> Unit) {
        val holder = viewHolder
        // Runs now only with a holder, while added, and either allowing state loss or with the
        // state not yet saved.
        if (holder != null && isAdded && (allowStateLoss || !manager().isStateSaved)) {
            operation(holder, manager())
        } else {
            // The manager is read again when the queued operation runs, so it gets the manager of
            // that moment.
            pendingFragmentOperations.add { view -> operation(view, manager()) }
        }
    }

    /** Begins a transaction of the child fragments, lets the block fill it and commits it. */
    fun childFragmentTransaction(block: FragmentTransaction.() -> Any?) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.block()
        // commit schedules the transaction rather than running it now, and the platform throws if
        // the state is already saved.
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // Without a holder the queue is kept for a later resume.
        val holder = viewHolder ?: return
        // Copied and cleared before running, so an operation that queues another adds to the fresh
        // list for the next resume instead of the one being walked.
        val operations = ArrayList(pendingFragmentOperations)
        pendingFragmentOperations.clear()
        operations.forEach { it(holder) }
    }

    /**
     * Refreshes the parts of the fragment's content named by [refreshables], all of them when none
     * is named; by default nothing.
     */
    open fun refreshContent(vararg refreshables: ConfiguratorSettings.Refreshable) {}

    /** A started fragment shows all of its content. */
    override fun onStart() {
        super.onStart()
        // No refreshables are named, which means all the content is refreshed.
        refreshContent()
    }

    /** Whether the fragment used the back press; false lets the activity handle it. */
    open fun onBackPressed(): Boolean = false

    /** Whether the fragment wants the back press before its children do. */
    open fun interceptBack(): Boolean = false

    /** Whether the fragment shows the screen of the given id. */
    open fun matches(screenId: Any): Boolean = false

    open fun isExpanded(): Boolean = false

    open fun isHelpSuppressed(): Boolean = false

    open fun isAutostartEnabled(): Boolean = false

    /** Shows the help screen of the key when the fragment has it; true when it did. */
    open fun openHelp(key: Any): Boolean = false

    /** Whether the fragment shows its help by itself. */
    open fun autostartHelp(): Boolean = false

    /** Shows the help that the fragment shows by itself. */
    open fun displayAutomaticHelp() {}

    /** Shows the fragment's own help, unless help is suppressed. */
    fun triggerAutomaticHelp() {
        if (!isHelpSuppressed()) displayAutomaticHelp()
    }

    /** Whether the fragment used the back press while it is shown in the drawer. */
    open fun onBackPressedInDrawer(): Boolean = false

    /** The controller placement the fragment shows, as given by [putArguments]. */
    val targetedController: app.fields.switches.BaseController.ControllerPlacement
        get() = requireArguments().getSerializable(KEY_TARGETED_CONTROLLER) as app.fields.switches.BaseController.ControllerPlacement

    /** Takes the opening mode given by [putArguments]. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments?.getSerializable(KEY_OPENING_MODE) as FragmentOpeningMode?)?.let { openingMode = it }
    }

    /** Inflates the layout into the container and builds the view holder of it. */
    fun inflateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?, @androidx.annotation.LayoutRes layoutId: Int): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val root = inflater.inflate(layoutId, container, false)
        initViewContent(root, savedInstanceState)
        return root
    }

    companion object {
        private const val KEY_OPENING_MODE = "BaseFragment.openingMode"
        private const val KEY_TARGETED_CONTROLLER = "BaseFragment.targetedController"

        /** Puts where the fragment opens and which controller placement it shows into its arguments. */
        @JvmStatic
        fun putArguments(arguments: Bundle, openingMode: FragmentOpeningMode, targetedController: app.fields.switches.BaseController.ControllerPlacement): Bundle {
            // Both values are read back by key: the mode in onCreate and the placement in
            // targetedController, which throws when the placement was never put.
            arguments.putSerializable(KEY_OPENING_MODE, openingMode)
            arguments.putSerializable(KEY_TARGETED_CONTROLLER, targetedController)
            return arguments
        }
    }
}
