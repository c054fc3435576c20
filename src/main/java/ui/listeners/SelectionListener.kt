package ui.listeners

/**
 * Allow a UI button to listen when it's selected or not.
 */
interface SelectionListener {
    /**
     * Visibility and selection are set on their own, one apart from the other.
     */
    fun setVisible(visible: Boolean)
    fun setSelected(selected: Boolean)
}
