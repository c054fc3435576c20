package app.ui.listeners

/**
 * Defines a text-based filter
 */
interface TextFilter {

    /**
     * Tells if it matches with the given text
     */
    fun matchesText(text: CharSequence?): Boolean

    /**
     * Applies the current filter to the item
     *
     * @param item The item to compare
     */
    fun applyFilter(item: Any)
}
