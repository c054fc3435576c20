package ui.listeners

/**
 * Call when a model has updated, or is highlighted.
 */
interface HighlightListener {
    /**
     * Called when the model changes; setHighlighted passes its highlight state.
     */
    fun onUpdate()
    fun setHighlighted(highlit: Boolean)
}
