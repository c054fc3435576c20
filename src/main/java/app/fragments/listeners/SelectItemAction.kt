/*
 * Selects the item at index through the host's selector; a null selector makes the !! throw.
 */
package app.fragments.listeners

class SelectItemAction constructor(private val parent: ItemSelectionHost, private val index: Int) : () -> Unit {
    override fun invoke() {
        parent.getItemSelector()!!.selectItem(index)
    }
}
