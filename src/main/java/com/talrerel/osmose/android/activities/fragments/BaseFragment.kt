package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment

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

    var openingMode: FragmentOpeningMode = FragmentOpeningMode.NORMAL

    private var viewHolder: V? = null

    /** The holder of the fragment's views, null while there is no view. */
    val fragmentView: V?
        get() = viewHolder

    /** Builds the holder of the views found under [root]. */
    protected abstract fun createViewInternal(root: View): V

    /** Builds the view holder of the freshly inflated [view], then tells the fragment it is ready. */
    fun initViewContent(view: View, savedInstanceState: Bundle?) {
        viewHolder = createViewInternal(view)
        onViewReady()
    }

    /** Called once the view holder exists. */
    open fun onViewReady() {}

    /** Called when the view state is restored from a saved state. */
    open fun restoreViews() {}

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null && viewHolder != null) {
            restoreViews()
        }
    }

    override fun onDestroyView() {
        viewHolder = null
        super.onDestroyView()
    }

    /** Runs the block on the view holder; does nothing while there is no view. */
    fun withViewSafe(block: V.(V) -> Unit) {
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
        val holder = viewHolder ?: return defaultBehavior()
        return holder.block(defaultBehavior)
    }

    fun <R> withViewAndDefaultBehavior(defaultBehavior: () -> R, block: V.(() -> R) -> R): R =
        withView(defaultBehavior, block)

    /** Runs the block on the view holder on the main thread. */
    fun withViewOnUiThread(block: V.(V) -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            withViewSafe(block)
        } else {
            Handler(Looper.getMainLooper()).post { withViewSafe(block) }
        }
    }

    /** Runs the block on the view holder once the view has been laid out. */
    fun withViewAfterLayout(block: V.(V) -> Unit) {
        view?.post { withViewSafe(block) }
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
}
