/*
 * Configures a RecyclerView with a layout manager, item animator, spacing decorations, an
 * empty-state view and a data listener, then attaches a HeaderFooterAdapter to it. A companion
 * factory creates the builder with the recycler, the adapter and a linear or grid layout manager.
 * Callers chain the add/set methods, call build once, and later call onDestroy to unregister the
 * listeners and drop every reference. One set of full-span view types is shared by the grid's span
 * lookup and by the decorations' exclusions. Companion helpers also save and restore a fragment's
 * scroll position.
 */
package app.list

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.AnimationMode
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import app.ui.widgets.FragmentViewContent
import com.google.common.collect.Sets
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.recycler.GridLayoutManager
import com.talrerel.osmose.android.util.recycler.LayoutManagerCachingLinear
import com.talrerel.osmose.android.util.recycler.LinearLayoutManager
import java.util.Collections

class RecyclerBuilder {
    private var recycler: RecyclerView? = null
    private var adapter: HeaderFooterAdapter<*>? = null
    private var emptyListener: HeaderFooterAdapter.EmptyStateListener? = null
    private var dataListener: HeaderFooterAdapter.DataChangeListener? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var emptyView: View? = null
    /**
     * Must be set before build. When true, build removes the item animator entirely and ignores
     * disableChangeAnimations.
     */
    var disableAllAnimations = false
    /**
     * View types that fill a whole grid row and get no decoration. They are compared against
     * getItemViewType, so they hold layout ids used as view types. onDestroy nulls this set, so
     * addBigSpans or build after onDestroy throws.
     */
    private var bigSpanItemTypes: MutableSet<Int>?
    private var decorations: MutableList<AbstractItemDecoration>? = null
    private var disableChangeAnimations = true


    /**
     * Fades the empty view in and the recycler out when the list becomes empty, and the reverse
     * when it fills. On hide, the empty view's running animations are cancelled and it disappears
     * instantly, while the recycler still animates back in.
     */
    private class EmptyViewAnimator(private val view: View, private val recycler: RecyclerView) : HeaderFooterAdapter.EmptyStateListener {
        override fun onEmptyStateChanged(show: Boolean) {
            val emptyViewAnimator = TalrerelAnimator.create(view, if (show) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT)
            if (!show) {
                ViewUtils.cancelAnimations(view)
                emptyViewAnimator.mode = AnimationMode.INSTANT
            }
            emptyViewAnimator.start()
            val recyclerAnimator = TalrerelAnimator.create(recycler, if (show) TransitionType.ALPHA_OUT else TransitionType.ALPHA_IN)
            recyclerAnimator.setInvisible = true
            recyclerAnimator.start()
        }
    }

    init {
        // Header and footer rows always take the full span
        val layouts = arrayOf(
                R.layout.utils_list_header,
                R.layout.utils_list_footer,
                R.layout.utils_list_footer_text,
                R.layout.utils_list_footer_button)
        // The set is sized for the four seed layouts; addBigSpans may grow it later.
        val types: HashSet<Int> = Sets.newHashSetWithExpectedSize(layouts.size)
        Collections.addAll(types, *layouts)
        bigSpanItemTypes = types
        decorations = ArrayList()
    }

    //<editor-fold desc="Convenient Methods to Simplify Usage">
    fun addBigSpans(vararg bigSpans: Int): RecyclerBuilder {
        // Call before build: build copies the set into each decoration's exclusions once. The span
        // lookup reads the set live, so later additions change spans but not exclusions.
        for (bigSpan in bigSpans) {
            bigSpanItemTypes!!.add(bigSpan)
        }
        return this
    }

    fun addPaddingDecoration(paddingSize: Int): RecyclerBuilder {
        // Full-span types are excluded from this decoration only when build runs.
        decorations!!.add(SpacingDecoration(paddingSize))
        return this
    }

    fun setEmptyView(emptyView: View): RecyclerBuilder {
        this.emptyView = emptyView
        return this
    }

    fun setDataListener(dataListener: HeaderFooterAdapter.DataChangeListener): RecyclerBuilder {
        this.dataListener = dataListener
        return this
    }

    fun setSpanCount(spanCount: Int): RecyclerBuilder {
        // This works only for the grid factory. The list factories use linear managers, so the
        // cast fails and the call just logs. Call it before build, since build installs the span
        // lookup only if the count is already above 1.
        try {
            (layoutManager as GridLayoutManager).spanCount = spanCount
        } catch (ignored: ClassCastException) {
            Log.e("RecyclerUtils", "Cannot set span count on this layout manager")
        }
        return this
    }

    fun build() {
        // Example: with 3 spans, a row whose view type is utils_list_header gets span 3, while an
        // ordinary item gets 1. With the default count of 1 and no setSpanCount call, no lookup is
        // installed.
        if (layoutManager is GridLayoutManager && (layoutManager as GridLayoutManager).spanCount > 1) {
            val gridLayoutManager = layoutManager as GridLayoutManager
            gridLayoutManager.spanSizeLookup = object : SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // onDestroy nulls the adapter and the layout manager. Checking them first
                    // short-circuits before the nulled set is dereferenced.
                    if (adapter != null && layoutManager != null && bigSpanItemTypes!!.contains(adapter!!.getItemViewType(position))) {
                        return (layoutManager as GridLayoutManager).spanCount
                    }
                    return 1
                }
            }
        }

        recycler!!.layoutManager = layoutManager
        recycler!!.isFocusableInTouchMode = true

        // If neither flag is set, the recycler keeps whatever animator it already had.
        if (disableAllAnimations) {
            recycler!!.itemAnimator = null
        } else if (disableChangeAnimations) {
            recycler!!.itemAnimator = NoChangeItemAnimator()
        }

        for (decoration in decorations!!) {
            // Every full-span type is added to each decoration's excluded layouts.
            decoration.excludedLayouts.addAll(bigSpanItemTypes!!)
            recycler!!.addItemDecoration(decoration)
        }

        // Set up the empty state if an empty view was registered
        val recycler = recycler!!
        // The empty view starts hidden instantly. The listener is then called once with the
        // adapter's current isEmpty, so the view matches existing data before any change arrives.
        if (emptyView != null) {
            val emptyView = emptyView!!
            TalrerelAnimator.create(emptyView, TransitionType.ALPHA_OUT).apply {
                mode = AnimationMode.INSTANT
                start()
            }

            emptyListener = EmptyViewAnimator(emptyView, recycler)
            adapter!!.apply {
                stateListeners.add(emptyListener!!)
                emptyListener!!.onEmptyStateChanged(isEmpty())
            }
        }

        // The data listener is stored in the adapter's emptyListeners list. It is called right
        // away only when the adapter already has items.
        dataListener?.also {
            adapter!!.apply {
                emptyListeners.add(it)
                if (!isEmpty()) it.onDataChanged()
            }
        }

        // The adapter is attached last, after all listeners are registered. Passing false to
        // swapAdapter keeps the current item views instead of removing and recycling them.
        recycler.swapAdapter(adapter, false)
    }

    /**
     * Requires a non-null adapter, so a second call throws. The adapter is detached from the
     * recycler and the recycler removed from its parent, with any NullPointerException ignored.
     * All references are then dropped, so the builder cannot be reused.
     */
    fun onDestroy() {
        adapter!!.stateListeners.remove(emptyListener)
        emptyListener = null
        adapter!!.emptyListeners.remove(dataListener)
        dataListener = null
        try {
            recycler?.also { recycler ->
                adapter!!.onDetachedFromRecyclerView(recycler)
                (recycler.parent as ViewGroup?)?.also {
                    it.removeView(recycler)
                }
            }
        } catch (ignored: NullPointerException) {
            // detaching is best effort
        }
        bigSpanItemTypes = null
        recycler = null
        adapter = null
        layoutManager = null
        decorations!!.clear()
        decorations = null
        emptyView = null
    }
    //</editor-fold>

    //<editor-fold desc="Inner Classes for Utilities">
    internal class NoChangeItemAnimator : DefaultItemAnimator() {
        init {
            supportsChangeAnimations = false
        }
    }
    //</editor-fold>

    companion object {
        //<editor-fold desc="Factories">
        fun createCachingListFor(recycler: RecyclerView, adapter: HeaderFooterAdapter<*>, orientation: Int): RecyclerBuilder {
            return createListInternal(LayoutManagerCachingLinear(
                    recycler.context, orientation, false), recycler, adapter)
        }

        /**
         * Creates a grid having the given orientation
         *
         * @param recycler    The recycler view to present in a grid
         * @param adapter     The adapter used by this [RecyclerView]
         * @param orientation Vertical or horizontal orientation
         * @return a new instance of [RecyclerBuilder]
         */
        fun createGridFor(recycler: RecyclerView, adapter: HeaderFooterAdapter<*>, orientation: Int): RecyclerBuilder {
            // The grid starts with one span; use setSpanCount to widen it. Unlike the list
            // factories, this one leaves the recycler's layout manager unset until build.
            val manager = GridLayoutManager(recycler.context, 1, orientation, false)
            return RecyclerBuilder().apply {
                this.recycler = recycler
                this.adapter = adapter
                layoutManager = manager
            }
        }

        fun createInversedListFor(recycler: RecyclerView, adapter: HeaderFooterAdapter<*>, orientation: Int): RecyclerBuilder {
            val manager = LinearLayoutManager(recycler.context, orientation, false)
            // Items are laid out from the end, so the list fills toward its start.
            manager.setStackFromEnd(true)
            return createListInternal(manager, recycler, adapter)
        }

        fun createListFor(recycler: RecyclerView, adapter: HeaderFooterAdapter<*>, orientation: Int): RecyclerBuilder {
            return createListInternal(LinearLayoutManager(recycler.context, orientation, false), recycler, adapter)
        }
        //</editor-fold>

        //<editor-fold desc="Internal Methods">
        private fun createListInternal(lm: LinearLayoutManager, recycler: RecyclerView, adapter: HeaderFooterAdapter<*>): RecyclerBuilder {
            return RecyclerBuilder().apply {
                this.recycler = recycler
                this.adapter = adapter
                layoutManager = lm
                // List factories assign the layout manager to the recycler immediately, before
                // build.
                this.recycler!!.layoutManager = layoutManager
            }
        }
        //</editor-fold>

        //<editor-fold desc="Save/Restore Scroll position">
        fun <VIEW : FragmentViewContent> retrieveScrollPosition(target: BaseFragment<out VIEW>,
                                                                recyclerProvider: VIEW.() -> RecyclerView,
                                                                scrollSaver: (Int) -> Unit) {
            target.withViewSafe {
                // The cast needs the recycler's manager to be an androidx LinearLayoutManager or a
                // subclass. The saved value is RecyclerView.NO_POSITION when no item is fully
                // visible.
                scrollSaver((recyclerProvider(this).layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
            }
        }

        fun <VIEW : FragmentViewContent> applySavedScrollPosition(target: BaseFragment<out VIEW>,
                                                                  adapter: HeaderFooterAdapter<*>,
                                                                  savedScrollPositon: Int?,
                                                                  recyclerProvider: VIEW.() -> RecyclerView) {
            // A null value means nothing was saved. A position is restored only if it is below the
            // current item count; for example, 12 is skipped when the adapter holds 10 items.
            savedScrollPositon?.also { scrollPosition ->
                target.withViewSafe {
                    if (scrollPosition < adapter.items.size) {
                        ViewUtils.scrollToItem(target.fragmentView, recyclerProvider(this), scrollPosition, false)
                    }
                }
            }
        }
        //</editor-fold>
    }
}
