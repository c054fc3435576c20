/*
 * Drives a HeaderFooterAdapter through a RecyclerView set up by RecyclerBuilder and records two
 * callbacks: the adapter's empty-state listener and the data listener handed to the builder. Every
 * fill goes through show, which passes the rows to setItems and then drains the main looper, so
 * any notification posted on it has been delivered before the assertions run. The before and after
 * hooks swap the paused AsyncTask executor, so list updates run inline here and later tests get
 * the default back.
 */
package app.list

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.list.items.AbstractListItem
import com.talrerel.osmose.android.maga.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class RecyclerBuilderTest {

    /**
     * Row(text) makes a content row holding a string. Row(size) uses the other super constructor
     * and is the row the test treats as a header, which the adapter leaves out when it judges
     * emptiness.
     */
    class Row : AbstractListItem<String, Row.Holder> {
        constructor(text: String) : super(text)
        constructor(size: Int) : super(false, size, false)

        class Holder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)

        override fun getLayoutResInternal() = R.layout.utils_list_footer_text
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View) = Holder(view, adapter)
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View) = Holder(view, adapter)
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, viewHolder: Holder, position: Int, payloads: List<*>) {}
    }

    class RowAdapter : HeaderFooterAdapter<Row>()

    @Before
    fun runListUpdatesInline() {
        /**
         * Any AsyncTask started for a list update then runs on the calling thread inside setItems
         * rather than on a background pool.
         */
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
    }

    @After
    fun restoreExecutor() {
        // Passing null gives Robolectric back its own executor.
        ShadowPausedAsyncTask.overrideExecutor(null)
    }

    private fun show(adapter: RowAdapter, rows: List<Row>) {
        adapter.setItems(rows.toMutableList())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun emptyViewFollowsContentRowsAndDataListenerHearsEachFill() {
        val context = RuntimeEnvironment.getApplication()
        val recycler = RecyclerView(context)
        val emptyView = View(context)
        val adapter = RowAdapter()
        val emptyStates = ArrayList<Boolean>()
        var dataChanges = 0
        adapter.stateListeners.add(HeaderFooterAdapter.EmptyStateListener { emptyStates.add(it) })
        RecyclerBuilder.createListFor(recycler, adapter, RecyclerView.VERTICAL)
            .setEmptyView(emptyView)
            .setDataListener(HeaderFooterAdapter.DataChangeListener { dataChanges++ })
            .build()

        // A header row alone still counts as empty.
        show(adapter, listOf(Row(12)))
        assertEquals(emptyList<Boolean>(), emptyStates)
        assertEquals(0, dataChanges)

        // Going from no content rows to two fires one empty-state event, false, and one data
        // change. The content rows also come back sorted as a, b, though they were given as b, a.
        show(adapter, listOf(Row(12), Row("b"), Row("a")))
        assertEquals(listOf(false), emptyStates)
        assertEquals(1, dataChanges)
        assertEquals(listOf("a", "b"), adapter.items.filter { it.type() == app.list.items.ListItem.ItemType.OTHER }.map { it.content() })

        // Falling back to the header alone fires true and shows the builder's empty view. Events
        // record transitions only, so the first header-only fill added nothing.
        show(adapter, listOf(Row(12)))
        assertEquals(listOf(false, true), emptyStates)
        assertEquals(View.VISIBLE, emptyView.visibility)
    }
}
