/*
 * Builds and binds the rows of a shade search list. A MULTIPLE search item becomes a collapsible
 * sticky header that holds one child row per choice, and every other item becomes a single row
 * whose layout and view holder depend on its type. Switch rows and text rows write the user's
 * edits back into their search item and into the shared searchState, then ask the listener to
 * refresh the search count. setItems(search, items) has to run before any such edit, because those
 * listeners read searchState with a non-null assertion.
 */
package app.photo.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import app.list.HeaderFooterAdapter
import app.list.BaseItem
import app.list.items.GenericListItem
import app.list.items.KeyedItem
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultipleSubItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import app.catalog.controller.ChooserControllerImpl
import androidx.recyclerview.widget.RecyclerView
import app.list.items.ListItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.ExpandableViewHolder
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale

class ShadeSearchAdapter(context: Fragment, val searchListener: ShadeSearchListener) :
    HeaderFooterAdapter<BaseItem<SearchItem, out FlexibleViewHolder>>() {

    /**
     * Stays null until setItems(search, items) runs. The switch and text listeners read it with
     * !!, so an edit made before that point throws.
     */
    var searchState: ShadeSearch? = null

    /**
     * Holds the fragment only through a WeakReference. Stable ids tell RecyclerView that each
     * row's id stays the same across updates.
     */
    init {
        fragmentRef = WeakReference(context)
        setHasStableIds(true)
    }

    /**
     * Turns one search item into an adapter row. For example, a MULTIPLE item with three sub-items
     * gives one header whose subItems list holds three SearchAdapterSubItem rows, each with that
     * header as its parent. Any other type gives a single row with no parent.
     */
    fun contentItem(searchItem: SearchItem): BaseItem<SearchItem, out FlexibleViewHolder> {
        if (searchItem.type() === SearchItem.SearchItemType.MULTIPLE) {
            val header = SearchAdapterHeaderItem(searchItem)
            val subItems = (searchItem as SearchItemMultiple).subItems()
            for (subItem in subItems) {
                val subAdapterItem = SearchAdapterSubItem(subItem, header)
                // The list is created only when the first sub-item arrives. A MULTIPLE item with
                // no sub-items therefore returns a header whose subItems is left as it was.
                if (header.subItems == null) {
                    header.subItems = ArrayList()
                }
                header.subItems!!.add(subAdapterItem)
            }
            return header
        }
        return SearchAdapterSubItem(searchItem, null)
    }

    /** Shows [items] of the given shade search, whose tags and text the rows edit. */
    fun setItems(search: ShadeSearch, items: List<BaseItem<SearchItem, out FlexibleViewHolder>>) {
        // Stored before the rows are shown, so the listeners attached by the view holders can find
        // it when the user edits a row.
        searchState = search
        setItems(items)
    }

    /**
     * Declares no members. The switch and text listeners cast it to ChooserControllerImpl to call
     * refreshSearchCount.
     */
    interface ShadeSearchListener {

    }

    /**
     * Looks up the label, count and arrow views only for MULTIPLE. Any other type throws, so
     * header rows must come from MULTIPLE items.
     */
    class HeaderViewHolder : ExpandableViewHolder {

        val label: TextView
        val selectedCount: TalrerelTextView
        val arrow: TalrerelImageView

        constructor(view: View, adapter: FlexibleAdapter<*>, type: SearchItem.SearchItemType, stickyHeader: Boolean) : super(view, adapter, stickyHeader) {
            when (type) {
                SearchItem.SearchItemType.MULTIPLE -> {
                    label = itemView.findViewById(R.id.item_search_label)!!
                    selectedCount = itemView.findViewById(R.id.item_search_selected_count)!!
                    arrow = itemView.findViewById(R.id.item_search_arrow)!!
                }
                else -> throw IllegalArgumentException("Unsupported about item type")
            }
        }
    }

    class SearchAdapterHeaderItem(searchItem: SearchItem) :
        KeyedItem<SearchItem, HeaderViewHolder, ShadeSearchAdapter.SearchAdapterSubItem>(searchItem), IHeader<HeaderViewHolder> {

        init {
            // Groups start collapsed
            isExpanded = false
        }

        override fun getLayoutRes(): Int {
            return R.layout.item_search_multichoice
        }

        /**
         * Passes true for stickyHeader, so the group's header can stay pinned while its children
         * scroll.
         */
        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder?>>): HeaderViewHolder {
            val type = value.type()
            return HeaderViewHolder(view, adapter, type, true)
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<out RecyclerView.ViewHolder?>>, holder: HeaderViewHolder, position: Int, payloads: List<Any>) {
            when (value.type()) {
                SearchItem.SearchItemType.MULTIPLE -> {
                    val searchItemMultiple = value as SearchItemMultiple
                    holder.label.setText(searchItemMultiple.label())
                    // With 0 selected, the count text is cleared and the row is not selected. With
                    // 2 selected, it shows "(2)" and the item view's selected state is set to
                    // true.
                    val selectedItemsCount = searchItemMultiple.selectedItemsCount()
                    if (selectedItemsCount <= 0) {
                        holder.selectedCount.setText(null)
                        holder.itemView.isSelected = false
                    } else {
                        holder.selectedCount.setText(String.format(Locale.getDefault(), "(%d)", selectedItemsCount))
                        holder.itemView.isSelected = true
                    }

                    // The arrow points up while expanded and down while collapsed. It only changes
                    // when the header is bound again.
                    holder.arrow.setImageResource(if (isExpanded) R.drawable.ic_action_arrow_top else R.drawable.ic_action_arrow_bottom)
                }
                else -> throw IllegalArgumentException("Unsupported search item type")
            }
        }
    }

    /**
     * Declared inner so that adapter can return the enclosing ShadeSearchAdapter.
     */
    inner class SearchAdapterSubItem(searchItem: SearchItem, parent: SearchAdapterHeaderItem?) :
        GenericListItem<SearchItem, ViewHolder, SearchAdapterHeaderItem>(ListItem.ItemType.OTHER, searchItem, parent, 0) {
        /** The adapter the row belongs to. */
        internal val adapter: ShadeSearchAdapter
            get() = this@ShadeSearchAdapter

        /**
         * Fills only the views that the matching ViewHolder constructor looked up for this row's
         * type.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: List<*>) {
            when (content().type()) {
                SearchItem.SearchItemType.MULTIPLE_SUBITEM -> {
                    val item = content() as SearchItemMultipleSubItem
                    holder.checkbox!!.setText(item.label())

                    // The old listener is removed before isChecked is restored. Otherwise a
                    // recycled checkbox would report the restored state to the listener of the row
                    // it showed before.
                    holder.checkbox!!.setOnCheckedChangeListener(null)
                    holder.checkbox!!.isChecked = item.isSelected()
                    holder.checkbox!!.setOnCheckedChangeListener(SubItemCheckListener(this@SearchAdapterSubItem, item))
                    // A default choice stays locked while nothing else in its group is selected
                    holder.checkbox!!.isEnabled = !(item.isDefault() && item.parent().selectedItemsCount() <= 0)
                }
                SearchItem.SearchItemType.BASIC -> {
                    val searchItemBasic = content() as SearchItemBasic
                    holder.viewSwitch!!.setText(searchItemBasic.label())
                    // The saved switch state is applied by a posted runnable, so it runs after
                    // this bind returns rather than during it.
                    holder.viewSwitch!!.post(SelectionRunnable(holder, searchItemBasic))
                }
                SearchItem.SearchItemType.STRING -> {
                    val searchItemString = content() as SearchItemString
                    holder.label!!.setText(searchItemString.label())
                    // An absent value shows an empty field. Once the holder's watcher is attached,
                    // this setText also fires afterTextChanged, which stores the same text and
                    // refreshes the count.
                    holder.value!!.setText(searchItemString.value().orNull())
                }

                // Separators show a static layout and have nothing to bind.
                SearchItem.SearchItemType.SEPARATOR -> {
                }
                else -> throw IllegalArgumentException("Unsupported search item type")
            }
        }

        /**
         * MULTIPLE maps to the same layout that the header item uses.
         */
        override fun getLayoutResInternal(): Int {
            when (content().type()) {
                SearchItem.SearchItemType.MULTIPLE_SUBITEM -> return R.layout.item_search_multichoice_item
                SearchItem.SearchItemType.MULTIPLE -> return R.layout.item_search_multichoice
                SearchItem.SearchItemType.BASIC -> return R.layout.item_search_switch
                SearchItem.SearchItemType.STRING -> return R.layout.item_search_string
                SearchItem.SearchItemType.SEPARATOR -> return R.layout.item_search_separator
                else -> {
                    throw IllegalArgumentException("Unsupported search item type")
                }
            }
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): ViewHolder {
            val type = content().type()
            return ViewHolder(view, type, adapter)
        }

        /**
         * Builds a holder that looks up no views, so every view field stays null.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): ViewHolder {
            return ViewHolder(view, adapter)
        }
    }

    /**
     * Only the fields that belong to the row's type are set. The others stay null and are never
     * touched by bindViewHolderInternal for that type.
     */
    inner class ViewHolder : AbstractViewHolder {
        internal var checkbox: CheckBox? = null
        internal var viewSwitch: SwitchCompat? = null
        internal var value: EditText? = null
        internal var label: TextView? = null


        constructor(view: View, adapter: FlexibleAdapter<*>) : super(view, adapter) {

        }

        constructor(view: View, type: SearchItem.SearchItemType, adapter: FlexibleAdapter<*>) : this(view, adapter) {
            when (type) {
                // The whole row view is cast to CheckBox, so the root of that layout has to be a
                // CheckBox.
                SearchItem.SearchItemType.MULTIPLE_SUBITEM -> checkbox = view as CheckBox
                SearchItem.SearchItemType.BASIC -> {
                    viewSwitch = view.findViewById(R.id.item_search_switch)
                    // The listener is attached in a post, so it runs after construction. It looks
                    // up the row through flexibleAdapterPosition each time it fires, so a recycled
                    // holder acts on whichever row it currently shows.
                    viewSwitch!!.post {
                        viewSwitch!!.setOnCheckedChangeListener { compoundButton, checked ->
                            val listItem = getItem(flexibleAdapterPosition)!!
                            val searchItem = listItem.content()
                            // The type is checked again because the position may now point at a
                            // row of another type. In that case the event is ignored.
                            if (searchItem?.type() === SearchItem.SearchItemType.BASIC) {
                                val searchItemBasic = searchItem as SearchItemBasic
                                searchItemBasic.setSelected(checked)
                                if (checked) {
                                    // The tag id is added at, or removed from, the item's own
                                    // position in the search state, and that stays in step with
                                    // the item's selected flag set just above.
                                    searchState!!.addTag(searchItemBasic.position, searchItemBasic.tag().id())
                                } else {
                                    searchState!!.removeTag(searchItemBasic.position, searchItemBasic.tag().id())
                                }

                                (searchListener as ChooserControllerImpl).refreshSearchCount()
                            }

                        }
                    }
                }
                SearchItem.SearchItemType.STRING -> {
                    label = view.findViewById(R.id.item_search_label)
                    value = view.findViewById(R.id.item_search_user_string)
                    // Uses the same posted, position-based lookup as the switch, so the watcher
                    // follows the row the holder is currently bound to.
                    value!!.post {
                        value!!.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                            }

                            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

                            override fun afterTextChanged(editable: Editable) {
                                val listItem = getItem(flexibleAdapterPosition)!!
                                val searchItem = listItem.content()
                                if (searchItem?.type() === SearchItem.SearchItemType.STRING) {
                                    val searchItemString = searchItem as SearchItemString
                                    // Each edit stores Optional.of the current text, so clearing
                                    // the field stores an empty string rather than an absent
                                    // value. The same value is then copied into the search state
                                    // as its search string.
                                    searchItemString.setValue(Optional.of(editable.toString()))
                                    searchState!!.setSearchString(searchItemString.value())

                                    (searchListener as ChooserControllerImpl).refreshSearchCount()
                                }
                            }

                        })
                    }
                }
                // Separator rows need no view lookups, so every field stays null.
                SearchItem.SearchItemType.SEPARATOR -> {
                }
                else -> throw IllegalArgumentException("Unsupported about item type")
            }
        }
    }
}
