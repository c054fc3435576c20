package app.list

import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import app.list.items.ListItem
import com.google.common.base.Optional
import eu.davidea.flexibleadapter.SelectableAdapter

/**
 * Action mode for lists.
 */
class RecyclerActionMode<I : ListItem<*, *>>(
    private val adapter: HeaderFooterAdapter<I>,
    listener: ActionModeListener?,
    val mode: SelectionMode
) : ActionMode.Callback {

    /**
     * Wrapped in Optional so every later use can check isPresent instead of handling a null
     * listener.
     */
    private var listener: Optional<ActionModeListener> = Optional.fromNullable<ActionModeListener>(listener)
    var actionMode: Optional<ActionMode> = Optional.absent()
        private set
    /**
     * OPENED once the action mode is created, and CLOSED again when it is destroyed.
     */
    var actionModeState: ActionModeState = ActionModeState.CLOSED
        private set

    constructor(adapter: HeaderFooterAdapter<I>, mode: SelectionMode) : this(adapter, null, mode)

    /**
     * Toggle selection for the item at the given position.
     */
    fun toggleSelection(position: Int) {
        val selectedPositions = adapter.getSelectedPositions()
        // Action-mode multiple selection leaves the adapter's selection mode alone; the other
        // modes switch it on at the first selection and off when their last item is toggled off.
        if (mode != SelectionMode.MULTIPLE_SELECTION_ACTION_MODE) {
            if (selectedPositions.isEmpty()) {
                when (mode) {
                    SelectionMode.SINGLE_SELECTION -> adapter.setMode(SelectableAdapter.Mode.SINGLE)
                    SelectionMode.MULTIPLE_SELECTION, SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> adapter.setMode(SelectableAdapter.Mode.MULTI)
                    SelectionMode.NONE -> throw IllegalArgumentException("Cannot start selection : no action mode selected")
                    else -> throw IllegalArgumentException("Unsupported action mode : $mode")
                }
            } else if (selectedPositions.size == 1 && selectedPositions.contains(position)) {
                adapter.setMode(SelectableAdapter.Mode.IDLE)
            }
        }

        adapter.toggleSelection(position)
    }

    /**
     * Set the given item as selected (select = true) or deselected (select = false)
     */
    private fun setSelectedInternal(item: I, select: Boolean) {
        val position = adapter.getGlobalPositionOf(item)
        // Toggles only when the state actually differs, which avoids redundant toggles and
        // needless row redraws.
        if (adapter.isSelected(position) != select) {
            toggleSelection(position)
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Update the title of the action mode with the number of items selected.
     */
    fun updateActionTitle() {
        if (actionMode.isPresent) {
            actionMode.get().title = Integer.toString(adapter.selectedItemCount)
        }
    }

    /*
     ****************************************************************
     * ActionMode
     ****************************************************************/

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // With no listener, every menu click reports false, meaning not handled.
        return listener.isPresent() && listener.get().onActionItemSelected(item.itemId)
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // A listener that refuses creation also drops the current selection, so no items stay
        // selected without an action mode.
        if (listener.isPresent() && !listener.get().onCreateActionMode(mode, menu)) {
            clearSelection()
            return false
        }
        actionMode = Optional.of(mode)
        actionModeState = ActionModeState.OPENED
        updateActionTitle()
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        if (listener.isPresent()) {
            listener.get().onSelectionEnded()
        }
        // The selection is cleared after the listener is told, so onSelectionEnded can still read
        // the selected items.
        clearSelection()
        adapter.setMode(SelectableAdapter.Mode.IDLE)
        actionModeState = ActionModeState.CLOSED
        actionMode = Optional.absent()
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false tells the framework that the menu was not changed.
        return false
    }

    /**
     * Disable selection mode for the multiple selection action mode : clears current selection and closes the action mode.
     */
    fun endSelection() {
        when (mode) {
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> if (actionModeState === ActionModeState.OPENED) {
                clearSelection()
                if (actionMode.isPresent()) {
                    actionMode.get().finish()
                }
            }
            SelectionMode.MULTIPLE_SELECTION, SelectionMode.SINGLE_SELECTION, SelectionMode.NONE -> clearSelection()
            else -> throw IllegalArgumentException("Unsupported action mode : $mode")
        }
    }

    /**
     * Clear current selection.
     *
     * @return true if selection was cleared (i.e. there was at least one selected item before)
     */
    fun clearSelection(): Boolean {
        // Returns false on an empty selection, so callers can tell whether anything was actually
        // cleared.
        if (adapter.selectedItemCount > 0) {
            adapter.clearSelection()
            return true
        }
        return false
    }

    /**
     * Select only the given items (deselects the other previously selected items).
     *
     * @param items items to select
     * @return true if the selection changed
     */
    fun selectOnly(items: List<I>): Boolean {
        val positionsToUpdate = ArrayList<Int>()
        val currentlySelected = adapter.getSelectedPositions()
        val newlySelected = ArrayList<Int>()

        for (item in items) {
            val position = adapter.getGlobalPositionOf(item)
            // Items that positionOf does not find (negative position) are skipped rather than
            // selected.
            if (position >= 0) {
                newlySelected.add(position)
            }
        }

        val itemsToDeselect = ArrayList<Int>()
        itemsToDeselect.addAll(currentlySelected)
        // Deselect set = current minus new. Example: current {1,3}, new {3,5} gives deselect {1};
        // then 5 is selected and rows 1 and 5 are redrawn.
        itemsToDeselect.removeAll(newlySelected)

        for (position in itemsToDeselect) {
            if (adapter.isSelected(position)) {
                adapter.toggleSelection(position)
                positionsToUpdate.add(position)
            }
        }
        for (position in newlySelected) {
            if (!adapter.isSelected(position)) {
                adapter.toggleSelection(position)
                positionsToUpdate.add(position)
            }
        }

        // Rows are redrawn only after every toggle is done, and only the rows whose state changed.
        for (position in positionsToUpdate) {
            adapter.notifyItemChanged(position)
        }
        return !positionsToUpdate.isEmpty()
    }

    /*
     ****************************************************************
     * Interactions with list.
     ****************************************************************/

    /**
     * Called when the given item is clicked.
     *
     * @param item clicked
     * @return true if the click was handled by the opened action mode, false if not.
     */
    fun onItemClicked(item: I): Boolean {
        when (mode) {
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> if (actionModeState === ActionModeState.OPENED) {
                toggleSelection(adapter.getGlobalPositionOf(item))
                // Deselecting the last item closes the action mode instead of showing a count of
                // 0.
                if (adapter.selectedItemCount > 0) {
                    updateActionTitle()
                } else {
                    if (actionMode.isPresent()) {
                        actionMode.get().finish()
                    }
                }
                return true
            } else {
                // selection mode is not enabled yet
                return false
            }
            SelectionMode.MULTIPLE_SELECTION -> toggleSelection(adapter.getGlobalPositionOf(item))
            SelectionMode.SINGLE_SELECTION -> setSelectedInternal(item, true)
            SelectionMode.NONE -> {
            }
            else -> throw IllegalArgumentException("Unsupported action mode : $mode")
        }
        // Only the opened action mode reports a click as handled; plain selection modes still
        // return false.
        return false
    }

    /**
     * Set the item selected or not.
     */
    fun setItemSelected(item: I, select: Boolean) {
        when (mode) {
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> when (actionModeState) {
                ActionModeState.OPENED -> {
                    setSelectedInternal(item, select)
                    if (adapter.selectedItemCount > 0) {
                        updateActionTitle()
                    } else {
                        if (actionMode.isPresent()) {
                            actionMode.get().finish()
                        }
                    }
                }
                // In the closed state the request is only logged and nothing is selected.
                ActionModeState.CLOSED -> Log.e("RecyclerActionMode", "Cannot select item : MultipleSelection not opened.")
            }

            SelectionMode.MULTIPLE_SELECTION, SelectionMode.SINGLE_SELECTION -> setSelectedInternal(item, select)
            SelectionMode.NONE -> Log.e("RecyclerActionMode", "Cannot select item : no action mode selected.")
            else -> throw IllegalArgumentException("Unsupported action mode : $mode")
        }
    }

    /*
     ****************************************************************
     * Types
     ****************************************************************/

    /**
     * Types of selection mode.
     */
    enum class SelectionMode {
        /**
         * This configuration does not allow any selection.
         */
        NONE,
        /**
         * Single selection (1 item selected at a time) without an action mode.
         */
        SINGLE_SELECTION,
        /**
         * Multiple selection (several items selected at a time) without an action mode.
         */
        MULTIPLE_SELECTION,
        /**
         * Multiple selection within an action mode.
         */
        MULTIPLE_SELECTION_ACTION_MODE
    }

    enum class ActionModeState {
        /**
         * The action mode is closed.
         */
        CLOSED,
        /**
         * The action mode is opened.
         */
        OPENED
    }

    /**
     * Listener for action mode events.
     */
    interface ActionModeListener {

        /**
         * Called when the action mode is destroyed.
         */
        fun onSelectionEnded()

        /**
         * Called when the action mode is created.
         */
        fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean

        /**
         * Called when the given item is selected from the action mode.
         *
         * @param itemId id of the item
         * @return true if the event was consumed, false if not.
         */
        fun onActionItemSelected(itemId: Int): Boolean
    }
}
