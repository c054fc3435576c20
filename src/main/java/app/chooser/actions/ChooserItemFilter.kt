/*
 * Predicate that accepts only ChooserTabGroup tabs and returns false for any other tab.
 */
package app.chooser.actions

import app.chooser.ChooserTab
import app.model.tabs.ChooserTabGroup

object ChooserItemFilter : Function1<ChooserTab, Boolean> {

    override fun invoke(tab: ChooserTab): Boolean {
        return tab is ChooserTabGroup
    }
}
