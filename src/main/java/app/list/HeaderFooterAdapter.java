/*
 * Base list adapter over the flexible adapter that keeps its own sorted copy of the rows, tracks
 * whether the list shows any content rows, and gets a context and image loader from a weakly held
 * fragment or activity. Outside observers registered through registerAdapterDataObserver go into a
 * private set; the inner dataObserver, registered with the base class on attach, relays each
 * change to them, and detaching drops that set and pending posted work. Rows arrive through
 * setItems or setItemsAsync, which sort them, reuse matching header instances and hand them to
 * updateDataSet, while size updates reported to onUpdateEmptyView drive the empty and data
 * listeners.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import app.list.items.AbstractListItem;
import app.list.items.ListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class HeaderFooterAdapter<I extends ListItem> extends FlexibleAdapter<I> implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener, FlexibleAdapter.OnUpdateListener {
    /**
     * Created on the first registration and cleared on detach; its members are not registered with
     * the base class, so they only hear what dataObserver relays.
     */
    public Set<RecyclerView.AdapterDataObserver> observers;
    /**
     * Registered with the base class in onAttachedToRecyclerView; each callback forwards the same
     * event to every entry in observers.
     */
    public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            for (RecyclerView.AdapterDataObserver onChanged : HeaderFooterAdapter.this.observers) {
                onChanged.onChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            for (RecyclerView.AdapterDataObserver onItemRangeChanged : HeaderFooterAdapter.this.observers) {
                onItemRangeChanged.onItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // Each observer first gets the two-argument call through the overload above, then the
            // payload variant.
            onItemRangeChanged(positionStart, itemCount);
            for (RecyclerView.AdapterDataObserver onItemRangeChanged : HeaderFooterAdapter.this.observers) {
                onItemRangeChanged.onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            for (RecyclerView.AdapterDataObserver onItemRangeInserted : HeaderFooterAdapter.this.observers) {
                onItemRangeInserted.onItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (RecyclerView.AdapterDataObserver onItemRangeMoved : HeaderFooterAdapter.this.observers) {
                onItemRangeMoved.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            for (RecyclerView.AdapterDataObserver onItemRangeRemoved : HeaderFooterAdapter.this.observers) {
                onItemRangeRemoved.onItemRangeRemoved(positionStart, itemCount);
            }
        }
    };
    /**
     * Last list passed to setItems, in sorted order; assigned only after updateDataSet returns.
     */
    public List<I> items = new ArrayList<>();
    /**
     * Every position passed to notifyItemsChanged is added here; nothing in this class removes
     * them.
     */
    public final Set<Integer> changedPositions = new HashSet();
    public final Set<EmptyStateListener> stateListeners = new HashSet();
    /**
     * Holds DataChangeListener instances, notified on every non-empty update.
     */
    public final Set<DataChangeListener> emptyListeners = new HashSet();
    /**
     * Main-looper handler used by setItemsAsync; its pending posts are dropped on detach.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public DataState dataState = DataState.EMPTY;
    public Optional<Comparator<ListItem>> comparator = Optional.absent();
    public WeakReference<Fragment> fragmentRef;
    public WeakReference<Activity> activityRef;
    /** Whether the list scrolls vertically or horizontally. */
    public int layoutDirection = RecyclerView.VERTICAL;

    public HeaderFooterAdapter() {
        // Starts with an empty backing list; stable ids are turned on so the recycler can keep
        // views bound to the same item across updates.
        super(new ArrayList<>());
        // registers this adapter as its own listener in the base adapter
        addListener(this);
        setHasStableIds(true);
    }

    public enum DataState {
        EMPTY,
        DATA
    }

    public interface DataChangeListener {
        void onDataChanged();
    }

    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean empty);
    }

    /**
     * Default false, so by default onItemClick returns false and no row activates; subclasses
     * override to allow selection.
     */
    public boolean canSelectItem(I item, int position) {
        return false;
    }

    /**
     * A click activates the row only when the adapter lets it be selected.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        I item = getItem(position);
        // A null item counts as not handled.
        return item != null && onItemClickInternal(item, position);
    }

    /**
     * What a click on the row does; true activates it. By default the row is activated when it
     * can be selected.
     */
    public boolean onItemClickInternal(I item, int position) {
        return canSelectItem(item, position);
    }

    /**
     * Hook reached from onItemLongClick for content rows; empty by default.
     */
    public void onItemClicked(I item, int position) {
    }

    /**
     * Returns a copy of items; with withTypedRows false only OTHER rows remain, so [HEADER, a, b,
     * FOOTER] becomes [a, b].
     */
    public List<I> getFilteredItems(boolean withTypedRows) {
        List<I> list = Lists.newArrayList(this.items);
        if (!withTypedRows) {
            Iterator<I> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().type() != ListItem.ItemType.OTHER) {
                    it.remove();
                }
            }
        }
        return list;
    }

    public final void notifyItemChangedAt(int position) {
        notifyItemsChanged(Lists.newArrayList(Integer.valueOf(position)));
    }

    /**
     * Up to five positions get one notifyItemChanged each; more than five collapse into one range
     * from the smallest to the largest position. For example [3, 9, 4, 7, 5, 6] sorts to 3..9 and
     * notifies start 3, count 7, including any gaps. The caller's list is sorted in place; null or
     * empty lists do nothing.
     */
    public final void notifyItemsChanged(List<Integer> list) {
        if (list != null && !list.isEmpty()) {
            this.changedPositions.addAll(list);
            int size = list.size();
            if (size > 5) {
                Collections.sort(list);
                notifyItemRangeChanged(list.get(0).intValue(), Math.max(1, (list.get(list.size() - 1).intValue() - list.get(0).intValue()) + 1));
                return;
            }
            for (Integer intValue : list) {
                notifyItemChanged(intValue.intValue());
            }
        }
    }

    /**
     * Builds 0..itemCount-1, so with more than five rows this becomes a single range change over
     * the whole adapter.
     */
    public final void notifyAllItemsChanged() {
        int itemCount = getItemCount();
        List<Integer> positions = Lists.newArrayListWithCapacity(itemCount);
        for (int i = 0; i < itemCount; i++) {
            positions.add(Integer.valueOf(i));
        }
        notifyItemsChanged(positions);
    }

    /**
     * Goes through setItemsAsync, so rows disappear only when the main looper runs the posted
     * update.
     */
    public final void clearItems() {
        setItemsAsync(Collections.emptyList());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Calls the base registration because the override below only adds to observers; the
        // IllegalStateException thrown for an already registered observer is ignored so
        // reattaching does not crash.
        try {
            super.registerAdapterDataObserver(this.dataObserver);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Drops queued setItemsAsync runs and the base adapter's handler messages, so none run
        // against a detached list.
        this.mainHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        recyclerView.stopScroll();
        try {
            // Unregistering throws IllegalStateException when the observer was never registered;
            // that is ignored.
            super.unregisterAdapterDataObserver(this.dataObserver);
        } catch (IllegalStateException e) {
        }
        if (this.observers != null) {
            this.observers.clear();
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Sorts the given list in place, with comparator if set, otherwise by natural order. A broken
     * natural ordering surfaces as IllegalArgumentException; when the first item is an
     * AbstractListItem it is rethrown naming its content class, pointing at the item type that
     * sorts badly.
     */
    public void setItems(List<I> list) {
        int i = 0;
        if (this.comparator.isPresent()) {
            Collections.sort(list, (Comparator) this.comparator.get());
        } else {
            try {
                Collections.sort(list);
            } catch (IllegalArgumentException e) {
                if (list.isEmpty() || !(list.get(0) instanceof AbstractListItem)) {
                    throw e;
                }
                throw new IllegalArgumentException("Item type : " + list.get(0).content().getClass().getName(), e);
            }
        }
        // Rows already shown keep their section but are pointed at the equal header instance from
        // the new list, found by indexOf and so matched by equals, so old and new rows share one
        // header object during the update.
        if (areHeadersShown()) {
            List headers = new ArrayList();
            for (ListItem listItem : list) {
                if (listItem instanceof ISectionable) {
                    IHeader header = ((ISectionable) listItem).getHeader();
                    if (header != null) {
                        headers.add(header);
                    }
                }
            }
            while (i < getItemCount()) {
                ListItem item = getItem(i);
                if (item instanceof ISectionable) {
                    ISectionable sectionable = (ISectionable) item;
                    IHeader header = sectionable.getHeader();
                    if (header != null) {
                        int index = headers.indexOf(header);
                        if (index >= 0) {
                            sectionable.setHeader((IHeader) headers.get(index));
                        }
                    }
                }
                i++;
            }
        }
        // The base adapter moves from the current rows to list; the new list is kept in items only
        // afterwards.
        updateDataSet(list, true);

        this.items = list;
    }

    /**
     * Defers setItems to the main looper; the list is captured as is and sorted only when the post
     * runs.
     */
    public void setItemsAsync(final List<I> list) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                setItems(list);
            }
        });
    }

    public int getDataCount() {
        if (this.items.isEmpty()) {
            return 0;
        }
        // Subtracts a leading HEADER and a trailing FOOTER only: [HEADER, a, b, FOOTER] gives 2,
        // [a, b] gives 2, and typed rows elsewhere are still counted.
        return (this.items.size() - (this.items.get(0).type() == ListItem.ItemType.HEADER ? 1 : 0)) - (this.items.get(this.items.size() - 1).type() == ListItem.ItemType.FOOTER ? 1 : 0);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Observers are kept in this set rather than in the base class's observable.
        if (this.observers == null) {
            this.observers = new HashSet();
        }
        this.observers.add(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if (this.observers != null) {
            this.observers.remove(observer);
        }
    }

    /**
     * Size 0 is empty and more than 2 is content. One row is empty unless row 0 is OTHER; two rows
     * are content if row 0 is OTHER, otherwise empty unless row 1 is OTHER. So [HEADER, FOOTER] is
     * empty and [HEADER, a] is not. Empty-state listeners fire only when dataState flips; data
     * listeners fire on every non-empty update.
     */
    @Override
    public final void onUpdateEmptyView(int size) {
        boolean firstNotContent = true;
        boolean empty = size <= 0;
        if (!(empty || size > 2)) {
            if (getItem(0).type() != ListItem.ItemType.OTHER) {
                firstNotContent = true;
            } else {
                firstNotContent = false;
            }
            empty = firstNotContent;
            if (firstNotContent && size == 2) {
                if (getItem(1).type() != ListItem.ItemType.OTHER) {
                    empty = true;
                } else {
                    empty = false;
                }
            }
        }
        switch (dataState) {
            case EMPTY:
                if (!empty) {
                    dataState = DataState.DATA;
                    for (EmptyStateListener onEmptyStateChanged : this.stateListeners) {
                        onEmptyStateChanged.onEmptyStateChanged(empty);
                    }
                    break;
                }
                break;
            case DATA:
                if (empty) {
                    dataState = DataState.EMPTY;
                    for (EmptyStateListener onEmptyStateChanged2 : this.stateListeners) {
                        onEmptyStateChanged2.onEmptyStateChanged(empty);
                    }
                    break;
                }
                break;
        }
        if (!empty) {
            for (DataChangeListener onDataChanged : this.emptyListeners) {
                onDataChanged.onDataChanged();
            }
        }
    }

    /**
     * Prefers the fragment's context, then the activity; throws when neither reference is set or
     * both have been cleared.
     */
    public Context getAttachedContext() {
        if (this.fragmentRef != null && this.fragmentRef.get() != null) {
            return this.fragmentRef.get().getContext();
        }
        if (this.activityRef != null && this.activityRef.get() != null) {
            return this.activityRef.get();
        }
        throw new IllegalStateException("Adapter not attached to context");
    }

    /**
     * Picks the Glide scope: the fragment when it is resumed, else the activity unless it is
     * finishing or gone, else the given context, so requests follow whichever owner is still
     * usable.
     */
    public RequestManager getRequestManager(Context context) {
        if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isResumed()) {
            return Glide.with(this.fragmentRef.get());
        }
        if (this.activityRef == null || this.activityRef.get() == null || this.activityRef.get().isFinishing()) {
            return Glide.with(context);
        }
        return Glide.with(this.activityRef.get());
    }

    @Override
    public void onItemLongClick(int position) {
        I item = getItem(position);
        // Long presses reach onItemClicked only for OTHER rows; header and footer rows are
        // ignored.
        if (item.type() == ListItem.ItemType.OTHER) {
            onItemClicked(item, position);
        }
    }
}
